/*
 * Drives the auto-reply screens against the RmcService replies map of the rig's account. Two group
 * replies are seeded under ids 701 and 702. The general reply is then set twice through
 * setGeneral, which opens the screen, checks the old text, saves and finds the reply whose groupid
 * is "0". Finally the second group reply is edited on its own screen, and only that entry must
 * change. The closing count of 3 means the second save changed the general reply and added no
 * second one.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.MessageAutoReplayActivity;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;
import com.ralrovik.ums.more.setting.ui.SettingReplyContentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The general auto-reply is added and changed, and the groups' replies are listed and edited, at the server. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
    /**
     * The JUnit rule gives each test its own rig, and account and hub() come from it.
     */
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void generalReplyChangedTwiceAndGroupRepliesEdited() throws Exception {
        RmcService.statuses(rig.account).put("100014", "1"); // the replies are queried only while the service is on
        reply("701", "g1", "Family", "At dinner");
        reply("702", "g2", "Work", "In a meeting");
        MessageManagementActivity hub = rig.hub();

        // The first call expects an empty field because no general reply exists yet; the second
        // expects the first call's text, so the field reflects what the server holds.
        setGeneral(hub, "", "Away until Monday");
        setGeneral(hub, "Away until Monday", "Back on Monday");

        MessageAutoReplayActivity screen = openReplies(hub);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.add_reply_group_lay);
        assertEquals("Family", text(rows.getChildAt(0), R.id.reply_for_group_name));
        assertEquals("In a meeting", text(rows.getChildAt(1), R.id.reply_for_group_content));
        // Tapping the content text of row 1 opens its edit screen, which follow returns.
        AppRun.tap(screen, "In a meeting");
        SettingReplyContentActivity edit = (SettingReplyContentActivity) AppRun.follow(screen, 10000);
        EditText content = (EditText) edit.findViewById(R.id.autoreply_context);
        assertEquals("In a meeting", content.getText().toString());
        content.setText("Call me after six");
        edit.findViewById(R.id.title_right_btn).performClick();
        AppRun.until(() -> "Call me after six".equals(RmcService.replies(rig.account).get("702").get("content")), 10000);
        assertEquals("At dinner", RmcService.replies(rig.account).get("701").get("content"));
        // The three entries are 701, 702 and the single general reply; a duplicated general reply
        // would make 4.
        assertEquals(3, RmcService.replies(rig.account).size());
    }

    /**
     * Seeds a group reply at the server under id, with dcs fixed at "0"; the LinkedHashMap keeps
     * the fields in insertion order.
     */
    private void reply(String id, String group, String name, String content) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("groupid", group);
        r.put("groupname", name);
        r.put("dcs", "0");
        r.put("content", content);
        RmcService.replies(rig.account).put(id, r);
    }

    /** Opens the auto-reply screen and waits until the server's group replies are listed. */
    private static MessageAutoReplayActivity openReplies(MessageManagementActivity hub) throws Exception {
        // The wait is for exactly 2 rows, the number of group replies this test seeds.
        MessageAutoReplayActivity screen = MoreRig.open(hub, R.id.msgsetting_auto_reply, MessageAutoReplayActivity.class);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.add_reply_group_lay);
        AppRun.until(() -> rows.getChildCount() == 2, 10000);
        return screen;
    }

    /** The general reply field shows the old text; the new one is saved with "done" and held at the server. */
    private void setGeneral(MessageManagementActivity hub, String old, String now) throws Exception {
        Activity screen = openReplies(hub);
        EditText general = (EditText) screen.findViewById(R.id.autoreply_context_for_all);
        assertEquals(old, general.getText().toString());
        general.setText(now);
        screen.findViewById(R.id.title_right_btn).performClick();
        // The server is read only once the screen has finished after "done".
        AppRun.until(screen::isFinishing, 10000);
        String held = null;
        // Scans every reply for groupid "0"; if several match, the last one iterated wins, and if
        // none match, held stays null and the assertion fails.
        for (Map<String, String> r : RmcService.replies(rig.account).values()) {
            if ("0".equals(r.get("groupid"))) held = r.get("content");
        }
        assertEquals(now, held);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
