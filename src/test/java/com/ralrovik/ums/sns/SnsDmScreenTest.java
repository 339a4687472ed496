package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.sns.adapter.SnsDirectDetailAdapter;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Direct messages from the side menu: the list pulled down from a row; a conversation's send states ok, same text,
 * not a follower, failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsDmScreenTest {
    private static final String BOB_TOKEN = "token-of-bob";

    /** Bob's device calls the network as the app does, with his token; a form's value comes URL-encoded twice. */
    private static void bob(BackEnd be, String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + be.httpPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", BOB_TOKEN);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!reply.contains("200001")) throw new AssertionError(reply);
    }

    /** Bob writes to a member from his own device. */
    private static void bobWrites(BackEnd be, SnsService.Member to, String text) throws Exception {
        bob(be, "POST", "/messages/" + to.snsUserId + "?snsdomain=twitter", "message="
                + URLEncoder.encode(URLEncoder.encode("{\"body\":\"" + text + "\"}", "UTF-8"), "UTF-8"));
    }

    private static List<DiretMsg> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.sns_direct_lstview);
        List<DiretMsg> rows = ((SnsDirectDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .getDirectMessageAllList();
        return rows == null ? new ArrayList<DiretMsg>() : rows;
    }

    /** Types and sends a text; waits until its new row leaves the sending state (12) and gives its state. */
    private static int send(Activity screen, String text) throws Exception {
        Thread.sleep(1100); // the screen keys its rows by the second they were sent in
        final Set<String> before = new HashSet<String>();
        for (DiretMsg r : rows(screen)) before.add(r.getLocalTimeSend());
        ((EditText) screen.findViewById(R.id.sns_direct_edt)).setText(text);
        screen.findViewById(R.id.sns_direct_send_btn).performClick();
        final int[] state = new int[1];
        AppRun.until(() -> {
            for (DiretMsg r : rows(screen)) {
                if (!before.contains(r.getLocalTimeSend()) && text.equals(r.getMessage()) && r.getSendType() != 12) {
                    state[0] = r.getSendType();
                    return true;
                }
            }
            return false;
        }, 15000);
        return state[0];
    }

    @Test
    public void sendStatesOkSameTextNotFollowerFailed() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550702", "secret2");
            bob.token = BOB_TOKEN;
            SnsService sns = SnsService.of(be);
            SnsService.Member bobTw = sns.bind(bob.userId, "twitter", "Bob");
            BackEnd.Account ann = AasService.createAccount(be, "+79005550701", "secret1");
            SnsService.Member annTw = sns.bind(ann.userId, "twitter", "Ann");
            bobWrites(be, annTw, "are we on tonight?");
            MainFrameActivity main = SnsSteps.login(be, "9005550701", "twitter");
            ThirdServiceFriendDbHelper friends = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext());
            AppRun.until(() -> friends.queryFriendCountbyServiceType("twitter") == 1
                    && !SNSManager.getInstence().isSnsServiceStartMethod(), 30000);

            // side menu's direct messages: Bob's row; pulled down from it, as a finger pulls, the list brings what he
            // wrote since
            Activity talks = SnsSteps.menu(main, "direct_message");
            AppRun.until(() -> AppRun.screen(talks).contains("are we on tonight?"), 15000);
            bobWrites(be, annTw, "at six?");
            AppRun.pull(talks.findViewById(R.id.sns_feeds_lstview), "are we on tonight?");
            AppRun.until(() -> AppRun.screen(talks).contains("at six?"), 15000);

            // "new", the friend: the conversation
            talks.findViewById(R.id.title_right_btn).performClick();
            Activity choose = AppRun.follow(talks, 15000);
            AppRun.until(() -> AppRun.screen(choose).contains("Bob"), 15000);
            AppRun.tap(choose, "Bob");
            Activity toBob = AppRun.follow(choose, 15000);
            assertEquals(13, send(toBob, "see you at six"));
            assertEquals(14, send(toBob, "see you at six"));
            assertEquals(toBob.getString(R.string.sns_can_not_send_same_message), ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("see you at six"), sns.sentTexts(annTw, bobTw));

            // error paths: Ann's access taken back on Twitter; given back, a send to Bob, who left Twitter meanwhile
            // and so no longer follows her
            sns.revoke(ann.userId, "twitter");
            assertEquals(14, send(toBob, "are you there?"));
            assertEquals(Arrays.asList("see you at six"), sns.sentTexts(annTw, bobTw));
            sns.bind(ann.userId, "twitter", "Ann");
            bob(be, "DELETE", "/bind?snsdomain=twitter", null);
            assertEquals(14, send(toBob, "hello there"));
            assertEquals(toBob.getString(R.string.sns_replay_dm_error), ShadowToast.getTextOfLatestToast());
        } finally {
            be.stop();
        }
    }
}
