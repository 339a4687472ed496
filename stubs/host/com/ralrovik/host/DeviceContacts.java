/*
 * Host stand-in for the phone's contacts provider (a device has one, Robolectric has none): raw contacts
 * and their data rows in SQLite, with the views the app reads (raw_contact_entities, data, data/phones,
 * data/emails, contacts, phone_lookup). Changing a raw contact's data raises its version, as the real
 * provider does, and every change is notified on the contacts authority and its contacts.
 */
package com.ralrovik.host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves the contacts URIs from one in-memory SQLite database; unlike the device provider, a
 * contact here is simply its raw contact (contact_id and lookup are the raw contact's _id), never
 * an aggregate of several raw contacts.
 */
public class DeviceContacts extends ContentProvider {

    private static final String A = ContactsContract.AUTHORITY;
    private static final UriMatcher M = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, PHONES = 5, EMAILS = 6, ENTITIES = 7,
            CONTACTS = 8, CONTACT_ID = 9, LOOKUP = 10;

    static {
        M.addURI(A, "raw_contacts", RAW);
        M.addURI(A, "raw_contacts/#", RAW_ID);
        M.addURI(A, "data", DATA);
        M.addURI(A, "data/#", DATA_ID);
        M.addURI(A, "data/phones", PHONES);
        M.addURI(A, "data/emails", EMAILS);
        M.addURI(A, "raw_contact_entities", ENTITIES);
        M.addURI(A, "contacts", CONTACTS);
        M.addURI(A, "contacts/#", CONTACT_ID);
        M.addURI(A, "phone_lookup/*", LOOKUP);
    }

    private static final String NAME = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id=r._id AND n.mimetype='"
            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";

    private SQLiteOpenHelper helper;
    private final Set<String> dataColumns = new HashSet<String>();

    /** Registers a fresh, empty contacts provider for the test's application. */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, A);
    }

    @Override
    public boolean onCreate() {
        StringBuilder cols = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            cols.append(", data").append(i).append(" TEXT");
            dataColumns.add("data" + i);
        }
        dataColumns.add("data15");
        dataColumns.add("raw_contact_id");
        dataColumns.add("mimetype");
        dataColumns.add("is_primary");
        dataColumns.add("is_super_primary");
        final String dataCols = cols.toString();
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1, starred INTEGER DEFAULT 0,"
                        + " sourceid TEXT, dirty INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                        + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + dataCols + ", data15 BLOB)");
                StringBuilder d = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    d.append(", d.data").append(i).append(" AS data").append(i);
                }
                db.execSQL("CREATE VIEW entities AS SELECT r._id AS _id, r._id AS contact_id, r.account_name AS account_name,"
                        + " r.account_type AS account_type, r.deleted AS deleted, r.version AS version, r.starred AS starred,"
                        + " r.sourceid AS sourceid, d._id AS data_id, d.mimetype AS mimetype, d.is_primary AS is_primary" + d
                        + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
                db.execSQL("CREATE VIEW data_v AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
                        + " d.is_super_primary AS is_super_primary" + d + ", r.account_name AS account_name,"
                        + " r.account_type AS account_type, r.deleted AS deleted, r.version AS version, r.starred AS starred, "
                        + NAME + " AS display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
                db.execSQL("CREATE VIEW contacts_v AS SELECT r._id AS _id, r._id AS name_raw_contact_id, " + NAME
                        + " AS display_name, " + NAME + " AS display_name_primary, " + NAME + " AS sort_key, r.starred AS starred,"
                        + " r._id AS lookup, EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                        + " (SELECT ph._id FROM data ph WHERE ph.raw_contact_id = r._id AND ph.mimetype = '"
                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') AS photo_id"
                        + " FROM raw_contacts r WHERE r.deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String and(String selection, String extra) {
        return selection == null || selection.trim().isEmpty() ? extra : "(" + selection + ") AND " + extra;
    }

    /**
     * A URI that matches none of the patterns gives null here, where the device provider throws
     * IllegalArgumentException.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (M.match(uri)) {
            case RAW:
                return db.query("raw_contacts", projection, selection, args, null, null, sort);
            case RAW_ID:
                return db.query("raw_contacts", projection, and(selection, "_id = " + ContentUris.parseId(uri)), args,
                        null, null, sort);
            case DATA:
                return db.query("data_v", projection, selection, args, null, null, sort);
            case DATA_ID:
                return db.query("data_v", projection, and(selection, "_id = " + ContentUris.parseId(uri)), args, null, null, sort);
            case PHONES:
                return db.query("data_v", projection, and(selection, "mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"), args, null, null, sort);
            case EMAILS:
                return db.query("data_v", projection, and(selection, "mimetype = '"
                        + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'"), args, null, null, sort);
            case ENTITIES:
                return db.query("entities", projection, selection, args, null, null, sort);
            case CONTACTS:
                return db.query("contacts_v", projection, selection, args, null, null, sort);
            case CONTACT_ID:
                return db.query("contacts_v", projection, and(selection, "_id = " + ContentUris.parseId(uri)), args,
                        null, null, sort);
            // Numbers match here only once spaces and hyphens are dropped from both sides, whereas
            // the device provider's lookup normalises numbers more broadly.
            case LOOKUP:
                String number = uri.getLastPathSegment();
                return db.rawQuery("SELECT raw_contact_id AS _id, display_name, data1 AS number, data2 AS type FROM data_v"
                        + " WHERE mimetype = ? AND replace(replace(data1, ' ', ''), '-', '') = ?",
                        new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                number == null ? "" : number.replace(" ", "").replace("-", "")});
            default:
                return null;
        }
    }

    /** A batch is applied as one change: other threads see all of it or none of it. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] r = super.applyBatch(ops);
            db.setTransactionSuccessful();
            return r;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gives null for every URI, where the device provider returns a MIME type for each contacts
     * URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    private ContentValues dataValues(ContentValues values) {
        ContentValues v = new ContentValues();
        for (String k : values.keySet()) {
            if (dataColumns.contains(k)) {
                Object o = values.get(k);
                if (o instanceof byte[]) {
                    v.put(k, (byte[]) o);
                } else {
                    v.put(k, o == null ? null : o.toString());
                }
            }
        }
        // as the real provider does, a name row written without a display name gets one made of its parts
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype"))
                && (v.getAsString("data1") == null || v.getAsString("data1").isEmpty())) {
            StringBuilder name = new StringBuilder();
            for (String part : new String[] {"data4", "data2", "data5", "data3", "data6"}) {
                String p = v.getAsString(part);
                if (p != null && !p.trim().isEmpty()) {
                    name.append(name.length() > 0 ? " " : "").append(p.trim());
                }
            }
            if (name.length() > 0) {
                v.put("data1", name.toString());
            }
        }
        return v;
    }

    private void touch(SQLiteDatabase db, Object rawId) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1 WHERE _id = ?", new Object[] {rawId});
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        // a device's provider tells the observers of its contacts too (Robolectric does not pass the authority's on)
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (M.match(uri)) {
            case RAW: {
                ContentValues v = new ContentValues();
                v.put("account_name", values.getAsString("account_name"));
                v.put("account_type", values.getAsString("account_type"));
                if (values.containsKey("_id")) {
                    v.put("_id", values.getAsLong("_id"));
                }
                id = db.insert("raw_contacts", null, v);
                break;
            }
            case DATA: {
                ContentValues v = dataValues(values);
                id = db.insert("data", null, v);
                touch(db, v.getAsString("raw_contact_id"));
                break;
            }
            default:
                return null;
        }
        changed();
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int n;
        switch (M.match(uri)) {
            case RAW_ID:
                selection = and(selection, "_id = " + ContentUris.parseId(uri));
                // fall through
            case RAW:
            case CONTACTS:
            case CONTACT_ID: {
                if (M.match(uri) == CONTACT_ID) {
                    selection = and(selection, "_id = " + ContentUris.parseId(uri));
                }
                // A raw contact or contact is removed here outright, together with its data rows;
                // on a device, a delete by the app rather than a sync adapter only sets deleted to
                // 1.
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
                        + (selection == null ? "" : " WHERE " + selection) + ")", args == null ? new Object[0] : args);
                n = db.delete("raw_contacts", selection, args);
                break;
            }
            case DATA_ID:
                selection = and(selection, "_id = " + ContentUris.parseId(uri));
                // fall through
            case DATA: {
                Cursor c = db.query("data", new String[] {"DISTINCT raw_contact_id"}, selection, args, null, null, null);
                while (c.moveToNext()) {
                    touch(db, c.getLong(0));
                }
                c.close();
                n = db.delete("data", selection, args);
                break;
            }
            default:
                return 0;
        }
        changed();
        return n;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int n;
        switch (M.match(uri)) {
            case RAW_ID:
                selection = and(selection, "_id = " + ContentUris.parseId(uri));
                // fall through
            case RAW: {
                ContentValues v = new ContentValues();
                // Only these six raw contact columns are written here and other keys are dropped,
                // while the device provider accepts more, such as custom_ringtone.
                for (String k : new String[] {"account_name", "account_type", "starred", "sourceid", "dirty", "deleted"}) {
                    if (values.containsKey(k)) {
                        v.put(k, values.getAsString(k));
                    }
                }
                n = v.size() == 0 ? 0 : db.update("raw_contacts", v, selection, args);
                break;
            }
            case DATA_ID:
                selection = and(selection, "_id = " + ContentUris.parseId(uri));
                // fall through
            case DATA: {
                Cursor c = db.query("data", new String[] {"DISTINCT raw_contact_id"}, selection, args, null, null, null);
                while (c.moveToNext()) {
                    touch(db, c.getLong(0));
                }
                c.close();
                n = db.update("data", dataValues(values), selection, args);
                break;
            }
            default:
                return 0;
        }
        changed();
        return n;
    }
}
