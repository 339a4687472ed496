package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.onebox.logic.dao.impl.MessageDaoImpl;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Receiving: a message sent while the app was away loads at login; one sent now is pushed over XMPP and read. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private static final String ME = "+79161112233", OTHER = "+79165550001", TOKEN = "token-of-the-other-device";
    private BackEnd be;
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
        if (im != null) im.destroy();
        be.stop();
    }

    private static Message last() {
        return new MessageDaoImpl().queryLastMessageByMsgUser(OTHER);
    }

    @Test
    public void offlineMessageLoadsAtLoginAndAPushedOneIsStoredAndMarkedRead() throws Exception {
        AasService.createAccount(be, ME, "Secret123");
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "while you were away");

        OneboxSteps.login(be, ME.substring(2), "Secret123");
        // the login flow of IMService loads what came while the app was away (getUniMsg)
        im = OneboxSteps.startIm(be, ME);
        OneboxSteps.await("the offline message", () -> last() != null && "while you were away".equals(last().getMsg()));

        Intent intent = new Intent();
        intent.putExtra("ChatNumber", OTHER);
        ConversationActivity chat = AppRun.launch(ConversationActivity.class, intent);
        OneboxSteps.onTop(chat);

        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "are you there");
        final OseService.Msg pushed = OseService.messages(be, ME).get(1);
        OneboxSteps.await("the pushed message", () -> last() != null && "are you there".equals(last().getMsg()));
        assertEquals(pushed.id, last().getMessageId());
        // the open thread reports it read (setMsgStatus)
        OneboxSteps.await("the read flag at the server", () -> pushed.rdFlg == 1);
    }
}
