package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversation list's network banner shows its text and button while the link is down and hides them after. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBannerTest {
    @Test
    public void bannerHidesWithItsText() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9163330041", "Secret123");
            MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
            OneboxActivity list = (OneboxActivity) mix.getLocalActivityManager().getCurrentActivity();
            String down = list.getString(R.string.network_unavailable), button = list.getString(R.string.detail);
            list.sendBroadcast(new Intent("com.ralrovik.ums.action.networkchange").putExtra("xmppstatus", 1));
            AppRun.until(() -> AppRun.screen(list).contains(down), 10000);
            assertTrue(AppRun.screen(list).contains(button));
            list.sendBroadcast(new Intent("com.ralrovik.ums.action.networkchange").putExtra("xmppstatus", 0));
            AppRun.until(() -> !AppRun.screen(list).contains(down), 10000);
            assertFalse(AppRun.screen(list).contains(button));
        } finally {
            be.stop();
        }
    }
}
