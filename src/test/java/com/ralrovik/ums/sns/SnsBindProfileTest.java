package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.SnsProfileActivity;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BindBody;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 6: bind Twitter through the sign-in page, see the own profile, unbind from it. */
@RunWith(RobolectricTestRunner.class)
public class SnsBindProfileTest {
    @Test
    public void bindShowProfileAndUnbind() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account me = SnsSteps.login(be, "+79005550101", "secret1");
            final BindBody body = new BindBody();
            assertEquals("ok", SnsSteps.call(l -> SNSManager.getInstence().bindAccount(l, body, "twitter")));

            // The person signs in on the page the in-app browser opens.
            String url = body.getUrl();
            String ticket = url.substring(url.indexOf("ticket=") + 7);
            HttpURLConnection c = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(("ticket=" + ticket + "&name=Ann+Lee").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            assertTrue(SnsService.of(be).isBound(me.userId, "twitter"));

            SnsSteps.loadBindings();
            assertTrue(SNSManager.getInstence().getSNSService().contains("twitter"));

            final Activity profile = AppRun.launch(SnsProfileActivity.class,
                    new Intent().putExtra("sns_type", "twitter"));
            final TextView name = (TextView) profile.findViewById(R.id.sns_profile_title);
            AppRun.until(() -> "Ann Lee".equals(name.getText().toString()), 15000);

            profile.findViewById(R.id.sns_unbind_btn).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.until(profile::isFinishing, 15000);
            assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
            assertFalse(SnsService.of(be).isBound(me.userId, "twitter"));
            assertFalse(SNSManager.getInstence().getSNSService().contains("twitter"));
        } finally {
            be.stop();
        }
    }
}
