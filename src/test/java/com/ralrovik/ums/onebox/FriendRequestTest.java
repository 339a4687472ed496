/*
 * Logs an account in, brings it online, and has the XMPP server send it a friend request from a
 * chat-network address. The test then polls the inbox adapter until some conversation holds a
 * message of type -2, taps that row and follows the activity it starts. It reads the first row of
 * the events list that opens and checks that it names the requester with the "want to be your"
 * text and shows a time.
 */
package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.adapter.OneboxAdapter;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.onebox.ui.UmsEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend request from a chat network: listed in the inbox, its row opens the events screen that shows it. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    @Test
    public void requestListedOnTheEventsScreen() throws Exception {
        // The test owns its back end rather than inheriting one, so the finally block below stops
        // it whether the assertions pass or fail.
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9163330051", "Secret123");
            OneboxSteps.online(be, "+79163330051");
            MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
            OneboxActivity list = (OneboxActivity) mix.getLocalActivityManager().getCurrentActivity();
            XmppServer.of(be).requestFriendship("google." + XmppServer.CONNECTORS, "boris@gmail.example", "+79163330051", "hi");
            ListView lv = (ListView) list.findViewById(R.id.onebox_messages_list);
            // A one-element array lets the lambda record the position it finds.
            int[] pos = {-1};
            AppRun.until(() -> {
                if (lv.getAdapter() == null) return false;
                int i = 0;
                for (Conversation c : ((OneboxAdapter) lv.getAdapter()).getAdapterData()) {
                    // Conversations without a message are skipped; if several have type -2, the
                    // last one in adapter order is kept.
                    if (c.getMessage() != null && c.getMessage().getType() == -2) pos[0] = i;
                    i++;
                }
                return pos[0] >= 0;
            }, 20000);
            // An adapter position becomes a child index by subtracting the first visible position;
            // onScreen is applied to the list and then to the row.
            AppRun.onScreen(AppRun.onScreen(lv).getChildAt(pos[0] - lv.getFirstVisiblePosition())).performClick();
            Activity events = AppRun.follow(list, 10000);
            assertTrue(events instanceof UmsEventActivity);
            ListView ev = (ListView) events.findViewById(R.id.ums_email_conversation_list_view);
            // The row is built straight from the adapter for position 0, so it is read whether or
            // not the list has laid out its children.
            View row = ev.getAdapter().getView(0, null, ev);
            String text = ((TextView) row.findViewById(R.id.ums_email_list_item_txt)).getText().toString();
            assertTrue(text, text.contains("boris") && text.contains(events.getString(R.string.want_to_be_your)));
            assertFalse(((TextView) row.findViewById(R.id.onebox_main_ums_email_time_txt)).getText().toString().isEmpty());
        } finally {
            be.stop();
        }
    }
}
