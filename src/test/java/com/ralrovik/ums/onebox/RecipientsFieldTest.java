package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.onebox.view.EmailItemView;
import com.ralrovik.ums.onebox.view.MutiEditTextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The new-message recipients field: typed numbers become entries, each asked of the server (is it an app user?) and
 * marked by its answer; the message goes to both.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipientsFieldTest extends BackEndTest {
    private static final String ME = "+79161112233", USER = "+79164445566", OTHER = "+79037778899";

    /** A number typed in the field and entered, as a person does: the field tapped, the number, Enter. */
    private static void enter(MutiEditTextView field, String number) {
        EditText edit = field.getEditText();
        edit.performClick();
        edit.setText(number);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static EmailItemView entry(MutiEditTextView field, String number) {
        return (EmailItemView) AppRun.find(field, number).getParent();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedNumbersAreEntriesMarkedByTheServerAndTheMessageGoesToBoth() throws Exception {
        AasService.createAccount(be, USER, "Other123");
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "Secret123");
        OneboxSteps.online(be, ME);
        OneboxActivity list = OneboxSteps.messages(main);
        list.findViewById(R.id.title_right_btn).performClick();
        ConversationActivity chat = (ConversationActivity) AppRun.follow(list, 10000);
        MutiEditTextView field = (MutiEditTextView) chat.findViewById(R.id.onebox_add_receiver);
        EditText text = (EditText) chat.findViewById(R.id.onebox_edit_text);

        // a number of the wrong length is refused with its toast
        enter(field, "12345");
        AppRun.until(() -> "The number is too short or too long".equals(ShadowToast.getTextOfLatestToast()), 5000);
        enter(field, USER);
        AppRun.until(() -> AppRun.find(field, USER) != null && entry(field, USER).isUmsNumber(), 30000);
        assertEquals(chat.getString(R.string.convo_hint_ums), text.getHint().toString());
        enter(field, OTHER);
        // the server's answer for the second number: several recipients now, the second one no app user
        AppRun.until(() -> chat.getString(R.string.convo_hint_group).equals(text.getHint().toString()), 30000);
        assertTrue(entry(field, USER).isUmsNumber());
        assertFalse(entry(field, OTHER).isUmsNumber());
        assertEquals(2, field.getData().size());
        AppRun.png(chat, new File("target/recipients.png"));

        text.setText("see you both");
        AppRun.onScreen(chat.findViewById(R.id.onebox_send_btn)).performClick();
        AppRun.until(() -> OseService.messages(be, USER).size() == 1, 30000);
        assertEquals("see you both", OseService.messages(be, USER).get(0).txt);
        List<OseService.Msg> sent = OseService.messages(be, ME);
        assertEquals(1, sent.size());
        assertEquals(USER + "," + OTHER, sent.get(0).rcv);
    }
}
