package com.ralrovik.ums.onebox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;

import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Steps the onebox tests share: an account of the back end logged in through the login screen, waiting. */
final class OneboxSteps {
    private OneboxSteps() {
    }

    /** Creates +7msisdn at the back end (unless it exists), logs it in on the login screen and follows the app to its main screen. */
    static MainFrameActivity login(BackEnd be, String msisdn, String password) throws Exception {
        return AppRun.login(be, msisdn, password);
    }

    /** Runs posted work (the looper's clock going on with real time) until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the IMService that the main screen started and waits until its XMPP session is online. */
    static ServiceController<IMService> startIm(BackEnd be, final String msisdn) throws Exception {
        final Intent[] service = new Intent[1];
        await("IMService started", () -> {
            Intent i;
            while ((i = shadowOf(RalroVikDroid.getContext()).getNextStartedService()) != null) {
                if (i.getComponent() != null && IMService.class.getName().equals(i.getComponent().getClassName())) {
                    service[0] = i;
                }
            }
            return service[0] != null;
        });
        ServiceController<IMService> im = Robolectric.buildService(IMService.class, service[0]).create().startCommand(0, 1);
        final XmppServer xs = XmppServer.of(be);
        long end = System.currentTimeMillis() + 60000;
        while (!xs.isOnline(msisdn)) {
            if (System.currentTimeMillis() > end) fail("the XMPP session did not come online");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return im;
    }

    /** Another device of account (holding token) posts an OSE request, as the app would. */
    static String post(BackEnd be, String account, String token, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + be.httpPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString(("mobile:" + account + ":" + token).getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "txt/xml");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Another account sends an SMS (its device holding token), as the app's sendSMS does. */
    static String sendSms(BackEnd be, String from, String token, String to, String text) throws Exception {
        return post(be, from, token, "/richlifeApp/devapp/IMessage", "<sendSMS><sender>" + from
                + "</sender><recver length=\"1\"><item>" + to + "</item></recver><ctn><![CDATA[" + text
                + "]]></ctn><smstype>0</smstype><attime></attime></sendSMS>");
    }

    /** A device reports the top activity of the app's task (ActivityManager.getRunningTasks); the host is told here. */
    static void onTop(Activity a) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        android.app.ActivityManager am = (android.app.ActivityManager) RalroVikDroid.getContext()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }
}
