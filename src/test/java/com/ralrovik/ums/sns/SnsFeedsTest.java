package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.sns.model.TextFeedInfo;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 4: post a text, fetch the home feeds into the cache, retweet a friend's post once only. */
@RunWith(RobolectricTestRunner.class)
public class SnsFeedsTest {
    @Test
    public void postFetchAndRetweet() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550202", "secret2");
            SnsService sns = SnsService.of(be);
            SnsService.Post bobs = sns.post(sns.bind(bob.userId, "twitter", "Bob"), "morning all");
            BackEnd.Account ann = SnsSteps.login(be, "+79005550201", "secret1");
            sns.bind(ann.userId, "twitter", "Ann");
            SnsSteps.loadBindings();

            final List<TextFeedInfo> sent = new ArrayList<TextFeedInfo>();
            assertEquals("ok", SnsSteps.call(l -> SNSManager.getInstence().sendTextFeed(l, sent, "hello from Ann",
                    Collections.singletonList("twitter"), false)));

            assertEquals("ok", SnsSteps.call(l -> SNSManager.getInstence().getAllFeedList(l)));
            assertEquals(2, FeedListDbHelper.getInstance().queryFeedNum());
            boolean found = false;
            for (com.ralrovik.ums.utils.transport.sns.model.Activity a : FeedListDbHelper.getInstance().getAllFeedList(0)) {
                found |= "hello from Ann".equals(a.getMessage());
            }
            assertTrue(found);

            assertEquals("ok", SnsSteps.call(l -> TwitterController.getInstance().retweet(l, bobs.id, new PostText())));
            assertTrue(SnsSteps.call(l -> TwitterController.getInstance().retweet(l, bobs.id, new PostText()))
                    .startsWith("failed"));
        } finally {
            be.stop();
        }
    }
}
