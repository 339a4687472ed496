/*
 * Covers two update checks against a local back end whose version keys are set in each test, with
 * the app at 1.0. In the optional case, a check from System settings starts UpdateClientActivity
 * without the force flag. Pressing "later" closes it and stores the time under LAST_REMIND_TIME,
 * which holds back the next offer until more than a day has passed. In the forced case, a minimum
 * above 1.0 makes the login start a forced update whose dialog cannot be cancelled. startedFromApp
 * polls the application's started intents and returns null on timeout, and dialog waits for a
 * showing alert. The finally blocks reset the static isDialogShowing, which would otherwise carry
 * into the next test in the same JVM.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.UpdateClientActivity;
import com.ralrovik.ums.more.setting.ui.SettingSystemActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check (the back end holds the newest and the lowest allowed version; the app is 1.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateClientTest {
    /** A newer version may be installed: the offer can be put off for a day ("later" saves the server's time). */
    @Test
    public void optionalUpdateOfferedAndPutOff() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9007770001", "secret1"); // the login reply names the update server
            // Version "1.1" with id "2" is newer than 1.0, and no minimum is set, so the offer is
            // optional, as checked below.
            be.put("aas", AasService.KEY_VERSION, "1.1");
            be.put("aas", AasService.KEY_VERSION_ID, "2");

            // more tab -> System
            Activity more = AppRun.moreTab(main);
            more.findViewById(R.id.setting_system).performClick();
            SettingSystemActivity settings = (SettingSystemActivity) AppRun.follow(more, 10000);
            settings.findViewById(R.id.setting_settings_update_version).performClick();
            Intent offer = startedFromApp(15000);
            assertEquals(UpdateClientActivity.class.getName(), offer.getComponent().getClassName());
            // The default true means a missing extra fails the check; only an explicit false
            // passes.
            assertFalse(offer.getBooleanExtra(UpdateClientActivity.IS_FORCE, true));

            // Built through an ActivityController so the test can pause, stop and destroy it once
            // the dialog is answered.
            ActivityController<UpdateClientActivity> c = Robolectric.buildActivity(UpdateClientActivity.class, offer).setup();
            final UpdateClientActivity update = c.get();
            AlertDialog d = dialog(15000);
            assertEquals("A new version is available. Please update.", String.valueOf(shadowOf(d).getMessage()));
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return update.isFinishing();
                }
            }, 5000);
            // Read with a default of 0, so a missing value also fails the one-minute check below.
            long remind = PreferenceManager.getDefaultSharedPreferences(update).getLong(UpdateClientActivity.LAST_REMIND_TIME, 0);
            assertTrue(Math.abs(System.currentTimeMillis() - remind) < 60000);
            c.pause().stop().destroy();

            // within the day the same offer is not shown again
            settings.findViewById(R.id.setting_settings_update_version).performClick();
            // startedFromApp returns null on timeout, so a 3 s wait with no offer gives null here.
            assertNull(startedFromApp(3000));
            // a day later it is
            PreferenceManager.getDefaultSharedPreferences(update).edit()
                    .putLong(UpdateClientActivity.LAST_REMIND_TIME, remind - 86400001L).commit();
            settings.findViewById(R.id.setting_settings_update_version).performClick();
            assertNotNull(startedFromApp(15000));
        } finally {
            UpdateClientActivity.isDialogShowing = false;
            be.stop();
        }
    }

    /** The running version is below the lowest allowed: the login is refused and the forced update comes up. */
    @Test
    public void versionBelowMinimumForcesUpdate() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            AasService.createAccount(be, "+79007770002", "secret1");
            // The newest version is 2.0 and the minimum is 1.5, so the running 1.0 is below the
            // minimum.
            be.put("aas", AasService.KEY_VERSION, "2.0");
            be.put("aas", AasService.KEY_MIN_VERSION, "1.5");
            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            AasSteps.typeLogin(login, "9007770002", "secret1");
            // This intent is started through the application context during the login, so the
            // application's queue is polled rather than the login activity's.
            Intent forced = startedFromApp(15000);
            assertEquals(UpdateClientActivity.class.getName(), forced.getComponent().getClassName());
            assertTrue(forced.getBooleanExtra(UpdateClientActivity.IS_FORCE, false));

            // Only launched: the dialog's buttons are never pressed, for the reason given below.
            AppRun.launch(UpdateClientActivity.class, forced);
            AlertDialog d = dialog(15000);
            // no way past it: not cancelable, and either button leaves the app (which would end this JVM)
            assertFalse(shadowOf(d).isCancelable());
            assertEquals("A new version is available. Please update.", String.valueOf(shadowOf(d).getMessage()));
        } finally {
            UpdateClientActivity.isDialogShowing = false;
            be.stop();
        }
    }

    /** The next activity started through the application context (CheckUpdate and the login error use it), or null. */
    private static Intent startedFromApp(long timeoutMs) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The one-slot array lets the anonymous Callable hand its last read back to the method.
        final Intent[] next = new Intent[1];
        try {
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each read takes the next intent from the queue, so intents for other
                    // activities are dropped until UpdateClientActivity appears.
                    next[0] = shadowOf(app).getNextStartedActivity();
                    return next[0] != null && UpdateClientActivity.class.getName().equals(next[0].getComponent().getClassName());
                }
            }, timeoutMs);
        } catch (AssertionError timedOut) {
            return null;
        }
        return next[0];
    }

    /**
     * Waits until the latest alert dialog exists and is showing, then reads it again and returns
     * it.
     */
    private static AlertDialog dialog(long timeoutMs) throws Exception {
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        }, timeoutMs);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
