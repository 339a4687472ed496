/*
 * The test turns service 100013 on and fills the account's signature at the server before the hub
 * opens. It opens the signature screen and waits for the text field to show the content. It then
 * checks that the app's preferences hold both the content and the id.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.SettingSignatureActivity;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signature screen takes the server's signature into the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void signatureIsLoaded() throws Exception {
        RmcService.statuses(rig.account).put("100013", "1"); // the signature is queried only while the service is on
        // The fields id, dcs and content are the ones the screen reads. Only id and content are
        // checked afterwards.
        RmcService.signature(rig.account).put("id", "901");
        RmcService.signature(rig.account).put("dcs", "0");
        RmcService.signature(rig.account).put("content", "Best regards");

        final SettingSignatureActivity screen = MoreRig.open(rig.hub(), R.id.sig_setting_signature, SettingSignatureActivity.class);
        // The preferences are read through the same class the app uses, built on the open screen.
        final SettingSharedPrefrences prefs = new SettingSharedPrefrences(screen);
        final EditText text = (EditText) screen.findViewById(R.id.signature_context);
        // The load arrives after the screen opens, so the test waits on the field. The preference
        // checks come only after this, because the field filling up is the sign that the answer
        // was handled.
        AppRun.until(() -> "Best regards".equals(text.getText().toString()), 10000);
        assertEquals("Best regards", prefs.getSignContent());
        assertEquals("901", prefs.getMsgSignId());
    }
}
