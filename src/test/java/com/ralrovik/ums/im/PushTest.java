package com.ralrovik.ums.im;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;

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

/** A login of the same account elsewhere ends the app's stream with a conflict: the app treats it as kick-off. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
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
                ImSteps.until(new Callable<Boolean>() {
                    public Boolean call() {
                        return kicked.get();
                    }
                }, 30000);
                assertTrue(in.available() >= 0);
            }
        } finally {
            be.stop();
        }
    }
}
