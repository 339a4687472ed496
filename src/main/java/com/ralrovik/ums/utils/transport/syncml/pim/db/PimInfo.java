/*
 * Turns the rows of the Android contacts provider into ContactBean objects and offers several read
 * views over them. The contact-list getters all go through read, which queries RawContactsEntity
 * (one row per data row of each raw contact) and merges the rows of one raw contact into one bean,
 * in raw contact id order. readRow copies each row into the bean's typed lists and into flat
 * fields that keep the first match, and finish then sets the main number and sort key. Photos are
 * copied whole, only flagged, or fetched later and shrunk by compressPhoto. A null Context falls
 * back to the application context in every query.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.db;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.HanziToPinyin;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts provider into ContactBeans. A contact's peopleId is its raw contact
 * id (the id AddContacts returns); the rows read are those AddContacts writes (name, phones,
 * e-mails, postal address, organisation, note, birthday, photo, web sites and the app's own
 * account, school and private-profile mimetypes).
 */
public class PimInfo {

    /**
     * Custom data-row mimetypes; readRow reads their data1..data6 columns by position, so the
     * column layout must match the rows' writer.
     */
    private static final String MIME_ACCOUNT = "vnd.android.cursor.item/vnd.smart.netphone.account";
    private static final String MIME_SCHOOL = "vnd.android.cursor.item/vnd.smart.netphone.school";
    private static final String MIME_PRIVATE = "vnd.android.cursor.item/vnd.smart.netphone.privateprofile";
    private static final String MIME_EXT = "vnd.android.cursor.item/vnd.smart.netphone.extproperty";

    /** Largest edge of a photo put into a vCard. */
    private static final int PHOTO_MAX_EDGE = 96;

    private PimInfo() {
    }

    /**
     * A null context is allowed and RalroVikDroid's application context is used instead, which is
     * how getPhotoVersion and getLocalPhoneAccout work without a Context.
     */
    private static ContentResolver resolver(Context context) {
        return (context != null ? context : RalroVikDroid.getContext()).getContentResolver();
    }

    /**
     * Reads every raw contact matched by the selection (on RawContactsEntity, deleted rows left
     * out), in raw contact id order.
     */
    private static List<ContactBean> read(Context context, String selection, String[] args, boolean withPhoto) {
        // Keyed by raw contact id because RawContactsEntity returns several rows per contact; as
        // the cursor is sorted by _ID, insertion order gives the id-ordered result.
        Map<Long, ContactBean> beans = new LinkedHashMap<Long, ContactBean>();
        // The caller's selection is wrapped in parentheses so an OR inside it, as in
        // getAllContactByType's "account_type=? OR account_type=?", cannot bypass the deleted=0
        // filter.
        String where = RawContactsEntity.DELETED + "=0" + (selection != null ? " AND (" + selection + ")" : "");
        Cursor c = null;
        try {
            c = resolver(context).query(RawContactsEntity.CONTENT_URI, null, where, args,
                    RawContactsEntity._ID);
            // A null cursor gives an empty list rather than an exception.
            if (c == null) {
                return new ArrayList<ContactBean>();
            }
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(RawContactsEntity._ID));
                ContactBean bean = beans.get(id);
                // Account name, type and version belong to the raw contact and repeat on each of
                // its rows, so they are taken only from the first row seen for that id.
                if (bean == null) {
                    bean = new ContactBean();
                    bean.setPeopleId(id);
                    bean.setAccountName(str(c, RawContacts.ACCOUNT_NAME));
                    bean.setAccountType(str(c, RawContacts.ACCOUNT_TYPE));
                    bean.setVersion(str(c, RawContacts.VERSION));
                    beans.put(id, bean);
                }
                // A row with a null mimetype is ignored by readRow, which leaves a bean holding
                // only id, account and version.
                readRow(c, bean, withPhoto);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // finish runs only after all rows are merged, because the fallback main number and the
        // sort key depend on every phone row and on the name row.
        List<ContactBean> list = new ArrayList<ContactBean>(beans.values());
        for (ContactBean bean : list) {
            finish(bean);
        }
        return list;
    }

