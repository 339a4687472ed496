package com.ralrovik.ums.more;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.blackmanag.ui.SettingBlacklistActivity;
import com.ralrovik.ums.utils.db.BlacklistDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the blacklist screen replaces the local table with the server's list. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void blacklistIsLoaded() throws Exception {
        RmcService.blacklist(rig.account).add("+79165550011");
        RmcService.statuses(rig.account).put("100006", "1"); // the list is queried only while the service is on

        final SettingBlacklistActivity screen = MoreRig.open(rig.hub(), R.id.setting_black, SettingBlacklistActivity.class);
        AppRun.until(() -> {
            EditText row = (EditText) screen.findViewById(R.id.more_blacklist_add_emailaddress);
            return row != null && "+79165550011".equals(row.getText().toString());
        }, 10000);
        assertTrue(BlacklistDbHelper.getInstance().hasAddByNumber("+79165550011"));
        assertTrue(BlacklistDbHelper.getInstance().getBlackListItems().size() == 1);
    }
}
