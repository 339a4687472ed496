/*
 * Drives the app's contact backup and restore from the contacts tab's side menu against the test
 * back end, and checks the phone's address book, the server's stored cards and the shown list. The
 * first test fills the phone's book, backs it up, wipes every raw contact, restores, and compares
 * the phone's contents before and after. The second test puts one vCard straight into the server's
 * store and restores it alone. phone, ids and listed read the state each step compares, and
 * confirm taps a menu entry and accepts the dialog it raises.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.ralrovik.server.SyncMlService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest extends BackEndTest {

    /** Each contact of the phone with its numbers, as the provider holds them. */
    private static List<String> phone(Context ctx) {
        List<String> all = new ArrayList<String>();
        // The second argument is false here, as in ids and in the second test, so every read of
        // the phone goes through the same PimInfo path.
        for (ContactBean c : PimInfo.getAllContactsList(ctx, false)) {
            List<String> numbers = new ArrayList<String>();
            for (ContactBean.ContactMethod m : c.getmPhoneList()) {
                numbers.add(m.data);
            }
            // Both the numbers and then the rows are sorted, so the result does not depend on the
            // order the provider returns them. For example, Anna with +79160000011 and
            // +79160000001 always becomes "Anna [+79160000001, +79160000011]".
            Collections.sort(numbers);
            all.add(c.getFirstName() + " " + numbers);
        }
        Collections.sort(all);
        return all;
    }

    /**
     * These are the provider's ids of the phone's contacts, in provider order. After a restore
     * they are the new ids, and the list is then checked to hold all of them.
     */
    private static List<Long> ids(Context ctx) {
        List<Long> ids = new ArrayList<Long>();
        for (ContactBean c : PimInfo.getAllContactsList(ctx, false)) {
            ids.add(c.getPeopleId());
        }
        return ids;
    }

    /**
     * Holds the ids of the list's SimpleContactBean items and skips items of any other type.
     */
    private static List<Long> listed(ListView view) {
        List<Long> ids = new ArrayList<Long>();
        // The adapter is checked on every pass, so a polling caller gets an empty list instead of
        // an exception while no adapter is set.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof SimpleContactBean) {
                ids.add(((SimpleContactBean) item).getPeopleId());
            }
        }
        return ids;
    }

    /**
     * Relies on the tapped entry raising an alert dialog. Otherwise the latest alert dialog is an
     * older one or absent.
     */
    private static void confirm(OrderContactActivity list, String entry) throws Exception {
        ContactSteps.menu(list, entry);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void twoContactsBackedUpComeBackIntoTheEmptiedPhoneAndTheList() throws Exception {
        Context ctx = RalroVikDroid.getContext();
        // the phone's own address book holds two contacts, one with two mobiles
        ContactSteps.inPhoneBook(ctx, "Anna", "Ivanova", "+79160000001", "+79160000011");
        ContactSteps.inPhoneBook(ctx, "Boris", "Petrov", "+79160000002");
        List<String> before = phone(ctx);
        MainFrameActivity main = AppRun.login(be, "9161110003", "secret12");
        OrderContactActivity list = ContactSteps.contactsTab(main);
        ListView view = (ListView) list.findViewById(R.id.friend_contacts_listview);
        // Both phone contacts must be listed before the backup starts.
        AppRun.until(() -> listed(view).size() == 2, 20000);
        // a moment later: the address-book check the app queued at login has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        confirm(list, ctx.getString(R.string.backup));
        // The backup is over when this exact toast reports 2 contacts copied, within 30 s.
        AppRun.until(() -> "Done: 2 contacts copied (to the server for a backup, to the phone for a sync)".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // The account's items at the server, one card per phone contact, so two.
        List<String> cards = new ArrayList<String>(SyncMlService.items(be.accounts.get("+79161110003")).values());
        assertEquals(2, cards.size());
        // Each number must occur exactly once across the joined cards. An equal first and last
        // index rules out a duplicate, and contains rules out the case where both indexes are -1.
        for (String n : new String[] {"+79160000001", "+79160000011", "+79160000002"}) {
            String all = String.join("\n", cards);
            assertEquals(n + " once at the server", all.indexOf(n), all.lastIndexOf(n));
            assertTrue(all, all.contains(n));
        }

        // A null selection deletes every raw contact, so the restore starts from an empty phone.
        ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        confirm(list, ctx.getString(R.string.contact_recover));
        // restore_success is formatted with 2, the number of cards at the server.
        AppRun.until(() -> String.format(ctx.getString(R.string.restore_success), 2).equals(ShadowToast.getTextOfLatestToast()), 30000);
        // Restored contacts get new ids and may come back in another order. phone() drops ids and
        // sorts, so only names and numbers are compared.
        assertEquals(before, phone(ctx));
        // the list shows the restored contacts (their new ids) at once
        AppRun.until(() -> listed(view).containsAll(ids(ctx)), 20000);
    }

    @Test
    public void aBackedUpContactsChatIdComesBackWithItIntoThePhone() throws Exception {
        Context ctx = RalroVikDroid.getContext();
        MainFrameActivity main = AppRun.login(be, "9161110003", "secret12");
        OrderContactActivity list = ContactSteps.contactsTab(main);
        // As in the first test, the main looper runs 3 s, so the login's queued address-book check
        // is over before the server's items are changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the server keeps a backup of a contact with a Multifon chat id
        SyncMlService.items(be.accounts.get("+79161110003")).put("7001", "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N:Ivanova;Anna;;;\r\nTEL;CELL:+79160000001\r\nX-CHAT-ALT-Multifon:1|+79160000009\r\nEND:VCARD\r\n");

        // Only the planted card is at the server, hence the count of 1 in the awaited toast.
        confirm(list, ctx.getString(R.string.contact_recover));
        AppRun.until(() -> String.format(ctx.getString(R.string.restore_success), 1).equals(ShadowToast.getTextOfLatestToast()), 30000);
        List<ContactBean> restored = PimInfo.getAllContactsList(ctx, false);
        assertEquals(1, restored.size());
        List<String> chatIds = new ArrayList<String>();
        // Each other-account entry becomes name and value. The card's X-CHAT-ALT-Multifon line
        // must come back as the single entry "multifon.im +79160000009".
        for (AccountBean a : restored.get(0).getAccountOther()) {
            chatIds.add(a.getName() + " " + a.getValue());
        }
        assertEquals(Collections.singletonList("multifon.im +79160000009"), chatIds);
    }
}
