package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.SendMessage;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: send a direct message, refuse the same text twice, fetch inbox and outbox. */
@RunWith(RobolectricTestRunner.class)
public class SnsDirectMessageTest {
    @Test
    public void sendRefuseRepeatAndFetch() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550302", "secret2");
            SnsService sns = SnsService.of(be);
            final SnsService.Member bobOnTw = sns.bind(bob.userId, "twitter", "Bob");
            BackEnd.Account ann = SnsSteps.login(be, "+79005550301", "secret1");
            SnsService.Member annOnTw = sns.bind(ann.userId, "twitter", "Ann");
            SnsSteps.loadBindings();

            assertEquals("ok", SnsSteps.call(l -> TwitterController.getInstance().sendPrivateMsg(bobOnTw.snsUserId, l,
                    "hi Bob", new SendMessage())));
            assertTrue(SnsSteps.call(l -> TwitterController.getInstance().sendPrivateMsg(bobOnTw.snsUserId, l,
                    "hi Bob", new SendMessage())).startsWith("failed"));
            assertEquals(Arrays.asList("hi Bob"), sns.sentTexts(annOnTw, bobOnTw));

            assertEquals("ok", SnsSteps.call(l -> TwitterController.getInstance().getDirectMsg(l)));
        } finally {
            be.stop();
        }
    }
}
