/*
 * Reads, adds and clears rows of the local SQLite Activity table, opening and closing its own
 * DBHelper on each call. Each method builds its SQL as a string and doubles single quotes in the
 * values. Every exception is caught and logged rather than rethrown, so a caller sees only a null
 * list or a write that did not happen.
 */
package com.BradeVia.ZeeCal.bll;

import android.content.Context;
import android.database.Cursor;

import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.Log;

import java.util.ArrayList;

/**
 * 
 * Activity Business logic class 
 * 
 */
public class ActivityBll {

	public Context context;

	public ActivityBll(Context context) {
		this.context = context;
	}

	/**
	 * Retrieve all Activities from sqlite according to parentID 
	 * 
	 * @param parentID
	 * @return ArrayList<ActivityBean>
	 */
	public ArrayList<ActivityBean> getAllActivity(String parentID) {

		// This stays null when the query fails or matches no rows, so callers must handle null
		// rather than an empty list.
		ArrayList<ActivityBean> list = null;
		DBHelper db = null;
		Cursor cur = null;
		try {

			// quotes are doubled so the value stays inside the SQL literal
			String sql = "SELECT  ParentID , Name  " + "From Activity "
					+ " Where ParentID='"
					+ (parentID == null ? null : parentID.replace("'", "''")) + "'";

			// With a null parentID the literal becomes 'null', which matches only rows stored with
			// that text, as insert writes for a null parentID.
			db = new DBHelper(context);
			cur = db.query(sql);

			if (cur != null && cur.getCount() > 0) {
				list = new ArrayList<ActivityBean>();
				while (cur.moveToNext()) {
					ActivityBean bean = new ActivityBean();
					// Only ParentID and Name are selected, so activityID is left null on every
					// returned bean.
					bean.parentID = cur.getString(0);
					bean.name = cur.getString(1);
					list.add(bean);
				}
			}
		} catch (Exception e) {
			Log.error(this.getClass() + " :: getAllActivity()", e);
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * insert activity data in sqlite
	 * 
	 * @param actvityBean
	 */
	public void insert(ActivityBean actvityBean) {
		DBHelper db = new DBHelper(context);
		try {
			// A null name throws inside the try and is logged, so no row is written; a null
			// parentID is instead stored as the text null.
			String sql = "INSERT INTO Activity " + "(ParentID,Name) "
					+ "VALUES ('"
					+ (actvityBean.parentID == null ? null : actvityBean.parentID.replace("'", "''"))
					+ "','"
					+ actvityBean.name.replace("'", "''") + "' )";
			db.execute(sql);

		} catch (Exception e) {
			Log.error(this.getClass() + " :: Insert()", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Delete all actibity table data from sqlite
	 */
	public void deleteAll() {
		DBHelper db = new DBHelper(context);
		try {
			// This removes every row with no filter; a failure is logged and the table is left as
			// it was.
			String sql = "DELETE FROM Activity";
			db.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: deleteAll()", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
