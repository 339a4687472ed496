package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.MessageAutoReplayActivity;
import com.ralrovik.ums.utils.db.ReplyDbHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the auto-reply screen loads the server's replies into ReplyDbHelper. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
    private MoreRig rig;

    @Before
    public void setUp() throws Exception {
        rig = MoreRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void repliesAreLoaded() throws Exception {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("groupid", "0");
        r.put("groupname", "");
        r.put("dcs", "0");
        r.put("content", "Away until Monday");
        RmcService.replies(rig.account).put("501", r);
        RmcService.statuses(rig.account).put("100014", "1"); // replies are queried only while the service is on

        MessageAutoReplayActivity screen = MoreRig.open(rig.hub(), R.id.msgsetting_auto_reply, MessageAutoReplayActivity.class);
        final EditText text = (EditText) screen.findViewById(R.id.autoreply_context_for_all);
        AppRun.until(() -> "Away until Monday".equals(text.getText().toString()), 10000);
        assertEquals(1, ReplyDbHelper.getInstance().queryAll("100014").size());
        assertEquals("Away until Monday", ReplyDbHelper.getInstance().queryAll("100014").get(0).getReplyInfo());
    }
}
