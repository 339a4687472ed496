package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding a third-party IM from the more tab's add screen: wrong password and locked account refused, then bound. */
@RunWith(RobolectricTestRunner.class)
public class BindImTest {
    @Test
    public void bindScreenRefusesWrongPasswordAndLockedAccountThenBinds() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());

            assertEquals(RalroVikDroid.getContext().getString(R.string.error_code_password_error),
                    ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "wrong"));

            xs.networkAccount("icq.im-connector.com", "123456").locked = true;
            assertEquals(RalroVikDroid.getContext().getString(R.string.error_code_limitover_error),
                    ImSteps.bindOnScreen(main, "icq.im", "123456", "icqpass"));

            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));
            assertEquals(Boolean.TRUE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
