/*
 * Creates two accounts, logs the first in, and waits until an alarm whose PendingIntent carries
 * the MMS receiver action is scheduled. The other account sends it a web MMS held until two
 * seconds later in UTC. Once that time has passed, the conversation must still be missing, because
 * nothing is pushed. Firing the alarm removes it from the schedule. The poll it starts must then
 * list the sender and arm a new alarm about MMS_TIME ahead.
 */
package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.adapter.OneboxAdapter;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.ui.OneboxActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The message poll: the login arms the MMS alarm; fired as the device's alarm service would, it fetches what no push
 * brought (an MMS held at the server until its time) and sets itself again an hour ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePollTest extends BackEndTest {
    /**
     * The numbers carry +7, and login takes ME without it, so "+79163330071" becomes "9163330071";
     * TOKEN is set on the other account so webSendMms can act as that device.
     */
    private static final String ME = "+79163330071", OTHER = "+79163330072", TOKEN = "token-of-the-other-device";

    /**
     * Returns the first scheduled alarm whose PendingIntent holds an intent with the MMS_RECEIVER
     * action, or null when there is none; alarms without an operation are skipped.
     */
    private static ShadowAlarmManager.ScheduledAlarm mmsAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && OneboxAlarmManager.MMS_RECEIVER.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Matching the number after its first two characters with endsWith accepts a listed number
     * with or without +7: "+79163330072" is matched by anything ending in "9163330072".
     */
    private static boolean listed(OneboxActivity list, String number) {
        OneboxAdapter a = (OneboxAdapter) ((ListView) list.findViewById(R.id.onebox_messages_list)).getAdapter();
        // A null adapter counts as an empty list, so the check can run before the list is filled.
        for (Conversation c : a == null ? new ArrayList<Conversation>() : a.getAdapterData()) {
            if (c.getNumber() != null && c.getNumber().endsWith(number.substring(2))) return true;
        }
        return false;
    }

    @Test
    public void theMmsAlarmFetchesWhatNoPushBroughtAndIsSetAgain() throws Exception {
        AasService.createAccount(be, ME, "Secret123");
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "Secret123");
        OneboxActivity list = OneboxSteps.messages(main);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RalroVikDroid.getContext().getSystemService(Context.ALARM_SERVICE));
        AppRun.until(() -> mmsAlarm(alarms) != null, 30000);

        // an MMS held at the server for two seconds: nothing is pushed when it comes due
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        // Formatting in UTC keeps the attime independent of the machine's time zone.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        OneboxSteps.webSendMms(be, OTHER, TOKEN, ME, "<subject>later</subject><attime>"
                + utc.format(new Date(System.currentTimeMillis() + 2000)) + "</attime>", "sent for later");
        // The real sleep passes the server's due time on the wall clock, and the looper idle runs
        // any main-thread work of those two seconds; only then does the absent row show that
        // nothing was delivered without the poll.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(listed(list, OTHER));

        // The shadow drops a fired alarm, so the schedule is empty straight after; an MMS alarm
        // can only reappear when the poll sets itself again.
        alarms.fireAlarm(mmsAlarm(alarms));
        assertNull(mmsAlarm(alarms));
        AppRun.until(() -> listed(list, OTHER) && mmsAlarm(alarms) != null, 20000);
        // The trigger time is in milliseconds; the one-minute slack allows for time that passed
        // between re-arming and this check.
        assertTrue(mmsAlarm(alarms).triggerAtTime > System.currentTimeMillis() + OneboxAlarmManager.MMS_TIME - 60000);
    }
}
