package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.more.KickOffLineActivity;
import com.ralrovik.ums.utils.db.LoginDBHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logged in elsewhere: the kicked-off screen logs out here (stored password and auto-login gone) and opens login. */
@RunWith(RobolectricTestRunner.class)
public class KickOffTest {
    @Test
    public void kickedOffLogsOutAndOpensLogin() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            AasService.createAccount(be, "+79006660000", "secret1");
            LoginActivity login = AppRun.launch(LoginActivity.class, new Intent());
            AasSteps.typeLogin(login, "9006660000", "secret1");
            AasSteps.nextStarted(login, 15000);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    UserLoginHistoryInfo u = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
                    return u != null && "secret1".equals(u.getPassword()) && u.isAutoLogin();
                }
            }, 5000);

            // IMService opens this screen when the server reports the account logged in on another device
            Intent kicked = new Intent(RalroVikDroid.getContext(), KickOffLineActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KickOffLineActivity kick = AppRun.launch(KickOffLineActivity.class, kicked);
            assertTrue(AppRun.screen(kick).contains(kick.getString(R.string.offline_message)));
            kick.findViewById(R.id.kick_off_btn).performClick();
            Intent next = AasSteps.nextStarted(kick, 5000);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(kick.isFinishing());
            assertTrue(LoginUtils.isLogOut());
            UserLoginHistoryInfo u = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
            assertEquals("9006660000", u.getAccount());
            assertEquals("", u.getPassword());
            assertFalse(u.isAutoLogin());
        } finally {
            be.stop();
        }
    }
}
