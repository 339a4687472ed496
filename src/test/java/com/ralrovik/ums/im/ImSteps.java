package com.ralrovik.ums.im;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/** Steps the IM tests share: an account logged in at the AAS stand-in, IMService started, waiting on outcomes. */
final class ImSteps {
    static final String MSISDN = "+79001234567";
    static final String GOOGLE = "google.im-connector.com";

    private ImSteps() {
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

    /** The AAS login as LoginActivity does it, then IMService started as the login screens start it. */
    static void loginAndStartIm(BackEnd be, final List<Integer> states) throws Exception {
        AasService.createAccount(be, MSISDN, "secret1");
        final String[] out = new String[1];
        AASManager.getInstence().login("9001234567", "secret1", "123456", new ActionHandlerListener() {
            @Override
            public void actionSuccess(ActionTypes action, String msg) {
                out[0] = "ok";
            }

            @Override
            public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
                out[0] = errorType + ":" + errorMsg;
            }
        }, ActionHandlerListener.ActionTypes.LOGIN);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        }, 15000);
        if (!"ok".equals(out[0])) throw new AssertionError("AAS login: " + out[0]);
        Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        final XmppServer xs = XmppServer.of(be);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(4) && xs.isOnline(MSISDN);
            }
        }, 60000);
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
