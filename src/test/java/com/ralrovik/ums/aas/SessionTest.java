package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.SettingManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login hands out the other addresses; the token is refreshed by the heartbeat that the login starts, a third of the
 * token's lifetime less two minutes later (signing out: im/XmppLoginTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void loginRefresh() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            be.put("aas", AasService.KEY_EXPIRE_TIME, "390"); // 6.5 minutes: refreshed every 10 s
            AppRun.login(be, "9003332211", "secret1");
            final BackEnd.Account a = be.accounts.get("+79003332211");
            SettingManager sm = SettingManager.getInstance();
            assertEquals("127.0.0.1", sm.getOSE_IP());
            assertEquals(String.valueOf(be.httpPort()), sm.getCAB_DSServer_Port());
            assertEquals("127.0.0.1", sm.getXMPP_HOST());
            assertEquals(be.xmppPort(), sm.getXMPP_PORT());
            final String first = a.token, loginId = a.loginId;
            assertEquals(first, AASManager.getInstence().getUserInfo().getToken());

            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // refreshed, not signed in anew (a new login id)
                    return a.token != null && !a.token.equals(first) && loginId.equals(a.loginId)
                            && a.token.equals(AASManager.getInstence().getUserInfo().getToken());
                }
            }, 30000);
        } finally {
            be.stop();
        }
    }
}
