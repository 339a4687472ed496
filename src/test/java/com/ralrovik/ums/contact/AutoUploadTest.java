package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;

import com.ralrovik.host.Device;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.CabService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.service.SynchronizationTask;
import com.ralrovik.ums.utils.db.ContactDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest extends BackEndTest {

    @Test
    public void withAddressBookMatchingOnTheScheduledUploadSendsAContactAddedToThePhoneToTheCabServer() throws Exception {
        Context ctx = RalroVikDroid.getContext();
        ContactSteps.inPhoneBook(ctx, "Vera", "Smirnova", "+79201234567");
        MainFrameActivity main = AppRun.login(be, "9161110006", "secret12");
        Activity privacy = AppRun.privacy(main);
        CheckBox matching = (CheckBox) privacy.findViewById(R.id.address_book_chk);
        if (!matching.isChecked()) {
            matching.performClick();
        }
        // the app's process ends; the next start logs in with matching on, uploads the address book and arms the alarm
        Device.stopServices();
        AppRun.login(be, "9161110006", "secret12");
        final BackEnd.Account account = be.accounts.get("+79161110006");
        final ContactDbHelper local = ContactDbHelper.getInstance(ctx);
        // the login's own upload is over when the server holds Vera and the app has nothing left to send
        AppRun.until(() -> sent(account).contains("+79201234567") && local.getCreatContacts(1) == null, 20000);
        // a contact added to the phone now: the app takes it in as one to send, and only the alarm's upload sends it
        ContactSteps.inPhoneBook(ctx, "Ivan", "Petrov", "+79207654321");
        AppRun.until(() -> local.getCreatContacts(1) != null, 20000);
        assertEquals("the phone's change alone sends nothing", 1, sent(account).size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm upload = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (SynchronizationTask.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                upload = a;
            }
        }
        assertTrue("the upload alarm is armed", upload != null);
        alarms.fireAlarm(upload);
        // the alarm's upload sends Ivan, and him alone
        AppRun.until(() -> sent(account).contains("+79207654321") && local.getCreatContacts(1) == null, 20000);
        List<String> numbers = sent(account);
        assertEquals(numbers.toString(), 2, numbers.size());
        assertTrue(numbers.toString(), numbers.contains("+79201234567") && numbers.contains("+79207654321"));
    }

    /** The PrimaryMobile of each contact the CAB server holds for the account. */
    private static List<String> sent(BackEnd.Account account) {
        List<String> out = new ArrayList<String>();
        synchronized (account) {
            for (String info : CabService.contacts(account).values()) {
                out.add(info.replaceAll(".*\"PrimaryMobile\":\"([^\"]*)\".*", "$1"));
            }
        }
        return out;
    }
}
