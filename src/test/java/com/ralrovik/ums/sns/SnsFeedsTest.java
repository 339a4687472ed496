/*
 * Runs the app under Robolectric against a back end started in the test: Bob's tweet is seeded,
 * Ann logs in and opens it from her Twitter feed, then presses the retweet button twice. After
 * each press the test waits for a toast as the sign that the app finished, then counts Ann's posts
 * on the back end.
 */
package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The retweet rule: a friend's tweet, tapped on the feeds, is retweeted from its screen once; a second retweet is refused. */
@RunWith(RobolectricTestRunner.class)
public class SnsFeedsTest {
    @Test
    public void retweetOnceOnly() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550202", "secret2");
            SnsService sns = SnsService.of(be);
            SnsService.Post bobs = sns.post(sns.bind(bob.userId, "twitter", "Bob"), "morning all");
            BackEnd.Account ann = AasService.createAccount(be, "+79005550201", "secret1");
            SnsService.Member annTw = sns.bind(ann.userId, "twitter", "Ann");
            Activity feeds = SnsSteps.menu(SnsSteps.login(be, "9005550201", "twitter"), "twitter");
            Activity detail = SnsSteps.openFeed(feeds, "morning all");
            View retweet = detail.findViewById(R.id.sns_middle_btn);

            // Clears the toasts from login and feed loading, so the wait below can only be met by
            // this press.
            ShadowToast.reset();
            AppRun.onScreen(retweet).performClick();
            AppRun.until(() -> ShadowToast.showedToast(detail.getString(R.string.success)), 15000);
            assertEquals(1, sns.postTexts(annTw).size());
            // Checked by containment, so the retweet's text only has to include Bob's message.
            assertTrue(sns.postTexts(annTw).get(0).contains(bobs.message));

            AppRun.until(retweet::isEnabled, 15000);
            AppRun.onScreen(retweet).performClick();
            // The refusal comes back as the twitter_has_shared toast, and the count below stays at
            // one, so nothing new was posted.
            AppRun.until(() -> ShadowToast.showedToast(detail.getString(R.string.twitter_has_shared)), 15000);
            assertEquals(1, sns.postTexts(annTw).size());
        } finally {
            be.stop();
        }
    }
}
