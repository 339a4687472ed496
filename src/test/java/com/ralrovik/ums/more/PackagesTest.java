package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;
import com.ralrovik.ums.more.packageset.logic.PackageViewManager;
import com.ralrovik.ums.more.packageset.ui.SettingComboActivity;
import com.ralrovik.ums.utils.db.ServerPackageDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the packages on offer are listed; subscribing is refused unpaid and goes through once paid. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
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
    public void packagesListedAndSubscriptionBilled() throws Exception {
        AppRun.until(() -> MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile() != null, 20000);
        Robolectric.buildActivity(SettingComboActivity.class).setup().get();
        AppRun.until(() -> ServerPackageDbHelper.getInstance().queryAllServerPackage().size() == 2, 10000);

        final AtomicReference<String> outcome = new AtomicReference<String>();
        ActionHandlerListener l = new ActionHandlerListener() {
            @Override
            public void actionSuccess(ActionTypes type, String message) {
                outcome.set("ok");
            }

            @Override
            public void actionFailure(ActionTypes type, ErrorTypes error, String message) {
                outcome.set("failed");
            }
        };
        new PackageViewManager().changeUserPack("3001", false, ActionHandlerListener.ActionTypes.CHANGE_SER_SUB, l);
        AppRun.until(() -> outcome.get() != null, 10000);
        assertEquals("failed", outcome.get());

        RmcService.setPaid(rig.account, true);
        outcome.set(null);
        new PackageViewManager().changeUserPack("3001", false, ActionHandlerListener.ActionTypes.CHANGE_SER_SUB, l);
        AppRun.until(() -> outcome.get() != null, 10000);
        assertEquals("ok", outcome.get());
        assertTrue(RmcService.subscriptions(rig.account).contains("3001"));
    }
}
