/*
 * Tests editing and deleting a contact from its profile screen. The first test renames a contact
 * through the profile's edit menu, checks that the phone's copy keeps its family name and number,
 * then deletes it and checks that both the phone and the app's contact table drop it. The second
 * test removes the raw contact through the resolver before deleting it on the profile, and checks
 * that the progress dialog is dismissed. Results are polled because they arrive some time after
 * the clicks.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.EditContactActivity;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditDeleteContactTest extends BackEndTest {

    @Test
    public void editingRenamesTheContactAndTheProfileScreenDeletesIt() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110005", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        final long id = ContactSteps.addToPhone("Anna", "Ivanova", "+79160000001");

        // the profile's menu: edit
        final ContactInfoProfileActivity profile = ContactSteps.profile(main, "Anna Ivanova");
        AppRun.until(() -> AppRun.screen(profile).contains("+79160000001"), 20000);
        // Menu item 3 is the one that starts EditContactActivity, as the cast on the next line
        // requires.
        shadowOf(profile).clickMenuItem(3);
        EditContactActivity edit = (EditContactActivity) AppRun.follow(profile, 20000);
        EditText first = (EditText) edit.findViewById(R.id.contact_first_name_edt);
        // Waits until the form shows the stored first name, so the change is made to a loaded
        // form.
        AppRun.until(() -> "Anna".equals(first.getText().toString()), 20000);
        first.setText("Anya");
        edit.findViewById(R.id.title_right_btn).performClick();
        // Polls the phone by id until the first name reads Anya. An empty result keeps the wait
        // going instead of failing on get(0).
        AppRun.until(() -> {
            List<ContactBean> l = PimInfo.getContactsById(ctx, id);
            return !l.isEmpty() && "Anya".equals(l.get(0).getFirstName());
        }, 20000);
        ContactBean renamed = PimInfo.getContactsById(ctx, id).get(0);
        assertEquals("Ivanova", renamed.getFamilyName());
        assertEquals("+79160000001", renamed.getNumberMain());

        // The delete is done on the same profile that stayed open behind the edit screen.
        profile.findViewById(R.id.btn_del_contact).performClick();
        // Idling the main looper lets the confirmation dialog be created before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The contact must leave both the phone and the app's own table.
        AppRun.until(() -> PimInfo.getContactsById(ctx, id).isEmpty(), 20000);
        AppRun.until(() -> !ContactDbHelper.getInstance(ctx).isExistContactById(id), 20000);
        // No contact at all may remain in the phone.
        assertFalse(PimInfo.getAllContactsList(ctx, false).iterator().hasNext());
    }

    /** A contact the phone's own address book has dropped meanwhile: deleting it on its profile ends the wait. */
    @Test
    public void deletingAContactGoneFromThePhoneEndsTheWait() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110006", "secret12");
        final long id = ContactSteps.addToPhone("Boris", "Petrov", "+79160000002");
        final ContactInfoProfileActivity profile = ContactSteps.profile(main, "Boris Petrov");
        AppRun.until(() -> AppRun.screen(profile).contains("+79160000002"), 20000);
        // Deletes the raw contact at the id the app's add returned, so the profile's delete
        // targets a contact the phone no longer has.
        RalroVikDroid.getContext().getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null);

        profile.findViewById(R.id.btn_del_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when the latest dialog is a progress dialog that is no longer showing,
        // meaning the app closed its progress.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }
}
