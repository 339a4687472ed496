/*
 * Opens the about screen from settings, then the feedback screen, types text containing <, > and
 * &, and sends it. It waits for a dialog showing the success tip, then checks that the server
 * holds the exact text, so those characters must arrive unchanged.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.SettingAboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback typed on the feedback screen reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void feedbackIsSent() throws Exception {
        // The feedback screen is reached through the about screen's feed_back_btn.
        FeedBackActivity screen = MoreRig.open(MoreRig.open(rig.settings, R.id.rl_about, SettingAboutActivity.class), R.id.feed_back_btn,
                FeedBackActivity.class);
        ((EditText) screen.findViewById(R.id.content)).setText("The blacklist works <fine> & fast");
        screen.findViewById(R.id.title_right_btn).performClick();
        // the screen tells the outcome in a dialog once the server has answered
        final String success = screen.getString(R.string.success_tip);
        AppRun.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog is null until one is shown; String.valueOf turns a null message into
            // "null", which never equals the success text.
            return d != null && d.isShowing() && success.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 10000);
        assertTrue(RmcService.feedback(rig.account).contains("The blacklist works <fine> & fast"));
    }
}
