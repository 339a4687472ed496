package com.ralrovik.ums.contact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.contact.ui.ContactInfoProfileActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

import java.util.ArrayList;

/** The steps the contact tests share. */
public final class ContactSteps {
    private ContactSteps() {
    }

    /** Puts a contact into the phone and the app's local table as the app's own add does; its id. */
    static long addToPhone(String first, String family, String mobile) {
        ContactBean c = new ContactBean();
        c.setFirstName(first);
        c.setFamilyName(family);
        c.setDisplayName(family == null ? first : first + " " + family);
        c.addPhone(mobile, "2", null, null);
        long id = Long.parseLong(AddContacts.getInstence().addContact(c));
        if (id <= 0) {
            fail("the contact was not added");
        }
        return id;
    }

    /** A contact the phone's own address book holds (no account), with its mobile numbers. */
    public static void inPhoneBook(Context ctx, String first, String family, String... mobiles) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, first)
                .withValue(StructuredName.FAMILY_NAME, family).build());
        for (String m : mobiles) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, m)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        ctx.getContentResolver().applyBatch("com.android.contacts", ops);
    }

    /** The contacts tab's list screen, opened by its tab. */
    static OrderContactActivity contactsTab(MainFrameActivity main) {
        main.findViewById(R.id.main_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactGroupActivity group = (ContactGroupActivity) main.getLocalActivityManager().getCurrentActivity();
        return (OrderContactActivity) group.getLocalActivityManager().getCurrentActivity();
    }

    /** The contacts tab, then the profile of the listed contact showing that name, opened by a tap on its row. */
    static ContactInfoProfileActivity profile(MainFrameActivity main, String name) throws Exception {
        OrderContactActivity list = contactsTab(main);
        View list1 = list.findViewById(R.id.friend_contacts_listview);
        AppRun.until(() -> AppRun.find(list1, name) != null, 20000);
        View row = AppRun.find(list1, name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return (ContactInfoProfileActivity) AppRun.follow(list, 20000);
    }

    /** Opens the contacts tab's side menu by its title button and taps the entry showing that text. */
    static void menu(OrderContactActivity list, String entry) throws Exception {
        list.findViewById(R.id.title_left_btn).performClick();
        ListView menu = ((ContactGroupActivity) list.getParent()).getMixMenuListView();
        AppRun.until(() -> shownIn(menu, entry) != null, 20000);
        int at = menu.getPositionForView(shownIn(menu, entry));
        menu.performItemClick(menu.getChildAt(at - menu.getFirstVisiblePosition()), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under v showing that text, when it lies inside its window with a height (a person can tap it); else null. */
    static View shownIn(View v, String text) {
        View f = AppRun.find(v, text);
        return f != null && AppRun.inWindow(f) ? f : null;
    }
}
