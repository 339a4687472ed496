package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.StartAvtivity;
import com.ralrovik.ums.aas.ui.UserGuideActivity;
import com.ralrovik.ums.aas.view.ScrollViewGroup;
import com.ralrovik.ums.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First start: the guide's three pages, then the login screen; a later start goes straight to login. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            StartAvtivity start = AppRun.launch(StartAvtivity.class, new Intent(Intent.ACTION_MAIN));
            Intent next = AasSteps.nextStarted(start, 5000);
            assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
            UserGuideActivity guide = AppRun.launch(UserGuideActivity.class, next);
            ScrollViewGroup pages = (ScrollViewGroup) guide.findViewById(R.id.scrollViewGroup);
            assertEquals(3, pages.getChildCount());
            pages.nextScreen();
            pages.nextScreen();
            assertEquals(2, pages.getCurrentScreenIndex());
            assertTrue(shadowOf(guide).getNextStartedActivity() == null);
            pages.nextScreen();
            assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            assertTrue(guide.isFinishing());

            StartAvtivity again = AppRun.launch(StartAvtivity.class, new Intent(Intent.ACTION_MAIN));
            assertEquals(LoginActivity.class.getName(), AasSteps.nextStarted(again, 5000).getComponent().getClassName());
        } finally {
            be.stop();
        }
    }
}
