/*
 * Keeps one process-wide map from contact id to HeadImageInfo so repeated lookups for a contact
 * reuse one object. A lookup by SimpleContactBean builds and stores an entry on a miss, while a
 * lookup by id returns an unstored placeholder. updateContactImageInfo fills a caller's info from
 * the contact database when nothing is cached, and update stores an entry and sends a broadcast.
 * Ids of zero or less are never stored.
 */
package com.ralrovik.ums.utils.image;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactImageInfoCache {
    private static final String TAG = "ContactImageInfoCache";

    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way to reach
     * the shared map.
     */
    private static final ContactImageInfoCache INSTANCE = new ContactImageInfoCache();
    /**
     * Action of the broadcast sent by update; a receiver must register for this exact string to
     * hear it.
     */
    private final String updataInfo = "com.ralrovik.action.widget.updateInfo";

    public static ContactImageInfoCache getInstance() {
        return INSTANCE;
    }

    private Map<Long, HeadImageInfo> contactCache;

    private ContactImageInfoCache() {
        // ConcurrentHashMap lets single get, put and remove calls come from different threads
        // without extra locking.
        contactCache = new ConcurrentHashMap<Long, HeadImageInfo>();

    }

    /**
     * Returns the cached entry for the contact's people id and builds one with toHeadImageInfo on
     * a miss. For example, a contact with people id 12 and no entry gets a new object stored under
     * 12, so the next call returns that same object.
     */
    public HeadImageInfo get(SimpleContactBean contact) {
        HeadImageInfo imageInfo = null;
        // Ids of zero or less skip the lookup, so a fresh entry is built on every call and not stored.
        if (contact.getPeopleId() > 0) {
            imageInfo = contactCache.get(contact.getPeopleId());
        }
        if (imageInfo == null) {
            imageInfo = contact.toHeadImageInfo();
            if (contact.getPeopleId() > 0) {
                contactCache.put(contact.getPeopleId(), imageInfo);
            }

        }
        return imageInfo;
    }

    /**
     * Never stores anything. On a miss, -1 yields a default HeadImageInfo, and any other id yields
     * one with empty user id, sns type and url.
     */
    public HeadImageInfo get(long contactId) {

        HeadImageInfo imageInfo = contactCache.get(contactId);

        if (imageInfo == null) {
            if (contactId == -1) {
                imageInfo = new HeadImageInfo();
            } else {
                imageInfo = new HeadImageInfo(contactId, "", "", "");
            }
        }
        return imageInfo;
    }

    /**
     * Acts only on a HeadImageInfo with a positive contact id, a display type other than 7 and no
     * cached entry. It then loads the contact, caches the converted info and copies its fields
     * into the request. When an entry is already cached, the request is left unchanged.
     */
    public void updateContactImageInfo(IImageInfo data) {
        if (data != null) {
            // Locking on the request serialises concurrent updates of the same instance, because
            // updateInfo writes several of its fields one after another.
            synchronized (data) {
                if (data instanceof HeadImageInfo) {
                    HeadImageInfo requestInfo = (HeadImageInfo) data;
                    if (requestInfo.getContactId() > 0) {
                        if (requestInfo.getDisplayType() != 7) {
                            HeadImageInfo cacheImageInfo = contactCache.get(requestInfo.getContactId());
                            if (cacheImageInfo == null) {
                                SimpleContactBean contact = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                                        .getSimpleContactById(requestInfo.getContactId());
                                if (contact != null) {
                                    HeadImageInfo updateInfo = contact.toHeadImageInfo();
                                    contactCache.put(requestInfo.getContactId() , updateInfo);
                                    requestInfo.updateInfo(updateInfo);
                                    LogUtil.i(TAG, "updateContactImageInfo : "+updateInfo.getContactId() + " key : "+updateInfo.getKey());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public HeadImageInfo get(SQLiteDatabase db, long contactId) {

        HeadImageInfo imageInfo = contactCache.get(contactId);
        return imageInfo;
    }

    /**
     * Replaces any earlier entry for the contact id and then sends the updataInfo broadcast. Infos
     * with an id of zero or less are only logged.
     */
    public void update(HeadImageInfo imageInfo) {
        if (imageInfo != null) {
            if (imageInfo.getContactId() > 0) {
                contactCache.put(imageInfo.getContactId(), imageInfo);
                Intent intent = new Intent(updataInfo);
                RalroVikDroid.getContext().sendBroadcast(intent);
            } else {
                LogUtil.i(TAG, "update contact cache error : " + imageInfo.getContactId() + " key : " + imageInfo.getKey());
            }
        }
    }

    public void remove(long contactId) {
        contactCache.remove(contactId);
    }

    public void clear() {
        contactCache.clear();
    }

    /**
     * Returns true only when an entry is cached for the id and its sns type is null, empty or
     * "ums". An id of -1 or an uncached contact gives false.
     */
    public boolean isContactOrUMSImage(long contactId) {
        if (contactId != -1) {
            HeadImageInfo contactInfo = contactCache.get(contactId);
            if (contactInfo != null) {

                String snstype = contactInfo.getSnsType();
                if (StringUtil.isNullOrEmpty(snstype) || "ums".equals(snstype)) {
                    return true;
                }
            }
        }
        return false;
    }

}
