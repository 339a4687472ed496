/*
 * Checks that an account with authMultiple set to "1" does not log in straight away from an
 * unknown device. The login screen starts DyncPasswdActivity with accountNeedVerify true. The test
 * reads the code the back end recorded for the number, types it and presses verify. It then
 * expects the contact-source screen, a token on the account and exactly one registered device.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.DyncPasswdActivity;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two-step login: an account that asks for an SMS code on unknown devices goes through DyncPasswdActivity. */
@RunWith(RobolectricTestRunner.class)
public class TwoStepLoginTest {
    @Test
    public void unknownDeviceNeedsSmsCode() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account a = AasService.createAccount(be, "+79005550001", "secret1");
            // This account flag is what turns on the code step for this test.
            a.data.put("authMultiple", "1");
            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            AasSteps.typeLogin(login, "9005550001", "secret1");
            Intent next = AasSteps.nextStarted(login, 15000);
            assertEquals(DyncPasswdActivity.class.getName(), next.getComponent().getClassName());
            // The default false means a missing extra fails the check; only an explicit true
            // passes.
            assertTrue(next.getBooleanExtra("accountNeedVerify", false));
            String code = AasService.lastCode(be, "+79005550001");
            assertNotNull(code);

            DyncPasswdActivity dync = AppRun.launch(DyncPasswdActivity.class, next);
            ((EditText) dync.findViewById(R.id.et_code)).setText(code);
            dync.findViewById(R.id.btn_do_verify).performClick();
            assertEquals(ContactSourceActivity.class.getName(), AasSteps.nextStarted(dync, 15000).getComponent().getClassName());
            assertNotNull(a.token);
            // Only after the code is accepted does the device count reach one.
            assertEquals(1, AasService.devices(a).size());
        } finally {
            be.stop();
        }
    }
}
