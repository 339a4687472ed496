/*
 * Covers an IM friend's life on the client: opening and deleting a profile from the contacts tab,
 * adding a friend, listing a pushed roster item, and fetching a profile with an empty birthday.
 * Each test sets up the XMPP server's network accounts and binds on screen or on the server, then
 * checks the server's roster or the returned Outcome. Outcome.await waits for one callback and
 * clears it, and every test ends with ImSteps.stopIm before be.stop.
 */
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
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Friends of a bound IM: a friend's profile opened from the contacts tab and deleted there; a friend added. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Test
    public void friendProfileFromTheContactsTabThenDeleted() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            final String boris = XmppServer.jidOf(ImSteps.GOOGLE, "boris@gmail.example");
            xs.networkAccount(ImSteps.GOOGLE, "anna@gmail.example").friends.put(boris, "Boris");
            xs.networkAccount(ImSteps.GOOGLE, "boris@gmail.example").profile.put("FN", "Boris Petrov");
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));

            // contacts tab, its menu's Google Talk friends, the friend: the profile the IM network gives
            Activity profile = ImSteps.friendProfile(main, "Boris");
            // The friend list shows the roster name Boris, while Boris Petrov is only the FN of
            // his network profile, so seeing it proves the profile was fetched.
            AppRun.until(() -> AppRun.screen(profile).contains("Boris Petrov"), 15000);

            // Clearing earlier dialogs keeps getLatestAlertDialog from returning one left over, so
            // the dialog waited for below is the one the delete click opened.
            ShadowAlertDialog.reset();
            // The delete click is made only after the app's account table reports googletalk
            // connected.
            AppRun.until(() -> ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isConnectService("googletalk"),
                    15000);
            profile.findViewById(R.id.im_del_friend_lay).performClick();
            AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The roster is read on the server, so the wait ends only when the delete has reached
            // it.
            AppRun.until(() -> !xs.rosterOf(ImSteps.MSISDN, ImSteps.GOOGLE).containsKey(boris), 30000);
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }

    @Test
    public void addsFriend() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            xs.addNetworkAccount("google", "carl@gmail.example", "c1").profile.put("FN", "Carl");
            // The bind is set on the server, not on screen, so this test opens no bind screen.
            xs.bind(ImSteps.MSISDN, ImSteps.GOOGLE, "anna@gmail.example", "secret1");
            ImSteps.login(be, ImSteps.watchXmppStatus());
            ImSteps.Outcome out = new ImSteps.Outcome();

            // no screen opens InviteThirdServiceFriendActivity, the one caller of add3rdFriend
            String carl = XmppServer.jidOf(ImSteps.GOOGLE, "carl@gmail.example");
            // add3rdFriend is called only after the manager reports a logged-in state, waiting up
            // to 30000 ms.
            AppRun.until(() -> XmppManager.getInstance().isLoginState(), 30000);
            XmppManager.getInstance().add3rdFriend(out, carl, "hello");
            // Outcome keeps "ok:" plus the message on success and the error type on failure, so
            // startsWith("ok") accepts any success message.
            assertTrue(out.await().startsWith("ok"));
            assertTrue(xs.rosterOf(ImSteps.MSISDN, ImSteps.GOOGLE).containsKey(carl));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }

    /** A friend the IM network pushes in a group that carries an id is listed on the contacts tab. */
    @Test
    public void pushedFriendInAGroupWithAnIdIsListed() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            xs.bind(ImSteps.MSISDN, ImSteps.GOOGLE, "anna@gmail.example", "secret1");
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            String dora = XmppServer.jidOf(ImSteps.GOOGLE, "dora@gmail.example");
            // The iq is written as the IM network would push it, with a group that carries id 1;
            // send returning true is asserted before the list is checked.
            assertTrue(xs.send(ImSteps.MSISDN, "<iq type=\"set\" id=\"roster1\" from=\"" + ImSteps.GOOGLE + "\" to=\""
                    + ImSteps.MSISDN + "@" + XmppServer.DOMAIN + "\"><query xmlns=\"rcs:roster\"><item jid=\"" + dora
                    + "\" name=\"Dora\" ask=\"\"><subscription>both</subscription><group id=\"1\">Friends</group></item>"
                    + "</query></iq>"));
            // The listing check is friendProfile itself, which waits for Dora on the Google Talk
            // friends screen before opening her row.
            ImSteps.friendProfile(main, "Dora");
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }

    @Test
    public void aimFriendProfileWithoutBirthday() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            String icq = "icq." + XmppServer.CONNECTORS;
            XmppServer.NetAccount dan = xs.addNetworkAccount("icq", "654321", "d1");
            dan.profile.put("FN", "Dan");
            dan.profile.put("aimId", "654321");
            // birthDate is present but empty, the case of an AIM profile that gives no birthday.
            dan.profile.put("birthDate", "");
            xs.bind(ImSteps.MSISDN, icq, "123456", "icqpass");
            ImSteps.login(be, ImSteps.watchXmppStatus());
            AppRun.until(() -> XmppManager.getInstance().isLoginState(), 30000);

            // as IMFriendProfileActivity asks for it: an AIM profile that gives no birthday still arrives
            ImSteps.Outcome out = new ImSteps.Outcome();
            Profile profile = new Profile();
            XmppManager.getInstance().requestFriendProfile(out, XmppServer.jidOf(icq, "654321"), profile);
            // ok:null means actionSuccess was called with a null message, since Outcome
            // concatenates it as it is; the fields land in the Profile passed in.
            assertEquals("ok:null", out.await());
            assertEquals("Dan", profile.getFN());
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
