/*
 * Drives the server-address screen end to end under Robolectric against a local back end started
 * for the test. A wrong passcode typed into the dialog from the login screen's title leaves the
 * user on the login screen; the right one starts SettingIPActivity. On that screen a plain address
 * without a port is refused and the screen stays open. Once the address is valid it is saved to
 * SettingIpUtils and SettingManager. A later login screen must restore the saved HTTPS port over a
 * reset value and log in through it. The helpers are used in order: passcode fills the latest
 * dialog, and confirm presses it.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.SettingIPActivity;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.utils.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The server address screen, reached from the login screen's title with the passcode the code holds: a malformed
 * address is refused; saved addresses go to SettingIpUtils and SettingManager, and a later login screen restores them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {
    @Test
    public void addressesSavedAndUsedForLogin() throws Exception {
        // The back end is stopped in the finally block whatever the outcome, so each test starts
        // its own.
        BackEnd be = AppRun.backEnd();
        try {
            AasService.createAccount(be, "+79008880000", "secret1");
            SettingManager sm = SettingManager.getInstance();
            sm.setAAS_Port_HTTPS("1"); // nothing listens there: only the screen's save can reach the back end

            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            login.findViewById(R.id.title_txt).performClick();
            // A wrong code shows the password-error toast, and no activity is started, which the
            // null check below proves.
            confirm(passcode("1234"));
            assertEquals(login.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(login).getNextStartedActivity());
            // A second title click opens a fresh dialog, and passcode reads whichever dialog is
            // the latest.
            login.findViewById(R.id.title_txt).performClick();
            confirm(passcode("<SETTINGS_PASSCODE>"));
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(SettingIPActivity.class.getName(), next.getComponent().getClassName());

            SettingIPActivity screen = AppRun.launch(SettingIPActivity.class, next);
            EditText sign = (EditText) screen.findViewById(R.id.login_signedt);
            EditText plain = (EditText) screen.findViewById(R.id.login_addressedt);
            EditText https = (EditText) screen.findViewById(R.id.login_https_tv_et);
            assertEquals("127.0.0.1:1", https.getText().toString());
            https.requestFocus(); // the user taps the field (Robolectric's activity reports focus only when told)
            shadowOf(screen).setCurrentFocus(https);
            sign.setText("127.0.0.1:" + be.httpPort());
            // The plain address has a host but no port, which is the malformed case the first save
            // must refuse.
            plain.setText("127.0.0.1");
            https.setText("127.0.0.1:" + be.httpsPort());
            screen.findViewById(R.id.title_right_btn).performClick();
            // The refusal is shown as a format-error toast and the screen does not finish, so
            // nothing has been saved yet.
            assertEquals(screen.getString(R.string.aas_ip_format_error), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());

            // With the HTTP port added, all three fields are valid and the same save goes through.
            plain.setText("127.0.0.1:" + be.httpPort());
            screen.findViewById(R.id.title_right_btn).performClick();
            assertEquals(screen.getString(R.string.aas_ip_set_success), ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
            SettingIpUtils saved = SettingIpUtils.getInstance(RalroVikDroid.getContext());
            // The HTTPS port lands in both stores, and the plain address's port becomes the portal
            // port. For example, with be.httpPort() at 8080, getPORTAL_Port returns "8080".
            assertEquals(String.valueOf(be.httpsPort()), saved.getLoginIpPortHttps());
            assertEquals(String.valueOf(be.httpsPort()), sm.getAAS_Port_HTTPS());
            assertEquals(String.valueOf(be.httpPort()), sm.getPORTAL_Port());

            // a later start: the saved address comes back when the login screen opens, and the login goes through
            sm.setAAS_Port_HTTPS("1");
            // The port was reset to "1" just before, so only the launch of the login screen can
            // put the saved value back; this is checked before anything is typed.
            LoginActivity again = AppRun.launch(LoginActivity.class, new Intent());
            assertEquals(String.valueOf(be.httpsPort()), sm.getAAS_Port_HTTPS());
            AasSteps.typeLogin(again, "9008880000", "secret1");
            // Reaching ContactSourceActivity within 15 s shows the login reached the back end
            // through the restored port.
            assertEquals(ContactSourceActivity.class.getName(), AasSteps.nextStarted(again, 15000).getComponent().getClassName());
        } finally {
            be.stop();
        }
    }

    /**
     * Presses the positive button, then runs the tasks queued on the main looper, so the toast or
     * started activity exists before the caller asserts.
     */
    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types code into the passcode dialog the title click opened. */
    private static AlertDialog passcode(String code) {
        // Fails here if the title click opened no dialog. The dialog's view is cast straight to
        // the EditText the code goes into.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ((EditText) shadowOf(d).getView()).setText(code);
        return d;
    }
}
