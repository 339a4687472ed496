package com.ralrovik.ums.more;

import static org.junit.Assert.assertTrue;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.more.blackmanag.ui.SettingBlacklistActivity;
import com.ralrovik.ums.utils.db.BlacklistDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the blacklist screen replaces the local table with the server's list. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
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
    public void blacklistIsLoaded() throws Exception {
        RmcService.blacklist(rig.account).add("+79165550011");

        Robolectric.buildActivity(SettingBlacklistActivity.class).setup().get();
        MoreRig.waitFor(() -> BlacklistDbHelper.getInstance().hasAddByNumber("+79165550011"), 10000);
        assertTrue(BlacklistDbHelper.getInstance().getBlackListItems().size() == 1);
    }
}
