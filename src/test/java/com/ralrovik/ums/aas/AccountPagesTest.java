/*
 * Drives four account screens under Robolectric by tapping their views and checking where each one
 * leads. AppRun.follow is used where the test keeps working in the next screen.
 * getNextStartedActivity is used where only the recorded Intent matters, so that screen never
 * runs. The two tests that need the back end start it with AppRun.backEnd and stop it in finally,
 * so a failed assertion still frees it. The terms-step test runs with no back end at all.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.ForgetPasswordActivity;
import com.ralrovik.ums.aas.ui.InnerBrowserActivity;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.RegisterActivity;
import com.ralrovik.ums.aas.ui.RegisterTermServiceActivity;
import com.ralrovik.ums.aas.ui.TermsPrivacyActivity;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account pages around registering: terms and privacy, forgot password, the terms step, the inner browser. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    /** The register screen's terms link shows the bundled terms page; its "how to get a password" leads to the USSD call. */
    @Test
    public void registerLinksShowTermsAndForgotPassword() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            RegisterActivity register = AppRun.launch(RegisterActivity.class, new Intent());
            // The terms sentence carries its link as a span inside the text, not as a separate
            // view.
            TextView rule = (TextView) register.findViewById(R.id.aas_register_rule);
            // Every ClickableSpan across the whole text is gathered, and exactly one is expected,
            // so a link that is lost or added fails here before any click.
            ClickableSpan[] links = ((Spanned) rule.getText()).getSpans(0, rule.getText().length(), ClickableSpan.class);
            assertEquals(1, links.length);
            // Calling onClick with the TextView runs the link's own handler, the same code a tap
            // on the linked words would run.
            links[0].onClick(rule);
            // follow waits up to 2 seconds for the screen the link opened and returns it as a
            // running activity, so its views can be read.
            TermsPrivacyActivity terms = (TermsPrivacyActivity) AppRun.follow(register, 2000);
            WebView page = (WebView) terms.findViewById(R.id.term_privacy_webview);
            // The shadow records the last URL given to the WebView, so this checks that the page
            // comes from the app's bundled assets without rendering it.
            assertEquals("file:///android_asset/FAQ11.html", shadowOf(page).getLastLoadedUrl());
            // Opening the asset directly proves the file ships with the app; read returns -1 on an
            // empty stream, so one byte also proves it is not empty.
            try (InputStream in = terms.getAssets().open("FAQ11.html")) {
                assertTrue(in.read() >= 0);
            }
            terms.findViewById(R.id.title_left_btn).performClick();
            // isFinishing shows the left title button called finish on the terms page.
            assertTrue(terms.isFinishing());

            register.findViewById(R.id.tv_how_to_get_password).performClick();
            // The "how to get a password" text is a second route out of register, to the
            // forgot-password screen.
            ForgetPasswordActivity forget = (ForgetPasswordActivity) AppRun.follow(register, 2000);
            forget.findViewById(R.id.aas_forget_call_btn).performClick();
            // The call is only recorded as an Intent; nothing is dialled under Robolectric.
            Intent call = shadowOf(forget).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction()); // the device's dialer takes it from here
            assertEquals("tel:*105*00#", call.getDataString());
            forget.findViewById(R.id.title_left_btn).performClick();
            assertTrue(forget.isFinishing());
            // After back, no other screen was started, so the user returns to register, which is
            // still underneath.
            assertNull(shadowOf(forget).getNextStartedActivity()); // opened from register: back there, not to login
        } finally {
            be.stop();
        }
    }

    /** The terms step: Next only once the box is ticked, then the register screen; Cancel goes to login. */
    @Test
    public void termServiceStepLeadsToRegister() throws Exception {
        RegisterTermServiceActivity step = AppRun.launch(RegisterTermServiceActivity.class, new Intent());
        // Next begins disabled, before the agree box is ticked.
        assertFalse(step.findViewById(R.id.title_right_btn).isEnabled());
        // One click ticks the box, and that alone must enable Next.
        step.findViewById(R.id.register_term_service_agree_chk).performClick();
        assertTrue(step.findViewById(R.id.title_right_btn).isEnabled());
        step.findViewById(R.id.title_right_btn).performClick();
        // Only the target class of the recorded Intent is compared; the register screen is not
        // launched here.
        assertEquals(RegisterActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        assertTrue(step.isFinishing());

        // A fresh instance is used because the first one is already finishing.
        RegisterTermServiceActivity again = AppRun.launch(RegisterTermServiceActivity.class, new Intent());
        again.findViewById(R.id.title_left_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The inner browser opens the sign-in page it was given, titled with the network's name. */
    @Test
    public void innerBrowserLoadsItsUrl() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            // The address points at the running back end's HTTP port; the ticket value only has to
            // survive unchanged into the WebView.
            String url = "http://127.0.0.1:" + be.httpPort() + "/bind/signin?ticket=t1";
            // The activity reads the page from the "url" extra and its title from "sns_type", as
            // the two assertions below show.
            Intent open = new Intent().putExtra("url", url).putExtra("sns_type", "facebook");
            InnerBrowserActivity browser = AppRun.launch(InnerBrowserActivity.class, open);
            WebView page = (WebView) browser.findViewById(R.id.inner_browser_webview);
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            // The title is the sns_type value exactly as given.
            assertEquals("facebook", ((TextView) browser.findViewById(R.id.title_txt)).getText().toString());
            browser.findViewById(R.id.title_left_btn).performClick();
            assertTrue(browser.isFinishing());
        } finally {
            be.stop();
        }
    }
}
