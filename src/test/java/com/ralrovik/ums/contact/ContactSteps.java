package com.ralrovik.ums.contact;

import static org.junit.Assert.fail;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

/** The steps the contact tests share: log in through the login screen, wait for background work. */
final class ContactSteps {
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

}
