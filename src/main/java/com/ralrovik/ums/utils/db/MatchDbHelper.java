/*
 * Keeps a per-user history of entered names and values, such as email addresses with display
 * names, in the input_match table of the shared EntryDbHelper database, and serves prefix matches
 * from it. insert refreshes the time of a row with the same name, data, user id and type or adds a
 * new one, and delRedundant trims old rows. matchEmail and queryDispName read email entries back.
 * Every query is limited to the user id of AASManager's current user, and each method calls free
 * on the helper when finished.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MatchDbHelper {
	private static final String TAG = "InputMatchDbHelper";

	public static final int TYPE_EMAIL = 1;

	public static final String TABLE_NAME = "input_match";
	private static final String NAME = "name";
	public static final String DATA = "data";
	private static final String DATA1 = "data1";
	private static final String TIME = "time";
	private static final String TYPE = "type";

	/**
	 * Builds the create statement for input_match. _id grows with each insert, which insert relies
	 * on to keep the newest of several duplicate rows.
	 */
	public static String createSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(TABLE_NAME);
		sb.append("(");
		sb.append("_id").append(
				" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("user_id").append(" TEXT,");
		sb.append(NAME).append(" TEXT,");
		sb.append(DATA).append(" TEXT,");
		sb.append(DATA1).append(" TEXT,");
		sb.append(TIME).append(" INTEGER,");
		sb.append(TYPE).append(" INTEGER)");
		return sb.toString();
	}

	// Keeps only the 100 most recent entries of the given type for the current user
	public static void delRedundant(int type) {
		EntryDbHelper helper = EntryDbHelper.getInstance(RalroVikDroid
				.getContext());
		SQLiteDatabase db = helper.getSQLiteDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(TABLE_NAME);
		sb.append(" where ").append("user_id").append("='")
				.append(AASManager.getInstence().getUserInfo().getUserid())
				.append("' AND ").append(TYPE).append("='").append(type)
				.append("' AND ").append(TIME).append("<(");
		// The subquery skips the 99 newest times and returns the 100th, and only rows strictly
		// older than it are deleted, so rows sharing that time are all kept. With times 1 to 105,
		// the 100th newest is 6 and times 1 to 5 are removed. With fewer than 100 rows the
		// subquery yields NULL and nothing is deleted.
		sb.append("select ").append(TIME).append(" from ").append(TABLE_NAME)
				.append(" where ").append("user_id").append("='")
				.append(AASManager.getInstence().getUserInfo().getUserid())
				.append("' AND ").append(TYPE).append("='").append(type)
				.append("' ORDER BY ").append(TIME).append(" desc limit 99,1)");
		// Errors are printed and ignored, and free still runs.
		try {
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		helper.free();
	}

	// Escapes LIKE wildcards with '"' as the escape character
	public static String filter(String word) {
		// Quotes are doubled first, because the later replacements insert quotes that must not be
		// doubled again. For example, a_b%c becomes a"_b"%c.
		return word.replaceAll("\"", "\"\"").replaceAll("%", "\"%").replaceAll("_", "\"_")
				.replaceAll("\\[", "\"[").replaceAll("\\]", "\"]")
				.replaceAll("\\^", "\"^").replaceAll("\\!", "\"!");
	}

	public static void insert(ArrayList<MatchBean> list, int type) {
		EntryDbHelper helper = EntryDbHelper.getInstance(RalroVikDroid
				.getContext());
		SQLiteDatabase db = helper.getSQLiteDatabase();
		StringBuffer sbWhere = new StringBuffer();
		sbWhere.append(NAME).append("=? and ").append(DATA).append("=? and ")
				.append("user_id").append("=? and ").append(TYPE)
				.append("=?");
		String where = sbWhere.toString();
		try {
			for (MatchBean bean : list) {
				// Entries with null or empty content are skipped.
				if (StringUtil.isNullOrEmpty(bean.content)) {
					continue;
				}
				ContentValues values = new ContentValues();
				// Only the time is set for the update, so a matching row keeps its other values
				// and takes the new time.
				values.put(TIME, bean.time);
				// A null name is stored as an empty string so that it can be bound and matched.
				if (null == bean.name) {
					bean.name = "";
				}
				if (null == bean.content) {
					bean.content = "";
				}
				int result = db
						.update(TABLE_NAME,
								values,
								where,
								new String[] {
										bean.name,
										bean.content,
										AASManager.getInstence().getUserInfo()
												.getUserid(), String.valueOf(type) });
				LogUtil.d(TAG, "insert:update result:" + result);
				// No matching row, so the full row is inserted with the same time.
				if (result < 1) {
					values.put(DATA, bean.content);
					values.put(NAME, bean.name);
					values.put("user_id", AASManager.getInstence()
							.getUserInfo().getUserid());
					values.put(TYPE, type);
					db.insert(TABLE_NAME, null, values);
				} else if (result > 1) {
					// Remove duplicates, keeping only the newest row
					String userId = AASManager.getInstence().getUserInfo().getUserid();

					StringBuffer deleteBuilder = new StringBuffer();
					deleteBuilder.append("delete from ").append(TABLE_NAME);
					deleteBuilder.append(" where ").append(where);
					deleteBuilder.append(" and ")
							.append("_id").append("<(");
					deleteBuilder.append("select max(")
							.append("_id").append(") from ")
							.append(TABLE_NAME).append(" where ")
							.append(where).append(")");
					db.execSQL(deleteBuilder.toString(), new Object[] {
							bean.name, bean.content, userId, String.valueOf(type),
							bean.name, bean.content, userId, String.valueOf(type) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		helper.free();
	}

	public static ArrayList<MatchBean> matchEmail(String word) {
		EntryDbHelper helper = EntryDbHelper.getInstance(RalroVikDroid
				.getContext());
		SQLiteDatabase db = helper.getSQLiteDatabase();
		// Escapes wildcards in the typed text so it is matched literally. The appended % then
		// makes this a prefix search; for example, jo becomes jo% and matches a name or address
		// that begins with jo.
		word = filter(word);
		StringBuffer sb = new StringBuffer();
		// distinct collapses rows with the same name and data pair, and only email entries are
		// searched.
		sb.append("SELECT distinct ").append(NAME).append(",").append(DATA)
				.append(" from ").append(TABLE_NAME).append(" WHERE ")
				.append("user_id")
				.append("='")
				.append(AASManager.getInstence().getUserInfo().getUserid())
				.append("' AND ").append(TYPE).append("='").append(TYPE_EMAIL)
				.append("' AND (").append(NAME).append(" LIKE ?")
				.append(" OR ").append(DATA).append(" LIKE ?")
				.append(" escape ").append("'\"')");
		String pattern = word + "%";
		Cursor cur = null;
		// Stays null when nothing matches or the query fails.
		ArrayList<MatchBean> list = null;
		try {
			cur = db.rawQuery(sb.toString(), new String[] { pattern, pattern });
			if (cur.moveToFirst()) {
				list = new ArrayList<MatchBean>();
				do {
					MatchBean bean = new MatchBean();
					bean.name = cur.getString(0);
					bean.content = cur.getString(1);
					list.add(bean);
				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		helper.free();
		return list;
	}

	/**
	 * query one email DisplayName
	 */
	public static String queryDispName(String email) {
		EntryDbHelper helper = EntryDbHelper.getInstance(RalroVikDroid
				.getContext());
		SQLiteDatabase db = helper.getSQLiteDatabase();
		Cursor cur = null;
		String[] columns = { NAME };
		StringBuffer sb = new StringBuffer();
		// Matches the email exactly; if several rows match, the name from the first row the cursor
		// returns is used.
		sb.append("user_id").append("=? and ").append(TYPE)
				.append("=? and ").append(DATA).append("=? ");
		String selection = sb.toString();
		String[] selectionArgs = { AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(TYPE_EMAIL),
				email };
		String name = null;
		try {
			cur = db.query(TABLE_NAME, columns, selection, selectionArgs,
					null, null, null);
			if (cur.moveToFirst()) {
				name = cur.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cur) {
				cur.close();
			}
			helper.free();
		}
		return name;
	}
}
