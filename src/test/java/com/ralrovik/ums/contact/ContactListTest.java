/*
 * Adds four contacts through the app's own add path and checks the contacts tab: the list's order,
 * the count tip, the fast-scroll letter bar, and that tapping a row starts the profile screen for
 * that contact. names() flattens the list into a ';'-joined string for polling. The profile
 * intent's peopleId extra is looked up in the phone to confirm the right contact was opened.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends BackEndTest {

    @Test
    public void theContactsTabListsCountsAndIndexesTheContactsAndATapOpensTheProfile() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110001", "secret12");
        final OrderContactActivity list = ContactSteps.contactsTab(main);
        final ListView view = (ListView) list.findViewById(R.id.friend_contacts_listview);
        // The contacts go in an order unlike the expected one, so the check proves the list sorts:
        // A to Z names first, then the digit-led 112 last.
        for (String[] p : new String[][] {{"Zoya", "+79160000003"}, {"112", "+79160000004"}, {"Boris", "+79160000002"}, {"Anna", "+79160000001"}}) {
            ContactSteps.addToPhone(p[0], null, p[1]);
        }
        AppRun.until(() -> names(view).equals("Anna;Boris;Zoya;112;"), 20000);
        // the count tip counts the list
        AppRun.until(() -> AppRun.screen(main).contains("4 contacts"), 20000);

        // touching a letter where the bar draws it jumps to that letter's section (27 letters A-Z, #)
        View bar = list.findViewById(R.id.fast_scroller);
        for (String letter : new String[] {"B", "Z", "A"}) {
            // Aims at the centre of the letter's slot on a bar split into 27 equal slots. For B on
            // a 540 px bar that is (1 + 0.5) * 540 / 27 = 30.
            float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, y, 0));
            // Runs the queued main-thread work, so the list has scrolled before its first visible
            // item is read.
            shadowOf(Looper.getMainLooper()).idle();
            Object first = view.getItemAtPosition(view.getFirstVisiblePosition());
            // The first visible row must start with the touched letter. A comes last to check the
            // jump back to the top.
            assertTrue(letter + " shows " + first, ((SimpleContactBean) first).getDisplayName().startsWith(letter));
        }

        // a tap on a row opens that contact's profile
        View row = AppRun.tappable(view, "Anna");
        row.performClick();
        // Waits until the list has started an activity, then takes that intent off the queue.
        AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null, 20000);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactInfoProfileActivity.class.getName(), started.getComponent().getClassName());
        // A missing extra gives -1, which names no contact, so the lookup below would fail.
        long id = started.getLongExtra("peopleId", -1);
        assertEquals("Anna", PimInfo.getContactsById(list, id).get(0).getFirstName());
    }

    /**
     * Joins the display names of the adapter's contact rows, each followed by ';', so the whole
     * string can be compared at once. The result is empty while there is no adapter.
     */
    private static String names(ListView view) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof SimpleContactBean) {
                names.append(((SimpleContactBean) item).getDisplayName()).append(';');
            }
        }
        return names.toString();
    }

}
