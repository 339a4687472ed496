package com.ralrovik.ums.aas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.concurrent.Callable;

/** Small steps the AAS tests share: wait while running posted work, log in on the screen or through AASManager. */
final class AasSteps {
    private AasSteps() {
    }

    /** The next activity that a started, waiting for it. */
    static Intent nextStarted(final Activity a, long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    /** Types the number and password into the login screen and taps log in. */
    static void typeLogin(Activity login, String number, String password) {
        ((EditText) login.findViewById(R.id.login_accountedt)).setText(number);
        ((EditText) login.findViewById(R.id.login_passwordedt)).setText(password);
        login.findViewById(R.id.login_logining).performClick();
    }

    /** Logs in through AASManager as LoginActivity does; returns the action's outcome ("ok" or the error). */
    static String login(String number, String password) throws Exception {
        final String[] out = new String[1];
        AASManager.getInstence().login(number, password, "123456", new ActionHandlerListener() {
            @Override
            public void actionSuccess(ActionTypes action, String msg) {
                out[0] = "ok";
            }

            @Override
            public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
                out[0] = errorType + ":" + errorMsg;
            }
        }, ActionHandlerListener.ActionTypes.LOGIN);
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        }, 15000);
        return out[0];
    }
}
