package com.ralrovik.ums.contact;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Tell me when contacts join" (more tab, privacy) switched off: a contact who joins gives no notice. */
@RunWith(RobolectricTestRunner.class)
public class JoinNoticeTest extends BackEndTest {
    private static final String ME = "+79161110029";

    @Test
    public void aContactWhoJoinsGivesNoNoticeOnceSwitchedOff() throws Exception {
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "secret12");
        ContactSteps.addToPhone("Oleg", "Sidorov", "+79160000055");
        Activity privacy = AppRun.privacy(main);
        CheckBox box = (CheckBox) privacy.findViewById(R.id.registration_notification_chk);
        assertTrue(box.isChecked());
        AppRun.tappable(privacy.getWindow().getDecorView(), privacy.getString(R.string.row_joined)).performClick();
        assertFalse(box.isChecked());
        privacy.finish();
        assertFalse(((CheckBox) AppRun.privacy(main).findViewById(R.id.registration_notification_chk)).isChecked());

        // the contact joins: the server tells the app, which keeps the notice; shown, it would come 20 s later
        final XmppServer xs = XmppServer.of(be);
        AppRun.until(() -> xs.isOnline(ME), 60000);
        xs.send(ME, "<presence type=\"subscribed\" from=\"+79160000055@" + XmppServer.UMS_DOMAIN + "\" to=\"" + ME + "@"
                + XmppServer.DOMAIN + "\"><person xmlns=\"xmlnsperson\" nick=\"+79160000055\" logo=\"\" sign=\"\"/></presence>");
        AppRun.until(() -> MessageDbHelper.getInstance().hasNoticeMsg() != null, 20000);
        final long end = System.currentTimeMillis() + 25000;
        AppRun.until(() -> System.currentTimeMillis() > end
                || ConversationDbHelper.getInstance().queryUmsPresenceSessionId() != null, 30000);
        assertNull(ConversationDbHelper.getInstance().queryUmsPresenceSessionId());
        assertNotNull(MessageDbHelper.getInstance().hasNoticeMsg());
    }
}
