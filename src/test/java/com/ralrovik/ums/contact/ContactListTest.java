package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.AppRun;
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
public class ContactListTest extends ContactTestBase {

    @Test
    public void theContactsTabListsThePhonesContactsAndATapOpensTheProfile() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110001", "secret12");
        for (String[] p : new String[][] {{"Boris", "+79160000002"}, {"Anna", "+79160000001"}}) {
            ContactSteps.addToPhone(p[0], null, p[1]);
        }
        main.findViewById(R.id.main_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactGroupActivity group = (ContactGroupActivity) main.getLocalActivityManager().getCurrentActivity();
        final OrderContactActivity list = (OrderContactActivity) group.getLocalActivityManager().getCurrentActivity();
        final ListView view = (ListView) list.findViewById(R.id.friend_contacts_listview);
        AppRun.until(() -> view.getAdapter() != null && view.getAdapter().getCount() >= 2, 20000);
        String shown = AppRun.screen(main);
        assertTrue(shown, shown.contains("2 contacts") && shown.contains("Anna"));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof SimpleContactBean) {
                names.append(((SimpleContactBean) item).getDisplayName()).append(';');
            }
        }
        assertEquals("Anna;Boris;", names.toString());

        // a tap on a row opens that contact's profile
        View row = clickableAncestor(find(view, "Anna"));
        row.performClick();
        AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null, 20000);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactInfoProfileActivity.class.getName(), started.getComponent().getClassName());
        long id = started.getLongExtra("peopleId", -1);
        assertEquals("Anna", PimInfo.getContactsById(list, id).get(0).getFirstName());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View clickableAncestor(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
