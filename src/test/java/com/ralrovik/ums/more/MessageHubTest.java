package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the messages hub shows the receive policy the server holds and switches it there. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubTest {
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
    public void receivePolicyIsQueriedAndSwitched() throws Exception {
        rig.account.data.put("rmc.policy", 2);
        final MessageManagementActivity hub = rig.hub();
        final CheckBox box = (CheckBox) hub.findViewById(R.id.setting_getMsg_chk);
        AppRun.until(() -> box.isChecked(), 10000);

        hub.findViewById(R.id.setting_getMsg_is_active).performClick();
        AppRun.until(() -> RmcService.policy(rig.account) == 1, 10000);
        assertEquals(1, RmcService.policy(rig.account));
        assertTrue(!box.isChecked());
    }
}
