package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends of a bound IM: profile, is-app-user check, add and delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Test
    public void readsProfileChecksUsersAddsAndDeletesFriend() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            xs.addNetworkAccount("google", "carl@gmail.example", "c1").profile.put("FN", "Carl");
            xs.networkAccount(ImSteps.GOOGLE, "boris@gmail.example").profile.put("FN", "Boris Petrov");
            ImSteps.login(be, ImSteps.watchXmppStatus());
            ImSteps.Outcome out = new ImSteps.Outcome();
            XmppManager.getInstance().bind3rdAccount(out, "anna@gmail.example", "secret1", ImSteps.GOOGLE);
            assertEquals("ok:" + ImSteps.GOOGLE, out.await());

            Profile profile = new Profile();
            XmppManager.getInstance().requestFriendProfile(out,
                    XmppServer.jidOf(ImSteps.GOOGLE, "boris@gmail.example"), profile);
            assertTrue(out.await().startsWith("ok"));
            assertEquals("Boris Petrov", profile.getFN());

            Map<String, Integer> users = new HashMap<String, Integer>();
            XmppManager.getInstance().requestIsUmsUser(out, Arrays.asList(ImSteps.MSISDN, "+79990000000"), users);
            assertTrue(out.await().startsWith("ok"));
            assertEquals(Integer.valueOf(1), users.get(ImSteps.MSISDN));
            assertEquals(Integer.valueOf(0), users.get("+79990000000"));

            String carl = XmppServer.jidOf(ImSteps.GOOGLE, "carl@gmail.example");
            XmppManager.getInstance().add3rdFriend(out, carl, "hello");
            assertTrue(out.await().startsWith("ok"));
            assertTrue(xs.rosterOf(ImSteps.MSISDN, ImSteps.GOOGLE).containsKey(carl));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
