/*
 * Stores, queries, updates and deletes email rows in the "Email" table of a SQLCipher database,
 * and looks up contact email addresses through the Android contacts provider. A caller first
 * obtains the shared instance with getInstance. Most table methods then get a database handle from
 * the shared EntryDbHelper, build SQL that narrows rows to the session user id read from
 * AASManager, run it, and release the helper with free(). Rows are turned back into Email objects
 * by getEmailObj, and written from Email or Message objects by the insert methods. Column names,
 * table DDL and flag values are public constants, so callers can build their own ContentValues for
 * the update methods.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds only the EntryDbHelper reference and the static singleton, so calls share no per-call
 * state. Only the methods declared synchronized lock the instance.
 */
public class EmailDbHelper {
	//TAG
	private static final String TAG = "EmailDbHelper";

	//----------私有变量 方法中如果多次使用，则调用一次使用成员变量 不需要重复调用getter------//
	private EntryDbHelper dbHelper = null;
	/**
	 * Assigned once, under the class lock in getInstance, and never cleared in this class.
	 */
	private static EmailDbHelper singleton;
	//----------------------------------------------------------------------------------//

	//-------------------- 联系人相关 --------------------//
	/**
	 * 短信和邮件对联系人收件人和抄送收件人的拼接 <br>
	 */
	public static final String SPT_EMAIL = "<>";
	/**
	 * Neither this separator nor SPT_EMAIL is read by the methods of this class.
	 */
	public static final String SPT_EMAILS = "><";
	/**
	 * 联系人邮箱匹配查询
	 * @param matchStr 匹配需内容
	 * @return 联系人列表结果，如果没有，则返回null
	 */
	public ArrayList<MatchBean> matchContactEmail(String matchStr) {
		// Stays null unless the provider returns at least one row, so callers get null rather than
		// an empty list when nothing matches, or when the query throws before the first row.
		ArrayList<MatchBean> beans = null;
		//条件查询联系人的URI地址
		Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,Uri.encode(matchStr));
		Cursor cur = null;
		try{
			// The projection order fixes the indexes read below: 0 is the display name, 1 is the
			// data1 column (Phone.DATA1 names the generic data1 column, which holds the address on
			// these email rows), and 2 is the contact id.
			cur = RalroVikDroid.getContext().getContentResolver().query(contactUri, new String[]{DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.DATA1,ContactsContract.CommonDataKinds.Phone.CONTACT_ID} ,null,null,null);
			if (cur.moveToFirst()) {
				beans = new ArrayList<MatchBean>();
				do {
					MatchBean bean = new MatchBean();
					//取出联系人的姓名
					String name = cur.getString(0);
					//取出联系人的邮箱
					String phoneNum = cur.getString(1);
					//取出contact_id
					int contactId = cur.getInt(2);
					bean.name = name;
					// content receives the email address taken from column 1.
					bean.content = phoneNum;
					bean.contactId = contactId;
					beans.add(bean);
				} while (cur.moveToNext());
			}
		}catch (Exception e) {
			// Exceptions are printed and swallowed, so a failure partway through the loop returns
			// the beans collected up to that point.
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				//关闭cursor
				cur.close();
			}
			cur = null;
		}
		return beans;
	}
	/**
	 * 根据联系人id查询其raw contact id
	 * @param contractId 联系人id
	 * @return raw contact id，查询不到则返回0
	 */
	public static long queryRawContactId(long contractId) {
		// 0 is the not-found result, and it is also returned without a query for contact ids of
		// zero or less.
		long rawContractId = 0;
		if (contractId > 0) {
			Cursor cur = null;
			try{
				cur = RalroVikDroid.getContext().getContentResolver().query(
						ContactsContract.RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contractId) },
						null);
				// A contact can have several raw contacts, and each row overwrites the value. The
				// id returned is therefore the one on the last row in the provider's order, since
				// no sort order is given.
				if (cur.moveToFirst()) {
					do {
						rawContractId = cur.getLong(0);
					}while (cur.moveToNext());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cur!=null) {
					//关闭cursor
					cur.close();
				}
			}
		}
		return rawContractId;
	}
	//-----------------------------------//



	//----------------数据库操作----------------//
	/**
	 * 单例模式获取EmailDbHelper
	 */
	private EmailDbHelper(Context context){
		// Every database call in this class goes through this shared EntryDbHelper.
		dbHelper = EntryDbHelper.getInstance(context);
	}

	public static EmailDbHelper getInstance(Context context){
		synchronized (EmailDbHelper.class) {
			if (singleton == null) {
				// The argument is not used. The helper is always built from RalroVikDroid's
				// context, and creation is guarded by the class lock so only one instance is made.
				singleton = new EmailDbHelper(RalroVikDroid.getContext());
			}
		}
		return singleton;
	}

	/**
	 * 根据主键id删除邮件
	 * @param msgId
	 * @return 删除的条数
	 */
	public int deleteEmail(String msgId){
		int result = 0;
		if (msgId != null) {
			// The row is matched on the auto-increment primary key alone, with no user id
			// condition, so it is deleted whoever owns it. A null msgId returns 0 without touching
			// the database.
			String whereClause = ID + " = ?";
			String[] whereArgs = {msgId};
			result = dbHelper.getSQLiteDatabase().delete(TABLE_NAME, whereClause, whereArgs);
			// No try/finally wraps the delete, so an exception from it reaches the caller and
			// free() is skipped.
			dbHelper.free();
		}
		return result;
	}


	/**
	 * 根据emId删除邮件
	 * @param emId
	 * @return 删除的条数
	 */
	public int deleteEmailById(String emId){
		//1.EM_ID；2.USER_ID。
		int result = 0;
		if (emId != null) {
			// Matching on the server id together with the session user id leaves another user's
			// copy of the same server id untouched.
			String whereClause = EMAIL_ID+ " = ? AND " + USER_ID + " = ?";
			String[] whereArgs = {emId,AASManager.getInstence().getUserInfo().getUserid()};
			result = dbHelper.getSQLiteDatabase().delete(TABLE_NAME, whereClause, whereArgs);
			dbHelper.free();
		}
		return result;
	}

	/**
	 * Returns -1 for a null or empty list, which tells that case apart from 0, meaning nothing
	 * matched or the delete failed.
	 */
	public int deleteEmailByIdBatch(List<String> emIds){
		//1.EM_ID；2.USER_ID。
		if (null == emIds || emIds.size() == 0) {
			return -1;
		}
		StringBuilder inSql = new StringBuilder();
		final int length = emIds.size();
		// Slots 0 to length-1 hold the ids for the IN placeholders, and the extra last slot holds
		// the user id for the trailing placeholder. For example, ids [a,b,c] give "(?,?,?)" and
		// the arguments [a,b,c,userId].
		String[] whereArgs = new String[length + 1];
		inSql.append("(");
		for (int i = 0; i < length; i++) {
			inSql.append("?,");
			whereArgs[i] = emIds.get(i);
		}
		// Removes the comma after the last "?". The list is known to be non-empty here, so at
		// least one placeholder remains.
		inSql.deleteCharAt(inSql.length()-1);
		inSql.append(")");
		String whereClause = EMAIL_ID + " in " + inSql.toString() + " AND " + USER_ID + " = ?";
		int result = 0;
		try{
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// The user id is read inside the try, so a failure here is caught too: the result
			// stays 0 and free() still runs in the finally block.
			whereArgs[length] = AASManager.getInstence().getUserInfo().getUserid();
			result = db.delete(TABLE_NAME, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
		return result;
	}




	/**
	 * 指定用户帐号、邮箱、收件箱种类删除邮件表中超过limit个时，删除部分 <br>
	 * @param userAdress 用户邮箱地址
	 * @param boxTypes 收件箱种类
	 * @param limit 限制条数
	 */
	public void delOvermuchEmail(String userAdress, int[] boxTypes, String limit){
		boolean hasUserAdr = false;
		// Box types are joined into a comma list that is written straight into the SQL. For
		// example, {1,5,6} becomes "1,5,6". Because they are ints, this adds no selection
		// arguments.
		StringBuffer stringBuffer = new StringBuffer();

		if (boxTypes != null) {
			for (int type : boxTypes) {
				stringBuffer.append(String.valueOf(type));
				stringBuffer.append(",");
			}
			// The trailing comma is removed only if something was appended. An empty or null array
			// leaves the buffer empty, and the box filter is then left out.
			if (stringBuffer.length()-1 > 0) {
				stringBuffer.deleteCharAt(stringBuffer.length()-1);
			}
		}
		StringBuffer buffer = new StringBuffer();
		StringBuffer filter = new StringBuffer();
		// The same filter text is used twice, in the subquery and in the outer condition, so the
		// cutoff is computed over exactly the rows that may be deleted.
		filter.append(USER_ID).append(" =?");
		//如果有邮件文件夹筛选条件，则添加进似有
		if (stringBuffer.length() > 0) {
			filter.append(" and ").append(BOX_TYPE).append(" in (").append(stringBuffer.toString()).append(")");
		}
		//如果指定了要删除的邮箱帐号，则添加删除条件
		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			filter.append(" and ").append(EMAIL_NAME).append("=?");
		}
		// The subquery takes the server_time of the row at offset limit in newest-first order
		// among the rows matching the same filter, so matching rows strictly older than it are
		// deleted. For example, with limit "100" the 100 newest rows and every row tied with the
		// 101st are kept. If no more than limit rows match, the subquery yields NULL, the
		// comparison is never true, and nothing is deleted.
		// limit is concatenated into the SQL, so it must be numeric text.
		buffer.append(SERVER_TIME).append(" < ")
					.append("(select ").append(SERVER_TIME).append(" from ").append(TABLE_NAME)
					.append(" where ").append(filter.toString())
					.append(" order by ").append(SERVER_TIME).append(" desc limit ")
					.append(limit).append(",1)")
					.append(" and ").append(filter.toString());
		// The number of deleted rows is discarded. Errors are printed, and free() runs in the
		// finally block either way.
		try{
			//删除邮件表中的邮件
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			if (hasUserAdr) {
				// The argument order must follow the placeholder order in the built clause: the
				// filter appears twice, each time with the user id first, then the address.
				selectionArgs= new String[]{userId,userAdress,userId,userAdress};
			}else{
				selectionArgs= new String[]{userId,userId};
			}
			db.delete(TABLE_NAME, buffer.toString(),selectionArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
	}

	/**
	 * Written to IS_SERVER_EMAIL by insertByMesObj for messages whose box type is not 1.
	 */
	public static final int EMAIL_IS_NOT_SERVER = 0;
	/**
	 * Written to IS_SERVER_EMAIL by insertByMesObj for messages whose box type is 1.
	 */
	public static final int EMAIL_IS_SERVER = 1;
	/**
	 * Builds the same column map as insertByEmailObj without touching the database, so callers can
	 * pass it to an update method. A null email gives empty values. The user id always comes from
	 * the session, not from the email, and _ID and REQUEST_STATE are never set.
	 */
	public synchronized ContentValues getEmailValues(Email email){
		ContentValues cv = new ContentValues();
		if (email != null) {
			cv.put(USER_ID, AASManager.getInstence().getUserInfo().getUserid());
			cv.put(EMAIL_NAME, email.getEmailName());
			cv.put(EMAIL_ID, email.getEmailId());
			cv.put(SENDER, email.getFrom());
			cv.put(RECEIVER, email.getTo());
			cv.put(CC, email.getCc());
			cv.put(BCC, email.getBcc());
			cv.put(THEME, email.getTheme());
			cv.put(THAN_2KB, email.getThan2kb());
			cv.put(TXT, email.getTxt());
			cv.put(HTML_TXT, email.getHtmlTxt());
			cv.put(TXT_TYPE, email.getTxtType());
			cv.put(TXT_PATH, email.getTxtPath());
			cv.put(ATTACHMENT_PATH, email.getAttaPath());
			cv.put(ATTACHMENT_COUNT, email.getAttaCount());
			cv.put(LOCAL_TIME, email.getLocalTime());
			cv.put(SERVER_TIME, email.getServerTime());
			cv.put(STATUS, email.getStatus());
			cv.put(TIMING, email.getTiming());
			cv.put(BOX_TYPE, email.getBoxType());
			cv.put(READ_FLAG, email.getReadFlag());
			cv.put(DOWNLOAD_FLAG, email.getDownloadFlag());
			cv.put(IS_SERVER_EMAIL, email.getIsServerEmail());
			cv.put(TYPE, email.getMsgType());
		}
		return cv;
	}

	/**
	 * min() on the TEXT column server_time compares strings, so the result is the lexically
	 * smallest stored value. It is the earliest time only if the stored format sorts that way.
	 */
	public String getMinTime(String userAddr) {
		boolean hasUserAdr = false;
		StringBuffer sql = new StringBuffer();
		sql.append("select min(").append(SERVER_TIME).append(") from ").append(TABLE_NAME)
			.append(" where ").append(USER_ID).append(" =?");
		if (!StringUtil.isNullOrEmpty(userAddr)) {
			hasUserAdr = true;
			sql.append(" and ").append(EMAIL_NAME).append(" =?");
		}
		Cursor cur = null;
		String minTime  = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserAdr) {
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid(),userAddr};
			}else{
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid()};
			}
			cur = db.rawQuery(sql.toString(), selectionArgs);
			// An aggregate always returns one row. When no email matches, its value is NULL and
			// getString gives null, the same result as on an error.
			if (cur.moveToFirst()) {
				minTime = cur.getString(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		// Called after the try block rather than in finally. It still runs after a caught
		// exception, because the catch does not rethrow.
		dbHelper.free();
		return minTime;
	}



	/**
	 * 将邮件对象插入数据库
	 *
	 * @param email 邮件对象，不可为null
	 * @return  插入行的id
	 */
	public synchronized long insertByEmailObj(Email email){
		ContentValues cv = new ContentValues();
		// The user id comes from the session and overrides whatever user id the Email object
		// carries. email must not be null, since its getters are called directly.
		cv.put(USER_ID, AASManager.getInstence().getUserInfo().getUserid());
		cv.put(EMAIL_NAME, email.getEmailName());
		cv.put(EMAIL_ID, email.getEmailId());
		cv.put(SENDER, email.getFrom());
		cv.put(RECEIVER, email.getTo());
		cv.put(CC, email.getCc());
		cv.put(BCC, email.getBcc());
		cv.put(THEME, email.getTheme());
		cv.put(THAN_2KB, email.getThan2kb());
		cv.put(TXT, email.getTxt());
		cv.put(HTML_TXT, email.getHtmlTxt());
		cv.put(TXT_TYPE, email.getTxtType());
		cv.put(TXT_PATH, email.getTxtPath());
		cv.put(ATTACHMENT_PATH, email.getAttaPath());
		cv.put(ATTACHMENT_COUNT, email.getAttaCount());
		cv.put(LOCAL_TIME, email.getLocalTime());
		cv.put(SERVER_TIME, email.getServerTime());
		cv.put(STATUS, email.getStatus());
		cv.put(TIMING, email.getTiming());
		cv.put(BOX_TYPE, email.getBoxType());
		cv.put(READ_FLAG, email.getReadFlag());
		cv.put(DOWNLOAD_FLAG, email.getDownloadFlag());
		cv.put(IS_SERVER_EMAIL, email.getIsServerEmail());
		cv.put(TYPE, email.getMsgType());
		SQLiteDatabase sqlDb = dbHelper.getSQLiteDatabase();
		// Returns the new row id from insert, which reports -1 when the row could not be inserted.
		// The request_state column is left NULL.
		Long result = sqlDb.insert(TABLE_NAME, null, cv);
		dbHelper.free();
		return result;
	}

	/**
	 * 将消息转为邮件结构插入数据库
	 * @param mesObj 消息对象，参数中没有的设置为0或空
	 * @return  插入行的id
	 */
	public long insertByMesObj(Message mesObj){
		// The login account fills whichever of sender or receiver is not the message's own user,
		// as chosen below.
		String loginAccount = AASManager.getInstence().getUserInfo().getUserAccount();
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, AASManager.getInstence().getUserInfo().getUserid());
		cv.put(EMAIL_NAME, mesObj.getMsgUser());
		cv.put(EMAIL_ID, mesObj.getMessageId());
		cv.put(TYPE, mesObj.getType());//0为邮件，1为传真
		cv.put(THAN_2KB, mesObj.getThan2kb());
		cv.put(TXT, mesObj.getMsg());
		// Message text is always stored as plain text. CC, BCC, theme and HTML text are not set
		// and stay NULL.
		cv.put(TXT_TYPE, TXT_TYPE_TXT);
		cv.put(TXT_PATH, mesObj.getMsgPath());
		cv.put(ATTACHMENT_PATH, mesObj.getAttaPath());
		cv.put(ATTACHMENT_COUNT, mesObj.getAttaCount());
		cv.put(LOCAL_TIME, mesObj.getLocalTime());
		cv.put(SERVER_TIME, mesObj.getServerTime());
		cv.put(STATUS, mesObj.getStatus());
		cv.put(TIMING, mesObj.getTiming());
		cv.put(BOX_TYPE, mesObj.getBoxType());
		cv.put(READ_FLAG, mesObj.getReadFlg());
		cv.put(DOWNLOAD_FLAG, mesObj.getLoadAtraFlag());
		// Box type 1, which queryUserAllEmailItemInfo counts as the inbox, is stored with the
		// message user as sender, the login account as receiver, and IS_SERVER_EMAIL set to 1. Any
		// other box type swaps the two addresses and stores 0. For example, box type 2 gives
		// sender = login account and receiver = getMsgUser().
		if (mesObj.getBoxType() == 1) {
			cv.put(IS_SERVER_EMAIL, EMAIL_IS_SERVER);
			cv.put(SENDER, mesObj.getMsgUser());
			cv.put(RECEIVER, loginAccount);
		}else{
			cv.put(IS_SERVER_EMAIL, EMAIL_IS_NOT_SERVER);
			cv.put(SENDER, loginAccount);
			cv.put(RECEIVER, mesObj.getMsgUser());
		}
		SQLiteDatabase sqlDb = dbHelper.getSQLiteDatabase();
		Long result = sqlDb.insert(TABLE_NAME, null, cv);
		dbHelper.free();
		return result;
	}

	/**
	 * 查询指定用户帐号、收件箱种类、 条件的邮件个数
	 * @param type 邮件种类 -1代表所有种类
	 * @param userAdress 用户邮箱地址
	 * @param condition 为 0-未读邮件   1-以读邮件 -1 对此参数不起作用
	 * @param boxType 收件箱种类 -1代表所有文件夹
	 */
	public int queryEmailNumByType(int type, String userAdress, int condition, int boxType){
		// A negative type, condition or boxType leaves that filter out, so queryEmailNumByType(-1,
		// null, 0, 1) counts unread rows in box 1 for all addresses of the current user.
		boolean hasUserAdr = false;
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("SELECT count() FROM ");
		sqlBuf.append(TABLE_NAME);
		sqlBuf.append(" WHERE ");
		sqlBuf.append(USER_ID);
		sqlBuf.append("=? ");
		// type, condition and boxType are written as quoted literals such as '3'. The INTEGER
		// affinity of these columns turns the text into a number before comparing, so they still
		// match stored integers.
		if (type>=0) {
			sqlBuf.append(" AND ");
			sqlBuf.append(TYPE);
			sqlBuf.append("='");
			sqlBuf.append(type);
			sqlBuf.append("'");
		}
		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			sqlBuf.append(" AND ");
			sqlBuf.append(EMAIL_NAME);
			sqlBuf.append("=?");
		}

		if (condition >= 0) {
			sqlBuf.append(" AND ");
			sqlBuf.append(READ_FLAG);
			sqlBuf.append("='");
			sqlBuf.append(condition);
			sqlBuf.append("'");
		}
		if (boxType >= 0) {
			sqlBuf.append(" AND ");
			sqlBuf.append(BOX_TYPE);
			sqlBuf.append("='");
			sqlBuf.append(boxType);
			sqlBuf.append("'");
		}
		// The ordering has no effect on a single count row.
		sqlBuf.append(" ORDER BY ");
		sqlBuf.append(SERVER_TIME);
		sqlBuf.append(" DESC ");
		Cursor cur = null;
		int result = 0;
		try {
			// Uses the read-only handle, and this method does not call free() afterwards.
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String[] selectionArgs;
			if (hasUserAdr) {
				selectionArgs = new String[]{userId,userAdress};
			}else{
				selectionArgs = new String[]{userId};
			}
			cur= db.rawQuery(sqlBuf.toString(), selectionArgs);
			if (cur!=null&&cur.moveToFirst()) {
				result = cur.getInt(0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * 返回未读邮件的数量 <br>
	 * <font size='8'  face='Verdana' color='red'>
	 * boxType参数要传，不然也会把草稿箱，垃圾箱等文件夹未读也查出来，这些文件夹不显示未读邮件
	 * </font>
	 * @param userId 邮箱地址，为空则获取所有
	 * @param boxType 指定文件夹id，不包括垃圾箱草稿箱等不显示未读数量的文件夹
	 * @return 未读数据条数
	 */
	public int queryUnreadCountByBoxTypeAndEmailName(int boxType, String userId){
		// Returns 0 without querying the Email table when EmailConfigDbHelper reports that its
		// table has no data.
		int result = 0;
		Cursor cur = null;
		//判断配置所有用户基本信息表不存在的情况
		if (!EmailConfigDbHelper.getInstance().tableHasData()) {
			return result;
		}
		boolean hasUserId = false;
		StringBuffer sqlBuf = new StringBuffer();
		// read_flag 0 marks unread. The count is taken with getCount on the selected ids rather
		// than with count(). The parameter userId is matched against EMAIL_NAME, while the session
		// user id fills USER_ID.
		String sql = "SELECT email_id FROM " + TABLE_NAME + " WHERE "
						+ USER_ID + "=? AND " + READ_FLAG + "=0" + " AND " + BOX_TYPE +"=?";

		sqlBuf.append(sql);
		if (!StringUtil.isNullOrEmpty(userId)) {
			hasUserId = true;
			sqlBuf.append(" AND " + EMAIL_NAME + "=?");
		}
		// Ordering does not change getCount, which is the only value used.
		sqlBuf.append(" ORDER BY " + SERVER_TIME );
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserId) {
				selectionArgs = new String[] { AASManager.getInstence().getUserInfo().getUserid(),String.valueOf(boxType), userId};
			}else{
				selectionArgs = new String[] { AASManager.getInstence().getUserInfo().getUserid(),String.valueOf(boxType)};
			}
			cur = db.rawQuery(sqlBuf.toString(), selectionArgs);
			if (cur!=null) {
				result = cur.getCount();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return result;
	}


	/**
	 * 查询所有用户邮箱列表信息及各邮箱收件箱的未读数量 <br>
	 * @return 邮箱列表，没有数据时返回null
	 */
	public List<MenuItemInfo> queryUserAllEmailItemInfo() {
		// Lists every configured address for the current user with its unread count in box type 1.
		// A LEFT JOIN keeps addresses that have no inbox mail: their single joined row has a NULL
		// read_flag, the CASE yields 0, and the address still appears with a count of 0. For
		// example, an address with inbox flags 0, 0 and 1 gets cou = 2.
		Cursor cur = null;
		List<MenuItemInfo> emailItemInfoList = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append("email_address").append(",");
		sb.append("email_domain")
		//统计收件箱的未读数量
				.append(",SUM(CASE ").append(READ_FLAG)
				.append(" WHEN ").append(0)
				.append(" THEN 1 ELSE 0 END) AS cou ");
		// The outer query groups the rows produced by this inner join, one or more per configured
		// address.
		sb.append(" FROM (SELECT ").append("e1.").append("email_address")
				.append(",e1.").append("email_domain").append(",e2.").append(READ_FLAG);
		sb.append(" FROM ").append("email_config_info").append(" e1 ")
				.append("LEFT JOIN ")
				.append("(SELECT ").append(EMAIL_NAME).append(",").append(READ_FLAG).append(" FROM ")
				.append(TABLE_NAME).append(" WHERE ").append(BOX_TYPE).append("='")
				.append(1).append("' AND ").append(USER_ID).append("=?")
				//这里要以地址来关联
				.append(") AS e2 ").append(" ON e1.")
				.append("email_address").append("=e2.").append(EMAIL_NAME);
		sb.append(" WHERE e1.").append(USER_ID).append("=?").append(")");
		sb.append("GROUP BY ").append("email_address");
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[]{userId,userId};
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sb.toString(), selectionArgs);
			if (cur!=null) {
				if (cur.moveToFirst()) {
					emailItemInfoList = new ArrayList<MenuItemInfo>();
					while(!cur.isAfterLast()){
						//取出类型并用类型更新未读数量
						int emailAddrIndex = cur.getColumnIndex("email_address");
						int emailDomainIndex = cur.getColumnIndex("email_domain");
						int unReadCountIndex = cur.getColumnIndex("cou");
						MenuItemInfo emailItemInfo = new MenuItemInfo();
						emailItemInfo.setEmailAddr(cur.getString(emailAddrIndex));
						emailItemInfo.setEmailDomain(cur.getString(emailDomainIndex));
						emailItemInfo.setUnreadCount(cur.getInt(unReadCountIndex));
						emailItemInfoList.add(emailItemInfo);
						cur.moveToNext();
					}
				}
				// Logs the number of entries, or 0 when the list is null, at error level.
				LogUtil.e(TAG,"emailItemInfo : " + (emailItemInfoList == null ? 0 : emailItemInfoList.size()));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return emailItemInfoList;
	}


	/**
	 * 查询指定邮件用户：指定文件夹内的所有邮件<br>
	 * @param userAdress 用户邮箱地址
	 * @param boxType 收件箱种类
	 * @return 邮件list
	 */
	public List<BaseMessage> queryEmailListByBoxTypeAndEmailName(int boxType, String userAdress){
		// Returns rows newest first, by string order of server_time, converted by getEmailObj.
		// Returns null rather than an empty list when nothing matches or the query fails.
		boolean hasUserAdr = false;
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("SELECT * FROM ");
		sqlBuf.append(TABLE_NAME);
		sqlBuf.append(" WHERE ");
		sqlBuf.append(USER_ID);
		sqlBuf.append("=? AND ");
		sqlBuf.append(BOX_TYPE);
		sqlBuf.append("=?");
		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			sqlBuf.append(" AND ");
			sqlBuf.append(EMAIL_NAME);
			sqlBuf.append("=?");
		}
		sqlBuf.append(" ORDER BY ");
		sqlBuf.append(SERVER_TIME);
		sqlBuf.append(" DESC ");
		Cursor cur = null;
		List<BaseMessage>  emailList = null;
		try{
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserAdr) {
				// boxType is bound as a string, and the INTEGER affinity of box_type converts it
				// for comparison.
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid(),String.valueOf(boxType),userAdress};
			}else{
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid(),String.valueOf(boxType)};
			}
			cur = db.rawQuery(sqlBuf.toString(), selectionArgs);
			if (cur!=null && cur.moveToFirst()) {
				emailList = new ArrayList<BaseMessage>();
				while(!cur.isAfterLast()){
					Email email= getEmailObj(cur);
					emailList.add(email);
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return emailList;
	}

	/**
	 * 根据userName、邮箱文件夹type ，从邮箱表中查询邮件的id列表返回
	 * attachList不为null时，同时把附件路径加入attachList
	 */
	public List<String> queryEmailIdListByBoxTypeAndEmailName(int boxType, String userAdress,ArrayList<String> attachList){
		// When attachList is non-null, the attachment path column is also selected, and one path
		// is appended for each id. The i-th id added in this call pairs with the i-th path added,
		// offset by however many entries attachList already held.
		boolean hasUserAdr = false;
		Cursor cur = null;
		List<String> emailIdList = null;
		StringBuffer sqlBuf = new StringBuffer();
		String sql;
		if (attachList == null) {
			sql = "SELECT " + EMAIL_ID + " FROM " + TABLE_NAME + " WHERE " + USER_ID +"=? AND " + BOX_TYPE +"=?" ;
		}else{
			sql = "SELECT " + EMAIL_ID + ","+ATTACHMENT_PATH+" FROM " + TABLE_NAME + " WHERE " + USER_ID +"=? AND " + BOX_TYPE +"=?" ;
		}

		sqlBuf.append(sql);
		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			sqlBuf.append(" AND " + EMAIL_NAME + "=?");
		}
		sqlBuf.append(" ORDER BY " + SERVER_TIME +" DESC ");
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserAdr) {
				selectionArgs = new String[] { AASManager.getInstence().getUserInfo().getUserid(),String.valueOf(boxType), userAdress};
			}else{
				selectionArgs = new String[] { AASManager.getInstence().getUserInfo().getUserid(),String.valueOf(boxType)};
			}
			cur = db.rawQuery(sqlBuf.toString(), selectionArgs);
			if (cur!=null && cur.moveToFirst()) {
				// With no rows, emailIdList stays null and attachList is left unchanged.
				emailIdList = new ArrayList<String>();
				if (attachList == null) {
					while(!cur.isAfterLast()){
						emailIdList.add(cur.getString(0));
						cur.moveToNext();
					}
				}else{
					while(!cur.isAfterLast()){
						emailIdList.add(cur.getString(0));
						attachList.add(cur.getString(1));
						cur.moveToNext();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return emailIdList;
	}

	/**
	 * A value for the request_state column, for example as the argument of
	 * queryEmailIdListByRequestState.
	 */
	public static final int REQUEST_DEL = 1;
	/**
	 * 查询指定邮件用户：Email的request_state字段为指定状态的，除垃圾箱之外的邮件id list
	 * @param requestStatus 请求状态
	 * @return 邮件id list
	 */
	public List<String> queryEmailIdListByRequestState(int requestStatus){
		StringBuffer sqlBuf = new StringBuffer();
		// requestStatus is written as a quoted literal, and box type 7 is excluded. The insert
		// methods never set request_state, so rows stay NULL there and match no status until an
		// update sets one.
		String sql = "SELECT " + EMAIL_ID + " FROM " + TABLE_NAME + " WHERE " + USER_ID +"=? AND " + REQUEST_STATE + "='" + requestStatus + "' and " + BOX_TYPE +" !='7'";
		sqlBuf.append(sql);
		Cursor cur = null;
		List<String>  emailIdList = null;
		try{
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs = new String[]{ AASManager.getInstence().getUserInfo().getUserid()};
			cur = db.rawQuery(sql, selectionArgs);
			if (cur.moveToFirst()) {
				emailIdList = new ArrayList<String>();
				while(!cur.isAfterLast()){
					emailIdList.add(cur.getString(0));
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return emailIdList;
	}

	/**
	 * 按关键字搜索指定邮件用户的邮件<br>
	 * @param userAdress 用户邮箱地址
	 * @return 邮件list
	 */
	public ArrayList<BaseMessage>  search(String keyWrod, int type, String userAdress) {
		// type above -1 filters on message type. A non-empty userAdress filters on the account
		// address, and a non-empty keyword is matched with LIKE against seven text columns.
		// Results come newest first, or null when nothing matches.
		boolean hasUserAdr = false;
		boolean hasKeyWord = false;
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("SELECT * FROM ");
		sqlBuf.append(TABLE_NAME);
		sqlBuf.append(" WHERE ");
		sqlBuf.append(USER_ID);
		sqlBuf.append("=?");
		if (type>-1) {
			sqlBuf.append(" AND ");
			sqlBuf.append(TYPE);
			sqlBuf.append("='");
			sqlBuf.append(type);
			sqlBuf.append("'");
		}

		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			sqlBuf.append(" AND ");
			sqlBuf.append(EMAIL_NAME);
			sqlBuf.append("=?");
		}

		if (!StringUtil.isNullOrEmpty(keyWrod)) {
			hasKeyWord= true;
			sqlBuf.append(" AND (");
			sqlBuf.append(SENDER);
			sqlBuf.append(" LIKE ? OR ");
			sqlBuf.append(RECEIVER);
			sqlBuf.append(" LIKE ? OR ");
			sqlBuf.append(CC);
			sqlBuf.append(" LIKE ? OR ");
			sqlBuf.append(BCC);
			sqlBuf.append(" LIKE ? OR ");
			sqlBuf.append(THEME);
			sqlBuf.append(" LIKE ? OR ");
			sqlBuf.append(TXT);
			sqlBuf.append(" LIKE ? OR ");
			sqlBuf.append(HTML_TXT);
			sqlBuf.append(" LIKE ?)");
		}

		sqlBuf.append(" ORDER BY ");
		sqlBuf.append(SERVER_TIME);
		sqlBuf.append(" DESC ");
		Cursor cur = null;
		ArrayList<BaseMessage>  emailList = null;
		try{
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String userId=AASManager.getInstence().getUserInfo().getUserid();
			// The keyword is wrapped as "%keyword%", so "ann" matches any value containing "ann".
			// Any '%' or '_' the user types acts as a wildcard, and SQLite LIKE ignores case only
			// for ASCII letters.
			String key = "%" + keyWrod + "%";
			String[] selectionArgs;
			if (hasUserAdr) {
				if (hasKeyWord) {
					// The arguments follow placeholder order: the user id, then the address if
					// present, then the keyword once for each of the seven LIKE clauses.
					selectionArgs = new String[]{userId,userAdress,key,key,key,key,key,key,key};
				}else{
					selectionArgs = new String[]{userId,userAdress};
				}
			}else if (hasKeyWord) {
				selectionArgs = new String[]{userId,key,key,key,key,key,key,key};
			}else{
				selectionArgs = new String[]{userId};
			}
			cur = db.rawQuery(sqlBuf.toString(), selectionArgs);
			if (cur!=null && cur.moveToFirst()) {
				emailList = new ArrayList<BaseMessage>();
				while(!cur.isAfterLast()){
					Email email= getEmailObj(cur);
					emailList.add(email);
					cur.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return emailList;
	}

	/**
	 * 查询指定邮件用户：指定文件夹内的邮件数量<br>
	 * @param userAdress 用户邮箱地址
	 * @return 邮件数量
	 */
	public int queryEmailNum(int boxType,String userAdress){
		boolean hasUserAdr = false;
		StringBuffer sb = new StringBuffer();
		sb.append("select count() from ").append(TABLE_NAME).append(" where ")
				.append(BOX_TYPE).append(" =? and ").append(USER_ID).append(" =?");
		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			sb.append(" AND ").append(EMAIL_NAME).append("=?");
		}
		Cursor cur = null;
		int result = 0;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserAdr) {
				selectionArgs = new String[]{String.valueOf(boxType),AASManager.getInstence().getUserInfo().getUserid(),userAdress};
			}else{
				selectionArgs = new String[]{String.valueOf(boxType),AASManager.getInstence().getUserInfo().getUserid()};
			}
			cur= db.rawQuery(sb.toString(), selectionArgs);
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return result;
	}

	/**
	 * Returns the number of rows per box type for the current user. Unlike the other queries, only
	 * null skips the address filter, so an empty string adds the condition email_name = ''.
	 */
	public HashMap<Integer, Integer> queryBoxNum(String userAdress){
		boolean hasUserAdr = false;
		HashMap<Integer, Integer> num = new HashMap<Integer, Integer>();
		StringBuffer sb = new StringBuffer();
		sb.append("select count(),").append(BOX_TYPE).append(" from ")
			.append(TABLE_NAME).append(" where ").append(USER_ID).append(" =?");
		if (userAdress != null) {
			hasUserAdr = true;
			sb.append(" and ").append(EMAIL_NAME).append(" =?");
		}
		sb.append(" group by ").append(BOX_TYPE);
		Cursor cursor=null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserAdr) {
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid(),userAdress};
			}else{
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid()};
			}
			cursor = db.rawQuery(sb.toString(), selectionArgs);
			if (cursor.moveToFirst()) {
				do{
					// Column 1 is box_type and column 0 is the count, following the select order.
					Integer boxTypeValue = cursor.getInt(1);
					Integer countValue = cursor.getInt(0);
					num.put(boxTypeValue, countValue);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		// 没有邮件的文件夹数量补0
		if (num.get(1) == null) {
			num.put(1, 0);
		}
		if (num.get(6) == null) {
			num.put(6, 0);
		}
		if (num.get(5) == null) {
			num.put(5, 0);
		}
		if (num.get(2) == null) {
			num.put(2, 0);
		}
		if (num.get(3) == null) {
			num.put(3, 0);
		}
		// Reached after a caught query error too, in which case only the zero-filled entries are
		// returned.
		dbHelper.free();
		return num;
	}


	/**
	 * 根据主键id查询邮件
	 * @param msgId
	 * @return 邮件对象
	 */
	public Email  queryEmailById(String msgId) {
		Cursor cur = null;
		Email email = null;
		if (msgId != null) {
			// Unlike deleteEmail and updateEmailById, this lookup by primary key also requires the
			// session user id, so another user's row yields null.
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + USER_ID+"=? AND " + ID +"=?" ;
			try {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				String userId = AASManager.getInstence().getUserInfo().getUserid();
				String[] selectionArgs = new String[]{userId,msgId};
				cur = db.rawQuery(sql,selectionArgs);
				if (cur!=null&&cur.moveToFirst()) {
					// The break means only the first row is converted. The primary key allows at
					// most one anyway.
					while(!cur.isAfterLast()){
						email = getEmailObj(cur);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cur != null) {
					cur.close();
				}
			}
			dbHelper.free();
		}
		return email;
	}

	/**
	 * 查询指定邮件用户：指定种类的所有邮件<br>
	 * @param userAdress 用户邮箱地址
	 * @return 邮件list
	 */
	public List<BaseMessage>  queryEmailByType(int type, String userAdress){
		boolean hasUserAdr = false;
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("SELECT * FROM ");
		sqlBuf.append(TABLE_NAME);
		sqlBuf.append(" WHERE ");
		sqlBuf.append(USER_ID);
		sqlBuf.append("=? AND ");
		sqlBuf.append(TYPE);
		sqlBuf.append("='");
		sqlBuf.append(type);
		sqlBuf.append("'");
		if (!StringUtil.isNullOrEmpty(userAdress)) {
			hasUserAdr = true;
			sqlBuf.append(" AND ");
			sqlBuf.append(EMAIL_NAME);
			sqlBuf.append("=?");
		}
		sqlBuf.append(" ORDER BY ");
		sqlBuf.append(SERVER_TIME);
		sqlBuf.append(" DESC ");

		Cursor cur = null;
		List<BaseMessage>  emailList = null;
		try{
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs;
			if (hasUserAdr) {
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid(),userAdress};
			}else{
				selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid()};
			}
			cur = db.rawQuery(sqlBuf.toString(), selectionArgs);
			if (cur!=null&&cur.moveToFirst()) {
				emailList = new ArrayList<BaseMessage>();
				while(!cur.isAfterLast()){
					Email email= getEmailObj(cur);
					emailList.add(email);
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur!=null) {
				cur.close();
			}
		}
		dbHelper.free();
		return emailList;
	}

	/**
	 * 根据主键id 更新邮件表中该条邮件信息
	 * @param id
	 * @param cv
	 * @return
	 */
	public synchronized int updateEmailById(long id, ContentValues cv) {
		// Returns -1 when id is not positive or cv is null, otherwise the number of rows updated.
		// There is no user id condition.
		int result = -1;
		if (id > 0 && cv != null) {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = ID + "=?";
			String[] whereArgs = new String[]{String.valueOf(id)};
			result = db.update(TABLE_NAME, cv, whereClause, whereArgs);
			dbHelper.free();
		}
		return result;
	}


	/**
	 * 根据emId 更新邮件表中该条邮件信息
	 * @param emId
	 * @param cv
	 * @return
	 */
	public synchronized int updateEmailByMsgId(String emId, ContentValues cv) {
		//1.emId；2.USER_ID。
		int result = -1;
		if (emId != null && cv != null) {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// Updates only the current user's row or rows with this server id. Returns -1 for null
			// input, otherwise the number changed.
			String whereClause = EMAIL_ID + " = ? AND " + USER_ID + " = ?";
			String[] whereArgs = new String[]{emId,AASManager.getInstence().getUserInfo().getUserid()};
			result = db.update(TABLE_NAME, cv, whereClause, whereArgs);
			dbHelper.free();
		}
		return result;
	}

	/**
	 * Uses the same IN-list and trailing user id placeholder layout as deleteEmailByIdBatch.
	 * Returns -1 for a null or empty list or null values, and 0 when the update throws.
	 */
	public synchronized int updateEmailByMsgIdsBatch(List<String> emIds, ContentValues cv) {
		//1.emId；2.USER_ID。
		if (emIds != null && cv != null && emIds.size() != 0) {
			StringBuilder inSql = new StringBuilder();
			final int length = emIds.size();
			String[] whereArgs = new String[length + 1];
			inSql.append("(");
			for (int i = 0; i < length; i++) {
				inSql.append("?,");
				whereArgs[i] = emIds.get(i);
			}
			inSql.deleteCharAt(inSql.length()-1);
			inSql.append(")");
			String whereClause = EMAIL_ID + " in " + inSql.toString() + " AND " + USER_ID + " = ?";
			int result = 0;
			try{
				whereArgs[length] = AASManager.getInstence().getUserInfo().getUserid();
				result = dbHelper.getSQLiteDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Outside the try, but still reached after a caught exception.
			dbHelper.free();
			return result;
		}
		return -1;
	}

	/**
	 * 根据emId 将邮件表中收件箱字段的邮件放于其他箱箱中去
	 * @param emId
	 * @return
	 */
	public int shiftEmailToOtherBox(String emId) {
		//1.emId；2.USER_ID。
		int result = 0;
		if (emId != null) {
			ContentValues cv = new ContentValues();
			// Moves matching rows to box type 3. Returns 0 for a null emId, otherwise the number
			// of rows moved.
			cv.put(BOX_TYPE, 3);
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = EMAIL_ID + " = ? AND " + USER_ID + " = ?";
			String[] whereArgs = new String[]{emId,AASManager.getInstence().getUserInfo().getUserid()};
			result = db.update(TABLE_NAME, cv, whereClause, whereArgs);
			dbHelper.free();
		}
		return result;
	}
	/**
	 * 以邮件对象中的信息更新邮件表中的数据
	 * @param emailObj
	 * @return
	 */
	public synchronized int updateEmailDataFromEmailObj(Email emailObj) {
		//1.emId；2.USER_ID。
		ContentValues cv = new ContentValues();
		// Body text and paths are written only when non-empty, so an Email carrying only some of
		// them does not blank the stored values. than_2kb, txt_type and download_flag are always
		// overwritten. emailObj must not be null.
		if (!StringUtil.isNullOrEmpty(emailObj.getTxt())){
			cv.put(TXT, emailObj.getTxt());
		}
		if (!StringUtil.isNullOrEmpty(emailObj.getHtmlTxt())) {
			cv.put(HTML_TXT, emailObj.getHtmlTxt());
		}
		if (!StringUtil.isNullOrEmpty(emailObj.getTxtPath())) {
			cv.put(TXT_PATH, emailObj.getTxtPath());
		}
		if (!StringUtil.isNullOrEmpty(emailObj.getAttaPath())) {
			cv.put(ATTACHMENT_PATH, emailObj.getAttaPath());
		}
		cv.put(THAN_2KB, emailObj.getThan2kb());
		cv.put(TXT_TYPE, emailObj.getTxtType());
		cv.put(DOWNLOAD_FLAG, emailObj.getDownloadFlag());
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		String whereClause = EMAIL_ID + " = ? AND " + USER_ID + " = ?";
		String[] whereArgs = new String[]{emailObj.getEmailId(),AASManager.getInstence().getUserInfo().getUserid()};
		int temp = db.update(TABLE_NAME, cv, whereClause, whereArgs);
		dbHelper.free();
		return temp;
	}


	/**
	 * 设置指定的某个邮件的已读标记
	 *
	 * @param msgId email的id
	 * @param readOrUnread 已读标记
	 */
	public int setEmailToReadOrUnreadByMsgId(String msgId,int readOrUnread){
		int result = 0;
		if (msgId != null) {
			ContentValues values = new ContentValues();
			// Sets read_flag to the given value for this server id under the current user. The
			// other methods count 0 as unread.
			values.put(READ_FLAG, readOrUnread);
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = EMAIL_ID + " = ? AND " + USER_ID + " = ?";
			String[] whereArgs = new String[]{msgId,AASManager.getInstence().getUserInfo().getUserid()};
			result= db.update(TABLE_NAME, values, whereClause, whereArgs);
			dbHelper.free();
		}
		return result;
	}


	/**
	 * 查询当前用户是否已有该邮件
	 * @param msgId
	 * @return
	 */
	public synchronized boolean  queryHasThisMsg(String msgId) {
		boolean result = false;
		if (msgId == null) {
			return result;
		}
		String sql = "SELECT " + ID + " FROM " + TABLE_NAME + " WHERE " + EMAIL_ID +"=? AND " + USER_ID +"=?" ;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs = new String[]{msgId,AASManager.getInstence().getUserInfo().getUserid()};
			cur = db.rawQuery(sql,selectionArgs);
			// Existence is decided by the row count. A null msgId or a query error gives false.
			if (cur!=null&&cur.getCount()>0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur != null) {
				cur.close();
			}
		}
		dbHelper.free();
		return result;
	}

	/**
	 * 根据邮件id查询邮件<br>
	 * @param msgId 邮件id
	 * @return 邮件对象
	 */
	public Email  queryEmailObjById(String msgId){
		Cursor cur = null;
		Email email = null;
		if (msgId == null) {
			return email;
		}
		// The table has no uniqueness on email_id, so if duplicates exist, only the first row
		// returned is converted.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + USER_ID + "=? AND " + EMAIL_ID +"=?" ;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String[] selectionArgs = new String[]{AASManager.getInstence().getUserInfo().getUserid(),msgId};
			cur = db.rawQuery(sql,selectionArgs);
			if (cur!=null&&cur.moveToFirst()) {
				while(!cur.isAfterLast()){
					email = getEmailObj(cur);
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur != null) {
				cur.close();
			}
		}
		dbHelper.free();
		return email;
	}




	/**
	 * 表中取出来的电邮对象
	 * @param cur
	 * @return
	 */
	private Email getEmailObj(Cursor cur){
		// Reads every column by name, so the cursor must be positioned on a row from a SELECT *
		// over this table. The id-only queries above cannot use it. msgId mirrors emailId, and
		// request_state is not read.
		Email emItem = new Email();
		emItem.setUserId(cur.getString(cur.getColumnIndex(USER_ID)));
		emItem.setEmailId(cur.getString(cur.getColumnIndex(EMAIL_ID)));
		emItem.setMsgId(emItem.getEmailId());
		emItem.setEmailName(cur.getString(cur.getColumnIndex(EMAIL_NAME)));
		emItem.setFrom(cur.getString(cur.getColumnIndex(SENDER)));
		emItem.setTo(cur.getString(cur.getColumnIndex(RECEIVER)));
		emItem.setCc(cur.getString(cur.getColumnIndex(CC)));
		emItem.setBcc(cur.getString(cur.getColumnIndex(BCC)));
		emItem.setTheme(cur.getString(cur.getColumnIndex(THEME)));
		emItem.setThan2kb(cur.getInt(cur.getColumnIndex(THAN_2KB)));
		emItem.setTxt(cur.getString(cur.getColumnIndex(TXT)));
		emItem.setHtmlTxt(cur.getString(cur.getColumnIndex(HTML_TXT)));
		emItem.setTxtType(cur.getInt(cur.getColumnIndex(TXT_TYPE)));
		emItem.setTxtPath(cur.getString(cur.getColumnIndex(TXT_PATH)));
		emItem.setAttaPath(cur.getString(cur.getColumnIndex(ATTACHMENT_PATH)));
		emItem.setAttaCount(cur.getInt(cur.getColumnIndex(ATTACHMENT_COUNT)));
		emItem.setLocalTime(cur.getString(cur.getColumnIndex(LOCAL_TIME)));
		emItem.setServerTime(cur.getString(cur.getColumnIndex(SERVER_TIME)));
		emItem.setStatus(cur.getInt(cur.getColumnIndex(STATUS)));
		emItem.setTiming(cur.getString(cur.getColumnIndex(TIMING)));
		emItem.setBoxType(cur.getInt(cur.getColumnIndex(BOX_TYPE)));
		emItem.setReadFlag(cur.getInt(cur.getColumnIndex(READ_FLAG)));
		emItem.setDownloadFlag(cur.getInt(cur.getColumnIndex(DOWNLOAD_FLAG)));
		emItem.setIsServerEmail(cur.getInt(cur.getColumnIndex(IS_SERVER_EMAIL)));
		emItem.setmId(cur.getLong(cur.getColumnIndex(ID)));
		emItem.setMsgType(cur.getInt(cur.getColumnIndex(TYPE)));
		return emItem;
	}

	//----------------------------------------------------------------------------//

	//----------------常量----------------//
	public static final String TABLE_NAME = "Email";
	public static final  String ID = "_ID";
	/**
	 * Declared INTEGER while the queries bind the user id as a string. The column's numeric
	 * affinity converts numeric text before comparing, so the two match.
	 */
	public static final String USER_ID                  = "user_id";
	public static final String EMAIL_ID                 = "email_id";
	public static final String EMAIL_NAME               = "email_name";
	public static final String SENDER                   = "sender";
	public static final String RECEIVER                 = "receiver";
	public static final String CC                       = "cc";
	public static final String BCC                      = "bcc";
	public static final String THEME                    = "theme";
	public static final String THAN_2KB                 = "than_2kb";
	public static final String TXT                      = "txt";
	public static final String HTML_TXT                 = "html_txt";
	public static final String TXT_TYPE                 = "txt_type";
	/**
	 * Values for txt_type. insertByMesObj always stores TXT_TYPE_TXT.
	 */
	public static final int TXT_TYPE_TXT = 0;
	public static final int TXT_TYPE_HTML = 1;
	public static final int TXT_TYPE_TXT_HTML = 2;
	public static final String TXT_PATH                 = "txt_path";
	public static final String ATTACHMENT_PATH          = "attachment_path";
	public static final String ATTACHMENT_COUNT         = "attachment_count";
	public static final String LOCAL_TIME               = "local_time";
	/**
	 * Stored as TEXT, so the ordering, min() and the cutoff in delOvermuchEmail all compare
	 * strings.
	 */
	public static final String SERVER_TIME              = "server_time";
	public static final String STATUS                   = "status";
	public static final String TIMING                   = "timing";
	public static final String BOX_TYPE                 = "box_type";
	public static final String READ_FLAG                = "read_flag";
	public static final String DOWNLOAD_FLAG            = "download_flag";
	public  static final String IS_SERVER_EMAIL         = "is_server_email";
	public static final String TYPE                     = "type"; //消息类型
	public static final int TYPE_FAX = 1;
	/**
	 * Name of the contacts provider column read as the contact's name in matchContactEmail.
	 */
	private static final String DISPLAY_NAME = "display_name";
	public static final String REQUEST_STATE            = "request_state"; //标记是否已经请求服务器删除
	public static final int LTYPE_PULL_EMAIL = 501;


	//附件下载状态
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_FAILURE = 1;
	public static final int DOWNLOAD_ING = -1;

	/**
	 * No index or unique constraint is declared on email_id or user_id, so the same server id can
	 * be stored twice. request_state has no default and stays NULL until an update sets it.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +             // email表主键自增
			USER_ID + " INTEGER ," +                                  // 用户id 标识和主key确定邮件表唯一条数据
			EMAIL_ID + " TEXT ," +                                    // 邮件在服务器中的id
			EMAIL_NAME + " TEXT ," +
			SENDER + " TEXT ," +
			RECEIVER + " TEXT ," +
			CC + " TEXT ," +
			BCC + " TEXT ," +
			THEME + " TEXT ," +
			THAN_2KB + " INTEGER ," +
			TXT + " TEXT ," +
			HTML_TXT + " TEXT ," +
			TXT_TYPE + " INTEGER ," +
			TXT_PATH + " TEXT ," +
			ATTACHMENT_PATH + " TEXT ," +
			ATTACHMENT_COUNT + " INTEGER ," +
			LOCAL_TIME + " TEXT ," +
			SERVER_TIME + " TEXT ," +
			STATUS + " INTEGER ," +
			TIMING + " TEXT ," +
			BOX_TYPE + " INTEGER ," +
			READ_FLAG + " INTEGER ," +
			DOWNLOAD_FLAG + " INTEGER ," +
			IS_SERVER_EMAIL + " INTEGER ," +
			TYPE + " INTEGER ," +
			REQUEST_STATE + " INTEGER " +
			")"
	;
}
