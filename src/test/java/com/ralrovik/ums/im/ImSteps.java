package com.ralrovik.ums.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.host.Device;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.SubXMPPConnection;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowToast;

/** Steps the IM tests share: the account logged in on the login screen, its XMPP session up, an IM bound on its screen. */
final class ImSteps {
    static final String MSISDN = "+79001234567";
    static final String GOOGLE = "google.im-connector.com";

    private ImSteps() {
    }

    /**
     * Stops IMService as the app's screens stop it (its threads end), then ends the test's "process": the next test
     * starts with a new XmppManager, as a new process would, not with this test's closed connection.
     */
    static void stopIm() throws Exception {
        Device.stopServices();
        SubXMPPConnection conn = XmppManager.getInstance().mConnection;
        if (conn != null && conn.isConnected()) conn.disconnect();
        Constructor<XmppManager> fresh = XmppManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = XmppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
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

    /** Logs in through the login screen; the IMService that the login starts brings the XMPP session up. */
    static MainFrameActivity login(BackEnd be, final List<Integer> states) throws Exception {
        MainFrameActivity main = AppRun.login(be, MSISDN.substring(2), "secret1");
        final XmppServer xs = XmppServer.of(be);
        AppRun.until(() -> states.contains(4) && xs.isOnline(MSISDN), 60000);
        return main;
    }

    /**
     * More tab, add account, the IM's row (snsType as the app names it), its bind screen: account and password
     * entered and sent; returns "bound" when the screen closes with its result (then Back from the add screen: the main
     * screen and its tab resume, as on a device), else the text of its toast.
     */
    static String bindOnScreen(MainFrameActivity main, String snsType, String account, String password) throws Exception {
        Activity more = AppRun.moreTab(main);
        AppRun.tap(more, more.getString(R.string.add_service_title));
        final Activity add = AppRun.follow(more, 15000);
        final String title = add.getString(SNSManager.SNS_STRING_MAP.get(snsType));
        final ViewGroup rows = (ViewGroup) add.findViewById(R.id.im_service_lay);
        final View[] row = new View[1];
        AppRun.until(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.list_item_left_txt);
                if (title.equals(t.getText().toString())) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        }, 15000);
        AppRun.tap(row[0]);
        final Activity screen = AppRun.follow(add, 15000);
        ((EditText) screen.findViewById(R.id.third_account_edt)).setText(account);
        ((EditText) screen.findViewById(R.id.third_password_edt)).setText(password);
        ShadowToast.reset();
        AppRun.onScreen(screen.findViewById(R.id.title_right_btn)).performClick();
        AppRun.until(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 30000);
        if (!screen.isFinishing() || !shadowOf(screen).getResultIntent().getBooleanExtra("isbind", false)) {
            return ShadowToast.getTextOfLatestToast();
        }
        AppRun.onScreen(add.findViewById(R.id.title_left_btn)).performClick();
        main.getLocalActivityManager().dispatchPause(false);
        main.getLocalActivityManager().dispatchResume();
        return "bound";
    }

    /** The contacts tab, its side menu's Google Talk friends, then the friend's row: the friend's profile. */
    static Activity friendProfile(MainFrameActivity main, String name) throws Exception {
        main.findViewById(R.id.main_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactGroupActivity group = (ContactGroupActivity) main.getLocalActivityManager().getCurrentActivity();
        ListView menu = group.getMixMenuListView();
        int[] row = {-1};
        AppRun.until(() -> {
            for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
                if ("google_talk_tag".equals(((MenuItemInfo) menu.getAdapter().getItem(i)).getMenuType())) row[0] = i;
            }
            return row[0] >= 0;
        }, 15000);
        menu.performItemClick(null, row[0] + menu.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Activity friends = group.getLocalActivityManager().getCurrentActivity();
        AppRun.until(() -> AppRun.screen(friends).contains(name), 15000);
        AppRun.tap(friends, name);
        return AppRun.follow(friends, 15000);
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
            AppRun.until(new Callable<Boolean>() {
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
