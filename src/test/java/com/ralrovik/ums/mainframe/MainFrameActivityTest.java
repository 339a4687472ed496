/*
 * Robolectric tests of the main frame after login; BackEndTest supplies the back end be. The first
 * test checks that the three tabs are on screen and that messages starts selected with
 * MixGroupActivity shown. It then checks that each tab click swaps the current child of the local
 * activity manager, and that the messages child is reused. The second test checks that back, with
 * the side menu open, closes the menu and is consumed without finishing the main screen. After
 * each click the main looper is idled so the switch has run before the assertions.
 */
package com.ralrovik.ums.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.mix.MixHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFrameActivityTest extends BackEndTest {
    /**
     * The child activity shown for the selected tab.
     */
    private static Activity current(MainFrameActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void afterLoginShowsThreeTabsAndSwitchesBetweenThem() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161234567", "secret12");

        assertTrue(MainFrameActivity.loginSucced);
        // the three tabs lie inside the window, with a height, for a person to tap
        for (int tab : new int[] {R.id.main_tab_messages, R.id.main_tab_contacts, R.id.main_tab_more}) {
            AppRun.onScreen(main.findViewById(tab));
        }
        // The screen's text must hold all three tab labels at once.
        String shown = AppRun.screen(main);
        assertTrue(shown, shown.contains("Messages") && shown.contains("Contacts") && shown.contains("More"));
        assertTrue(current(main) instanceof MixGroupActivity);
        assertTrue(main.findViewById(R.id.main_tab_messages).isSelected());

        main.findViewById(R.id.main_tab_contacts).performClick();
        // Idles the main looper so the work the click posted has run before the current child is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof ContactGroupActivity);
        assertTrue(main.findViewById(R.id.main_tab_contacts).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_messages).isSelected());

        main.findViewById(R.id.main_tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof SettingsActivity);

        // back on the messages tab: the same side menu as before, not a new one
        Activity mix = main.getLocalActivityManager().getActivity(MainFrameActivity.TAB_MESSAGES);
        main.findViewById(R.id.main_tab_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mix, current(main));
    }

    @Test
    public void backOnTheMessagesTabClosesTheSideMenuNotTheMainScreen() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161234568", "secret12");
        MixGroupActivity mix = (MixGroupActivity) current(main);
        // The menu is opened through the static helper, and the looper is idled before the state
        // is read.
        MixHelper.openMenuBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MixGroupActivity.NavbarState.OPENED, mix.getNavbarState());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // True means the key was handled; the CLOSED state and a main screen that is not finishing
        // show that the side menu handled it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(MixGroupActivity.NavbarState.CLOSED, mix.getNavbarState());
        assertFalse(main.isFinishing());
    }
}
