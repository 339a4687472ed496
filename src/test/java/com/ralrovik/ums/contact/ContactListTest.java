package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
        DeviceContacts.install();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    @Test
    public void theListShowsThePhonesContacts() throws Exception {
        ContactSteps.signIn(be, "9161110001", "secret12");
        for (String[] p : new String[][] {{"Boris", "+79160000002"}, {"Anna", "+79160000001"}}) {
            ContactBean c = new ContactBean();
            c.setFirstName(p[0]);
            c.setDisplayName(p[0]);
            c.addPhone(p[1], "2", null, null);
            assertTrue(Long.parseLong(AddContacts.getInstence().addContact(c)) > 0);
        }
        final OrderContactActivity list = AppRun.launch(OrderContactActivity.class,
                new Intent().putExtra("contact_tag", "all_tag"));
        final ListView view = (ListView) list.findViewById(R.id.friend_contacts_listview);
        ContactSteps.await("the contacts in the list", () -> view.getAdapter() != null && view.getAdapter().getCount() >= 2);
        String shown = AppRun.screen(list);
        assertTrue(shown, shown.contains("Anna") && shown.contains("Boris"));

        // a tap on a row opens that contact's profile
        View row = clickableAncestor(find(view, "Anna"));
        row.performClick();
        ContactSteps.await("the profile to start", () -> shadowOf(list).peekNextStartedActivity() != null);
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
