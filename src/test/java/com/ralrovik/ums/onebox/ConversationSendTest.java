package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.utils.db.MessageDbHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending an SMS from the conversation screen to another account of the back end. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSendTest {
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    @Test
    public void smsReachesTheOtherAccountAndTheThreadShowsItSent() throws Exception {
        AppRun.login(be, "9161234567", "Secret123");
        AasService.createAccount(be, "+79167654321", "Other123");

        Intent intent = new Intent();
        intent.putExtra("ChatNumber", "+79167654321");
        final ConversationActivity chat = AppRun.launch(ConversationActivity.class, intent);
        EditText content = (EditText) chat.findViewById(R.id.onebox_edit_text);

        // An empty message is not sent.
        chat.findViewById(R.id.onebox_send_btn).performClick();
        Thread.sleep(300);
        assertEquals(0, OseService.messages(be, "+79167654321").size());

        content.setText("hello there");
        chat.findViewById(R.id.onebox_send_btn).performClick();
        AppRun.until(() -> !OseService.messages(be, "+79167654321").isEmpty(), 15000);
        OseService.Msg received = OseService.messages(be, "+79167654321").get(0);
        assertEquals("hello there", received.txt);
        assertEquals(2, received.drct);

        final String sentId = OseService.messages(be, "+79161234567").get(0).id;
        AppRun.until(() -> {
            List<Message> rows = MessageDbHelper.getInstance().queryMsgListByType(2);
            for (Message m : rows) {
                if (sentId.equals(m.getMessageId()) && m.getStatus() == 1) return true;
            }
            return false;
        }, 15000);
        assertTrue(((android.widget.ListView) chat.findViewById(R.id.onebox_messages_list)).getAdapter().getCount() >= 1);
    }
}
