/*
 * Checks the join-notice switch on the privacy screen against the test XMPP server. joins() waits
 * for the app to be online, has the server send a subscribed presence for a number, and waits for
 * the app's message table to hold a notice for that number. With the switch on, Oleg joins and the
 * shown notice leads to his name. The switch is then turned off by tapping its row, Ivan joins,
 * and the test checks that the notice with count 2 never shows within 25 s.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.OneboxSteps;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.utils.db.MessageDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Tell me when contacts join" (more tab, privacy): a contact of the phone who joins gives a notice, unless switched off. */
@RunWith(RobolectricTestRunner.class)
public class JoinNoticeTest extends BackEndTest {
    /**
     * ME is the account in + form. substring(2) drops "+7" to give the login number.
     */
    private static final String ME = "+79161110029", OLEG = "+79160000055", IVAN = "+79160000066";

    /** The contact joins: the server tells the app, which keeps the notice; shown, it comes 20 s later. */
    private void joins(String number) throws Exception {
        final XmppServer xs = XmppServer.of(be);
        // Waits up to 60 s for the app's session with the server before sending the presence.
        AppRun.until(() -> xs.isOnline(ME), 60000);
        // The presence comes from the number at UMS_DOMAIN to ME at DOMAIN and carries a person
        // element whose nick is the number.
        xs.send(ME, "<presence type=\"subscribed\" from=\"" + number + "@" + XmppServer.UMS_DOMAIN + "\" to=\"" + ME + "@"
                + XmppServer.DOMAIN + "\"><person xmlns=\"xmlnsperson\" nick=\"" + number + "\" logo=\"\" sign=\"\"/></presence>");
        // The wait holds only when a notice exists and its user is this number.
        AppRun.until(() -> MessageDbHelper.getInstance().hasNoticeMsg() != null
                && number.equals(MessageDbHelper.getInstance().hasNoticeMsg().getMsgUser()), 20000);
    }

    @Test
    public void aContactWhoJoinsGivesANoticeUnlessSwitchedOff() throws Exception {
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "secret12");
        ContactSteps.addToPhone("Oleg", "Sidorov", OLEG);
        ContactSteps.addToPhone("Ivan", "Petrov", IVAN);

        // switched on, as it starts: the messages list shows the notice, which names the contact
        OneboxActivity list = OneboxSteps.messages(main);
        View rows = list.getWindow().getDecorView();
        joins(OLEG);
        // The notice text is joined_ums formatted with 1. It must lie in the window with a height,
        // so it can be tapped.
        AppRun.until(() -> ContactSteps.shownIn(rows, list.getString(R.string.joined_ums, 1)) != null, 30000);
        AppRun.tap(list, list.getString(R.string.joined_ums, 1));
        Activity joined = AppRun.follow(list, 10000);
        AppRun.until(() -> ContactSteps.shownIn(joined.getWindow().getDecorView(), "Oleg Sidorov") != null, 10000);

        // switched off: the notice is kept, and not shown
        Activity privacy = AppRun.privacy(main);
        CheckBox box = (CheckBox) privacy.findViewById(R.id.registration_notification_chk);
        // The switch starts on.
        assertTrue(box.isChecked());
        // The row with the row_joined text is tapped, not the checkbox, and that tap must flip the
        // box.
        AppRun.tappable(privacy.getWindow().getDecorView(), privacy.getString(R.string.row_joined)).performClick();
        assertFalse(box.isChecked());
        privacy.finish();
        // Finishing and reopening the privacy screen shows that the off state is kept and not just
        // drawn.
        assertFalse(((CheckBox) AppRun.privacy(main).findViewById(R.id.registration_notification_chk)).isChecked());
        OneboxSteps.messages(main);
        joins(IVAN);
        // The wait ends after 25 s, which is more than the 20 s delay before a notice shows, or at
        // once if the notice for 2 appears. The assertNull below fails only in that second case.
        final long end = System.currentTimeMillis() + 25000;
        AppRun.until(() -> System.currentTimeMillis() > end
                || ContactSteps.shownIn(rows, list.getString(R.string.joined_ums, 2)) != null, 30000);
        assertNull(ContactSteps.shownIn(rows, list.getString(R.string.joined_ums, 2)));
    }
}
