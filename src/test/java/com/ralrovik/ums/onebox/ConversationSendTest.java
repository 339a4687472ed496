package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.utils.db.MessageDbHelper;

import java.util.List;
import java.util.concurrent.Callable;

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

    static void login(BackEnd be, String msisdn, String password) throws Exception {
        AasService.createAccount(be, msisdn, password);
        LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_accountedt)).setText(msisdn);
        ((EditText) login.findViewById(R.id.login_passwordedt)).setText(password);
        login.findViewById(R.id.login_logining).performClick();
        Activity screen = login;
        while (!(screen instanceof MainFrameActivity)) {
            if (screen instanceof ContactSourceActivity) {
                // the first login of an account asks for the contact sources: go on with the default
                screen.findViewById(R.id.title_right_btn).performClick();
            }
            Activity next = AppRun.follow(screen, 20000);
            if (next == null) {
                fail("the main screen did not open; last screen " + AppRun.screen(screen));
            }
            screen = next;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    @Test
    public void smsReachesTheOtherAccountAndTheThreadShowsItSent() throws Exception {
        login(be, "79161234567", "Secret123");
        AasService.createAccount(be, "79167654321", "Other123");

        Intent intent = new Intent();
        intent.putExtra("ChatNumber", "79167654321");
        final ConversationActivity chat = AppRun.launch(ConversationActivity.class, intent);
        EditText content = (EditText) chat.findViewById(R.id.onebox_edit_text);

        // An empty message is not sent.
        chat.findViewById(R.id.onebox_send_btn).performClick();
        Thread.sleep(300);
        assertEquals(0, OseService.messages(be, "79167654321").size());

        content.setText("hello there");
        chat.findViewById(R.id.onebox_send_btn).performClick();
        await("the message in the other account's box", () -> !OseService.messages(be, "79167654321").isEmpty());
        OseService.Msg received = OseService.messages(be, "79167654321").get(0);
        assertEquals("hello there", received.txt);
        assertEquals(2, received.drct);

        final String sentId = OseService.messages(be, "79161234567").get(0).id;
        await("the thread row marked sent", () -> {
            List<Message> rows = MessageDbHelper.getInstance().queryMsgListByType(2);
            for (Message m : rows) {
                if (sentId.equals(m.getMessageId()) && m.getStatus() == 1) return true;
            }
            return false;
        });
        assertTrue(((android.widget.ListView) chat.findViewById(R.id.onebox_messages_list)).getAdapter().getCount() >= 1);
    }
}
