package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.more.setting.ui.MessageAutoReplayActivity;
import com.ralrovik.ums.utils.db.ReplyDbHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

        Robolectric.buildActivity(MessageAutoReplayActivity.class).setup().get();
        MoreRig.waitFor(() -> ReplyDbHelper.getInstance().queryAll("100014").size() == 1, 10000);
        assertEquals("Away until Monday", ReplyDbHelper.getInstance().queryAll("100014").get(0).getReplyInfo());
    }
}
