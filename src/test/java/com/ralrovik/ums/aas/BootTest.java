/*
 * Signs a user in through the login screen so that an auto-login record is stored, then acts out a
 * device restart. Device.stopServices ends the running services, and ACTION_BOOT_COMPLETED is sent
 * to the app. Each step waits on a polled condition rather than a fixed sleep: first until
 * IMService runs, then until AASManager no longer reports a boot-time auto-login. Last, with the
 * first-login flag cleared, the launcher must go straight to the main screen.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralrovik.host.Device;
import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.BootupReceiver;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.StartAvtivity;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After the device starts, a stored auto-login user is signed in again by IMService; the launcher then shows the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Test
    public void bootStartsImServiceForStoredUser() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            AasService.createAccount(be, "+79008880001", "secret1");
            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            AasSteps.typeLogin(login, "9008880001", "secret1");
            AasSteps.nextStarted(login, 15000);
            // The login record is written after the next screen starts, so it is polled for up to
            // 20 seconds.
            AppRun.until(() -> LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo() != null, 20000);
            // Without the auto-login mark the boot broadcast would have no user to sign in again.
            assertTrue(LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo().isAutoLogin());

            Application app = RuntimeEnvironment.getApplication();
            // The stored login database survives the stop, and the boot path depends on it.
            Device.stopServices(); // the device restarts: the app's process ends
            Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
            // This checks the manifest routing first; get(0) throws if no receiver matches the
            // boot action.
            assertEquals(BootupReceiver.class.getName(), // declared for the system's boot broadcast
                    shadowOf(app).getReceiversForIntent(boot).get(0).getClass().getName());
            app.sendBroadcast(boot);
            // The receiver is expected to start IMService, which Device tracks as running.
            AppRun.until(() -> Device.running(IMService.class) != null, 10000);
            // This waits up to 30 seconds for AASManager to drop its boot auto-login flag.
            AppRun.until(() -> !AASManager.getInstence().isBootCompletedAutoLogin(), 30000);

            // the launcher, opened after that sign-in, shows the main screen
            SettingIpUtils.getInstance(RalroVikDroid.getContext()).setFirsrLogin(false);
            StartAvtivity start = AppRun.launch(StartAvtivity.class, new Intent(Intent.ACTION_MAIN));
            // The launcher only records which screen it starts; with a signed-in user and first
            // login cleared, that must be MainFrameActivity.
            Intent next = AasSteps.nextStarted(start, 5000);
            assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            be.stop();
        }
    }
}