    /**
     * Returns null for a column the cursor lacks instead of calling getString with index -1.
     */
    private static String str(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        return idx < 0 ? null : c.getString(idx);
    }

    /**
     * Copies one data row into the bean by mimetype; data1 and data2 are the generic columns,
     * meaning number and type for phones, address and type for e-mail, display and given name for
     * names, and URL and type for web sites.
     */
    private static void readRow(Cursor c, ContactBean bean, boolean withPhoto) {
        String mime = str(c, RawContactsEntity.MIMETYPE);
        if (mime == null) {
            return;
        }
        String data1 = str(c, "data1");
        String data2 = str(c, "data2");
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            bean.setDisplayName(data1);
            bean.setFirstName(data2);
            bean.setFamilyName(str(c, StructuredName.FAMILY_NAME));
            bean.setPrefix(str(c, StructuredName.PREFIX));
            bean.setMiddleName(str(c, StructuredName.MIDDLE_NAME));
            bean.setSuffix(str(c, StructuredName.SUFFIX));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            if (data1 == null) {
                return;
            }
            bean.addPhone(data1, data2, null, null);
            // parse maps a missing or non-numeric type to 0, which matches none of the branches
            // below, so such numbers land in numberOther.
            int type = parse(data2);
            // The first mobile becomes numberMain and later mobiles go to numberMobile: rows (111,
            // type 2), (222, type 2), (333, type 1) give main 111, mobiles [222] and home [333].
            if (type == Phone.TYPE_MOBILE) {
                if (bean.getNumberMain() == null) {
                    bean.setNumberMain(data1);
                } else {
                    bean.getNumberMobile().add(data1);
                }
            } else if (type == Phone.TYPE_HOME) {
                bean.getNumberHome().add(data1);
            } else if (type == Phone.TYPE_WORK) {
                bean.getNumberWork().add(data1);
            } else if (type == Phone.TYPE_WORK_MOBILE) {
                bean.getNumberWorkMobile().add(data1);
            } else if (type == Phone.TYPE_FAX_HOME) {
                bean.getNumberFaxHome().add(data1);
            } else if (type == Phone.TYPE_FAX_WORK) {
                bean.getNumberFaxWork().add(data1);
            } else if (type == Phone.TYPE_OTHER_FAX) {
                bean.getNumberOtherFax().add(data1);
            } else {
                bean.getNumberOther().add(data1);
            }
        } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
            if (data1 == null) {
                return;
            }
            bean.addEmail(data1, data2, null, null);
            int type = parse(data2);
            // Each flat e-mail slot keeps only the first address of its type; a second TYPE_MOBILE
            // address goes to emailOther like any other type, while addEmail keeps every address
            // in the list.
            if (type == Email.TYPE_MOBILE && bean.getEmailMain() == null) {
                bean.setEmailMain(data1);
            } else if (type == Email.TYPE_HOME && bean.getEmailHome() == null) {
                bean.setEmailHome(data1);
            } else if (type == Email.TYPE_WORK && bean.getEmailWork() == null) {
                bean.setEmailWork(data1);
            } else {
                bean.getEmailOther().add(data1);
            }
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
            bean.addAddress(str(c, StructuredPostal.STREET), str(c, StructuredPostal.POBOX),
                    str(c, StructuredPostal.NEIGHBORHOOD), str(c, StructuredPostal.CITY),
                    str(c, StructuredPostal.REGION), str(c, StructuredPostal.POSTCODE),
                    str(c, StructuredPostal.COUNTRY), data2, str(c, StructuredPostal.LABEL));
            // Flat address fields come from the first address having a city, street or country; an
            // earlier address with, say, only a postcode leaves them null, so the next address
            // still overwrites them.
            if (bean.getCity() == null && bean.getStreet() == null && bean.getCountry() == null) {
                bean.setStreet(str(c, StructuredPostal.STREET));
                bean.setPobox(str(c, StructuredPostal.POBOX));
                bean.setNeighborhood(str(c, StructuredPostal.NEIGHBORHOOD));
                bean.setCity(str(c, StructuredPostal.CITY));
                bean.setRegion(str(c, StructuredPostal.REGION));
                bean.setPostcode(str(c, StructuredPostal.POSTCODE));
                bean.setCountry(str(c, StructuredPostal.COUNTRY));
            }
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
            bean.addOrganization(data2, data1, str(c, Organization.TITLE),
                    str(c, Organization.DEPARTMENT), null, null);
            // Same first-match rule as addresses: the flat fields come from the first row with a
            // company or title, while every row is kept in the organisation list.
            if (bean.getOrgCompany() == null && bean.getOrgTitle() == null) {
                bean.setOrgCompany(data1);
                bean.setOrgTitle(str(c, Organization.TITLE));
                bean.setOrgDepartment(str(c, Organization.DEPARTMENT));
                bean.setOrgDescription(str(c, Organization.JOB_DESCRIPTION));
                bean.setOrgLocation(str(c, Organization.OFFICE_LOCATION));
            }
        } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
            bean.addWeb(null, data1, data2, null, null);
        } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
            // Note and birthday are single-valued, so a later row overwrites an earlier one; only
            // events whose type parses to TYPE_BIRTHDAY are kept.
            bean.setNote(data1);
        } else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
            if (parse(data2) == Event.TYPE_BIRTHDAY) {
                bean.setBirthday(data1);
            }
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
            int idx = c.getColumnIndex(Photo.PHOTO);
            byte[] photo = idx < 0 ? null : c.getBlob(idx);
            // hasPhoto is set even when withPhoto is false, so callers such as
            // getContactsByIdForSync can fetch and shrink the photo later; with withPhoto the raw
            // blob is base64 coded without line breaks.
            if (photo != null && photo.length > 0) {
                bean.setHasPhoto(true);
                if (withPhoto) {
                    bean.setPhoto(android.util.Base64.encodeToString(photo, android.util.Base64.NO_WRAP));
                }
            }
        } else if (MIME_ACCOUNT.equals(mime)) {
            AccountBean account = new AccountBean(data1, data2);
            String kind = str(c, "data4");
            // data4 picks the list: "0" chat, "1" social, and anything else, null included, goes
            // to the other list.
            if ("0".equals(kind)) {
                bean.getAccountChat().add(account);
            } else if ("1".equals(kind)) {
                bean.getAccountSocial().add(account);
            } else {
                bean.getAccountOther().add(account);
            }
        } else if (MIME_SCHOOL.equals(mime)) {
            bean.setSchool(data1);
            bean.setCourse(data2);
            bean.setBatch(str(c, "data3"));
        } else if (MIME_PRIVATE.equals(mime)) {
            bean.setGender(data2);
            bean.setMarriage(str(c, "data3"));
            bean.setState(str(c, "data5"));
            bean.setRequestId(str(c, "data6"));
        } else if (MIME_EXT.equals(mime)) {
            bean.getExtObj().add(new AccountBean(data1, data2));
        }
    }

    /**
     * Never throws: null and non-numeric text both give 0.
     */
    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fills the main number (when no mobile set it) and the sort key. */
    private static void finish(ContactBean bean) {
        // Without a mobile, the first phone in row order becomes main; a contact with only the
        // home number 333 gets numberMain 333.
        if (bean.getNumberMain() == null && bean.getmPhoneList().size() > 0) {
            bean.setNumberMain(bean.getmPhoneList().get(0).data);
        }
        String shown = bean.getDisplayName();
        // An empty display name falls back to the main number, then the main e-mail; when both are
        // null the sort key is null.
        if (shown == null || shown.length() == 0) {
            shown = bean.getNumberMain() != null ? bean.getNumberMain() : bean.getEmailMain();
        }
        bean.setSimpleSortKey(getSimpleSortKeyByDisplay(shown));
    }

    /** Every contact with its photo (true) or with only the has-photo flag (false). */
    public static List<ContactBean> getAllContactsList(Context context, boolean withPhoto) {
        return read(context, null, null, withPhoto);
    }

    /** Every contact with its version, for the comparison with the local Contact table. */
    public static List<ContactBean> getAllContactBySyncLocal(Context context) {
        // The version comes from the RawContacts VERSION column set in read, and withMainMobile
        // makes the mobile list hold every mobile.
        return withMainMobile(read(context, null, null, false));
    }

    /**
     * Puts the main mobile at the head of the mobile list, as AddContacts does before its local
     * write: the local table and the CAB upload take every mobile from that list.
     */
    private static List<ContactBean> withMainMobile(List<ContactBean> list) {
        // Only beans with a TYPE_MOBILE row get the insertion, once each; their numberMain is then
        // the first mobile set by readRow, so the example in readRow ends with mobiles [111, 222].
        // Each call inserts again, so a list must pass through here only once.
        for (ContactBean bean : list) {
            for (ContactBean.ContactMethod m : bean.getmPhoneList()) {
                if (parse(m.type) == Phone.TYPE_MOBILE) {
                    bean.getNumberMobile().add(0, bean.getNumberMain());
                    break;
                }
            }
        }
        return list;
    }

    /** The contacts whose raw contact belongs to one of the given account types. */
    public static List<ContactBean> getAllContactByType(List<String> accountTypes) {
        // A null or empty type list returns an empty list at once instead of building an empty
        // selection.
        if (accountTypes == null || accountTypes.isEmpty()) {
            return new ArrayList<ContactBean>();
        }
        // One "account_type=?" term per type, joined by OR; the types themselves are passed as
        // bound arguments.
        StringBuilder sel = new StringBuilder();
        for (int i = 0; i < accountTypes.size(); i++) {
            sel.append(i == 0 ? "" : " OR ").append(RawContacts.ACCOUNT_TYPE).append("=?");
        }
        return read(null, sel.toString(), accountTypes.toArray(new String[0]), false);
    }

    /**
     * One raw contact, or every one when the id is ContactDbHelper.LOCAL_CONTACTS_FLAG.
     */
    public static List<ContactBean> getRawContactsById(Context context, long id) {
        // The flag reads every contact without photos; any other id reads that raw contact with
        // its full-size photo base64 coded.
        if (id == ContactDbHelper.LOCAL_CONTACTS_FLAG) {
            return read(context, null, null, false);
        }
        return read(context, RawContactsEntity._ID + "=?", new String[] {String.valueOf(id)}, true);
    }

    public static List<ContactBean> getContactsById(Context context, long id) {
        // Read without photo data; only hasPhoto tells whether a photo exists.
        return read(context, RawContactsEntity._ID + "=?", new String[] {String.valueOf(id)}, false);
    }

    /** One contact with its photo shrunk for a vCard. */
    public static List<ContactBean> getContactsByIdForSync(Context context, long id) {
        // The photo comes from a second query, so only the shrunk copy is coded and put into the
        // bean, never the full blob.
        List<ContactBean> list = getContactsById(context, id);
        for (ContactBean bean : list) {
            if (bean.getHasPhoto()) {
                getContactPhotoForSync(context, bean);
            }
        }
        return list;
    }

    /** The contacts that have a phone number. */
    public static List<ContactBean> getContactsByPhoneNumber(Context context) {
        List<ContactBean> result = new ArrayList<ContactBean>();
        // Reads every contact and keeps those whose typed phone list, not just a flat field, is
        // non-empty.
        for (ContactBean bean : read(context, null, null, false)) {
            if (bean.getmPhoneList().size() > 0) {
                result.add(bean);
            }
        }
        return result;
    }

    /** The contacts that have an e-mail address. */
    public static List<ContactBean> getContactsByEmail(Context context) {
        List<ContactBean> result = new ArrayList<ContactBean>();
        // Same filter as getContactsByPhoneNumber, on the typed e-mail list.
        for (ContactBean bean : read(context, null, null, false)) {
            if (bean.getmEmailList().size() > 0) {
                result.add(bean);
            }
        }
        return result;
    }

    /** The contacts of a comma-separated id list, read without photos. */
    public static List<ContactBean> getContactNamesAndPhones(Context context, String ids) {
        List<String> args = new ArrayList<String>();
        StringBuilder sel = new StringBuilder();
        // Blank pieces are skipped and ids trimmed, so "12, ,34" gives the placeholders "?,?" with
        // arguments 12 and 34.
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                sel.append(sel.length() == 0 ? "" : ",").append('?');
                args.add(id.trim());
            }
        }
        // With no usable id, an empty list is returned instead of running an "IN ()" query.
        if (args.isEmpty()) {
            return new ArrayList<ContactBean>();
        }
        return withMainMobile(read(context, RawContactsEntity._ID + " IN (" + sel + ")",
                args.toArray(new String[0]), false));
    }

    /** The raw contact ids of the phone, in id order. */
    public static List<Long> getPhoneContactsIdList(Context context) {
        List<Long> ids = new ArrayList<Long>();
        // Reads RawContacts rather than the entity view, so each id appears once.
        Cursor c = resolver(context).query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts.DELETED + "=0", null, RawContacts._ID);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return ids;
    }

    /** Puts the contact's photo, shrunk and base64 coded, into the bean. */
    public static void getContactPhotoForSync(Context context, ContactBean bean) {
        // Takes the first photo row of this raw contact; if the blob does not decode,
        // compressPhoto returns null and the bean's photo is set to null.
        Cursor c = resolver(context).query(ContactsContract.Data.CONTENT_URI, new String[] {Photo.PHOTO},
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[] {String.valueOf(bean.getPeopleId()), Photo.CONTENT_ITEM_TYPE}, null);
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                byte[] photo = c.getBlob(0);
                if (photo != null && photo.length > 0) {
                    bean.setPhoto(compressPhoto(photo));
                }
            }
        } finally {
            c.close();
        }
    }

    /** The photo scaled to at most PHOTO_MAX_EDGE pixels, as base64 JPEG; null if not an image. */
    public static String compressPhoto(byte[] photo) {
        Bitmap bmp = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // The longer edge is scaled to PHOTO_MAX_EDGE keeping the aspect ratio: 400x300 gives
        // 96x72 by integer division, and Math.max(1, ...) turns a 1000x5 image into 96x1 rather
        // than a zero height.
        int max = Math.max(w, h);
        if (max > PHOTO_MAX_EDGE) {
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, w * PHOTO_MAX_EDGE / max),
                    Math.max(1, h * PHOTO_MAX_EDGE / max), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 80, whatever the source format, then base64 without line breaks.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }

    /** The version of a raw contact, or null when it is gone. */
    public static String getPhotoVersion(long rawContactId) {
        // Uses the application context; no matching row gives null.
        Cursor c = resolver(null).query(RawContacts.CONTENT_URI, new String[] {RawContacts.VERSION},
                RawContacts._ID + "=?", new String[] {String.valueOf(rawContactId)}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The sort key of a shown name: its pinyin sort key with CJK characters and spaces dropped. */
    public static String getSimpleSortKeyByDisplay(String display) {
        if (display == null || display.length() == 0) {
            return display;
        }
        // When HanziToPinyin returns null, the display text itself is filtered instead.
        String key = HanziToPinyin.getInstance().getSortKey(display);
        if (key == null) {
            key = display;
        }
        // Removes every character in U+4E00..U+9FA5 and every space; the pattern turns "Li Lei"
        // into "LiLei".
        return key.replaceAll("([\\u4e00-\\u9fa5]| )", "");
    }

    /**
     * True when the main number must be written as a row of its own: it is not in the mobile list
     * too (PimInfo puts the first mobile number in numberMain and the others in the list).
     */
    public static boolean compareNumberMain(ContactBean contact) {
        // True for a bean straight from read that has any phone, since numberMain is then not in
        // numberMobile; false after withMainMobile has put it at the head of that list.
        String main = contact.getNumberMain();
        return main != null && !contact.getNumberMobile().contains(main);
    }

    /**
     * The account the phone's own contacts are kept under: the account of the first local raw
     * contact, or null (no account) when the phone keeps them without one.
     */
    public static Account getLocalPhoneAccout() {
        // Only the lowest-id non-deleted raw contact is looked at; no rows, or a null name or type
        // on that row, give null.
        Cursor c = resolver(null).query(RawContacts.CONTENT_URI,
                new String[] {RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE},
                RawContacts.DELETED + "=0", null, RawContacts._ID);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                String name = c.getString(0);
                String type = c.getString(1);
                if (name != null && type != null) {
                    return new Account(name, type);
                }
            }
        } finally {
            c.close();
        }
        return null;
    }
}
