package com.ralrovik.ums.more;

import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: feedback typed on the feedback screen reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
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
    public void feedbackIsSent() throws Exception {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.content)).setText("The blacklist works <fine> & fast");
        screen.findViewById(R.id.title_right_btn).performClick();
        MoreRig.waitFor(() -> RmcService.feedback(rig.account).contains("The blacklist works <fine> & fast"), 10000);
    }
}
