/*
 * Manages the local SQLite Groups table for the signed-in user, whose id is read from Pref under
 * Const.USERID with "0" as the default. SelectAllGroup lists that user's groups by name and skips
 * the one named Adhoc_User_Group. input checks whether the user id and group id pair already
 * exists and then calls update or insert. Delete removes one group of that user, while DeleteAll
 * empties the table. Each method opens its own DBHelper, builds its SQL by concatenation, and logs
 * any exception instead of rethrowing it.
 */
package com.BradeVia.ZeeCal.bll;

import android.content.Context;
import android.database.Cursor;

import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;

import java.util.ArrayList;

public class GroupBll {

	public Context context;

	public GroupBll(Context context) {
		this.context = context;
	}

	/**
	 * select all groups from sqlite
	 * 
	 * @return ArrayList<GroupBean> of GroupBean
	 */
	public ArrayList<GroupBean> SelectAllGroup() {
		// This is null rather than empty when no rows match or the query fails.
		ArrayList<GroupBean> list = null;
		DBHelper db = null;
		Cursor cur = null;
		try {
			// Integer.parseInt throws on a stored user id that isn't numeric; the catch then logs
			// the error and the method returns null.
			String sql = "SELECT GroupID, UserID, ActivityID, SubActivityID, Name "
					+ "From Groups "
					+ "WHERE UserID = "
					+ Integer.parseInt(Pref.getValue(context, Const.USERID,
							"0"))
					+ " AND Name <> 'Adhoc_User_Group' " + " Order by Name";

			db = new DBHelper(context);
			cur = db.query(sql);

			if (cur != null && cur.getCount() > 0) {
				list = new ArrayList<GroupBean>();
				while (cur.moveToNext()) {
					GroupBean bean = new GroupBean();
					// The nested beans are created for every row because the columns are spread
					// across them: ActivityID goes to act.activityID and SubActivityID to
					// act.parentID.
					bean.user = new UserBean();
					bean.act = new ActivityBean();

					bean.groupID = cur.getInt(0);
					bean.user.usetId = cur.getInt(1);
					bean.act.activityID = cur.getString(2);
					bean.act.parentID = cur.getString(3);
					bean.groupName = cur.getString(4);
					list.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: SelectAllGroup()", e);
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * input user groups in sqlite
	 * 
	 * @param groupBean
	 */
	public void input(GroupBean groupBean) {

		// This DBHelper and its cursor stay open while update or insert opens a second DBHelper
		// for the write.
		DBHelper db = new DBHelper(context);
		Cursor cur = null;
		try {

			// The existence check matches both the user id and the group id, but update then
			// filters by GroupID alone.
			String sql = "SELECT GroupID FROM Groups "
					+ "WHERE  UserID = "
					+ groupBean.user.usetId
					+ " AND GroupID = "
					+ groupBean.groupID;

			cur = db.query(sql);

			// For example, if group 7 of user 3 is already stored, the query returns one row and
			// update rewrites it; otherwise insert adds it.
			if (cur != null && cur.getCount() > 0)
				update(groupBean);
			else
				insert(groupBean);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: input()", e);
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * insert group in local sqlite
	 * 
	 * @param groupBean
	 */
	public void insert(GroupBean groupBean) {
		DBHelper db = null;
		try {
			// Quotes are doubled for the SQL literal, then &lt; and &gt; are turned back into
			// angle brackets. A null activityID, parentID or groupName throws and is logged, so no
			// row is written.
			String sql = "INSERT INTO Groups "
					+ "( GroupID, UserID , ActivityID, SubActivityID, Name ) "
					+ "VALUES ( " + groupBean.groupID + ","
					+ groupBean.user.usetId + ",'"
					+ groupBean.act.activityID.replace("'", "''").replaceAll("&lt;", "<") 
					.replaceAll("&gt;", ">") + "'," + "'"
					+ groupBean.act.parentID.replace("'", "''").replaceAll("&lt;", "<") 
					.replaceAll("&gt;", ">") + "'," + "'"
					+ groupBean.groupName.replace("'", "''").replaceAll("&lt;", "<") 
					.replaceAll("&gt;", ">") + "'" + ")";
			db = new DBHelper(context);
			db.execute(sql);

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: Insert()", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * update group data 
	 * @param groupBean
	 */
	public void update(GroupBean groupBean) {
		DBHelper db = null;
		try {
			// This applies the same quote doubling and &lt;/&gt; conversion as insert; a null
			// field throws and is logged, and the row is left unchanged.
			String sql = "UPDATE " + " Groups " + "SET " + "UserID = "
					+ groupBean.user.usetId + ", ActivityID = " + "'"
					+ groupBean.act.activityID.replace("'", "''") .replaceAll("&lt;", "<") 
					.replaceAll("&gt;", ">")+ "'," + " SubActivityID ="
					+ "'" + groupBean.act.parentID.replace("'", "''").replaceAll("&lt;", "<") 
					.replaceAll("&gt;", ">") + "'," + " Name=" + "'"
					+ groupBean.groupName.replace("'", "''").replaceAll("&lt;", "<") 
					.replaceAll("&gt;", ">") + "'" + " WHERE " + " GroupID="
					+ groupBean.groupID;

			db = new DBHelper(context);
			db.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: update()", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * delete all groups
	 */
	public void DeleteAll() {
		DBHelper db = null;
		try {
			// This removes the group rows of every user, unlike Delete, which is limited to the
			// stored user id.
			String query = "DELETE FROM Groups";

			db = new DBHelper(context);
			db.execute(query);

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: DeleteAll()", e);
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * delete specific group from device sqlite
	 * 
	 * @param groupId
	 */
	public void Delete(String groupId) {
		DBHelper db = null;
		try {
			// groupId must be numeric text such as "12"; otherwise parseInt throws, the error is
			// logged and nothing is deleted.
			String query = "DELETE FROM Groups " + "WHERE " + "UserID ="
					+ Integer.parseInt(Pref.getValue(context, Const.USERID, "0"))
					+ " AND " + "GroupID = " + Integer.parseInt(groupId);

			db = new DBHelper(context);
			db.execute(query);

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: Delete()", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
}
