/*
 * Each test logs in account A through start(), which also creates account B at the back end and
 * stores a local contact, Anna Lee, with one phone number. The first test opens a new thread to B
 * and sends four kinds in turn, checking each through arrived(n), which polls B's server box until
 * it holds exactly n messages. The order of sends therefore fixes each step's index. It then sends
 * a text while the service is out of reach, waits for the failed status, and resends it from the
 * long-press menu. The second test starts from the contacts tab, hands Anna's card in from her
 * profile, and checks that Send is refused until B is entered as the recipient.
 */
package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.contact.ui.ContactTabActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.view.MutiEditTextView;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account A sends account B, from the thread's own controls: an emoticon in a text, a picture from the gallery, a
 * sticker, a contact's vCard (picked in the thread, and handed in from the contact's profile); a failed text is
 * resent by long press; a vCard handed in from a profile waits, with Send in the window, until a recipient is entered,
 * and shows in the sender's thread by the card's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationSendTest extends BackEndTest {
    /**
     * A.substring(2) drops the leading "+7", so the login gets ten digits: "9161234567".
     */
    private static final String A = "+79161234567", B = "+79167654321";
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /**
     * The login happens before B and Anna exist, but both are in place before anything is sent or
     * listed.
     */
    private MainFrameActivity start() throws Exception {
        MainFrameActivity main = AppRun.login(be, A.substring(2), "Secret123");
        AasService.createAccount(be, B, "Other123");
        ContactBean anna = new ContactBean();
        anna.setFirstName("Anna");
        anna.setFamilyName("Lee");
        anna.setDisplayName("Anna Lee");
        // This number is what later tests look for in the vCard's MIME body and on the profile
        // screen.
        anna.addPhone("+79160000077", "2", null, null);
        AddContacts.getInstence().addContact(anna);
        return main;
    }

    /** B's box once it holds n messages; the last one. */
    private OseService.Msg arrived(int n) throws Exception {
        // Waiting for an exact count means a lost or extra message makes the wait run to its
        // limit. Index n - 1 is taken as the newest.
        AppRun.until(() -> OseService.messages(be, B).size() == n, 30000);
        return OseService.messages(be, B).get(n - 1);
    }

    private static void tapItem(Activity a, int grid, int position) {
        GridView g = (GridView) a.findViewById(grid);
        // Asserting that the grid is visible keeps the tap limited to a grid the user could see.
        assertEquals(View.VISIBLE, g.getVisibility());
        // The item's view is built straight from the adapter, and position is passed as both the
        // position and the id.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
    }

    /** The contacts list (of the contacts tab, or of the screen picking a contact) once it shows Anna Lee. */
    private static View anna(OrderContactActivity list) throws Exception {
        // shown() returns null until the row exists, so this polls, and then fetches the row once
        // more to return it.
        AppRun.until(() -> OneboxSteps.shown(list.findViewById(R.id.friend_contacts_listview), "Anna Lee") != null, 10000);
        return OneboxSteps.shown(list.findViewById(R.id.friend_contacts_listview), "Anna Lee");
    }

    @Test
    public void eachKindGoesOutFromTheThreadsControlsAndAFailedTextIsResentByLongPress() throws Exception {
        ConversationActivity chat = OneboxSteps.newMessage(start(), B);
        EditText text = (EditText) chat.findViewById(R.id.onebox_edit_text);

        // The face button opens the emoticon grid. Item 0 inserts the character U+1F604.
        chat.findViewById(R.id.onebox_select_face_btn).performClick();
        tapItem(chat, R.id.onebox_face_grid, 0);
        text.append(" hi");
        chat.findViewById(R.id.onebox_send_btn).performClick();
        // Character.toChars is needed because 0x1f604 lies outside the 16-bit range and becomes a
        // surrogate pair of two chars.
        assertEquals(new String(Character.toChars(0x1f604)) + " hi", arrived(1).txt);

        // the app's pick intent, answered as the gallery does
        chat.findViewById(R.id.onebox_select_pic_btn).performClick();
        // The pick request is captured rather than run, so the test answers it itself the way a
        // gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File photo = new File(chat.getFilesDir(), "photo.png");
        Files.write(photo.toPath(), PNG);
        // The result carries a file Uri for the bytes just written into the app's files directory.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // ISO-8859-1 maps each byte from 0 to 255 to exactly one char, so the binary picture bytes
        // survive the conversion and can be searched for with contains.
        String mime = new String(arrived(2).mime, StandardCharsets.ISO_8859_1);
        assertTrue(mime, mime.contains("Content-Type:image/png") && mime.contains(new String(PNG, StandardCharsets.ISO_8859_1)));

        chat.findViewById(R.id.onebox_select_sticker_btn).performClick();
        // Sticker item 0 goes out as the text "[/angel]" with lType 202, not as a picture.
        tapItem(chat, R.id.onebox_sticker_grid, 0);
        OseService.Msg sticker = arrived(3);
        assertEquals("[/angel]", sticker.txt);
        assertEquals(202, sticker.lType);

        // a contact picked in the contacts screen goes out as its vCard
        chat.findViewById(R.id.onebox_select_vcard_btn).performClick();
        ShadowActivity.IntentForResult card = shadowOf(chat).getNextStartedActivityForResult();
        // The contacts tab is launched with a copy of the chat's request intent, so it runs in the
        // mode the chat asked for.
        ContactTabActivity contacts = AppRun.launch(ContactTabActivity.class, new Intent(card.intent));
        // The tab host's current child is the contact list, and tapping Anna's row picks her.
        anna((OrderContactActivity) contacts.getLocalActivityManager().getCurrentActivity()).performClick();
        ShadowActivity picked = Shadow.extract(contacts);
        // The result code and intent the contacts screen set are handed back to the chat's pending
        // request, closing the round trip.
        shadowOf(chat).receiveResult(card.intent, picked.getResultCode(), picked.getResultIntent());
        // The vCard body is text, so it is read as UTF-8.
        mime = new String(arrived(4).mime, StandardCharsets.UTF_8);
        assertTrue(mime, mime.contains("text/x-vcard") && mime.contains("FN:Anna Lee") && mime.contains("+79160000077"));

        // sent while the message service is out of reach: failed; resent from the long press once it is back
        ListView rows = (ListView) chat.findViewById(R.id.onebox_messages_list);
        // The send and the wait for failure both happen inside the outage, so the failure is
        // recorded before the service is reachable again.
        OneboxSteps.serviceOutOfReach(() -> {
            text.setText("are you there");
            chat.findViewById(R.id.onebox_send_btn).performClick();
            AppRun.until(() -> ((Message) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).getStatus() == 3, 30000);
        });
        // The row view is built from the adapter instead of being taken from the list on screen.
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        OneboxSteps.shown(row, "are you there").performLongClick();
        ShadowAlertDialog actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The resend action must be item 0, because clicking index 0 assumes it.
        assertEquals(chat.getString(R.string.onebox_show_mms_resend), actions.getItems()[0].toString());
        actions.clickOnItem(0);
        // The resent text is the fifth message in B's box.
        assertEquals("are you there", arrived(5).txt);
        AppRun.until(() -> ((Message) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).getStatus() == 1, 30000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVcardHandedInFromAProfileWaitsForTheRecipient() throws Exception {
        MainFrameActivity main = start();
        main.findViewById(R.id.main_tab_contacts).performClick();
        // Idling the main looper lets the tab switch create its screens before their current
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        ContactGroupActivity group = (ContactGroupActivity) main.getLocalActivityManager().getCurrentActivity();
        OrderContactActivity list = (OrderContactActivity) group.getLocalActivityManager().getCurrentActivity();
        anna(list).performClick();
        Activity profile = AppRun.follow(list, 10000);
        AppRun.until(() -> AppRun.screen(profile).contains("+79160000077"), 10000);
        for (int id : new int[] {R.id.share_contact_view_one, R.id.share_contact_view_two, R.id.share_contact_view_three,
                R.id.share_contact_view_four, R.id.share_contact_view_five, R.id.share_contact_view_six,
                R.id.share_contact_view_seven, R.id.share_contact_view_eight}) {
            // Each share slot that is present and shown is clicked; slots that are missing or
            // hidden are skipped.
            if (profile.findViewById(id) != null && profile.findViewById(id).isShown()) {
                profile.findViewById(id).performClick();
            }
        }
        ConversationActivity chat = (ConversationActivity) AppRun.follow(profile, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must show the waiting label followed by ": Anna Lee" before any recipient is
        // entered.
        assertTrue(AppRun.screen(chat), AppRun.screen(chat).contains(chat.getString(R.string.onebox_vcard_waits) + ": Anna Lee"));
        AppRun.png(chat, new File("target/vcard-share.png"));
        // Send with no recipient yet: the card waits and the screen asks for one
        ShadowToast.reset();
        AppRun.onScreen(chat.findViewById(R.id.onebox_send_btn)).performClick();
        assertEquals(chat.getString(R.string.onebox_no_receiver), ShadowToast.getTextOfLatestToast());
        // The refused Send must leave B's box empty.
        assertEquals(0, OseService.messages(be, B).size());

        ((MutiEditTextView) chat.findViewById(R.id.onebox_add_receiver)).getEditText().setText(B);
        AppRun.onScreen(chat.findViewById(R.id.onebox_send_btn)).performClick();
        String mime = new String(arrived(1).mime, StandardCharsets.UTF_8);
        assertTrue(mime, mime.contains("text/x-vcard") && mime.contains("FN:Anna Lee"));
        List<OseService.Msg> sent = OseService.messages(be, A);
        // The server lists exactly one message for A, so the waiting card went out once only.
        assertEquals(1, sent.size());
        // the sender's own thread shows the card by its name
        View thread = chat.findViewById(R.id.onebox_messages_list);
        // The thread fills in after sending, so the test polls for the card's name.
        AppRun.until(() -> AppRun.find(thread, "Anna Lee") != null, 10000);
    }
}
