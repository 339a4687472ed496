package com.ralrovik.ums.utils.db;

import android.accounts.Account;
import android.database.Cursor;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.model.GroupMembership;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDbHelper {

	private EntryDbHelper dbHelper = null;

	/**
	 * Looks up contacts by e-mail for a receiver string and returns one ReceiverInfo per address.
	 * Addresses with no contact become bare entries. Returns null for empty input, and whatever
	 * was collected so far if any step throws.
	 */
	public synchronized ArrayList<ReceiverInfo> getReceiverInfoList(final String emails, int type){
		LogUtil.d("ContactDbHelper", "[getReceiverInfoList]"+emails);

		if(StringUtil.isNullOrEmpty(emails))
			return null;

		StringBuffer whereBuffer = new StringBuffer();
		String [] emailArray = null;
		if(emails.contains("<>") || emails.contains("><"))
			emailArray = emails.split("><");
		else if(emails.contains(";") || emails.contains(":"))
			emailArray = emails.split(";");
		else if(emails.contains(",") || emails.contains(">") || emails.contains("\n")){
			String [] args = null;
			if(emails.contains("\n"))
				args = emails.split("\\n");
			else
				args = emails.split(",");
			emailArray = new String[args.length];
			for(int j = 0; j < args.length; j++){
				emailArray[j] = args[j].replaceAll("\".*\"", "");
				emailArray[j] = emailArray[j].replaceAll("<", "");
				emailArray[j] = emailArray[j].replaceAll(">", "");
				emailArray[j] = emailArray[j].trim();
			}
		}else{
			emailArray = emails.split(";");
		}

		if (emailArray!= null) {
			// There are two extra slots because the last two placeholders, MyProfileID and
			// ServerContactID, follow all the e-mail placeholders in the SQL. Their order must
			// match.
			String [] args = new String[emailArray.length + 2];
			for(int i = 0; i < emailArray.length; i++){
				whereBuffer.append("email");
				whereBuffer.append(" =?");
				String [] info = null;
				if(emailArray[i].contains("<>"))
					info = emailArray[i].split("<>");
				else
					info = emailArray[i].split(":");
				// An entry is "name<>email" or "name:email". Only the part after the separator is
				// bound. A single-part entry is bound whole.
				if(info.length > 1)
					args[i] = info[1];
				else
					args[i] = emailArray[i];

				// Matching is case-insensitive, and the leftover-address loop below mirrors this
				// with equalsIgnoreCase.
				whereBuffer.append(" collate nocase ");
				if(i != emailArray.length -1)
					whereBuffer.append(" or " );
			}
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append("DisplayName");
			sqlBuffer.append(",");
			sqlBuffer.append("email");
			sqlBuffer.append(",");
			sqlBuffer.append("ContactID");
			sqlBuffer.append(" from ");
			sqlBuffer.append("Contact");
			sqlBuffer.append(" WHERE (");
			sqlBuffer.append(whereBuffer.toString());
			sqlBuffer.append(") and ");
			sqlBuffer.append("MyProfileID");
			sqlBuffer.append("=? AND (");
			sqlBuffer.append("ServerContactID");
			// A plain != is NULL for NULL ServerContactID, so the IS NULL branch is needed to keep
			// rows never synced. Rows marked "ClientDelete" are excluded.
			sqlBuffer.append(" !=? OR ");
			sqlBuffer.append("ServerContactID");
			sqlBuffer.append(" IS NULL)" );
			// Grouping yields at most one contact row per address.
			sqlBuffer.append(" group by ");
			sqlBuffer.append("email");
			Cursor cur = null;
			ArrayList<ReceiverInfo> emailInfos = null;
			try {
				SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
				args[args.length-2] = AASManager.getInstence().getUserInfo().getUserid();
				args[args.length-1] = "ClientDelete";
				cur = db.rawQuery(sqlBuffer.toString(), args);
				if(null != cur){
					emailInfos = new ArrayList<ReceiverInfo>();
					if(cur.moveToFirst()){
						do{
							// Column 0 is DisplayName despite the variable name. Rows with no
							// display name are skipped, so their address falls through to the
							// plain-receiver loop.
							String number = cur.getString(0);
							String emailName = cur.getString(1);
							String id = cur.getString(2);
							if(StringUtil.isNullOrEmpty(number))
								continue;
							ReceiverInfo eInfo = new ReceiverInfo();
							eInfo.setDisplayName(number);
							eInfo.setEmailName(emailName);
							eInfo.setmType(type);
							// A non-numeric ContactID throws here. The catch then returns the list
							// without the unmatched addresses.
							eInfo.setmContactId(Long.parseLong(id));
							emailInfos.add(eInfo);
						}while(cur.moveToNext());
					}

					// addresses with no matching contact are added as plain receivers
					if(emailArray != null)
					for(String tempEmail:emailArray){
						String [] info = null;
						if(tempEmail.contains("<>"))
							info = tempEmail.split("<>");
						else
							info = tempEmail.split(":");
						String lemail = tempEmail;
						if(info.length > 1)
							lemail = info[1];
						boolean isEqu = false;
						for(ReceiverInfo emailInfo:emailInfos){
							String email = emailInfo.getEmailName();
							if(null != email && email.equalsIgnoreCase(lemail)){
								isEqu = true;
								break;
							}
						}
						if(!isEqu){
							ReceiverInfo eInfo = new ReceiverInfo();
							eInfo.setmType(type);
							if(info.length > 1) {
								if(!StringUtil.isNullOrEmpty(info[0]))
									eInfo.setDisplayName(info[0]);
								eInfo.setEmailName(""+info[1]);
								emailInfos.add(eInfo);
							}else {
								eInfo.setEmailName(""+info[0]);
								emailInfos.add(eInfo);
							}
							
						}
					}
					return emailInfos;
				}
			} catch (Exception ex) {
				ex.printStackTrace();		
			} finally {
				if (cur != null)
					cur.close();
			}
			return emailInfos;
		}
		return null;
	}

	public synchronized List<ContactBean> getRecentContactList(int offset, int limit){
		List<ContactBean> infos = null;
		Cursor cur = null;
		// Ordered by most recent communication, ties broken by sort key. SQLite reads "LIMIT ?,?"
		// as offset, then count.
		String sql = "SELECT x.*, g.name FROM Contact x"
                + " LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID"
                + " WHERE 1=1 AND"
                + " (x.ServerContactID!=? OR x.ServerContactID IS NULL)"
                + " ORDER BY x.LastCommunicateTime DESC, x.SimpleSortKey ASC"
                + " LIMIT ?,?";

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sql, new String[] {"ClientDelete", String.valueOf(offset), String.valueOf(limit) });
			if(cur != null && cur.moveToFirst()){
				// Returns null rather than an empty list when the page has no rows.
				infos = parseDisplayContact(cur);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(cur != null)
				cur.close();
		}
		return infos;
	}

	public synchronized String getRelServerIdByContactId(final Long id){
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		Cursor cur = null;
		try{
			cur = db.query("Contact", new String[]{"relServerContactId"}, "ContactID=? AND MyProfileID=?",  new String[]{String.valueOf(id), AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
			// The body returns on its first pass, so this behaves as a single if.
			while(cur.moveToFirst()){
				String serverId = null;
				int serverIdCol = cur.getColumnIndex("relServerContactId");
				serverId = cur.getString(serverIdCol);
				return serverId;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
		}
		return null;
	}

	/**
	 * Each entry is "accountName^accountType". An entry without "^" contributes '' to both IN
	 * lists. A null list throws here, and an empty list returns null.
	 */
	public List<String> getServerIdByType(List<String> type){
		List<String> infos = null;
		if(type.size() <= 0)
			return infos;
		Cursor cur = null;
		try{
			infos = new ArrayList<String>();
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Values are spliced into SQL literals, so every single quote is doubled before
			// concatenation.
			String where = "MyProfileID = '" + String.valueOf(AASManager.getInstence().getUserInfo().getUserid()).replace("'", "''") +"' ";
			boolean flag = false;
			for(String tmp : type) {
				if(tmp.contains("LocalPhoneBook")) {
					flag = true;
					break;
				}
			}
			if(flag) {//同步选定集合中包含了手机的通讯录
				where += " AND (";
				where += "account_name is NULL ";
				List<Account> accountList = ContactMergeLogic.getInstance().getAllAccounts();
				// This keeps rows whose account is no longer among the device accounts.
				if(accountList.size() > 0){
					where += " OR account_name NOT IN (";
					for(int i=0; i<accountList.size();i++){
						where += "'"+String.valueOf(accountList.get(i).name).replace("'", "''")+"'";
						if(i<accountList.size()-1){
							where += ", ";
						}
					}
					where += ") ";
				}
				// Always true here, since empty lists returned earlier.
				if(type.size() > 0) {
					where += " OR (account_name IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(0,typeNameTmp.indexOf("^"));
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";

					where += " AND account_type IN (";
					// Names and types are tested by separate IN lists, so a name from one entry
					// can pair with a type from another.
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(typeNameTmp.indexOf("^")+1);
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";
				}
				where += "))";
			} else {//同步选定集合中没有手机的通讯录
				where += " AND ";
				if(type.size() > 0) {
					where += "account_name IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(0,typeNameTmp.indexOf("^"));
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";

					where += " AND account_type IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(typeNameTmp.indexOf("^")+1);
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";
				}
			}
			// Empty or null server ids are dropped. No matching rows gives an empty, non-null
			// list.
			cur = db.query("Contact", new String[]{"relServerContactId"}, where, null, null, null, null);
			if(cur != null && cur.moveToFirst()){
				while(!cur.isAfterLast()) {
					String cid = cur.getString(cur.getColumnIndex("relServerContactId"));
					if(!StringUtil.isNullOrEmpty(cid))
						infos.add(cid);
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
		}
		return infos;
	}
	/**
	 * This uses a read-only connection from dbHelper. Keep its column list identical to the
	 * overload below, because both feed parseContactForImage.
	 */
	public SimpleContactBean getSimpleContactById(final long contactId){
		SimpleContactBean info = null;
		Cursor cu = null;
		StringBuffer selectBuffer = new StringBuffer();
		selectBuffer.append("select ");
		selectBuffer.append("ContactID");
		selectBuffer.append(",");
		selectBuffer.append("snsTypeImg");
		selectBuffer.append(",");
		selectBuffer.append("headImgFilename");
		selectBuffer.append(",");
		selectBuffer.append("headImgServerUrl");
		selectBuffer.append(",");
		selectBuffer.append("signature");
		selectBuffer.append(",");
		selectBuffer.append("UserID");
		selectBuffer.append(",");
		selectBuffer.append("DisplayName");
		selectBuffer.append(" from ");
		selectBuffer.append("Contact");
		selectBuffer.append(" where ");
		selectBuffer.append("MyProfileID");
		selectBuffer.append(" = ? and ");
		selectBuffer.append("ContactID");
		selectBuffer.append(" = ? and (");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" != '");
		selectBuffer.append("ClientDelete");
		selectBuffer.append("'");
		selectBuffer.append(" OR ");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" IS NULL) limit 1");

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cu = db.rawQuery(selectBuffer.toString(), new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(contactId)});
			if(cu != null && cu.moveToFirst()){
				info = parseContactForImage(cu);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cu != null)
				cu.close();
		}
		return info;
	}
	/**
	 * This uses the caller's connection, for example inside the caller's own transaction. Only the
	 * cursor is closed here, not the database.
	 */
	public SimpleContactBean getSimpleContactById(SQLiteDatabase db, final long contactId){
		SimpleContactBean info = null;
		Cursor cu = null;
		StringBuffer selectBuffer = new StringBuffer();
		selectBuffer.append("select ");
		selectBuffer.append("ContactID");
		selectBuffer.append(",");
		selectBuffer.append("snsTypeImg");
		selectBuffer.append(",");
		selectBuffer.append("headImgFilename");
		selectBuffer.append(",");
		selectBuffer.append("headImgServerUrl");
		selectBuffer.append(",");
		selectBuffer.append("signature");
		selectBuffer.append(",");
		selectBuffer.append("UserID");
		selectBuffer.append(",");
		selectBuffer.append("DisplayName");
		selectBuffer.append(" from ");
		selectBuffer.append("Contact");
		selectBuffer.append(" where ");
		selectBuffer.append("MyProfileID");
		selectBuffer.append(" = ? and ");
		selectBuffer.append("ContactID");
		selectBuffer.append(" = ? and (");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" != '");
		selectBuffer.append("ClientDelete");
		selectBuffer.append("'");
		selectBuffer.append(" OR ");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" IS NULL) limit 1");

		try {
			cu = db.rawQuery(selectBuffer.toString(), new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(contactId)});
			if(cu != null && cu.moveToFirst()){
				info = parseContactForImage(cu);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cu != null)
				cu.close();
		}
		return info;
	}
	/**
	 * The contactId string is bound as-is.
	 */
	public synchronized String getSnsTypeContactId(String contactId) {
		Cursor cur = null;
		try{
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.query("Contact", new String[]{"snsTypeImg"}, "ContactID=?  AND MyProfileID=?",  new String[]{contactId, AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
			while(cur.moveToFirst()){
				String snsId = null;
				int snsTypeIdx = cur.getColumnIndex("snsTypeImg");
				snsId = cur.getString(snsTypeIdx);
				return snsId;
			}
			return null;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
		}
		return null;
	}

	public synchronized List<GroupMembership> getSyncGroupMembership(){
		List<GroupMembership> syncInformation = null;
		Cursor cu = null;

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Grouping on both columns returns each GroupID and NewGroupID pair once. Rows whose
			// NewGroupID is "ClientDelete" are excluded.
			cu = db.query(
					"Contact", 
					new String[]{"GroupID", "NewGroupID"}, 
					"NewGroupID IS NOT NULL " +"AND " + "NewGroupID!='" +"ClientDelete" +"' AND "+"MyProfileID=?",
					new String[]{AASManager.getInstence().getUserInfo().getUserid()}, 
					"NewGroupID, GroupID", 
					null, 
					null);

			if(cu != null && cu.moveToFirst()){
				syncInformation = parseGroupMembership(cu);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(cu != null)
				cu.close();
		}

		return syncInformation;
	}

	
}
