/*
 * Sends a chat message to a bound IM friend from the friend's profile and checks that the server
 * delivers it. The friend is placed on the network account's friend list before login, the IM is
 * then bound on screen, and the friend's received list is polled for the text.
 */
package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.ui.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat from a bound IM friend's profile: the thread, opened by the friend's jid, sends to the friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {
    @Test
    public void aMessageFromTheFriendsProfileChatReachesTheFriend() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            // Boris is added to anna's friends before the bind, so friendProfile can find his row
            // after it.
            xs.networkAccount(ImSteps.GOOGLE, "anna@gmail.example").friends.put(
                    XmppServer.jidOf(ImSteps.GOOGLE, "boris@gmail.example"), "Boris");
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));

            Activity profile = ImSteps.friendProfile(main, "Boris");
            profile.findViewById(R.id.im_chat_btn).performClick();
            ConversationActivity chat = (ConversationActivity) AppRun.follow(profile, 15000);

            ((EditText) chat.findViewById(R.id.onebox_edit_text)).setText("hello Boris");
            chat.findViewById(R.id.onebox_send_btn).performClick();
            XmppServer.NetAccount boris = xs.networkAccount(ImSteps.GOOGLE, "boris@gmail.example");
            // The server records each delivery as the sender's account, a colon and the text, so
            // the wait looks for anna's address before the message.
            AppRun.until(() -> boris.received.contains("anna@gmail.example: hello Boris"), 30000);
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
