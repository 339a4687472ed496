/*
 * Logs in through the BackEndTest back end held in be, opens the contacts tab and, from the
 * contact list's title button, opens AddContactActivity. Save stays disabled on an empty form and
 * is enabled once a name is typed. Saving with one phone number must produce exactly one contact
 * in the phone's contacts, read through PimInfo, with the same name and number. The same contact
 * must then also reach the local ContactDbHelper table and the main screen's text. Each of these
 * later results is polled for up to 20 s, because they appear only some time after the save.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest extends BackEndTest {

    @Test
    public void aContactWithANameIsSavedToThePhoneAndTheLocalTable() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110002", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        // the contacts tab's "new contact" button opens the form
        main.findViewById(R.id.main_tab_contacts).performClick();
        // Runs the queued main-looper tasks so the tab switch has taken effect before the current
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two levels of local activity managers: the main screen holds the contact group, and the
        // group holds the contact list.
        ContactGroupActivity group = (ContactGroupActivity) main.getLocalActivityManager().getCurrentActivity();
        OrderContactActivity list = (OrderContactActivity) group.getLocalActivityManager().getCurrentActivity();
        list.findViewById(R.id.title_right_btn).performClick();
        // The started intent is only recorded on the list's shadow, so the form is launched from
        // it separately.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), open.getComponent().getClassName());
        final AddContactActivity add = AppRun.launch(AddContactActivity.class, open);
        Button save = (Button) add.findViewById(R.id.title_right_btn);
        assertFalse("an empty form cannot be saved", save.isEnabled());

        ((EditText) add.findViewById(R.id.contact_first_name_edt)).setText("Anna");
        ((EditText) add.findViewById(R.id.contact_last_name_edt)).setText("Ivanova");
        assertTrue(save.isEnabled());
        LinearLayout phones = (LinearLayout) add.findViewById(R.id.add_phone_layout);
        ((EditText) phones.getChildAt(0).findViewById(R.id.phone_number)).setText("+79160000001");
        save.performClick();

        AppRun.until(() -> !PimInfo.getAllContactsList(ctx, false).isEmpty(), 20000);
        List<ContactBean> all = PimInfo.getAllContactsList(ctx, false);
        // Exactly one contact is expected, with the first name, family name and first phone entry
        // as typed.
        assertEquals(1, all.size());
        ContactBean c = all.get(0);
        assertEquals("Anna", c.getFirstName());
        assertEquals("Ivanova", c.getFamilyName());
        assertEquals("+79160000001", c.getmPhoneList().get(0).data);
        // The local table is checked by the people id the phone's contact received.
        AppRun.until(() -> ContactDbHelper.getInstance(ctx).isExistContact(c.getPeopleId()), 20000);
        AppRun.until(() -> AppRun.screen(main).contains("Anna"), 20000);
    }
}
