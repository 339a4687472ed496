package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The retweet rule: a friend's post is retweeted once; a second retweet of it is refused. */
@RunWith(RobolectricTestRunner.class)
public class SnsFeedsTest {
    /** Runs a Twitter retweet and waits for its outcome: "ok" or "failed". */
    private static String retweet(String id) throws Exception {
        final String[] out = new String[1];
        TwitterController.getInstance().retweet(new ActionHandlerListener() {
            public void actionSuccess(ActionTypes type, String msg) {
                out[0] = "ok";
            }

            public void actionFailure(ActionTypes type, ErrorTypes error, String msg) {
                out[0] = "failed";
            }
        }, id, new PostText());
        AppRun.until(() -> out[0] != null, 15000);
        return out[0];
    }

    @Test
    public void retweetOnceOnly() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550202", "secret2");
            SnsService sns = SnsService.of(be);
            SnsService.Post bobs = sns.post(sns.bind(bob.userId, "twitter", "Bob"), "morning all");
            BackEnd.Account ann = AasService.createAccount(be, "+79005550201", "secret1");
            SnsService.Member annTw = sns.bind(ann.userId, "twitter", "Ann");
            SnsSteps.login(be, "9005550201", "twitter");

            assertEquals("ok", retweet(bobs.id));
            assertEquals("failed", retweet(bobs.id));
            assertEquals(1, sns.postTexts(annTw).size());
            assertTrue(sns.postTexts(annTw).get(0).contains("morning all"));
        } finally {
            be.stop();
        }
    }
}
