package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.SettingSendEmailActivity;
import com.ralrovik.ums.more.setting.ui.SettingToEmailActivity;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the e-mail settings screens hand back the address typed in and the account chosen. */
@RunWith(RobolectricTestRunner.class)
public class EmailSettingsTest {
    private MoreRig rig;

    @Before
    public void setUp() throws Exception {
        rig = MoreRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void addressTypedAndAccountChosenAreReturned() throws Exception {
        SettingToEmailActivity to = AppRun.launch(SettingToEmailActivity.class, new Intent().putExtra("isGetSMS", true));
        ((EditText) to.findViewById(R.id.setting_input_info_edt)).setText("friend@example.com");
        to.findViewById(R.id.title_right_btn).performClick();
        assertTrue(to.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(to).getResultCode());
        assertEquals("friend@example.com", shadowOf(to).getResultIntent().getStringExtra("setEmail"));

        // the user's bound mail accounts (kept by the e-mail binding of the onebox part)
        for (String address : new String[] {"me@example.com", "work@example.com"}) {
            EmailAccount account = new EmailAccount();
            account.setEmailAddressId(address);
            account.setEmailAddress(address);
            EmailConfigDbHelper.getInstance().insertEmailAccount(account);
        }
        SettingSendEmailActivity by = AppRun.launch(SettingSendEmailActivity.class, new Intent());
        LinearLayout rows = (LinearLayout) by.findViewById(R.id.setting_choose_email_layout);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.choose_email_radio).performClick();
        by.findViewById(R.id.title_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(by).getResultCode());
        assertEquals("work@example.com", shadowOf(by).getResultIntent().getStringExtra("EmailAddress"));
    }
}
