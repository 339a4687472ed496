/*
 * Checks that a chat message pushed by a second account is stored locally and then listed on the
 * messages tab. The app's account logs in first, and a second account is created with a preset
 * token. A raw socket then writes a stream header, a token auth and a message to the app's MSISDN
 * in one go. The test polls the message DAO for the sender, checks the body, and then polls the
 * conversation list's adapter data for a matching number.
 */
package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.adapter.OneboxAdapter;
import com.ralrovik.ums.onebox.logic.dao.impl.MessageDaoImpl;
import com.ralrovik.ums.onebox.model.Message;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushes from the server: a chat message of another user kept and listed (a login elsewhere: aas/KickOffTest). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void chatMessageOfAnotherUserIsKeptByOnebox() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            // another user of the app, its device already holding a token, writes to this account
            final String other = "+79007654321";
            // A preset token lets the raw client authenticate without a login flow; the same
            // string is repeated inside the auth payload below.
            AasService.createAccount(be, other, "secret2").token = "token-of-the-other-device";
            try (Socket s = new Socket("127.0.0.1", be.xmppPort())) {
                OutputStream os = s.getOutputStream();
                // The payload is "mobile:<number>@service.example:<token>" as UTF-8 bytes,
                // Base64-encoded, and is sent as the X-UMS-TOKEN mechanism's content.
                String auth = Base64.getEncoder().encodeToString(
                        ("mobile:" + other + "@service.example:token-of-the-other-device").getBytes(StandardCharsets.UTF_8));
                // Nothing the server sends back is read; delivery is judged only by what the app
                // stores.
                os.write(("<stream:stream to=\"service.example\" xmlns=\"jabber:client\" "
                        + "xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">"
                        + "<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-UMS-TOKEN\">" + auth + "</auth>"
                        + "<message type=\"imsm\" id=\"chat-1\" to=\"" + ImSteps.MSISDN + "@service.example\">"
                        + "<body>Hello from Boris</body></message>").getBytes(StandardCharsets.UTF_8));
                os.flush();
                // The wait sits inside the try-with-resources block, so the socket stays open
                // until a message from the sender has been stored.
                AppRun.until(() -> new MessageDaoImpl().queryLastMessageByMsgUser(other) != null, 30000);
            }
            Message m = new MessageDaoImpl().queryLastMessageByMsgUser(other);
            assertEquals("Hello from Boris", m.getMsg());
            // the messages tab's conversation list shows the other user's conversation
            MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
            // The messages tab holds its own local activity manager, so the list is found in that
            // nested current activity.
            ListView list = (ListView) mix.getLocalActivityManager().getCurrentActivity().findViewById(R.id.onebox_messages_list);
            // Numbers are compared by suffix: substring(2) drops "+7", so "+79007654321" matches
            // any stored number ending in "9007654321".
            AppRun.until(() -> list.getAdapter() != null && ((OneboxAdapter) list.getAdapter()).getAdapterData() != null
                    && ((OneboxAdapter) list.getAdapter()).getAdapterData().stream()
                    .anyMatch(c -> c.getNumber() != null && c.getNumber().endsWith(other.substring(2))), 15000);
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
