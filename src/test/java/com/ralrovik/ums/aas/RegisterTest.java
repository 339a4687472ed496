/*
 * Walks through sign-up starting from the login screen. The typed number carries over, the terms
 * box gates Sign up, and submitting opens the code screen. The code sent to the number is read
 * back from the back end through AasService.lastCode. DyncPasswdActivity is launched with the
 * recorded Intent, so it gets the extras register put in it. A wrong code must show an error
 * dialog and create no account. The right code creates the account and opens the user guide, and
 * the new password then works through AASManager.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.DyncPasswdActivity;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.RegisterActivity;
import com.ralrovik.ums.aas.ui.UserGuideActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign up: a code sent to the number (the back end's log), a wrong code refused, the right one makes the account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerWithSmsCode() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            // the number typed on the login screen comes along to Sign up, where no field has the focus
            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            ((EditText) login.findViewById(R.id.login_accountedt)).setText("9007654321");
            login.findViewById(R.id.btn_register).performClick();
            // follow returns the register screen as a running activity, so its prefilled fields
            // can be read.
            RegisterActivity reg = (RegisterActivity) AppRun.follow(login, 15000);
            assertEquals("9007654321", ((EditText) reg.findViewById(R.id.register_usernameedt)).getText().toString());
            ((EditText) reg.findViewById(R.id.register_passwordedt)).setText("pass123");
            // With no focused field, no keyboard is raised on arrival.
            assertNull(reg.getCurrentFocus());
            // Sign up can be used only while the terms box is ticked
            assertFalse(reg.findViewById(R.id.aas_register_done_btn).isEnabled());
            // Two clicks tick the box and untick it again, so the button must follow the box both
            // ways, not just on the first tick.
            reg.findViewById(R.id.aas_register_terms_cb).performClick();
            reg.findViewById(R.id.aas_register_terms_cb).performClick();
            assertFalse(reg.findViewById(R.id.aas_register_done_btn).isEnabled());
            reg.findViewById(R.id.aas_register_terms_cb).performClick();
            assertTrue(reg.findViewById(R.id.aas_register_done_btn).isEnabled());
            reg.findViewById(R.id.aas_register_done_btn).performClick();
            // Submitting only records the Intent for the code screen.
            Intent next = AasSteps.nextStarted(reg, 15000);
            assertEquals(DyncPasswdActivity.class.getName(), next.getComponent().getClassName());
            // The back end keeps the last code per full number, and it is null if no code was
            // sent.
            String code = AasService.lastCode(be, "+79007654321");
            assertNotNull(code);

            final DyncPasswdActivity dync = AppRun.launch(DyncPasswdActivity.class, next);
            EditText et = (EditText) dync.findViewById(R.id.et_code);
            // This picks a code sure to be wrong: "000000" unless that is the real one, then
            // "111111".
            et.setText("000000".equals(code) ? "111111" : "000000");
            dync.findViewById(R.id.btn_do_verify).performClick();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                    // The wait passes only once a showing dialog carries the incorrect-code
                    // message.
                    return d != null && d.isShowing() && dync.getString(R.string.verification_code_is_incorrect)
                            .equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage()));
                }
            }, 15000);
            // A refused code must not create the account.
            assertNull(be.accounts.get("+79007654321"));

            // The error dialog is closed before the second try.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            et.setText(code);
            dync.findViewById(R.id.btn_do_verify).performClick();
            // The right code leads to the user guide, and the account now exists.
            assertEquals(UserGuideActivity.class.getName(), AasSteps.nextStarted(dync, 15000).getComponent().getClassName());
            assertNotNull(be.accounts.get("+79007654321"));
            // "ok" means AASManager's success callback fired for the bare number and the password
            // set at sign-up.
            assertEquals("ok", AasSteps.login("9007654321", "pass123"));
        } finally {
            be.stop();
        }
    }
}
