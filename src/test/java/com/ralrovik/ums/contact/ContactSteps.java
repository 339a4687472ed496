package com.ralrovik.ums.contact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

import java.util.concurrent.Callable;

/** The steps the contact tests share: log in through the login screen, wait for background work. */
final class ContactSteps {
    private ContactSteps() {
    }

    /** Puts a contact into the phone and the app's local table as the app's own add does; its id. */
    static long addToPhone(String first, String family, String mobile) {
        ContactBean c = new ContactBean();
        c.setFirstName(first);
        c.setFamilyName(family);
        c.setDisplayName(family == null ? first : first + " " + family);
        c.addPhone(mobile, "2", null, null);
        long id = Long.parseLong(AddContacts.getInstence().addContact(c));
        if (id <= 0) {
            fail("the contact was not added");
        }
        return id;
    }

    /** Creates the account on the back end, logs in through the login screen and follows the app to its main screen. */
    static MainFrameActivity login(BackEnd be, String msisdn, String password) throws Exception {
        return AppRun.login(be, msisdn, password);
    }

    /**
     * Logs in through the login screen and follows the app until it asks for its main screen, without
     * opening that one: the account is then signed in and the contact screens can be started on their own.
     */
    static Activity signIn(BackEnd be, String msisdn, String password) throws Exception {
        AasService.createAccount(be, "+7" + msisdn, password);
        LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_accountedt)).setText(msisdn);
        ((EditText) login.findViewById(R.id.login_passwordedt)).setText(password);
        login.findViewById(R.id.login_logining).performClick();
        Activity screen = login;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                Thread.sleep(50);
                continue;
            }
            if (next.getComponent().getClassName().equals(MainFrameActivity.class.getName())) {
                return screen;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = AppRun.launch(cls, next);
            if (screen instanceof ContactSourceActivity) {
                screen.findViewById(R.id.title_right_btn).performClick();
            }
        }
        fail("login did not reach the main screen; last screen " + AppRun.screen(screen));
        return null;
    }

    /**
     * Runs posted work until the condition holds (background threads post their results); the main
     * looper's clock moves on with the wait, so delayed messages run too.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
