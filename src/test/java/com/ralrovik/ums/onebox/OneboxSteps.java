package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.onebox.view.MutiEditTextView;
import com.ralrovik.ums.utils.SettingManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Steps the onebox tests share: the screens a person goes through, and another account's device sending. */
public final class OneboxSteps {
    private OneboxSteps() {
    }

    /** Waits until the XMPP session that the login's IMService brings up is online. */
    public static void online(BackEnd be, final String msisdn) throws Exception {
        final XmppServer xs = XmppServer.of(be);
        AppRun.until(() -> xs.isOnline(msisdn), 60000);
    }

    /** The main screen's messages tab: its conversation list. */
    public static OneboxActivity messages(MainFrameActivity main) {
        main.findViewById(R.id.main_tab_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
        return (OneboxActivity) mix.getLocalActivityManager().getCurrentActivity();
    }

    /** A step of a test, which may throw. */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step while the message service is out of reach: its HTTPS port is pointed at a port held on 127.0.0.1
     * and never listening for as long as the step runs, then set back.
     */
    static void serviceOutOfReach(Step step) throws Exception {
        SettingManager settings = SettingManager.getInstance();
        String port = settings.getRifHttpsPORT();
        try (Socket gone = new Socket()) {
            gone.bind(new InetSocketAddress("127.0.0.1", 0));
            settings.setRifHttpsPORT(String.valueOf(gone.getLocalPort()));
            step.run();
        } finally {
            settings.setRifHttpsPORT(port);
        }
    }

    /** Messages tab, "new message", the recipient's number typed in the recipients field: the new thread. */
    static ConversationActivity newMessage(MainFrameActivity main, String number) throws Exception {
        OneboxActivity list = messages(main);
        list.findViewById(R.id.title_right_btn).performClick();
        ConversationActivity chat = (ConversationActivity) AppRun.follow(list, 10000);
        ((MutiEditTextView) chat.findViewById(R.id.onebox_add_receiver)).getEditText().setText(number);
        return chat;
    }

    /** The view under v that shows text and answers a tap (the view itself or its nearest clickable parent). */
    static View shown(View v, String text) {
        View f = AppRun.find(v, text);
        while (f != null && !f.hasOnClickListeners() && !f.isLongClickable()) {
            f = (View) f.getParent();
        }
        return f;
    }

    /** Another device of account (holding token) posts an OSE request, as the app would. */
    static String post(BackEnd be, String account, String token, String path, String body) throws Exception {
        return post(be, account, token, path, "txt/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String post(BackEnd be, String account, String token, String path, String type, byte[] body)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + be.httpPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString(("mobile:" + account + ":" + token).getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", type);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Another account sends an SMS (its device holding token), as the app's sendSMS does; smstype 5 is a location. */
    public static String sendSms(BackEnd be, String from, String token, String to, String text, int smstype)
            throws Exception {
        return post(be, from, token, "/richlifeApp/devapp/IMessage", "<sendSMS><sender>" + from
                + "</sender><recver length=\"1\"><item>" + to + "</item></recver><ctn><![CDATA[" + text
                + "]]></ctn><smstype>" + smstype + "</smstype><attime></attime></sendSMS>");
    }

    /**
     * Another account's device sends an MMS as the app's webSendMms form does: the header's own elements after the
     * recipients (subject, extendtype, contenttype), an optional text, then files given as name, Content-Type, bytes.
     */
    public static void webSendMms(BackEnd be, String from, String token, String to, String header, String text,
            Object... files) throws Exception {
        String b = "--NextPart_000_0028_01C198.8469";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StringBuilder head = new StringBuilder(b).append("\r\nContent-Disposition: form-data; filename=\"sendHeader.xml\"\r\n"
                + "Content-Type:application/octet-stream\r\n\r\n<root><spid>666</spid><user>").append(from)
                .append("</user><recipients><to><number>").append(to).append("</number></to></recipients>").append(header)
                .append("</root>\r\n\r\n");
        if (text != null) {
            head.append(b).append("\r\nContent-Disposition: form-data;filename=\"content.txt\"\r\nContent-Transfer-Encoding:"
                    + "base64\r\nContent-Type:text/plain\r\nContent-Location:content.txt\r\n\r\n\r\n")
                    .append(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))).append("\r\n\r\n");
        }
        body.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < files.length; i += 3) {
            body.write(("\r\n" + b + "\r\nContent-Disposition: form-data; filename=\"" + files[i]
                    + "\"\r\nContent-Transfer-Encoding:Binary\r\nContent-Type:" + files[i + 1] + "\r\nContent-Location:"
                    + files[i] + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            body.write((byte[]) files[i + 2]);
        }
        body.write(("\r\n" + b + "--").getBytes(StandardCharsets.ISO_8859_1));
        String answer = post(be, from, token, "/richlifeApp/openIntf/IRichMsg/webSendMms",
                "multipart/form-data;boundary=" + b.substring(2), body.toByteArray());
        assertTrue(answer, answer.contains("resultCode=\"0\""));
    }
}
