/*
 * Overwrites the data of an existing raw contact from a ContactBean, given directly or parsed from
 * a vCard. One operation list is built: a delete of every data row of the raw contact, then
 * inserts for name, phones, e-mails, addresses, organisations, web sites, note, birthday and
 * photo, applied in order by applyBatch, so the delete must stay first. The bean's typed lists are
 * preferred, and flat fields are used only when a list is empty, matching how PimInfo fills both.
 * The singleton's methods are synchronized, so replaces never interleave, and failures are logged
 * and reported as false.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the data of an existing raw contact (peopleId) in the contacts provider: its data rows
 * are deleted and written again from the bean, in one batch. The raw contact keeps its id.
 */
public class ReplaceContacts {

    private static final String TAG = "ReplaceContacts";

    private static ReplaceContacts instance;

    private ReplaceContacts() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized ReplaceContacts getInstence() {
        if (instance == null) {
            instance = new ReplaceContacts();
        }
        return instance;
    }

    /** Replaces raw contact id with the contact of a vCard (a server Replace command). */
    public synchronized boolean replaceContact(String vcard, long id) {
        // A vCard that VCardProcessor cannot turn into a bean gives false without touching the
        // provider.
        ContactBean bean = new VCardProcessor().parse(vcard);
        if (bean == null) {
            return false;
        }
        // The target raw contact comes from the caller, not from the vCard.
        bean.setPeopleId(id);
        return replaceContact(bean);
    }

