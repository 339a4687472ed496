package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.ui.ThirdPartFriendActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDbHelper {

	private EntryDbHelper dbHelper = null;

	/**
	 * 更新一条联系人的信息
	 */
	public synchronized void updateContactByIdForProfile(ContactBean contact) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("SimpleSortKey", contact.getSimpleSortKey());
			values.put("DisplayName", contact.getDisplayName());

			String phone = getMain(contact.getmPhoneList(), 2);
			if (!StringUtil.isNullOrEmpty(phone)) {
				values.put("PrimaryPhone", phone);
			} else {
				values.putNull("PrimaryPhone");
			}

			String email = getMain(contact.getmEmailList(), 4);
			if (!StringUtil.isNullOrEmpty(email)) {
				values.put("email", email);
			} else {
				values.putNull("email");
			}

			values.put("version", contact.getVersion());
			// A missing syncType is stored as 0 rather than left unchanged.
			if (!StringUtil.isNullOrEmpty(contact.getSyncType())) {
				values.put("syncType", contact.getSyncType());
			} else {
				values.put("syncType", 0);
			}
			// Signature is written only when non-empty, so an empty value keeps the stored one.
			if (!StringUtil.isNullOrEmpty(contact.getSignature())) {
				values.put("signature", contact.getSignature());
			}

			db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							String.valueOf(contact.getPeopleId()),
							AASManager.getInstence().getUserInfo().getUserid() });

			getPhoneDataFromMethodList(contact);
			updateUmsContactBeanForPhonebook(db, contact);

			// Reached only if every step succeeded; any exception makes endTransaction roll back
			// both the Contact row and the phonebook data.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			// free runs on every exit path, including the early return from the catch.
			dbHelper.free();
		}
	}

	/**
	 * 批量更新联系人
	 * @param upContactArray
	 */
	public synchronized void updateContactByPach(List<ContactBean> upContactArray) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			// One ContentValues is reused for every contact and cleared after each update, so no
			// value from one contact leaks into the next.
			ContentValues values = new ContentValues();
			for (ContactBean contact : upContactArray) {
				values.put("SimpleSortKey", contact.getSimpleSortKey());

				if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
					values.put("PrimaryPhone", contact.getNumberMain());
				} else {
					values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
				}
				values.put("DisplayName", contact.getDisplayName());

				// Email fallback order: main, home, work, then the first two entries of the other
				// list, else an empty string. This differs from updateContactByIdForProfile, which
				// writes NULL instead.
				if (!StringUtil.isNullOrEmpty(contact.getEmailMain())) {
					values.put("email", contact.getEmailMain());
				} else if (!StringUtil.isNullOrEmpty(contact.getEmailHome())) {
					values.put("email", contact.getEmailHome());
				} else if (!StringUtil.isNullOrEmpty(contact.getEmailWork())) {
					values.put("email", contact.getEmailWork());
				} else if(contact.getEmailOther() != null && contact.getEmailOther().size() > 0) {
					if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(0))) {
						values.put("email", contact.getEmailOther().get(0));
					} else if(contact.getEmailOther().size() > 1) {
						if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(1))) {
							values.put("email", contact.getEmailOther().get(1));
						}  else {
							values.put("email", "");
						}
					}  else {
						values.put("email", "");
					}
				}  else {
					values.put("email", "");
				}
				values.put("version", contact.getVersion());
				if (!StringUtil.isNullOrEmpty(contact.getSyncType())) {
					values.put("syncType", contact.getSyncType());
				} else {
					values.put("syncType", 0);
				}
				// The phonebook update runs before the Contact row update, inside the same
				// transaction; any exception rolls back every contact in the batch.
				updateUmsContactBeanForPhonebook(db, contact);

				db.update("Contact", values, "ContactID=? AND MyProfileID=?",
						new String[] {
								String.valueOf(contact.getPeopleId()),
								AASManager.getInstence().getUserInfo()
										.getUserid() });
				values.clear();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}

	}

	/**
	 * 更新一条联系人的参数信息
	 * @param contact
	 */
	public synchronized void updateContactByParams(ContactBean contact) {

		try {
			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(contact.getServerContactId())) {
				values.put("ServerContactID", contact.getServerContactId());
			}
			if (!StringUtil.isNullOrEmpty(contact.getUserId())) {
				values.put("UserID",contact.getUserId());
			}

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							String.valueOf(contact.getPeopleId()),
							AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * 更新联系人头像
	 *
	 * @param contactId
	 */
	public void updateContactLinkInfo(String contactId) {
		List<String> headImgInfo = ThirdPartFriendActivity.getHeadImgSort(contactId);
		// The list must hold at least four entries, in this order: dir, filename, server URL,
		// signature.
		String dirs = headImgInfo.get(0);
		String filename = headImgInfo.get(1);
		String url = headImgInfo.get(2);
		String signString = headImgInfo.get(3);
		ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateHeadInfoByContactId(contactId, dirs, filename, url, signString);
	}

	/**
	 * 更新该snsType下联系人的头像信息
	 */
	public void updateContactLinkInfos(String snsType) {
		List<String> contactIds = ContactDbHelper.getInstance(
				RalroVikDroid.getContext()).getPeopleIdBySnsType(snsType);
		int size = contactIds.size();
		for (int i = 0; i < size; i++) {
			String contactId = contactIds.get(i);
			updateContactLinkInfo(contactId);
		}

	}

	public synchronized void updateCrc(String rcsContactId, String crcVal,
			SQLiteDatabase db) {
		try {
			ContentValues values = new ContentValues();
			values.put("HashCode", crcVal);
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] { rcsContactId,
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void updateCrcList(List<CRCInfo> listCRC) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			if (listCRC != null && listCRC.size() > 0) {
				for (int i = 0; i < listCRC.size(); i++) {
					// updateCrc catches its own exceptions, so a failing row does not abort the
					// loop, and the transaction still commits the rows that succeeded.
					updateCrc(listCRC.get(i).getStrUid(), listCRC.get(i)
							.getStrCRC(), db);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	public void updateFavoriteById(long peopleId, int favorite) {
		// The current value is read first, and the write is skipped when it is unchanged. The
		// match is on ContactID only, across all MyProfileID values.
		int oldFav = getFavoriteByContactId(peopleId);
		if (favorite != oldFav) {
			try {
				ContentValues values = new ContentValues();
				values.put("favorite", favorite);
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update("Contact", values, "ContactID=?",
						new String[] { String.valueOf(peopleId) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.free();
			}

		}

	}

	/**
	 * 同步Contact表中的修改项
	 */
	public synchronized void updateGroupIdByBackupSync() {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		// The order of the two statements matters: rows with no backup yet first copy GroupID into
		// NewGroupID and reset GroupID to '0'; rows that already hold a NewGroupID keep that older
		// backup. Swapping them would zero GroupID before it could be copied.
		try {
			// 保存当前GroupId到NewGroupId
			String strPhoneGUID = new StringBuffer()
					.append("UPDATE ")
					.append("Contact")
					.append(" SET ")
					.append("NewGroupID")
					.append("=")
					.append("GroupID")
					.append(", ")
					.append("GroupID")
					.append("='")
					.append("0")
					.append("' WHERE ")
					.append("GroupID")
					.append("!='")
					.append("0")
					.append("' AND ")
					.append("NewGroupID")
					.append(" IS NULL AND ")
					.append("MyProfileID")
					.append("=?").toString();
			db.execSQL(strPhoneGUID, new String[] { AASManager
					.getInstence().getUserInfo().getUserid() });

			// 当前GroupId存在备份
			ContentValues values = new ContentValues();
			values.put("GroupID", "0");
			String strWhere = new StringBuffer().append("GroupID")
					.append("!='").append("0")
					.append("' AND ").append("MyProfileID").append("=?")
					.toString();

			// Only rows whose NewGroupID was already set still have a non-zero GroupID here, so
			// this resets them without touching their existing backup.
			db.update("Contact", values, strWhere, new String[] { AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * 同步成员组Id
	 *
	 * @param groupId ：成员组ID
	 * @param peoploIIds ：需要同步的成员
	 */
	public synchronized void updateGroupIdByBatch(String groupId, List<String> peoploIIds) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			updateGroupIdByBatch(groupId, peoploIIds, db);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}

	}

	/**
	 * Runs on the caller's database and never frees it; the caller owns the connection and any
	 * transaction. The match is on ServerContactID alone, with no MyProfileID filter.
	 */
	public synchronized void updateGroupIdByBatch(String groupId, List<String> peoploIIds, SQLiteDatabase db) {

		try {
			if (peoploIIds != null && peoploIIds.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("GroupID", groupId);

				StringBuffer whereSb = new StringBuffer();
				whereSb.append("ServerContactID").append(" IN(");
				// One placeholder per ID, with the closing bracket after the last one. For three
				// IDs this gives "ServerContactID IN(?,?,?)". A null or empty list skips the
				// update entirely.
				for (int i = 0; i < peoploIIds.size(); i++) {
					if(i != peoploIIds.size() - 1) {
						whereSb.append("?").append(",");
					} else {
						whereSb.append("?)");
					}

				}
				// 服务器ContactId列表
				String[] strContactIdArray = new String[peoploIIds.size()];
				peoploIIds.toArray(strContactIdArray);
				db.update("Contact", values, whereSb.toString(),
						strContactIdArray);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步Contact表中的修改项
	 *
	 * @param peopleId
	 * @param strNetGroupId
	 */
	public synchronized void updateGroupIdById(long peopleId, String strNetGroupId) {

		try {
			ContentValues values = new ContentValues();
			// String.valueOf of a long is never empty, so only strNetGroupId decides whether the
			// update runs.
			if (!StringUtil.isNullOrEmpty(String.valueOf(peopleId)) && !StringUtil.isNullOrEmpty(strNetGroupId)) {
				// 更新GroupId
				values.put("GroupID", strNetGroupId);
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] {
						String.valueOf(peopleId),
						AASManager.getInstence().getUserInfo().getUserid() });

			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

	public synchronized boolean updateHeadInfoByContactId(String peopleId, String dir,
			String filename, String serverUrl) {
		// The "" literal picks the String overload, not the HeadImageInfo one, so this call also
		// overwrites signature with an empty string.
		return this.updateHeadInfoByContactId(peopleId, dir, filename, serverUrl, "");
	}

    public synchronized boolean updateHeadInfoByContactId(String peopleId,
			String dir, String filename, String serverUrl,
			HeadImageInfo oldHeadImageInfo) {
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("snsTypeImg", dir);
		values.put("headImgFilename", filename);
		values.put("headImgServerUrl", serverUrl);

		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		int count = 0;
		try {
			count = db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							peopleId,
							AASManager.getInstence().getUserInfo()
									.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		// The caches are cleared only when a row actually changed and the old info was supplied;
		// otherwise nothing is evicted and false is returned.
		if (count > 0 && oldHeadImageInfo != null) {
			// 删除内存缓存的原始头像信息
			ImageLoader.getInstance().removeImage(
					oldHeadImageInfo.getKey());
			// 清除缓存，通过删除该联系人在缓存中的键值
			ContactImageInfoCache.getInstance().remove(
					oldHeadImageInfo.getContactId());
			isSuccess = true;
		}
		return isSuccess;
	}

	public boolean updateHeadInfoByContactId(String peopleId, String dir,
			String filename, String serverUrl,String signstring) {
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("snsTypeImg", dir);
		values.put("headImgFilename",filename);
		values.put("headImgServerUrl", serverUrl);
		values.put("signature", signstring);

		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		int count = 0;
		try {
			count = db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							peopleId,
							AASManager.getInstence().getUserInfo()
									.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		// The image cache is refreshed only after the row update hit at least one row.
		if (count > 0) {
			// 更新图片缓存中该联系人的头像信息
			ImageLoader.getInstance().updateImageByContactId(peopleId, dir, filename,serverUrl ,signstring);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 同步成员组Id
	 *
	 * @param peoploIIds ：需要同步的成员ServerContactId列表
	 * @param groupId ：成员组ID
	 */
	public synchronized void updateMembershipBySync(List<String> peoploIIds, String groupId) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			// 设置null会清空该字段
			values.putNull("NewGroupID");
			values.put("GroupID", groupId);
			StringBuffer whereSb = new StringBuffer();
			whereSb.append("ServerContactID").append(" IN(");
			for (int i = 0; i < peoploIIds.size(); i++) {
				if(i != peoploIIds.size() - 1) {
					whereSb.append("?").append(",");
				} else {
					whereSb.append("?)").append(" AND ").append("MyProfileID")
							.append("=?");
				}
			}
			// The caller's list is changed: it gains the user ID as its last element, which fills
			// the trailing MyProfileID placeholder. For two IDs the clause is "ServerContactID
			// IN(?,?) AND MyProfileID=?" with three arguments.
			peoploIIds.add(AASManager.getInstence().getUserInfo().getUserid());
			// 服务器ContactId列表及当前用户ID
			String[] strContactIdArray = new String[peoploIIds.size()];
			peoploIIds.toArray(strContactIdArray);
			db.update("Contact", values, whereSb.toString(),
					strContactIdArray);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

	public synchronized void updateMemCrc(String rcsContactId, String crcVal,
			SQLiteDatabase db) {
		try {
			ContentValues values = new ContentValues();
			values.put("MemHashCode", crcVal);
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] { rcsContactId,
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void updateMemCrcList(List<CRCInfo> listCRC) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			if (listCRC != null && listCRC.size() > 0) {
				for (int i = 0; i < listCRC.size(); i++) {
					// As in updateCrcList, a per-row failure is swallowed inside updateMemCrc, and
					// the other rows still commit.
					updateMemCrc(listCRC.get(i).getStrUid(), listCRC.get(i)
							.getStrCRC(), db);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}

	}

	/**
	 * 同步Contact表中未修改为新组的，删除新组ID镜像字段
	 */
	public synchronized void updateNotChangeGroupId() {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			// 设置null会清空该字段
			ContentValues values = new ContentValues();
			values.putNull("NewGroupID");
			// Clears the backup only where it equals the current GroupID. No MyProfileID filter is
			// applied, and the whereArgs are null because the clause has no placeholders.
			String strWhere = new StringBuffer().append("NewGroupID")
					.append(" IS NOT NULL AND ").append("NewGroupID")
					.append("=").append("GroupID").toString();

			db.update("Contact", values, strWhere, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}

	}

	public void updatePhotoVersion(String peopleId, String version) {
		ContentValues values = new ContentValues();
		// This writes the same "version" column that the contact updates use.
		values.put("version", version);
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
		db.update(
				"Contact",
				values,
				"ContactID=? AND MyProfileID=?",
				new String[] {
						peopleId, AASManager.getInstence().getUserInfo().getUserid() });
		} catch (Exception e) {
			LogUtil.e("ContactDbHelper", "updatePhotoVersion fail", e);
		} finally {
			dbHelper.free();
		}

	}

	public synchronized void updateRelationServerContactIdByPatch(Map<Long, String> updateRelServerInfos) {
		if (updateRelServerInfos == null || updateRelServerInfos.size() <= 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			Iterator<Entry<Long, String>> it = updateRelServerInfos.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Long, String> relServer = it.next();
				this.updateRelationServerIdByContactId(relServer.getKey(), relServer.getValue(), db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	public synchronized void updateRelationServerIdByContactId(long peopleId, String rcsRelServerContactId, SQLiteDatabase db) {
		try {

			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(rcsRelServerContactId)) {
				values.put("relServerContactId", rcsRelServerContactId);
			}

			// syncType is reset to "0" even when no relServerContactId is given.
			values.put("syncType", String.valueOf(0));
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] {
					String.valueOf(peopleId),
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateServerContactIdById(long peopleId,
			String rcsContactId) {
		try {
			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(rcsContactId)) {
				values.put("ServerContactID", rcsContactId);
				// Marking a contact as "ClientDelete" also sets syncType to 3 in the same update.
				if("ClientDelete".equals(rcsContactId)) {
					values.put("syncType", 3);
				}
			}

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] {
					String.valueOf(peopleId),
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
	}

	public synchronized void updateServerContactIdByIdInner(long peopleId,
			String rcsContactId, SQLiteDatabase db) {
		try {
			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(rcsContactId)) {
				values.put("ServerContactID", rcsContactId);
			}

			// Rows already marked "ClientDelete" are never overwritten. In SQL a NULL
			// ServerContactID also fails "!=", so such rows are skipped too.
			db.update("Contact", values, "ContactID=? AND MyProfileID=? AND ServerContactID !=?", new String[] {
					String.valueOf(peopleId),
					AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateServerContactIdField(Map<String, String> field) {
		try {
			if (field != null && field.size() > 0) {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				try {
					db.beginTransaction();
					Iterator<Entry<String, String>> it = field.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, String> item = it.next();
						// Keys are ContactID values as decimal strings. A parse failure rolls back
						// the whole map.
						this.updateServerContactIdByIdInner(Long.parseLong(item.getKey()), item.getValue(), db);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
					dbHelper.free();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateServerContactIdsToClientDel(List<String> serverIds) {
		try {
			if (serverIds != null && serverIds.size() > 0) {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				try {
					db.beginTransaction();
					for (String serverId : serverIds) {
						// Each entry is parsed as a long and matched against ContactID. A
						// non-numeric entry throws before setTransactionSuccessful, so every
						// update in the batch is rolled back.
						updateServerContactIdByIdInner(Long.parseLong(serverId), "ClientDelete", db);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
					dbHelper.free();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据relserverId更新联系人synctype
	 */
	public synchronized void updateSyncTypeByRelServContactId(String relServerContactId, String updateSyncType) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			// The single update is wrapped in a transaction; on failure endTransaction rolls it
			// back.
			db.beginTransaction();
			values.put("syncType", updateSyncType);
			db.update("Contact", values, "relServerContactId=? AND MyProfileID=?", new String[] {
					String.valueOf(relServerContactId),
					AASManager.getInstence().getUserInfo().getUserid() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	/**
	 * 恢复当前组ID的联系人至默认组ID
	 *
	 * @param currentGroupId ：当前组ID
	 */
	public synchronized void updateToDefaultGroupById(String currentGroupId) {
		try {
			ContentValues values = new ContentValues();
			// String.valueOf(null) yields "null", which is not empty; the second check is the one
			// that rejects null.
			if (!StringUtil.isNullOrEmpty(String.valueOf(currentGroupId)) && !StringUtil.isNullOrEmpty(currentGroupId)) {
				values.put("GroupID", "0");
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update("Contact", values, "GroupID=? AND MyProfileID=?", new String[] {String.valueOf(currentGroupId),AASManager.getInstence().getUserInfo().getUserid() });
				// NewGroupID is reset as well, so a later restore from the backup column cannot
				// bring back currentGroupId.
				ContentValues values1 = new ContentValues();
				values1.put("NewGroupID", "0");
				db.update("Contact", values1, "NewGroupID=? AND MyProfileID=?", new String[] {String.valueOf(currentGroupId),AASManager.getInstence().getUserInfo().getUserid() });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}
}
