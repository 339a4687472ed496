/*
 * Drives the contacts merge screens against the app's own contact store, read back through
 * PimInfo. Each test logs in as its own number, adds Ivan Petrov twice to the phone, opens merge
 * from the contacts tab's menu and then checks what PimInfo lists. Identical copies are reduced to
 * one with a single delete button. Copies with different numbers are merged on the detail screen,
 * and its result is handed back to the merge screen by hand before the store is checked and the
 * backup advice is opened.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.BackupAdviseActivity;
import com.ralrovik.ums.contact.ui.MergeContactActivity;
import com.ralrovik.ums.contact.ui.MergeDetailActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MergeContactsTest extends BackEndTest {

    @Test
    public void twoCopiesOfOneContactAreMergedIntoOne() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110009", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        // Both copies carry the same name and number, so the merge screen sees exact duplicates;
        // the count of 2 below proves the store kept both before any merge.
        for (int i = 0; i < 2; i++) {
            ContactSteps.addToPhone("Ivan", "Petrov", "+79160000033");
        }
        assertEquals(2, PimInfo.getAllContactsList(ctx, false).size());

        OrderContactActivity tab = ContactSteps.contactsTab(main);
        ContactSteps.menu(tab, ctx.getString(R.string.Setting_MergeContact));
        final MergeContactActivity merge = (MergeContactActivity) AppRun.follow(tab.getParent(), 20000);
        final ListView list = (ListView) merge.findViewById(R.id.friend_contacts_listview);
        // The list is filled after the screen opens, so the name check below waits up to 20000 ms
        // for at least one row.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        String shown = AppRun.screen(merge);
        assertTrue(shown, shown.contains("Ivan Petrov"));
        merge.findViewById(R.id.btn_del_contact).performClick();

        // The delete runs off the click, so the test polls the store until one of the two copies
        // is left rather than reading it at once.
        AppRun.until(() -> PimInfo.getAllContactsList(ctx, false).size() == 1, 20000);
        List<ContactBean> left = PimInfo.getAllContactsList(ctx, false);
        assertEquals("Ivan", left.get(0).getFirstName());
        assertEquals("+79160000033", left.get(0).getNumberMain());
    }

    @Test
    public void twoContactsOfOneNameAreMergedByHandKeepingTheChosenNumber() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110019", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        ContactSteps.addToPhone("Ivan", "Petrov", "+79160000033");
        ContactSteps.addToPhone("Ivan", "Petrov", "+79160000044");

        OrderContactActivity tab = ContactSteps.contactsTab(main);
        ContactSteps.menu(tab, ctx.getString(R.string.Setting_MergeContact));
        final MergeContactActivity merge = (MergeContactActivity) AppRun.follow(tab.getParent(), 20000);
        final ListView groups = (ListView) merge.findViewById(R.id.friend_contacts_listview);
        AppRun.until(() -> ContactSteps.shownIn(groups, ctx.getString(R.string.merge)) != null, 20000);
        ContactSteps.shownIn(groups, ctx.getString(R.string.merge)).performClick();
        // Robolectric records the started activity instead of running it; the recorded intent is
        // launched by hand so the detail screen gets the same extras.
        ShadowActivity.IntentForResult asked = shadowOf(merge).getNextStartedActivityForResult();
        MergeDetailActivity detail = AppRun.launch(MergeDetailActivity.class, asked.intent);

        // the details list: the name once, both numbers ticked; the person unticks the second number
        final ListView rows = (ListView) detail.findViewById(R.id.friend_contacts_listview);
        AppRun.until(() -> ContactSteps.shownIn(rows, "+79160000044") != null, 20000);
        View row = ContactSteps.shownIn(rows, "+79160000044");
        // The number's text sits inside a row; climbing to the ListView's direct child keeps the
        // checkbox lookup within that row, so the box of the other number is not hit.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        View box = row.findViewById(R.id.merge_checkbox);
        assertTrue(AppRun.inWindow(box));
        box.performClick();
        detail.findViewById(R.id.title_right_btn).performClick();
        AppRun.until(detail::isFinishing, 20000);
        ShadowActivity done = shadowOf(detail);
        // Robolectric does not route the detail screen's result back on its own; this hands its
        // code and intent to the merge screen's result handler, and the store checks below depend
        // on it.
        shadowOf(merge).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());

        List<ContactBean> left = PimInfo.getAllContactsList(ctx, false);
        assertEquals(1, left.size());
        assertEquals("Ivan", left.get(0).getFirstName());
        assertEquals(1, left.get(0).getmPhoneList().size());
        // Unticking +79160000044 leaves a single phone entry, +79160000033, which is then the main
        // number.
        assertEquals("+79160000033", left.get(0).getNumberMain());

        // next: the backup advice, with the phone's contact count in words
        merge.findViewById(R.id.title_right_btn).performClick();
        Activity advise = AppRun.follow(merge, 20000);
        assertTrue(advise instanceof BackupAdviseActivity);
        String shown = AppRun.screen(advise);
        // As the captured screen text is matched here, a label is followed by " | " and its value,
        // so 1 after the count label is the one contact left by the merge.
        assertTrue(shown, shown.contains(ctx.getString(R.string.backup_contact) + " | "));
        assertTrue(shown, shown.contains(ctx.getString(R.string.backup_advise_count) + " | 1 | "));
    }
}
