package com.ralrovik.ums.more;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.utils.SettingManager;

import java.util.UUID;
import java.util.concurrent.Callable;

/** The settings tests' start: the back end, a signed-in account, and the app's settings addresses on 127.0.0.1. */
final class MoreRig {
    final BackEnd be;
    final BackEnd.Account account;

    private MoreRig(BackEnd be, BackEnd.Account account) {
        this.be = be;
        this.account = account;
    }

    static MoreRig start() throws Exception {
        BackEnd be = AppRun.backEnd();
        BackEnd.Account a = AasService.createAccount(be, "+79161234567", "secret1");
        // the session a login would hand out
        a.token = UUID.randomUUID().toString().replace("-", "");
        UserInfoModel u = AASManager.getInstence().getUserInfo();
        u.setUserAccount(a.msisdn);
        u.setUserId(a.userId);
        u.setToken(a.token);
        u.setPasswd(a.password);
        u.setPortalUrl("http://127.0.0.1:" + be.httpPort());
        SettingManager sm = SettingManager.getInstance();
        sm.setRifHttpsIP("127.0.0.1");
        sm.setRifHttpsPORT(String.valueOf(be.httpsPort()));
        sm.setOSE_IP("127.0.0.1");
        sm.setOSE_Port(String.valueOf(be.httpPort()));
        return new MoreRig(be, a);
    }

    /** Runs posted work until the condition holds (background threads answer in between). */
    static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    void stop() {
        be.stop();
    }
}
