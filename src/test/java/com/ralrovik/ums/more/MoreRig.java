package com.ralrovik.ums.more;

import static org.junit.Assert.assertNotNull;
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
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The settings tests' start, as a person goes: the back end, an account of it logged in through the login
 * screen (the login reply points the app at the back end), the main screen and its "more" tab.
 */
final class MoreRig {
    final BackEnd be;
    final BackEnd.Account account;
    /** The more tab's settings screen. */
    final SettingsActivity settings;
    private ServiceController<IMService> im;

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

    /** Runs the IMService that the login started, as a device would: its login flow fetches the user's profile. */
    void runIm() throws Exception {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the login started no IMService", started);
        } while (!IMService.class.getName().equals(started.getComponent().getClassName()));
        im = Robolectric.buildService(IMService.class, started).create().startCommand(0, 1);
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

    /** Runs posted work until the condition holds (background threads answer in between). */
    static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    void stop() {
        if (im != null) im.destroy();
        be.stop();
    }
}
