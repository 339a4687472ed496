package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.SnsSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat from a bound IM friend's profile: the thread, opened by the friend's jid, sends to the friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {
    @Test
    public void aMessageFromTheFriendsProfileChatReachesTheFriend() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            xs.networkAccount(ImSteps.GOOGLE, "anna@gmail.example").friends.put(
                    XmppServer.jidOf(ImSteps.GOOGLE, "boris@gmail.example"), "Boris");
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));

            // contacts tab, its menu's Google Talk friends, the friend's profile, Chat
            main.findViewById(R.id.main_tab_contacts).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ContactGroupActivity group = (ContactGroupActivity) main.getLocalActivityManager().getCurrentActivity();
            ListView menu = group.getMixMenuListView();
            int[] row = {-1};
            AppRun.until(() -> {
                for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
                    if ("google_talk_tag".equals(((MenuItemInfo) menu.getAdapter().getItem(i)).getMenuType())) row[0] = i;
                }
                return row[0] >= 0;
            }, 15000);
            menu.performItemClick(null, row[0] + menu.getHeaderViewsCount(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            Activity friends = group.getLocalActivityManager().getCurrentActivity();
            AppRun.until(() -> AppRun.screen(friends).contains("Boris"), 15000);
            SnsSteps.tap(friends, "Boris");
            Activity profile = AppRun.follow(friends, 15000);
            profile.findViewById(R.id.im_chat_btn).performClick();
            ConversationActivity chat = (ConversationActivity) AppRun.follow(profile, 15000);

            ((EditText) chat.findViewById(R.id.onebox_edit_text)).setText("hello Boris");
            chat.findViewById(R.id.onebox_send_btn).performClick();
            XmppServer.NetAccount boris = xs.networkAccount(ImSteps.GOOGLE, "boris@gmail.example");
            AppRun.until(() -> boris.received.contains("anna@gmail.example: hello Boris"), 30000);
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
