package com.ralrovik.ums.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.contact.ui.BindImAccountActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.SubXMPPConnection;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Steps the IM tests share: an account logged in at the AAS stand-in, IMService started, waiting on outcomes. */
final class ImSteps {
    static final String MSISDN = "+79001234567";
    static final String GOOGLE = "google.im-connector.com";

    /** The IMService the last login started. */
    private static ServiceController<IMService> im;

    private ImSteps() {
    }

    /**
     * Stops IMService as the app's screens stop it (its threads end), then ends the test's "process": the next test
     * starts with a new XmppManager, as a new process would, not with this test's closed connection.
     */
    static void stopIm() throws Exception {
        if (im != null) im.destroy();
        im = null;
        SubXMPPConnection conn = XmppManager.getInstance().mConnection;
        if (conn != null && conn.isConnected()) conn.disconnect();
        Constructor<XmppManager> fresh = XmppManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = XmppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
    }

    static void until(Callable<Boolean> cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Records the xmppstatus of every networkchange broadcast. */
    static List<Integer> watchXmppStatus() {
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        RalroVikDroid.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("xmppstatus", -1));
            }
        }, new IntentFilter("com.ralrovik.ums.action.networkchange"));
        return states;
    }

    /** Logs in through the login screen, follows it to the screen that starts IMService, then runs that service. */
    static void loginAndStartIm(BackEnd be, final List<Integer> states) throws Exception {
        AasService.createAccount(be, MSISDN, "secret1");
        LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_accountedt)).setText(MSISDN.substring(2));
        ((EditText) login.findViewById(R.id.login_passwordedt)).setText("secret1");
        login.findViewById(R.id.login_logining).performClick();
        Activity screen = login;
        final Intent[] service = new Intent[1];
        while (service[0] == null) {
            if (screen instanceof ContactSourceActivity) {
                // the first login of an account asks for the contact sources: go on with the default
                screen.findViewById(R.id.title_right_btn).performClick();
            }
            final Activity from = screen;
            final Activity[] next = new Activity[1];
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    service[0] = shadowOf(from).getNextStartedService();
                    if (service[0] == null) next[0] = AppRun.follow(from, 0);
                    return service[0] != null || next[0] != null;
                }
            }, 20000);
            if (next[0] != null) screen = next[0];
        }
        im = Robolectric.buildService(IMService.class, service[0]).create().startCommand(0, 1);
        final XmppServer xs = XmppServer.of(be);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(4) && xs.isOnline(MSISDN);
            }
        }, 60000);
    }

    /**
     * Binds a third-party IM on its bind screen (sns_type as the app names it); returns "bound" when the screen
     * closes with its result, else the text of the toast it shows.
     */
    static String bindOnScreen(String snsType, String account, String password) throws Exception {
        Intent i = new Intent(RalroVikDroid.getContext(), BindImAccountActivity.class).putExtra("sns_type", snsType);
        final BindImAccountActivity screen = AppRun.launch(BindImAccountActivity.class, i);
        ((EditText) screen.findViewById(R.id.third_account_edt)).setText(account);
        ((EditText) screen.findViewById(R.id.third_password_edt)).setText(password);
        ShadowToast.reset();
        screen.findViewById(R.id.title_right_btn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
            }
        }, 30000);
        if (screen.isFinishing() && shadowOf(screen).getResultIntent().getBooleanExtra("isbind", false)) return "bound";
        return ShadowToast.getTextOfLatestToast();
    }

    /** A listener that keeps the outcome: "ok:msg" or the error type. */
    static final class Outcome implements ActionHandlerListener {
        volatile String value;

        public void actionSuccess(ActionTypes action, String msg) {
            value = "ok:" + msg;
        }

        public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
            value = String.valueOf(errorType);
        }

        String await() throws Exception {
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return value != null;
                }
            }, 30000);
            String v = value;
            value = null;
            return v;
        }
    }
}
