package com.ralrovik.ums.mainframe;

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

/** Logs an account of the back end in through the login screen and follows the app to its main screen. */
final class MainFrameLogin {
    private MainFrameLogin() {
    }

    static MainFrameActivity login(BackEnd be, String msisdn, String password) throws Exception {
        AasService.createAccount(be, "+7" + msisdn, password);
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
        return (MainFrameActivity) screen;
    }

    /** Runs posted work until the condition holds (background threads post their results). */
    static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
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
}
