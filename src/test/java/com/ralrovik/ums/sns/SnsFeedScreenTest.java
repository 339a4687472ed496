package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.sns.ui.SnsActivity;
import com.ralrovik.ums.sns.ui.SnsNewFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the side menu's social feeds open SnsActivity, which lists the friends' posts. */
@RunWith(RobolectricTestRunner.class)
public class SnsFeedScreenTest {
    @Test
    public void sideMenuOpensTheFeedsScreen() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550902", "secret2");
            SnsService sns = SnsService.of(be);
            sns.post(sns.bind(bob.userId, "twitter", "Bob"), "sunny again");
            sns.bind(AasService.createAccount(be, "+79005550901", "secret1").userId, "twitter", "Ann");
            MainFrameActivity main = SnsSteps.login(be, "9005550901", "twitter");

            final Activity feeds = SnsSteps.menu(main, "all_sns");
            assertTrue(String.valueOf(feeds), feeds instanceof SnsActivity);
            AppRun.until(() -> AppRun.screen(feeds).contains("sunny again"), 15000);

            // the title's left button opens the side menu again; the right one starts a new post
            MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
            feeds.findViewById(R.id.title_left_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MixGroupActivity.NavbarState.OPENED, mix.getNavbarState());
            feeds.findViewById(R.id.title_right_btn).performClick();
            Intent next = shadowOf(feeds).getNextStartedActivity();
            assertEquals(SnsNewFeedActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            be.stop();
        }
    }
}
