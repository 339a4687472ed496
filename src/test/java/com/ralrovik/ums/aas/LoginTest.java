/*
 * Three login attempts on one LoginActivity, in a fixed order. First, a short number is caught on
 * the device. Next, a wrong password is refused by the back end. Last, the right password signs
 * in. The account is created server-side with the +7 prefix, while the screen is given only the
 * ten digits after it. The first check reads the toast at once; the second has to poll for it,
 * because the refusal arrives after a network round trip.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.utils.db.LoginDBHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in from the login screen against the back end: the screen's checks, a wrong password, then success. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginScreenChecksRefusesWrongPasswordAndLogsIn() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            AasService.createAccount(be, "+79001234567", "secret1");
            final LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            EditText number = (EditText) login.findViewById(R.id.login_accountedt);
            EditText password = (EditText) login.findViewById(R.id.login_passwordedt);

            // Five digits fail the length rule; the toast is checked right after the click with no
            // wait, so this check happens before any request.
            number.setText("90012");
            password.setText("secret1");
            login.findViewById(R.id.login_logining).performClick();
            assertEquals(login.getString(R.string.login_login_length), ShadowToast.getTextOfLatestToast());

            number.setText("9001234567");
            password.setText("wrong11");
            login.findViewById(R.id.login_logining).performClick();
            // This polls up to 15 seconds until the latest toast is the incorrect-password text
            // from the server's reply.
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return login.getString(R.string.phone_password_incorrect).equals(ShadowToast.getTextOfLatestToast());
                }
            }, 15000);

            password.setText("secret1");
            login.findViewById(R.id.login_logining).performClick();
            // The same screen and fields are reused; success opens ContactSourceActivity.
            Intent next = AasSteps.nextStarted(login, 15000);
            assertEquals(ContactSourceActivity.class.getName(), next.getComponent().getClassName());
            // A token stored on the back end's account shows that the server itself accepted the
            // login.
            assertNotNull(be.accounts.get("+79001234567").token);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The local record is keyed by the bare ten-digit number and appears shortly
                    // after the next screen starts, so it is polled for.
                    return LoginDBHelper.getInstance(login).queryUserByAccount("9001234567") != null;
                }
            }, 5000);
        } finally {
            be.stop();
        }
    }
}
