package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.sns.ui.SnsNewFeedActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4 on its screen: an empty post is refused, a text goes to both ticked networks. */
@RunWith(RobolectricTestRunner.class)
public class SnsNewPostScreenTest {
    @Test
    public void emptyPostRefusedTextToTwoNetworks() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account ann = SnsSteps.login(be, "+79005550801", "secret1");
            SnsService sns = SnsService.of(be);
            SnsService.Member fb = sns.bind(ann.userId, "facebook", "Ann");
            SnsService.Member tw = sns.bind(ann.userId, "twitter", "Ann");
            SnsSteps.loadBindings();

            Activity post = AppRun.launch(SnsNewFeedActivity.class,
                    new Intent().putExtra("sns_feeds", SnsNewFeedActivity.CREATE_NEW_FEED));
            ((CheckBox) post.findViewById(R.id.fcbox)).setChecked(true);
            ((CheckBox) post.findViewById(R.id.twbox)).setChecked(true);

            post.findViewById(R.id.title_right_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(post.getString(R.string.sns_empty_tips), ShadowToast.getTextOfLatestToast());
            assertFalse(post.isFinishing());

            ((EditText) post.findViewById(R.id.sns_content_edt)).setText("off to the lake");
            post.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(() -> sns.postTexts(tw).size() == 1 && sns.postTexts(fb).size() == 1, 15000);
            assertEquals(Arrays.asList("off to the lake"), sns.postTexts(tw));
            assertEquals(Collections.singletonList("off to the lake"), sns.postTexts(fb));
            AppRun.until(post::isFinishing, 15000);
        } finally {
            be.stop();
        }
    }
}
