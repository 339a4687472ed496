package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkFriendTest extends BackEndTest {

    /** The view under v whose tag is that service type (CreateListItem tags its rows so). */
    private static View tagged(View v, String tag) {
        // Searches depth-first, the view itself before its children in order, so the first match
        // in layout order is returned, or null if none.
        if (tag.equals(v.getTag())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = tagged(((ViewGroup) v).getChildAt(i), tag);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void aFriendOfABoundImAccountIsLinkedToAContactFromItsProfile() throws Exception {
        // Boris's jid at the google connector domain, which is also the key the link table is
        // queried by at the end.
        String boris = XmppServer.jidOf("google." + XmppServer.CONNECTORS, "boris@gmail.example");
        XmppServer.of(be).networkAccount("google." + XmppServer.CONNECTORS, "anna@gmail.example").friends.put(boris, "Boris");
        MainFrameActivity main = AppRun.login(be, "9161110010", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        // Waits up to 60 s for the app's session before binding.
        AppRun.until(() -> XmppServer.of(be).isOnline("+79161110010"), 60000);
        // more tab -> add an account -> Google Talk: anna@gmail.example, whose roster holds Boris
        Activity more = AppRun.moreTab(main);
        more.findViewById(R.id.addLayout).performClick();
        Activity add = AppRun.follow(more, 20000);
        // The service row is polled for before it is tapped.
        AppRun.until(() -> tagged(add.getWindow().getDecorView(), "googletalk") != null, 20000);
        tagged(add.getWindow().getDecorView(), "googletalk").performClick();
        Activity bind = AppRun.follow(add, 20000);
        ((EditText) bind.findViewById(R.id.third_account_edt)).setText("anna@gmail.example");
        ((EditText) bind.findViewById(R.id.third_password_edt)).setText("secret1");
        bind.findViewById(R.id.title_right_btn).performClick();
        // The bind is taken as done when the bind screen finishes, within 30 s.
        AppRun.until(bind::isFinishing, 30000);
        // the account's roster reaches the app
        AppRun.until(() -> !ThirdServiceFriendDbHelper.getInstance(ctx).queryAllThirdFriend().isEmpty(), 30000);

        final long id = ContactSteps.addToPhone("Boris", "Petrov", "+79160000044");
        ContactInfoProfileActivity profile = ContactSteps.profile(main, "Boris Petrov");
        profile.findViewById(R.id.contact_thirdpart_friend_innerlay).performClick();
        Activity linked = AppRun.follow(profile, 20000);
        // Waits for the title button to be enabled before tapping it.
        AppRun.until(() -> linked.findViewById(R.id.title_right_btn).isEnabled(), 20000);
        linked.findViewById(R.id.title_right_btn).performClick();
        Activity services = AppRun.follow(linked, 20000);
        AppRun.until(() -> tagged(services.getWindow().getDecorView(), "googletalk") != null, 30000);
        tagged(services.getWindow().getDecorView(), "googletalk").performClick();
        Activity choose = AppRun.follow(services, 20000);
        final ListView list = (ListView) choose.findViewById(R.id.choose_special_sns_contact_list);
        // Waits for the chooser to lay out rows. Row 0 must be Boris, the one friend put into the
        // roster.
        AppRun.until(() -> list.getChildCount() > 0, 20000);
        View row = list.getChildAt(0);
        assertEquals("Boris", ((TextView) row.findViewById(R.id.friend_nickname_txt)).getText().toString());
        row.performClick();
        // The friend row is selected first, then the title button confirms the choice.
        choose.findViewById(R.id.title_right_btn).performClick();

        // The link table gives the contact id as a string for Boris's jid, hence
        // String.valueOf(id).
        AppRun.until(() -> String.valueOf(id).equals(ThirdFriendLinkDbHelper.getInstance(ctx).queryContactIDByThirdFriendId(boris)), 20000);
        AppRun.until(choose::isFinishing, 20000);
        // The chooser must finish with RESULT_OK and a result intent whose link_ok is true.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(shadowOf(choose).getResultIntent().getBooleanExtra("link_ok", false));
    }
}
