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
        return AppRun.login(be, msisdn, password);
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
