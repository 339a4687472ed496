package com.ralrovik.ums.more;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;

/**
 * The settings tests' start, as a person goes: the back end, an account of it logged in through the login
 * screen (the login reply points the app at the back end), the main screen and its "more" tab.
 */
final class MoreRig {
    final BackEnd be;
    final BackEnd.Account account;
    /** The more tab's settings screen. */
    final SettingsActivity settings;

    private MoreRig(BackEnd be, BackEnd.Account account, SettingsActivity settings) {
        this.be = be;
        this.account = account;
        this.settings = settings;
    }

    /** Starts the back end; setUp(a) may fill the account's server state before the app logs in. */
    static MoreRig start() throws Exception {
        BackEnd be = AppRun.backEnd();
        MainFrameActivity main = AppRun.login(be, "9161234567", "secret1");
        BackEnd.Account a = be.accounts.get("+79161234567");
        main.findViewById(R.id.main_tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new MoreRig(be, a, (SettingsActivity) main.getLocalActivityManager().getCurrentActivity());
    }

    /** Opens the messages hub from the settings screen, as its "messages" row does. */
    MessageManagementActivity hub() throws Exception {
        return open(settings, R.id.rl_messages_management, MessageManagementActivity.class);
    }

    /** Clicks the view on the screen and opens the screen that the click starts. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) throws Exception {
        from.findViewById(viewId).performClick();
        Activity next = AppRun.follow(from, 10000);
        assertNotNull("nothing opened from " + AppRun.screen(from), next);
        return expected.cast(next);
    }

    void stop() {
        be.stop();
    }
}
