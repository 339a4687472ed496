package com.ralrovik.ums.aas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up from the login screen's link: the Sign up button can be used only while the terms box is ticked. */
@RunWith(RobolectricTestRunner.class)
public class SignUpButtonTest {
    @Test
    public void signUpWaitsForTheTerms() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            login.findViewById(R.id.btn_register).performClick();
            Activity reg = AppRun.follow(login, 15000);
            assertTrue(reg instanceof RegisterActivity);
            assertFalse(reg.findViewById(R.id.aas_register_done_btn).isEnabled());
            reg.findViewById(R.id.aas_register_terms_cb).performClick();
            assertTrue(reg.findViewById(R.id.aas_register_done_btn).isEnabled());
            reg.findViewById(R.id.aas_register_terms_cb).performClick();
            assertFalse(reg.findViewById(R.id.aas_register_done_btn).isEnabled());
        } finally {
            be.stop();
        }
    }
}
