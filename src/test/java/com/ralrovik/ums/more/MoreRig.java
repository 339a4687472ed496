package com.ralrovik.ums.more;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;

import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

/**
 * The settings tests' one set-up step (a JUnit rule), as a person goes: the back end, an account of it logged in
 * through the login screen, the main screen and its "more" tab; the back end stops after the test.
 */
final class MoreRig extends ExternalResource {
    BackEnd be;
    BackEnd.Account account;
    /** The more tab's settings screen. */
    SettingsActivity settings;

    /** What the test puts at the back end for the account before it logs in (null: nothing). */
    private final Consumer<BackEnd.Account> first;

    MoreRig() {
        this(null);
    }

    MoreRig(Consumer<BackEnd.Account> first) {
        this.first = first;
    }

    @Override
    protected void before() throws Exception {
        be = AppRun.backEnd();
        account = AasService.createAccount(be, "+79161234567", "secret1");
        if (first != null) first.accept(account);
        MainFrameActivity main = AppRun.login(be, "9161234567", "secret1");
        settings = AppRun.moreTab(main);
    }

    @Override
    protected void after() {
        be.stop();
    }

    /** Opens the messages hub from the more tab's "messages" row. */
    MessageManagementActivity hub() throws Exception {
        return open(settings, R.id.rl_messages_management, MessageManagementActivity.class);
    }

    /**
     * Fails unless v lies inside the window and its middle is drawn in another colour than the point just left of it,
     * as a person tells a control apart from what it sits on (the test class needs @GraphicsMode(NATIVE)).
     */
    static <T extends View> T seenApart(T v) {
        View root = AppRun.onScreen(v).getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int y = at[1] + v.getHeight() / 2;
        assertNotEquals("not told apart from what lies beside it: " + v, bmp.getPixel(at[0] - 1, y),
                bmp.getPixel(at[0] + v.getWidth() / 2, y));
        return v;
    }

    /** Fails if a button shown under v (a check box aside, whose word is its row's) has no word on it. */
    static void buttonsHaveWords(View v) {
        if (!v.isShown()) return;
        if (v instanceof Button && !(v instanceof CompoundButton)) {
            assertTrue("a button with no word: " + v, ((Button) v).getText().toString().trim().length() > 0);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            buttonsHaveWords(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Taps the view on the screen and opens the screen that the tap starts. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) throws Exception {
        from.findViewById(viewId).performClick();
        Activity next = AppRun.follow(from, 10000);
        assertNotNull("nothing opened from " + AppRun.screen(from), next);
        return expected.cast(next);
    }
}
