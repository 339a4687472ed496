package com.ralrovik.ums;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovik.host.Device;
import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.onebox.logic.OneboxMsgSendManager;
import com.ralrovik.ums.sns.view.RefreshableView;
import com.ralrovik.ums.utils.SettingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Runs the app as a device would: the back end on 127.0.0.1, the app's settings pointed at it, screens followed. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts the back-end replacement, sets up the device (stubs/host) and points the app's AAS and places addresses
     * at it.
     */
    public static BackEnd backEnd() throws Exception {
        BackEnd be = BackEnd.start();
        Device.setUp(RalroVikDroid.getContext());
        // a device's platform handler, behind the app's CrashHandler, prints what ends a thread
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.println("FATAL EXCEPTION: " + t.getName());
            e.printStackTrace();
        });
        CrashHandler.getInstance().init(RalroVikDroid.getContext());
        // a new device's app holds no message in flight: the JVM's send queue may still wait for an earlier test's
        // reply, which Robolectric dropped with that test's main looper
        OneboxMsgSendManager.clearSendManager();
        SettingManager sm = SettingManager.getInstance();
        sm.setAAS_IP("127.0.0.1");
        sm.setAAS_Port(String.valueOf(be.httpPort()));
        sm.setAAS_IP_HTTPS("127.0.0.1");
        sm.setAAS_Port_HTTPS(String.valueOf(be.httpsPort()));
        sm.setGooglePlacesUrl("https://127.0.0.1:" + be.httpsPort());
        return be;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main looper, its clock going on with real time (delayed messages come due), and the services the app
     * starts, until cond holds.
     */
    public static void until(Callable<Boolean> cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Device.runServices();
            if (Boolean.TRUE.equals(cond.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    /**
     * Waits up to timeoutMs for the activity to start another one (the main looper's clock going on with real time,
     * running the services the app starts), then starts that one; null if none started.
     */
    public static Activity follow(Activity from, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Device.runServices();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                return launch(cls, next);
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Creates +7msisdn at the back end (unless it exists), logs it in on the login screen and follows the app to its
     * main screen (the first login of an account asks for the contact sources: it goes on with the default).
     */
    public static MainFrameActivity login(BackEnd be, String msisdn, String password) throws Exception {
        if (!be.accounts.containsKey("+7" + msisdn)) AasService.createAccount(be, "+7" + msisdn, password);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_accountedt)).setText(msisdn);
        ((EditText) login.findViewById(R.id.login_passwordedt)).setText(password);
        login.findViewById(R.id.login_logining).performClick();
        Activity screen = login;
        while (!(screen instanceof MainFrameActivity)) {
            if (screen instanceof ContactSourceActivity) {
                screen.findViewById(R.id.title_right_btn).performClick();
            }
            // longer than the login request's own timeouts (connect 20 s, read 8 s): a failed login ends with its toast
            Activity next = follow(screen, 30000);
            if (next == null) {
                throw new AssertionError("the main screen did not open; last screen " + screen(screen)
                        + "; last toast " + ShadowToast.getTextOfLatestToast() + "; login threads still running:" + loginThreads());
            }
            screen = next;
        }
        shadowOf(Looper.getMainLooper()).idle();
        Device.runServices();
        return (MainFrameActivity) screen;
    }

    /** The stacks of the threads still running the app's login (AASManager.LoginRunnable). */
    private static String loginThreads() {
        StringBuilder out = new StringBuilder();
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            if (java.util.Arrays.toString(stack).contains("LoginRunnable")) {
                for (StackTraceElement e : stack) out.append("\n\tat ").append(e);
            }
        }
        return out.toString();
    }

    /**
     * The main screen's more tab, opened by its tab: the settings screen, once it shows its rows (it reads the linked
     * services on a thread of its own and shows "Loading" until then).
     */
    public static SettingsActivity moreTab(MainFrameActivity main) throws Exception {
        main.findViewById(R.id.main_tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity more = (SettingsActivity) main.getLocalActivityManager().getCurrentActivity();
        until(() -> more.findViewById(R.id.widget_scroll).isShown(), 20000);
        return more;
    }

    /** More tab, the privacy row tapped: the privacy screen. */
    public static Activity privacy(MainFrameActivity main) throws Exception {
        SettingsActivity more = moreTab(main);
        tap(more, more.getString(R.string.personal_privacy));
        return follow(more, 10000);
    }

    /**
     * Taps the control that shows the text, as a person does: scrolled to where a scroll view can bring it, and only
     * while it lies inside the window with a height.
     */
    public static void tap(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = tappable(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " on " + screen(a));
        tap(v);
    }

    /** Taps v as a person does: scrolled to where a scroll view can bring it, and only inside the window. */
    public static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        onScreen(v).performClick();
    }

    /** The visible TextView under v that shows exactly that text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The view under v that shows the text and answers a tap (itself or its nearest parent with a listener), or null. */
    public static View tappable(View v, String text) {
        View f = find(v, text);
        while (f != null && !f.hasOnClickListeners()) f = f.getParent() instanceof View ? (View) f.getParent() : null;
        return f;
    }

    /** Whether v is shown and lies inside its window with a height and a width, as a person can see and touch it. */
    public static boolean inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        return v.isShown() && v.getHeight() > 0 && v.getWidth() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight();
    }

    /** v, once a frame is laid out, if it lies inside its window with a height (the only kind a test taps); else fails. */
    public static <T extends View> T onScreen(T v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (v == null || !inWindow(v)) throw new AssertionError("not inside the window with a height: " + v);
        return v;
    }

    /**
     * A finger on the list's row that shows the text (inside the window with a height) pulls the list down by half its
     * height and lets go, a few px per move as a finger goes, the events given to the window as a device gives them;
     * as a person does, once the refresh indicator above the list is gone (till then the list takes no pull).
     */
    public static void pull(View list, String text) throws Exception {
        until(() -> !((RefreshableView) list.getParent()).isRefreshing(), 15000);
        View row = find(list, text);
        while (row != null && row.getParent() != list) row = (View) row.getParent();
        if (row == null) throw new AssertionError("no row " + text + " on the list");
        int[] at = new int[2];
        onScreen(row).getLocationInWindow(at);
        View window = row.getRootView();
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        int dy = list.getHeight() / 2;
        if (y + dy >= window.getHeight()) throw new AssertionError("the pull leaves the window: " + text);
        long down = SystemClock.uptimeMillis();
        for (int d = 0; d <= dy + 3; d += 3) {
            int action = d == 0 ? MotionEvent.ACTION_DOWN : d > dy ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + Math.min(d, dy), 0));
        }
    }

    /** The activity's name and the texts a person sees on it. */
    public static String screen(Activity a) {
        List<String> texts = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), texts);
        return a.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) to show real pixels). */
    public static void png(Activity a, File f) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts back the preferences a previous run saved under dir (a device keeps them between starts). */
    public static void restorePreferences(Context c, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (!f.getName().endsWith(".xml")) continue;
            SharedPreferences.Editor e = c.getSharedPreferences(f.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit();
            Element map = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            for (Node n = map.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element el = (Element) n;
                String name = el.getAttribute("name"), value = el.getAttribute("value");
                switch (el.getTagName()) {
                    case "string": e.putString(name, el.getTextContent()); break;
                    case "boolean": e.putBoolean(name, Boolean.parseBoolean(value)); break;
                    case "int": e.putInt(name, Integer.parseInt(value)); break;
                    case "long": e.putLong(name, Long.parseLong(value)); break;
                    case "float": e.putFloat(name, Float.parseFloat(value)); break;
                    default: break;
                }
            }
            e.commit();
        }
    }

    /** Saves the app's preference files under dir for the next run. */
    public static void savePreferences(Context c, File dir) throws Exception {
        File[] files = new File(c.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        dir.mkdirs();
        if (files == null) return;
        for (File f : files) java.nio.file.Files.copy(f.toPath(), new File(dir, f.getName()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
