package com.ralrovik.ums.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.onebox.ui.OneboxActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixSideMenuTest {
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    private static int rowOf(ListAdapter adapter, String type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.equals(((MenuItemInfo) adapter.getItem(i)).getMenuType())
                    && ((MenuItemInfo) adapter.getItem(i)).getMenuTitle() == null) {
                return i;
            }
        }
        return -1;
    }

    private static String countShown(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        TextView count = (TextView) v.findViewById(R.id.onebox_mailbox_outbox_right_txt);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void sideMenuListsTheScreensOpensThemAndCountsUnread() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161230001", "secret12");
        final MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
        final ListView list = mix.getMixMenuListView();
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000);

        // the conversation list is the first screen
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MixGroupActivity);
        assertTrue(mix.getLocalActivityManager().getCurrentActivity() instanceof OneboxActivity);

        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItemInfo item = (MenuItemInfo) adapter.getItem(i);
            texts.add(item.getMenuTitle() != null ? item.getMenuTitle() : item.getEmailAddr());
        }
        assertTrue(texts.toString(), texts.contains("All conversations"));
        assertTrue(texts.toString(), texts.contains("E-mail inboxes"));
        assertTrue(texts.toString(), texts.contains("My social networks"));
        final int conversations = rowOf(adapter, "conversation");
        assertEquals("", countShown(list, conversations));

        // an SMS pushed to this account shows as one unread on the conversations row
        Message sms = new Message("9161230001@127.0.0.1", Message.Type.imsm);
        sms.setFrom("9165550002@127.0.0.1/res");
        sms.setBody("hello");
        sms.setPacketID("sms-1");
        OneboxController.getInstance().processMessage(1, sms);
        AppRun.until(() -> "1".equals(countShown(list, conversations)), 15000);

        // the title button opens the menu; picking the shown screen closes it again
        MixHelper.openMenuBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MixGroupActivity.NavbarState.OPENED, mix.getNavbarState());
        list.performItemClick(null, conversations + list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MixGroupActivity.NavbarState.CLOSED, mix.getNavbarState());
        assertTrue(mix.getLocalActivityManager().getCurrentActivity() instanceof OneboxActivity);
    }
}
