/*
 * Drives the new-post screen, opened from the feeds title button three times: once with both
 * network boxes ticked, first empty and then with text; once with a gallery picture for Twitter;
 * once after Twitter access is revoked. Each result is read from the back end's per-member post
 * and upload lists or from the latest toast.
 */
package com.ralrovik.ums.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the feeds screen a new post: an empty one is refused, a text goes to both ticked networks, a picture; once
 * the access is taken back on the network, it asks to link the account again.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsNewPostScreenTest {
    @Test
    public void emptyPostRefusedTextToTwoNetworks() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account ann = AasService.createAccount(be, "+79005550801", "secret1");
            SnsService sns = SnsService.of(be);
            SnsService.Member fb = sns.bind(ann.userId, "facebook", "Ann");
            SnsService.Member tw = sns.bind(ann.userId, "twitter", "Ann");
            Activity feeds = SnsSteps.menu(SnsSteps.login(be, "9005550801", "facebook", "twitter"), "all_sns");
            feeds.findViewById(R.id.title_right_btn).performClick();
            // follow waits for the activity the feeds screen started and returns it, so each new
            // post below gets a fresh screen.
            Activity post = AppRun.follow(feeds, 15000);
            ((CheckBox) post.findViewById(R.id.fcbox)).setChecked(true);
            ((CheckBox) post.findViewById(R.id.twbox)).setChecked(true);

            post.findViewById(R.id.title_right_btn).performClick();
            // Runs the main looper's queued work so the toast raised by the click exists before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(post.getString(R.string.sns_empty_tips), ShadowToast.getTextOfLatestToast());
            // The empty post is refused in place: the screen stays open for the text typed next.
            assertFalse(post.isFinishing());

            ((EditText) post.findViewById(R.id.sns_content_edt)).setText("off to the lake");
            post.findViewById(R.id.title_right_btn).performClick();
            // Both ticked networks must each hold exactly one post before their texts are
            // compared.
            AppRun.until(() -> sns.postTexts(tw).size() == 1 && sns.postTexts(fb).size() == 1, 15000);
            assertEquals(Arrays.asList("off to the lake"), sns.postTexts(tw));
            assertEquals(Collections.singletonList("off to the lake"), sns.postTexts(fb));
            // The screen closes by itself once the send went through.
            AppRun.until(post::isFinishing, 15000);

            // a picture from the gallery (the device's picker hands back its file) is stored byte for byte
            byte[] jpeg = new byte[678];
            // The casts wrap past 255, so the 678 bytes repeat a descending pattern; any
            // truncation or shift fails the byte comparison below.
            for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (0xFF - i);
            File picture = new File(post.getFilesDir(), "lake.jpg");
            Files.write(picture.toPath(), jpeg);
            feeds.findViewById(R.id.title_right_btn).performClick();
            Activity photo = AppRun.follow(feeds, 15000);
            ((CheckBox) photo.findViewById(R.id.twbox)).setChecked(true);
            photo.findViewById(R.id.sns_insert_imgview).performClick();
            // Picks the dialog's first entry; the loop below skips other started intents until it
            // reaches the chooser that this entry launches.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult pick;
            do pick = shadowOf(photo).getNextStartedActivityForResult(); while (!Intent.ACTION_CHOOSER.equals(pick.intent.getAction()));
            // Answers the chooser as the picker would: result OK, with the file's URI as data.
            shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            photo.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(() -> sns.uploads(tw).size() == 1, 15000);
            // The back end's upload for Twitter must equal the written bytes exactly.
            assertArrayEquals(jpeg, sns.uploads(tw).get(0));

            // the access taken back on Twitter itself: the binding stays, a post there asks to link the account again
            sns.revoke(ann.userId, "twitter");
            feeds.findViewById(R.id.title_right_btn).performClick();
            Activity refused = AppRun.follow(feeds, 15000);
            ((CheckBox) refused.findViewById(R.id.twbox)).setChecked(true);
            ((EditText) refused.findViewById(R.id.sns_content_edt)).setText("still there?");
            refused.findViewById(R.id.title_right_btn).performClick();
            // The expected toast puts the network's name in front of the facebook_password_changed
            // string.
            String linkAgain = "Twitter: " + refused.getString(R.string.facebook_password_changed);
            AppRun.until(() -> linkAgain.equals(ShadowToast.getTextOfLatestToast()), 15000);
            // The revoked network stays among SNSManager's services, so the app keeps the binding
            // and only asks for it to be linked again.
            assertTrue(SNSManager.getInstence().getSNSService().contains("twitter"));
        } finally {
            be.stop();
        }
    }
}
