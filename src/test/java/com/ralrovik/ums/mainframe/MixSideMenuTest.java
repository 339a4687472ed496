/*
 * Tests the messages tab's side menu, read through its adapter. rowOf finds an untitled row of a
 * given menu type, and countShown inflates a row and reads its unread count. A second account is
 * created, the main account logs in, and the test waits for the inbox row. It then checks the
 * section titles, the mailbox address and an empty conversation count. An SMS from the second
 * account must raise that count to "1".
 */
package com.ralrovik.ums.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.OneboxSteps;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.onebox.ui.OneboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixSideMenuTest extends BackEndTest {
    /**
     * Returns the index of the first item whose type equals type and whose title is null, or -1;
     * rows that carry a title are skipped even when the type matches.
     */
    private static int rowOf(ListAdapter adapter, String type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.equals(((MenuItemInfo) adapter.getItem(i)).getMenuType())
                    && ((MenuItemInfo) adapter.getItem(i)).getMenuTitle() == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * getView with a null convertView builds a fresh row, so the adapter's current data is read;
     * "" means the count view is not visible.
     */
    private static String countShown(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        TextView count = (TextView) v.findViewById(R.id.onebox_mailbox_outbox_right_txt);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void sideMenuListsTheScreensAndCountsUnread() throws Exception {
        // This account, with a token set directly, is the SMS sender later on.
        AasService.createAccount(be, "+79165550002", "other123").token = "token-of-the-other";
        MainFrameActivity main = AppRun.login(be, "9161230001", "secret12");
        final MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
        final ListView list = mix.getMixMenuListView();
        // the login step fetched the account's mailbox: its inbox is listed
        final String mailbox = "79161230001@" + OseService.MAIL_DOMAIN;
        AppRun.until(() -> list.getAdapter() != null && rowOf(list.getAdapter(), "inbox") >= 0, 30000);

        // the conversation list is the first screen
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MixGroupActivity);
        assertTrue(mix.getLocalActivityManager().getCurrentActivity() instanceof OneboxActivity);

        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItemInfo item = (MenuItemInfo) adapter.getItem(i);
            // Titled rows add their title and the others their e-mail address, so texts mixes
            // section names and mailbox addresses.
            texts.add(item.getMenuTitle() != null ? item.getMenuTitle() : item.getEmailAddr());
        }
        assertTrue(texts.toString(), texts.contains("All conversations"));
        assertTrue(texts.toString(), texts.contains("E-mail inboxes"));
        assertTrue(texts.toString(), texts.contains("My social networks"));
        assertEquals(mailbox, ((MenuItemInfo) adapter.getItem(rowOf(adapter, "inbox"))).getEmailAddr());
        // Found once and reused after the SMS, so it relies on the row order staying the same.
        final int conversations = rowOf(adapter, "conversation");
        assertEquals("", countShown(list, conversations));

        // another account sends an SMS through the back end; pushed to this one, it counts as one unread
        AppRun.until(() -> XmppServer.of(be).isOnline("+79161230001"), 60000);
        OneboxSteps.sendSms(be, "+79165550002", "token-of-the-other", "+79161230001", "hello", 0);
        AppRun.until(() -> "1".equals(countShown(list, conversations)), 15000);
        // (the menu's button and an account's mail boxes: onebox/EmailTest)
    }
}
