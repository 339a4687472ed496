/*
 * Sets the device zone to Moscow, logs in and starts a new message to a second account, then opens
 * the scheduling screen from the intent the thread started for a result. The pick helper drives
 * the screen's date and time dialogs. A past time and a time 49 hours ahead must leave the screen
 * open, while a time 30 hours ahead must finish it with result code 5000 and the chosen time. That
 * result is then handed back to the thread, and the test checks that the server's held SMS carries
 * the time in UTC and that the thread row shows it formatted.
 */
package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.RegularySendingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Scheduled sending, on a phone set to Moscow time: a time picked after now and within 48 hours is taken, others
 * refused; the server holds the SMS until that time (UTC) and the thread shows the picked time.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledSendingTest extends BackEndTest {

    /**
     * Picks the day and the time (in the device's zone) in the screen's date and time dialog, as a person does, then
     * taps send; true when the screen took it.
     */
    private static boolean pick(RegularySendingActivity screen, long millis) throws Exception {
        // Calendar.getInstance uses the default zone, so the fields read below are the local day,
        // hour and minute of millis; seconds are never picked, so a taken time matches only to the
        // minute.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        AppRun.onScreen(screen.findViewById(R.id.message_send_date_and_time_layout)).performClick();
        AlertDialog dateAndTime = (AlertDialog) ShadowDialog.getLatestDialog();
        AppRun.onScreen(dateAndTime.findViewById(R.id.clocksend_select_date)).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        AppRun.onScreen(date.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        AppRun.onScreen(dateAndTime.findViewById(R.id.clocksend_select_time)).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        AppRun.onScreen(time.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // The outer dialog is confirmed last, after the date and the time have each been set and
        // confirmed in their own dialogs.
        AppRun.onScreen(dateAndTime.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        AppRun.onScreen(screen.findViewById(R.id.title_right_btn)).performClick();
        // A refused time leaves the screen open, so the same screen takes the next try; a taken
        // time finishes it, which is why the accepted time is tried last.
        return screen.isFinishing();
    }

    @Test
    public void aTimeWithin48HoursIsTakenAndTheServerHoldsTheMessage() throws Exception {
        // the phone is set to Moscow time (UTC+3), as a person's phone is; the back end keeps UTC
        ((AlarmManager) RalroVikDroid.getContext().getSystemService(Context.ALARM_SERVICE)).setTimeZone("Europe/Moscow");
        AasService.createAccount(be, "+79167778899", "Other123");
        ConversationActivity chat = OneboxSteps.newMessage(AppRun.login(be, "9162223344", "Secret123"), "+79167778899");
        ((EditText) chat.findViewById(R.id.onebox_edit_text)).setText("see you later");

        chat.findViewById(R.id.regulary_sending).performClick();
        // Robolectric records the intent started for a result instead of starting the screen, so
        // the test launches the screen itself from a copy and later hands the result back.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        RegularySendingActivity screen = AppRun.launch(RegularySendingActivity.class, new Intent(asked.intent));
        long now = System.currentTimeMillis();
        assertFalse("a past time is refused", pick(screen, now - 60000));
        // 49 × 3600000 ms is 176,400,000 ms, one hour past the 48-hour limit; the 30 hours tried
        // next is well inside it.
        assertFalse("a time after 48 hours is refused", pick(screen, now + 49L * 3600000));
        assertTrue("a time within 48 hours is taken", pick(screen, now + 30L * 3600000));
        assertEquals(5000, shadowOf(screen).getResultCode());
        long chosen = shadowOf(screen).getResultIntent().getLongExtra(RegularySendingActivity.TIMING_SENDING, 0);
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        // Both values go through the same minute format, so the seconds of now, which the pickers
        // cannot set, do not matter.
        assertEquals(minute.format(new Date(now + 30L * 3600000)), minute.format(new Date(chosen)));

        // Delivers the screen's result to the thread as if the screen had returned, matched to the
        // original request intent.
        shadowOf(chat).receiveResult(asked.intent, 5000, shadowOf(screen).getResultIntent());
        AppRun.until(() -> !OseService.messages(be, "+79167778899").isEmpty(), 15000);
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        OseService.Msg held = OseService.messages(be, "+79167778899").get(0);
        assertEquals("see you later", held.txt);
        // The first 12 characters of attime are yyyyMMddHHmm in UTC: a time picked at 14:05 Moscow
        // (UTC+3) must read 1105 in its hour and minute.
        assertEquals(utc.format(new Date(chosen)), held.attime.substring(0, 12));

        // the thread shows the message with the chosen time (month, day, year, hour and minute)
        ListView rows = (ListView) chat.findViewById(R.id.onebox_messages_list);
        AppRun.until(() -> rows.getAdapter().getCount() == 1, 10000);
        TextView shown = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.onebox_msg_timing_show_time);
        // Locale.ENGLISH fixes the month abbreviation, so the expected text does not depend on the
        // JVM's locale.
        assertEquals(new SimpleDateFormat("MMM,dd,yyyy HH:mm", Locale.ENGLISH).format(new Date(chosen)), shown.getText().toString());
    }
}
