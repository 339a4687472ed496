/*
 * Puts one contact into the contacts provider and then drives the more tab's contacts assistant. A
 * sync is confirmed in a dialog, and the test waits for the number to reach SyncMlService and for
 * the progress dialog to close. Then the contact source screen is opened, the phone row is
 * unticked and the change is saved. AASManager's account list must then lose the local phone book
 * entry.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.SyncMlService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.more.setting.ui.SettingContactActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** More tab, Contacts assistant: the phone's contacts synced to the server; the phone chosen as a contact source. */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingsTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void contactsSyncedAndSourceChanged() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Creates an empty raw contact; the id parsed from the returned URI links the name and
        // phone data rows below.
        long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, raw);
        // The MIME type marks this data row as a structured name; without it the values would not
        // be read as the contact's name.
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, "Anna");
        name.put(StructuredName.DISPLAY_NAME, "Anna");
        cr.insert(Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, raw);
        // A second data row on the same raw contact holds the mobile number that the sync must
        // carry.
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "+79165550101");
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        cr.insert(Data.CONTENT_URI, phone);

        SettingContactActivity assistant = MoreRig.open(rig.settings, R.id.setting_contacts_assistant, SettingContactActivity.class);
        assistant.findViewById(R.id.setting_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Matches the number anywhere in the text of the server's stored items, however it is
        // embedded.
        AppRun.until(() -> SyncMlService.items(rig.account).values().toString().contains("+79165550101"), 30000);
        // the sync's progress dialog closes before the person goes on
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);

        ContactSourceActivity sources = MoreRig.open(assistant, R.id.setting_select_source, ContactSourceActivity.class);
        ListView list = (ListView) sources.findViewById(R.id.friend_contacts_listview);
        // Rows are scanned only after the adapter exists and has at least one row.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        View row = null;
        // Each row is built fresh and the one whose name equals the phone label is kept; with
        // several, the last wins, and with none, row stays null and the click below throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (sources.getString(R.string.phone).equals(((TextView) r.findViewById(R.id.merge_contact_name)).getText().toString())) row = r;
        }
        // the first login's default holds the phone; the person unticks it
        assertTrue(AASManager.getInstence().getAccountList().contains("LocalPhoneBook^LocalPhoneBook"));
        row.findViewById(R.id.merge_checkbox).performClick();
        // The title button saves the choice, and the account list is read only after the screen
        // has finished.
        sources.findViewById(R.id.title_right_btn).performClick();
        AppRun.until(sources::isFinishing, 20000);
        assertFalse(AASManager.getInstence().getAccountList().contains("LocalPhoneBook^LocalPhoneBook"));
    }
}
