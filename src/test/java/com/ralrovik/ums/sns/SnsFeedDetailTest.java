package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.sns.ui.SnsReplayInfoActivity;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The feeds pulled down from a row; a feed tapped on the feeds screen, its detail screen: comments page by page,
 * write a comment, like, the reply chain, a picture saved from its full view.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsFeedDetailTest {
    @Test
    public void commentsMorePagesWriteLikeAndReplyChain() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550402", "secret2");
            SnsService sns = SnsService.of(be);
            SnsService.Member bobFb = sns.bind(bob.userId, "facebook", "Bob");
            SnsService.Member bobTw = sns.bind(bob.userId, "twitter", "Bob");
            SnsService.Post lunch = sns.post(bobFb, "lunch at noon?");
            for (int i = 1; i <= 21; i++) sns.comment(bobFb, lunch, "note " + i);
            SnsService.Post tweet = sns.post(bobTw, "first tweet");
            sns.reply(bobTw, tweet, "and an answer");
            BackEnd.Account ann = AasService.createAccount(be, "+79005550401", "secret1");
            sns.bind(ann.userId, "facebook", "Ann");
            sns.bind(ann.userId, "twitter", "Ann");
            Activity feeds = SnsSteps.menu(SnsSteps.login(be, "9005550401", "facebook", "twitter"), "all_sns");

            // pulled down from a row, as a finger pulls, the feeds bring what was posted since they loaded
            AppRun.until(() -> AppRun.screen(feeds).contains("lunch at noon?"), 15000);
            sns.post(bobFb, "dinner at eight?");
            AppRun.pull(feeds.findViewById(R.id.sns_feeds_lstview), "lunch at noon?");
            AppRun.until(() -> AppRun.screen(feeds).contains("dinner at eight?"), 15000);

            // comments: the first page of 20, then "more" for the rest
            final Activity detail = SnsSteps.openFeed(feeds, "lunch at noon?");
            SnsSteps.moreComments(detail);
            assertEquals(View.GONE, detail.findViewById(R.id.sns_comment_more).getVisibility());

            // write a comment
            EditText edit = (EditText) detail.findViewById(R.id.sns_direct_edt);
            edit.requestFocus();
            shadowOf(detail).setCurrentFocus(edit); // Robolectric's Activity does not track focus itself
            edit.setText("count me in");
            detail.findViewById(R.id.sns_direct_send_btn).performClick();
            AppRun.until(() -> sns.commentTexts(lunch).contains("count me in"), 15000);

            // like
            detail.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(() -> sns.likes(ann.userId, lunch), 15000);

            // the reply chain of a tweet that answers another
            Activity reply = SnsSteps.openFeed(feeds, "and an answer");
            View inReplyTo = reply.findViewById(R.id.in_replay_to);
            assertEquals(View.VISIBLE, inReplyTo.getVisibility());
            inReplyTo.performClick();
            Activity chain = AppRun.follow(reply, 15000);
            assertTrue(chain instanceof SnsReplayInfoActivity);
            String shown = AppRun.screen(chain);
            assertTrue(shown, shown.contains("and an answer") && shown.contains("first tweet"));

            // a picture opened full size and saved: the saved file goes to the device's media scanner
            SnsService.Post lake = sns.postPhoto(bobTw, "the lake");
            AppRun.pull(feeds.findViewById(R.id.sns_feeds_lstview), "dinner at eight?");
            Activity photo = SnsSteps.openFeed(feeds, "the lake");
            ViewGroup pictures = (ViewGroup) photo.findViewById(R.id.sns_muti_photo);
            AppRun.until(() -> pictures.getChildCount() == 1 && pictures.getChildAt(0).hasOnClickListeners(), 15000);
            AppRun.onScreen(pictures.getChildAt(0)).performClick();
            Activity zoom = AppRun.follow(photo, 15000);
            AppRun.until(() -> zoom.findViewById(R.id.sns_download_progres).getVisibility() == View.GONE, 15000);
            AppRun.onScreen(zoom.findViewById(R.id.title_right_btn)).performClick();
            AppRun.until(() -> ShadowToast.showedToast(zoom.getString(R.string.success)), 15000);
            assertEquals(Collections.singleton(new File("sdcard/ralrovik/save/" + lake.id + ".jpg").getAbsolutePath()),
                    ShadowMediaScannerConnection.getSavedPaths());
        } finally {
            be.stop();
        }
    }
}
