package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.model.DuplicatedContactSet;
import com.ralrovik.ums.contact.ui.MergeContactActivity;
import com.ralrovik.ums.more.setting.ui.ChooseContactActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.more.setting.ui.SettingContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: the contact settings screens open and hand on (their work is the contacts issue's): the contact settings
 * to the contact sources, the merge alert to the merge screen, the contact picker back with the number picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingsTest {
    @Test
    public void contactScreensHandOn() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            SettingContactActivity settings = AppRun.launch(SettingContactActivity.class, new Intent());
            settings.findViewById(R.id.setting_select_source).performClick();
            assertEquals(ContactSourceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

            // two phone contacts that the merge check found to be one person
            ContactBean one = new ContactBean(), two = new ContactBean();
            one.setDisplayName("Anna");
            two.setDisplayName("Anna");
            DuplicatedContactSet duplicated = new DuplicatedContactSet();
            duplicated.setAutoMergeList(new ArrayList<List<ContactBean>>(Arrays.asList(Arrays.asList(one, two))));
            MergeAlertActivity.launcherAlert(settings, duplicated);
            MergeAlertActivity alert = (MergeAlertActivity) AppRun.follow(settings, 1000);
            alert.findViewById(R.id.kick_off_btn).performClick();
            assertEquals(MergeContactActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());

            // a phone contact, picked as the copy target (page 10001)
            ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
            ContentValues name = new ContentValues();
            name.put(Data.RAW_CONTACT_ID, raw);
            name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, "Anna");
            cr.insert(Data.CONTENT_URI, name);
            ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, raw);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, "+79165550101");
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr.insert(Data.CONTENT_URI, phone);

            ChooseContactActivity picker = AppRun.launch(ChooseContactActivity.class, new Intent().putExtra("page", 10001));
            final ListView list = (ListView) picker.findViewById(R.id.choose_contact_chackbox_listView);
            AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.isEnabled(i)) {
                    adapter.getView(i, null, list).findViewById(R.id.contact_layout).performClick();
                    break;
                }
            }
            assertEquals(10001, shadowOf(picker).getResultCode());
            assertEquals("+79165550101", shadowOf(picker).getResultIntent().getStringExtra("number"));
        } finally {
            be.stop();
        }
    }
}
