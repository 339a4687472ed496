/*
 * The rig's setup lambda seeds two contact groups and turns the reply service on for the account.
 * The test opens the auto-reply screen, starts a reply to a group and checks that a new reply has
 * no Delete. The group chooser is launched from the recorded intent, and its result is handed back
 * by hand. Content is then entered and saved. The server must hold the single new reply, and the
 * reopened list must show it as its only row.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovik.server.CabService;
import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ChoseGroupActivity;
import com.ralrovik.ums.more.setting.ui.MessageAutoReplayActivity;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;
import com.ralrovik.ums.more.setting.ui.SettingReplyContentActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The account's contact groups come with the login; a reply to one of them, chosen in the list, is added at the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupReplyTest {
    @Rule
    public final MoreRig rig = new MoreRig(a -> {
        CabService.groups(a).put("501", "Family");
        CabService.groups(a).put("502", "Work");
        RmcService.statuses(a).put("100014", "1"); // the replies are queried only while the service is on
    });

    @Test
    public void groupReplyAddedThroughTheChooser() throws Exception {
        MessageManagementActivity hub = rig.hub();
        MessageAutoReplayActivity replies = MoreRig.open(hub, R.id.msgsetting_auto_reply, MessageAutoReplayActivity.class);
        AppRun.until(() -> AppRun.tappable(decor(replies), "Reply to a group") != null, 10000);
        AppRun.tap(replies, "Reply to a group");
        SettingReplyContentActivity add = (SettingReplyContentActivity) AppRun.follow(replies, 10000);
        assertNull("a new reply has nothing to delete", AppRun.find(decor(add), "Delete"));

        AppRun.tap(add, "Choose a group");
        // Robolectric records the chooser's start without running it, so the test launches it from
        // that intent and passes its result back through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        ChoseGroupActivity chooser = AppRun.launch(ChoseGroupActivity.class, asked.intent);
        assertNotNull(AppRun.find(decor(chooser), "Family"));
        // "Work" is group 502, the id expected at the server later.
        AppRun.tap(chooser, "Work");
        AppRun.tap(chooser, "Save");
        shadowOf(add).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertNotNull(AppRun.find(decor(add), "Work"));

        ((EditText) add.findViewById(R.id.autoreply_context)).setText("In a meeting");
        AppRun.tap(add, "Done");
        AppRun.until(add::isFinishing, 10000);
        // The map held no replies before, so its first value is the new reply.
        Map<String, String> held = RmcService.replies(rig.account).values().iterator().next();
        assertEquals("502", held.get("groupid"));
        assertEquals("In a meeting", held.get("content"));

        // Reopened from the hub, the list must show exactly one row.
        ViewGroup rows = (ViewGroup) MoreRig.open(hub, R.id.msgsetting_auto_reply, MessageAutoReplayActivity.class).findViewById(R.id.add_reply_group_lay);
        AppRun.until(() -> rows.getChildCount() == 1, 10000);
        assertEquals("Work", ((TextView) rows.getChildAt(0).findViewById(R.id.reply_for_group_name)).getText().toString());
        assertEquals("In a meeting", ((TextView) rows.getChildAt(0).findViewById(R.id.reply_for_group_content)).getText().toString());
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }
}
