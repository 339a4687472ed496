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

/** Receiving: a message sent while the app was away loads at login; one sent now is pushed over XMPP and read. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private static final String ME = "+79161112233", OTHER = "+79165550001", TOKEN = "token-of-the-other-device";
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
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

        AppRun.login(be, ME.substring(2), "Secret123");
        // the login flow of IMService loads what came while the app was away (getUniMsg)
        OneboxSteps.online(be, ME);
        AppRun.until(() -> last() != null && "while you were away".equals(last().getMsg()), 15000);

        Intent intent = new Intent();
        intent.putExtra("ChatNumber", OTHER);
        ConversationActivity chat = AppRun.launch(ConversationActivity.class, intent);
        OneboxSteps.onTop(chat);

        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "are you there");
        final OseService.Msg pushed = OseService.messages(be, ME).get(1);
        AppRun.until(() -> last() != null && "are you there".equals(last().getMsg()), 15000);
        assertEquals(pushed.id, last().getMessageId());
        // the open thread reports it read (setMsgStatus)
        AppRun.until(() -> pushed.rdFlg == 1, 15000);
    }
}
