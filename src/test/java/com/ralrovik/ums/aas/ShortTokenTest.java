package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.aas.logic.AASManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A token living 6 minutes or less (a third of it under the two minutes the heartbeat takes off) still logs in.
 * Its own class (a JVM of its own): after another login in the same JVM the app's static state hides the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortTokenTest {
    @Test
    public void shortTokenLogsIn() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            be.put("aas", AasService.KEY_EXPIRE_TIME, "300");
            AppRun.login(be, "9003332212", "secret1");
            assertEquals(be.accounts.get("+79003332212").token, AASManager.getInstence().getUserInfo().getToken());
        } finally {
            be.stop();
        }
    }
}
