package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;

import com.ralrovik.host.Device;
import com.ralrovik.server.CabService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.service.SynchronizationTask;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest extends BackEndTest {

    @Test
    public void withAddressBookMatchingOnTheScheduledUploadSendsThePhonesContactsToTheCabServer() throws Exception {
        Context ctx = RalroVikDroid.getContext();
        ContactSteps.inPhoneBook(ctx, "Vera", "Smirnova", "+79201234567");
        MainFrameActivity main = AppRun.login(be, "9161110006", "secret12");
        Activity more = AppRun.moreTab(main);
        more.findViewById(R.id.rl_setting_privacy).performClick();
        Activity privacy = AppRun.follow(more, 20000);
        CheckBox matching = (CheckBox) privacy.findViewById(R.id.address_book_chk);
        if (!matching.isChecked()) {
            matching.performClick();
        }
        // the app's process ends; the next start logs in with matching on and arms the upload alarm
        Device.stopServices();
        AppRun.login(be, "9161110006", "secret12");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm upload = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (SynchronizationTask.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                upload = a;
            }
        }
        assertTrue("the upload alarm is armed", upload != null);
        alarms.fireAlarm(upload);
        final Map<String, String> onServer = CabService.contacts(be.accounts.get("+79161110006"));
        AppRun.until(() -> !onServer.isEmpty(), 20000);
        assertEquals(1, onServer.size());
        String sent = onServer.values().iterator().next();
        assertTrue(sent, sent.contains("+79201234567") && sent.contains("Vera"));
    }
}