    public synchronized boolean replaceContact(ContactBean contact) {
        // An id of zero or below is rejected before any operation is built.
        if (contact == null || contact.getPeopleId() <= 0) {
            return false;
        }
        long id = contact.getPeopleId();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Deletes every data row of the raw contact, including kinds this method does not insert
        // again, such as the custom account and school rows PimInfo reads; the raw contact row and
        // its id remain.
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + "=?", new String[] {String.valueOf(id)}).build());
        // The name row is always inserted, even when every name field is null.
        ops.add(row(id, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName())
                .withValue(StructuredName.GIVEN_NAME, contact.getFirstName())
                .withValue(StructuredName.FAMILY_NAME, contact.getFamilyName())
                .withValue(StructuredName.MIDDLE_NAME, contact.getMiddleName())
                .withValue(StructuredName.PREFIX, contact.getPrefix())
                .withValue(StructuredName.SUFFIX, contact.getSuffix()).build());

        // A non-empty typed list is written alone with its stored types and the flat phone fields
        // are ignored, so no number is written twice.
        if (!contact.getmPhoneList().isEmpty()) {
            for (ContactBean.ContactMethod cm : contact.getmPhoneList()) {
                if (!isEmpty(cm.data)) {
                    ops.add(typed(id, Phone.CONTENT_ITEM_TYPE, cm.data, cm.type));
                }
            }
        } else {
            // compareNumberMain stops the main number being written twice when it also heads the
            // mobile list: main 111 with mobiles [111, 222] writes only the two mobile rows.
            if (!isEmpty(contact.getNumberMain()) && PimInfo.compareNumberMain(contact)) {
                ops.add(typed(id, Phone.CONTENT_ITEM_TYPE, contact.getNumberMain(), String.valueOf(Phone.TYPE_MOBILE)));
            }
            phones(ops, id, contact.getNumberMobile(), Phone.TYPE_MOBILE);
            phones(ops, id, contact.getNumberHome(), Phone.TYPE_HOME);
            phones(ops, id, contact.getNumberWork(), Phone.TYPE_WORK);
            phones(ops, id, contact.getNumberWorkMobile(), Phone.TYPE_WORK_MOBILE);
            phones(ops, id, contact.getNumberFaxHome(), Phone.TYPE_FAX_HOME);
            phones(ops, id, contact.getNumberFaxWork(), Phone.TYPE_FAX_WORK);
            phones(ops, id, contact.getNumberOtherFax(), Phone.TYPE_OTHER_FAX);
            phones(ops, id, contact.getNumberOther(), Phone.TYPE_OTHER);
        }

        // Same list-first rule for e-mail; the flat main address is written as TYPE_MOBILE, the
        // type PimInfo reads into emailMain, so it stays main after a read and replace.
        if (!contact.getmEmailList().isEmpty()) {
            for (ContactBean.ContactMethod cm : contact.getmEmailList()) {
                if (!isEmpty(cm.data)) {
                    ops.add(typed(id, Email.CONTENT_ITEM_TYPE, cm.data, cm.type));
                }
            }
        } else {
            email(ops, id, contact.getEmailMain(), Email.TYPE_MOBILE);
            email(ops, id, contact.getEmailHome(), Email.TYPE_HOME);
            email(ops, id, contact.getEmailWork(), Email.TYPE_WORK);
            for (String e : contact.getEmailOther()) {
                email(ops, id, e, Email.TYPE_OTHER);
            }
        }

        // Listed addresses keep their type; the flat fallback writes no type and is used only when
        // at least one field is non-blank.
        if (!contact.getmAddrList().isEmpty()) {
            for (ContactBean.AddressData a : contact.getmAddrList()) {
                ops.add(row(id, StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.TYPE, a.type)
                        .withValue(StructuredPostal.STREET, a.street)
                        .withValue(StructuredPostal.POBOX, a.pobox)
                        .withValue(StructuredPostal.NEIGHBORHOOD, a.neighborhood)
                        .withValue(StructuredPostal.CITY, a.city)
                        .withValue(StructuredPostal.REGION, a.state)
                        .withValue(StructuredPostal.POSTCODE, a.zipCode)
                        .withValue(StructuredPostal.COUNTRY, a.country).build());
            }
        } else if (!isEmpty(contact.getCity()) || !isEmpty(contact.getStreet()) || !isEmpty(contact.getCountry())
                || !isEmpty(contact.getPobox()) || !isEmpty(contact.getPostcode()) || !isEmpty(contact.getRegion())
                || !isEmpty(contact.getNeighborhood())) {
            ops.add(row(id, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.STREET, contact.getStreet())
                    .withValue(StructuredPostal.POBOX, contact.getPobox())
                    .withValue(StructuredPostal.NEIGHBORHOOD, contact.getNeighborhood())
                    .withValue(StructuredPostal.CITY, contact.getCity())
                    .withValue(StructuredPostal.REGION, contact.getRegion())
                    .withValue(StructuredPostal.POSTCODE, contact.getPostcode())
                    .withValue(StructuredPostal.COUNTRY, contact.getCountry()).build());
        }

        // A non-null organisation list is used even when empty, so the flat organisation fields
        // are written only when the list is null; every row gets TYPE_WORK.
        if (contact.getmOrgList() != null) {
            for (ContactBean.OrganizationData o : contact.getmOrgList()) {
                ops.add(row(id, Organization.CONTENT_ITEM_TYPE)
                        .withValue(Organization.COMPANY, o.company)
                        .withValue(Organization.TITLE, o.title)
                        .withValue(Organization.DEPARTMENT, o.department)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK).build());
            }
        } else if (!isEmpty(contact.getOrgCompany()) || !isEmpty(contact.getOrgTitle())
                || !isEmpty(contact.getOrgDepartment())) {
            ops.add(row(id, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, contact.getOrgCompany())
                    .withValue(Organization.TITLE, contact.getOrgTitle())
                    .withValue(Organization.DEPARTMENT, contact.getOrgDepartment())
                    .withValue(Organization.TYPE, Organization.TYPE_WORK).build());
        }

        // Web sites, note and birthday have no flat fallback, and blank values are skipped.
        for (ContactBean.ContactMethod w : contact.getmWebList()) {
            if (!isEmpty(w.data)) {
                ops.add(row(id, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, w.data)
                        .withValue(Website.TYPE, w.type).build());
            }
        }
        if (!isEmpty(contact.getNote())) {
            ops.add(row(id, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, contact.getNote()).build());
        }
        if (!isEmpty(contact.getBirthday())) {
            ops.add(row(id, Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, contact.getBirthday())
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
        }
        // A photo that is not valid base64 is logged and dropped, while the rest of the contact is
        // still written.
        if (!isEmpty(contact.getPhoto())) {
            try {
                ops.add(row(id, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO,
                        android.util.Base64.decode(contact.getPhoto(), android.util.Base64.DEFAULT)).build());
            } catch (IllegalArgumentException e) {
                LogUtil.d(TAG, "photo not base64: " + e);
            }
        }
        try {
            // Any exception from applyBatch is logged and returned as false.
            ContentResolver resolver = RalroVikDroid.getContext().getContentResolver();
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            LogUtil.d(TAG, "replaceContact " + id + " failed: " + e);
            return false;
        }
    }

    /**
     * Starts an insert into the Data table bound to the raw contact and mimetype; callers add the
     * value columns and build it.
     */
    private static ContentProviderOperation.Builder row(long rawId, String mime) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                .withValue(Data.MIMETYPE, mime);
    }

    /**
     * For Phone and Email rows, data1 holds the number or address and data2 the type, passed as
     * text such as "2" for a mobile.
     */
    private static ContentProviderOperation typed(long rawId, String mime, String data, String type) {
        return row(rawId, mime).withValue("data1", data).withValue("data2", type).build();
    }

    /**
     * One row per non-blank number, all with the same type.
     */
    private static void phones(List<ContentProviderOperation> ops, long rawId, List<String> numbers, int type) {
        for (String n : numbers) {
            if (!isEmpty(n)) {
                ops.add(typed(rawId, Phone.CONTENT_ITEM_TYPE, n, String.valueOf(type)));
            }
        }
    }

    private static void email(List<ContentProviderOperation> ops, long rawId, String address, int type) {
        if (!isEmpty(address)) {
            ops.add(typed(rawId, Email.CONTENT_ITEM_TYPE, address, String.valueOf(type)));
        }
    }

    /**
     * Whitespace-only strings count as empty, so a value like "  " is never written.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
