/*
 * Opens the profile of a contact added through the app and presses three of its actions in turn:
 * favourite, share as vCard, and chat. Each action has several alternative views by id, and
 * shown() picks whichever one is visible, so the test follows the layout the screen uses for this
 * contact. Started intents are taken off the activity's queue in order, so the share intent must
 * be read before the chat button is pressed, or the chat check would get it.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.utils.db.ContactDbHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest extends BackEndTest {

    @Test
    public void theProfileShowsTheContactAndHandsOnToChat() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110011", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        // The returned id is what the favourite value and the chat's contactId extra are checked
        // against.
        final long id = ContactSteps.addToPhone("Olga", "Petrova", "+79160000055");
        final ContactInfoProfileActivity profile = ContactSteps.profile(main, "Olga Petrova");
        // Waits until the number shows, so the profile has loaded before any button is pressed.
        AppRun.until(() -> AppRun.screen(profile).contains("+79160000055"), 20000);

        // favourite
        shown(profile, R.id.add_favorite_view_one, R.id.add_favorite_view_two, R.id.add_favorite_view_three,
                R.id.add_favorite_view_four, R.id.add_favorite_view_five, R.id.add_favorite_view_six,
                R.id.add_favorite_view_seven, R.id.add_favorite_view_eight).performClick();
        // Polls the app's contact table until its favourite value for this id is 1.
        AppRun.until(() -> ContactDbHelper.getInstance(ctx).getFavoriteByContactId(id) == 1, 20000);

        // share as vCard: the file is written and the chat screen gets it
        shown(profile, R.id.share_contact_view_one, R.id.share_contact_view_two, R.id.share_contact_view_three,
                R.id.share_contact_view_four, R.id.share_contact_view_five, R.id.share_contact_view_six,
                R.id.share_contact_view_seven, R.id.share_contact_view_eight).performClick();
        // Sharing starts the chat screen directly, with sendVcard set and the written card's path
        // in vcardfilename.
        Intent share = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("sendVcard", false));
        // Reads the written file as UTF-8 and checks that it is a vCard holding the family name
        // and the number.
        String vcard = new String(Files.readAllBytes(new File(share.getStringExtra("vcardfilename")).toPath()), "UTF-8");
        assertTrue(vcard, vcard.contains("BEGIN:VCARD") && vcard.contains("Petrova") && vcard.contains("+79160000055"));

        // chat with the contact's number
        shown(profile, R.id.send_msg_view_one, R.id.send_msg_view_three, R.id.send_msg_view_five,
                R.id.send_msg_view_six, R.id.send_msg_view_seven, R.id.send_msg_view_eight).performClick();
        // The number, the contact id and chatType 3 are checked. The defaults -1 and 0 make a
        // missing extra fail.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("+79160000055", chat.getStringExtra("ChatNumber"));
        assertEquals(id, chat.getLongExtra("contactId", -1));
        assertEquals(3, chat.getIntExtra("chatType", 0));
    }

    /** The one of the given buttons that the screen shows for this kind of contact. */
    private static View shown(Activity a, int... ids) {
        // Ids are tried in the given order and the first one found and shown wins. findViewById
        // gives null for an id that is not in this layout.
        for (int id : ids) {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        // When no button is shown, the error carries the screen's text, so the failure shows what
        // the profile displayed.
        throw new AssertionError("none of the buttons is shown: " + AppRun.screen(a));
    }
}
