package com.ralrovik.ums.im;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.logic.dao.impl.MessageDaoImpl;
import com.ralrovik.ums.onebox.model.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushes from the server: a chat message of another user kept by Onebox; a login elsewhere kicks the app off. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void chatMessageOfAnotherUserIsKeptByOnebox() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            ImSteps.loginAndStartIm(be, ImSteps.watchXmppStatus());
            // another user of the app, its device already holding a token, writes to this account
            final String other = "+79007654321";
            AasService.createAccount(be, other, "secret2").token = "token-of-the-other-device";
            try (Socket s = new Socket("127.0.0.1", be.xmppPort())) {
                OutputStream os = s.getOutputStream();
                String auth = Base64.getEncoder().encodeToString(
                        ("mobile:" + other + "@service.example:token-of-the-other-device").getBytes(StandardCharsets.UTF_8));
                os.write(("<stream:stream to=\"service.example\" xmlns=\"jabber:client\" "
                        + "xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">"
                        + "<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-UMS-TOKEN\">" + auth + "</auth>"
                        + "<message type=\"imsm\" id=\"chat-1\" to=\"" + ImSteps.MSISDN + "@service.example\">"
                        + "<body>Hello from Boris</body></message>").getBytes(StandardCharsets.UTF_8));
                os.flush();
                AppRun.until(new Callable<Boolean>() {
                    public Boolean call() {
                        Message m = new MessageDaoImpl().queryLastMessageByMsgUser(other);
                        return m != null && "Hello from Boris".equals(m.getMsg());
                    }
                }, 30000);
            }
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }

    @Test
    public void secondLoginElsewhereKicksTheAppOff() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            ImSteps.loginAndStartIm(be, ImSteps.watchXmppStatus());
            final AtomicBoolean kicked = new AtomicBoolean();
            RalroVikDroid.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    kicked.set(true);
                }
            }, new IntentFilter("com.ralrovik.action.kickoff"));

            String token = be.accounts.get(ImSteps.MSISDN).token;
            try (Socket other = new Socket("127.0.0.1", be.xmppPort())) {
                OutputStream os = other.getOutputStream();
                InputStream in = other.getInputStream();
                os.write(("<stream:stream to=\"service.example\" xmlns=\"jabber:client\" "
                        + "xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">").getBytes(StandardCharsets.UTF_8));
                String auth = Base64.getEncoder().encodeToString(
                        ("mobile:" + ImSteps.MSISDN + "@service.example:" + token).getBytes(StandardCharsets.UTF_8));
                os.write(("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-UMS-TOKEN\">" + auth + "</auth>")
                        .getBytes(StandardCharsets.UTF_8));
                os.flush();
                AppRun.until(new Callable<Boolean>() {
                    public Boolean call() {
                        return kicked.get();
                    }
                }, 30000);
                assertTrue(in.available() >= 0);
            }
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
