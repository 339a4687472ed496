package com.ralrovik.ums.onebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;

import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Steps the onebox tests share: an account of the back end logged in through the login screen, waiting. */
public final class OneboxSteps {
    private OneboxSteps() {
    }

    /** Waits until the XMPP session that the login's IMService brings up is online. */
    static void online(BackEnd be, final String msisdn) throws Exception {
        final XmppServer xs = XmppServer.of(be);
        AppRun.until(() -> xs.isOnline(msisdn), 60000);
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
    public static String sendSms(BackEnd be, String from, String token, String to, String text) throws Exception {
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
