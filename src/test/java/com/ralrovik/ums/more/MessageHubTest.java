/*
 * These tests use MoreRig, which logs a fresh account in before each test and stops the back end
 * afterwards. The first test sets the server-side receive policy before the hub opens, then polls
 * both the check box and the server, because neither changes the moment the screen opens or is
 * clicked. The second test flips the notify row and compares the stored flag with the value it had
 * before.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages hub shows the receive policy the server holds and switches it there; its notify switch. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void receivePolicyIsQueriedAndSwitched() throws Exception {
        // This is set before hub() opens the screen, so the first query answers 2. The test
        // expects 2 to show as a checked box.
        rig.account.data.put("rmc.policy", 2);
        final MessageManagementActivity hub = rig.hub();
        final CheckBox box = (CheckBox) hub.findViewById(R.id.setting_getMsg_chk);
        AppRun.until(() -> box.isChecked(), 10000);

        hub.findViewById(R.id.setting_getMsg_is_active).performClick();
        // This waits on the server rather than on the box, so the two assertions after it check
        // both the stored value and the screen.
        AppRun.until(() -> RmcService.policy(rig.account) == 1, 10000);
        assertEquals(1, RmcService.policy(rig.account));
        assertTrue(!box.isChecked());
    }

    @Test
    public void notifySwitchIsStored() throws Exception {
        // Reading the flag first lets the test pass whatever it starts as: it asserts only that
        // one tap inverts it.
        boolean before = SettingConfig.getInstance().getShowNotify();
        NotifySettingActivity screen = MoreRig.open(rig.hub(), R.id.setting_NotifyLayout, NotifySettingActivity.class);
        screen.findViewById(R.id.NotifyLayout).performClick();
        assertEquals(!before, SettingConfig.getInstance().getShowNotify());
    }
}
