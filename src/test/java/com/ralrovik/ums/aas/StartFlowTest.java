package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.ui.StartAvtivity;
import com.ralrovik.ums.aas.ui.UserGuideActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.aas.view.ScrollViewGroup;
import com.ralrovik.ums.utils.db.EntryDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher: first start shows the guide, whose last page leads to login; later starts go to login. */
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
            swipeLeft(pages);
            swipeLeft(pages);
            assertEquals(2, pages.getCurrentScreenIndex());
            assertNull(shadowOf(guide).getNextStartedActivity());
            swipeLeft(pages);
            assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            assertTrue(guide.isFinishing());

            StartAvtivity again = AppRun.launch(StartAvtivity.class, new Intent(Intent.ACTION_MAIN));
            assertEquals(LoginActivity.class.getName(), AasSteps.nextStarted(again, 5000).getComponent().getClassName());
        } finally {
            be.stop();
        }
    }

    /** A user who logged in before (auto-login kept) is taken from the launcher through login to the main screen. */
    @Test
    public void storedUserLogsInAgainFromStart() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            AasService.createAccount(be, "+79009990000", "secret1");
            LoginActivity first = AppRun.launch(LoginActivity.class, new Intent());
            AasSteps.typeLogin(first, "9009990000", "secret1");
            AasSteps.nextStarted(first, 15000);
            AppRun.until(() -> com.ralrovik.ums.utils.db.LoginDBHelper.getInstance(RalroVikDroid.getContext())
                    .queryUserByAccount("9009990000") != null, 5000);

            // a new process: nothing in memory, the guide already seen, the login history on disk
            SettingIpUtils.getInstance(RalroVikDroid.getContext()).setFirsrLogin(false);
            LoginUtils.clearLoginData();
            AASManager.getInstence().setNeedAASInMainframe(false);
            StartAvtivity start = AppRun.launch(StartAvtivity.class, new Intent(Intent.ACTION_MAIN));
            Intent next = AasSteps.nextStarted(start, 5000);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            LoginActivity login = AppRun.launch(LoginActivity.class, next);
            assertEquals("9009990000", ((EditText) login.findViewById(R.id.login_accountedt)).getText().toString());
            assertEquals(MainFrameActivity.class.getName(), AasSteps.nextStarted(login, 5000).getComponent().getClassName());
            assertTrue(AASManager.getInstence().isNeedAASInMainframe()); // the main screen then signs in with the stored password
        } finally {
            be.stop();
        }
    }

    /** The first start copies an older version's database; one of its tables, from before later columns, does not fit. */
    @Test
    public void firstStartCopiesTheOldDatabase() throws Exception {
        BackEnd be = AppRun.backEnd();
        Context c = RalroVikDroid.getContext();
        try {
            EntryDbHelper.getInstance(c).close(); // a device on which this version never started
            c.deleteDatabase(EntryDbHelper.DATABASE_NAME);
            SQLiteDatabase old = c.openOrCreateDatabase("rcsbase.db", 0, null);
            old.execSQL("create table loginHistoryTable(account text unique not null, password text not null, autoLogin boolean not null,"
                    + " rememberPassword boolean not null, lastLogin boolean not null, loginTime text not null, user_id text)");
            old.execSQL("insert into loginHistoryTable values('9007770000', 'x', 1, 1, 1, '1', '42')");
            // that version's settings, from before the later switches: its row does not fit the new table
            old.execSQL("create table Setting(user_id text primary key not null, file_transfer boolean not null)");
            old.execSQL("insert into Setting values('42', 1)");
            old.close();

            EntryDbHelper.getInstance(c).open(); // as the launcher opens it
            Cursor login = EntryDbHelper.getInstance(c).getSQLiteDatabase().rawQuery("select account from loginHistoryTable", null);
            assertTrue(login.moveToFirst());
            assertEquals("9007770000", login.getString(0));
            login.close();
            assertTrue(c.getDatabasePath("rcsbase.db").exists()); // its settings row is still there
        } finally {
            EntryDbHelper.getInstance(c).close();
            c.deleteDatabase(EntryDbHelper.DATABASE_NAME);
            c.deleteDatabase("rcsbase.db");
            be.stop();
        }
    }

    /** A finger moving from the right edge to the left across the pager. */
    private static void swipeLeft(ScrollViewGroup pages) {
        long t = SystemClock.uptimeMillis();
        float y = pages.getHeight() / 2f, from = pages.getWidth() * 0.9f, to = pages.getWidth() * 0.1f;
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }
}
