package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** XMPP login after the AAS login: token accepted, bound IM found through the disco and kept, presence sent; then signed out on the more tab. */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest {
    @Test
    public void logsInWithTheAasTokenKeepsBoundImAndLogsOut() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            final XmppServer xs = XmppServer.of(be);
            xs.bind(ImSteps.MSISDN, ImSteps.GOOGLE, "anna@gmail.example", "secret1");
            List<Integer> states = ImSteps.watchXmppStatus();
            MainFrameActivity main = ImSteps.login(be, states);
            // the disco names google as bound: the app keeps the account its bind parameters name
            AppRun.until(() -> {
                UserImAccountInfo g = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
                        .getThirdAccountInfoByType("googletalk");
                return g != null && "anna@gmail.example".equals(g.getImAccount());
            }, 30000);
            assertTrue(XmppManager.getInstance().isLoginState());

            // sign out on the more tab, confirmed: the session ends at the server, the bound IM goes offline and the
            // login screen opens
            BackEnd.Account a = be.accounts.get(ImSteps.MSISDN);
            Activity more = AppRun.moreTab(main);
            more.findViewById(R.id.setting_sign_out).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.until(() -> !xs.isLoggedIn(ImSteps.MSISDN) && a.token == null, 30000);
            assertEquals(Boolean.FALSE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
            assertTrue(AppRun.follow(more, 20000) instanceof LoginActivity);
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
