/*
 * Reads and writes calendar events, their invitees and their reminders in a local database through
 * DBHelper, and maps result rows to EventBean, MemberBean and ReminderBean objects. Each method
 * opens its own DBHelper from the stored Context, builds its SQL text by concatenation, and closes
 * the helper before returning, so calls share no connection. Writes go through insertData. It
 * either replaces an event outright (Delete, then insert) or, for an existing event, refreshes
 * only its invitees' responses. insert gives the event a FireTime from its earliest reminder that
 * is not yet past. AlarmList, through UpdateFireTime, then moves that FireTime forward one
 * reminder at a time, down to -1 when none remain. Exceptions thrown during queries and writes are
 * caught and logged inside each method, so callers get empty lists or silent no-ops.
 */
package com.BradeVia.ZeeCal.bll;

import android.content.Context;
import android.database.Cursor;

import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EventBll {

	/**
	 * Used to build a fresh DBHelper in every method and, in insert, to read the saved user ID, so
	 * it must stay valid for as long as this object is used.
	 */
	public Context objContext;

	public EventBll(Context context) {
		this.objContext = context;
	}

	/**
	 * Returns events in StartTime order. With eventID 0 and an empty date, it returns all events.
	 * With eventID 0 and any other date, it returns events whose Date text equals that date
	 * exactly. Otherwise it returns the single event with that ID. A null date with eventID 0
	 * takes the date branch, where String.valueOf turns it into the literal text null.
	 */
	public ArrayList<EventBean> List(int eventID, String date) {

		final ArrayList<EventBean> objList = new ArrayList<EventBean>();
		Cursor cur = null;
		DBHelper objDBHelper = null;
		String sql = "";
		try {
			if (eventID == 0 && date != null && date.equals("")) {
				sql = "SELECT EventID, Title, Venue, Details, Date, StartTime, EndTime, FireTime, Recurring, IsTwoWay, IsAccepted, FromUserName," +
						" Event_shareable, Event_type, Event_owner, Total_invitees, Total_acceptance," +
						" Total_declines, Total_undecided, Total_attending, Get_NoOfGuests, UserID, Def_Event_Gid,allow_attendee_messaging FROM Event Order by StartTime";
			} else {
				if (eventID == 0) {
					sql = "SELECT EventID, Title, Venue, Details, Date, StartTime, EndTime, FireTime, Recurring, IsTwoWay, IsAccepted, FromUserName," +
							" Event_shareable, Event_type, Event_owner, Total_invitees, Total_acceptance," +
							" Total_declines, Total_undecided, Total_attending, Get_NoOfGuests, UserID, Def_Event_Gid,allow_attendee_messaging  FROM Event WHERE Date = '" + String.valueOf(date).replace("'", "''") + "' Order by StartTime";
				} else {
					sql = "SELECT EventID, Title, Venue, Details, Date, StartTime, EndTime, FireTime, Recurring, IsTwoWay, IsAccepted, FromUserName," +
							" Event_shareable, Event_type, Event_owner, Total_invitees, Total_acceptance," +
							" Total_declines, Total_undecided, Total_attending, Get_NoOfGuests, UserID, Def_Event_Gid,allow_attendee_messaging  FROM Event WHERE EventID = " + eventID + " Order by StartTime";
				}
			}

			// A new helper for this call only; the finally block closes it and the cursor even
			// when the query throws.
			objDBHelper = new DBHelper(objContext);
			cur = objDBHelper.query(sql);
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					EventBean objBean = new EventBean();
					objBean.user = new UserBean();
					// The column indexes below follow the SELECT list exactly, so adding or
					// reordering a selected column means shifting every index after it.
					objBean.eventid = cur.getInt(0);
					objBean.eventname = cur.getString(1);
					objBean.venue = cur.getString(2);
					objBean.apptext = cur.getString(3);
					objBean.Date = cur.getString(4);
					objBean.event_st_time = cur.getString(5);
					objBean.event_end_time = cur.getString(6);
					objBean.FireTime = cur.getString(7);
					// The integer flags are stored as 1 for true, and any other value, including
					// 0, reads as false.
					objBean.recurring = cur.getInt(8) == 1;
					objBean.two_way_event = cur.getInt(9) == 1;
					objBean.IsAccepted = cur.getInt(10) == 1;
					objBean.FromUserName = cur.getString(11);
					objBean.event_shareable = cur.getString(12);
					objBean.event_type = cur.getString(13);
					objBean.event_owner = cur.getString(14);
					objBean.total_invitees = cur.getString(15);
					objBean.total_acceptance = cur.getString(16);
					objBean.total_declines = cur.getString(17);
					objBean.total_undecided = cur.getString(18);
					objBean.total_attending = cur.getString(19);
					objBean.get_noofguests = cur.getString(20);
					// A new UserBean is made for each row before UserID is stored on it, so no two
					// events share one user object.
					objBean.user.usetId = cur.getInt(21);
					objBean.def_event_gid = cur.getString(22);
					objBean.allow_attendee_messaging = cur.getString(23);
					objList.add(objBean);
				}
			}
		} catch (Exception e) {
			// This method only prints the failure and does not call Log.error as the others do;
			// the caller gets whatever rows were added before the error.
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
		return objList;
	}

	/**
	 * Returns the reminder rows for one event as text, in whatever order the query yields, because
	 * no ORDER BY is given. An unknown ID gives an empty list.
	 */
	public ArrayList<ReminderBean> ReminderList(int eventID) {

		final ArrayList<ReminderBean> objList = new ArrayList<ReminderBean>();
		Cursor cur = null;
		DBHelper objDBHelper = null;
		String sql = "";
		try {
			sql = "SELECT Day, Hour, Minute, Seconds FROM Reminder" +
					" WHERE EventID = " + eventID;

			objDBHelper = new DBHelper(objContext);
			cur = objDBHelper.query(sql);
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					ReminderBean objBean = new ReminderBean();
					objBean.day = cur.getString(0);
					objBean.hours = cur.getString(1);
					objBean.minute = cur.getString(2);
					objBean.second = cur.getString(3);
					objList.add(objBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: ReminderList()", e);
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
		return objList;
	}

	/**
	 * Returns every invitee of the event with its Accepted response and guest count, unsorted.
	 * InviteesAllList can also filter by response and sorts by first name.
	 */
	public ArrayList<MemberBean> InviteesList(int eventID) {
		final ArrayList<MemberBean> objList = new ArrayList<MemberBean>();
		Cursor cur = null;
		String sql = "";
		DBHelper objDBHelper = null;
		try {
			sql = "SELECT  MemberID, FirstName, LastName, Mobile, Email, Zip , Accepted, Total_Guests  " +
					"From Invitees WHERE EventID = " + eventID;

			objDBHelper = new DBHelper(objContext);
			cur = objDBHelper.query(sql);

			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					MemberBean objBean = new MemberBean();
					objBean.memberID = cur.getInt(0);
					objBean.m_firstName = cur.getString(1);
					objBean.m_lastName = cur.getString(2);
					objBean.m_mobile = cur.getString(3);
					objBean.m_email = cur.getString(4);
					objBean.m_zip = cur.getString(5);
					objBean.accepted = cur.getString(6);
					objBean.total_guests = cur.getString(7);
					objList.add(objBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: InviteesList()", e);
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
		return objList;
	}

	/**
	 * fromDate and toDate are in milliseconds and are divided by 1000 here because FireTime is
	 * compared in seconds; both ends are inclusive. For example, 90,500 ms becomes 90 through
	 * integer division.
	 */
	public ArrayList<EventBean> AlarmList(long fromDate, long toDate) {
		final ArrayList<EventBean> objList = new ArrayList<EventBean>();
		Cursor cur = null;
		String sql = "";
		DBHelper objDBHelper = null;
		try {
			sql = "SELECT EventID, Title, Venue, Details, Date, StartTime, EndTime, FireTime, Recurring, IsTwoWay, IsAccepted," +
					" FromUserName, Event_shareable, Event_type, Event_owner, Total_invitees," +
					" Total_acceptance, Total_declines, Total_undecided,Total_attending ,Get_NoOfGuests, UserID,Def_Event_Gid, allow_attendee_messaging" +
					" FROM Event" +
					" WHERE FireTime >= " + (fromDate / 1000) + " AND FireTime <= " + (toDate / 1000);

			objDBHelper = new DBHelper(objContext);
			cur = objDBHelper.query(sql);

			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					EventBean objBean = new EventBean();
					objBean.user = new UserBean();
					objBean.eventid = cur.getInt(0);
					objBean.eventname = cur.getString(1);
					objBean.venue = cur.getString(2);
					objBean.apptext = cur.getString(3);
					objBean.Date = cur.getString(4);
					objBean.event_st_time = cur.getString(5);
					objBean.event_end_time = cur.getString(6);
					objBean.FireTime = cur.getString(7);
					objBean.recurring = cur.getInt(8) == 1;
					objBean.two_way_event = cur.getInt(9) == 1;
					objBean.IsAccepted = cur.getInt(10) == 1;
					objBean.FromUserName = cur.getString(11);
					objBean.event_shareable = cur.getString(12);
					objBean.event_type = cur.getString(13);
					objBean.event_owner = cur.getString(14);
					objBean.total_invitees = cur.getString(15);
					objBean.total_acceptance = cur.getString(16);
					objBean.total_declines = cur.getString(17);
					objBean.total_undecided = cur.getString(18);
					objBean.total_attending = cur.getString(19);
					objBean.get_noofguests = cur.getString(20);
					objBean.user.usetId = cur.getInt(21);
					objBean.def_event_gid = cur.getString(22);
					objBean.allow_attendee_messaging = cur.getString(23);
					// Each fetched event has its stored FireTime advanced at once to a greater
					// reminder value, or to -1, through a second helper while this cursor is still
					// open. The bean keeps the FireTime read above, while later calls see the
					// advanced value.
					UpdateFireTime(objBean.eventid);
					objList.add(objBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: AlarmList()", e);
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
		return objList;
	}

	/**
	 * Tag for the android.util.Log debug lines that echo the generated SQL.
	 */
	public static String TAG = "EventBll";

	/**
	 * Doubles single quotes so the value can sit inside a single-quoted SQL literal; for example
	 * it's becomes it''s. A null value becomes the text null through String.valueOf.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Uses replace mode, so an existing event with the same ID is deleted together with its
	 * invitees and reminders before it is written again.
	 */
	public void insertData(EventBean objBean) {
		insertData(objBean, true);
	}

	/**
	 * The existence check picks the path. With isDelete true, an existing row is deleted and the
	 * event is inserted afresh. With isDelete false, an existing event keeps its stored fields and
	 * reminders, and only its invitees' Accepted and Total_Guests are updated. In both modes a new
	 * ID is inserted in full. The cursor stays open while Delete, insert or UpdateInvitess run on
	 * their own helpers.
	 */
	public void insertData(EventBean objBean, boolean isDelete) {
		DBHelper objDBHelper = null;
		String sql = "";
		Cursor cur = null;
		objDBHelper = new DBHelper(objContext);
		try {
			sql = "SELECT EventID FROM Event WHERE EventID = " + objBean.eventid;
			cur = objDBHelper.query(sql);
			if (isDelete) {
				if (cur != null && cur.getCount() > 0) {
					Delete(objBean.eventid);
				}
				insert(objBean);
			} else {
				if (cur != null && cur.getCount() > 0) {
					UpdateInvitess(objBean);
				} else {
					insert(objBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: insertData()", e);
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
	}

	/**
	 * Runs one UPDATE for each member in objBean.users, matching rows on EventID and the member's
	 * Mobile. A mobile that matches no stored row changes nothing, and no invitee row is ever
	 * added here. A null accepted value or guest count is written as the text null. The first
	 * failing statement skips the remaining members.
	 */
	public void UpdateInvitess(EventBean objBean) {
		DBHelper objDBHelper = null;
		try {
			objDBHelper = new DBHelper(objContext);
			for (MemberBean mBean : objBean.users) {

				String sql = "UPDATE Invitees SET " + " Accepted='" + String.valueOf(mBean.accepted).replace("'", "''") + "',Total_Guests='" + String.valueOf(mBean.total_guests).replace("'", "''") + "' WHERE EventID= " + objBean.eventid + " AND Mobile= '" + String.valueOf(mBean.m_mobile).replace("'", "''") + "'";
				objDBHelper.execute(sql);
				android.util.Log.d(TAG, "UPDATE INVITEES::" + sql);
			}
		} catch (Exception e) {
			Log.error(this.getClass() + " :: UpdateInvitess()", e);
		} finally {
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
	}

	/**
	 * Writes the Event row, then one Invitees row per member, then one Reminder row per reminder,
	 * all through one helper. No transaction is opened here, so an exception partway stops the
	 * later inserts. insertData calls this method only after deleting a row with the same ID or
	 * finding none.
	 */
	public void insert(EventBean objBean) {
		DBHelper objDBHelper = null;
		StringBuilder sql = new StringBuilder();

		try {
			// Stays -1 when there are no reminders or when every reminder is already past.
			String FireTime = "-1";

			// Orders reminders by their seconds value, smallest first, and Collections.sort
			// reorders the caller's list in place. Each value is parsed as an int, so a
			// non-numeric or out-of-range value throws here and the catch drops the whole insert
			// before any row is written.
			Comparator<ReminderBean> sort = new Comparator<ReminderBean>() {
				@Override
				public int compare(ReminderBean object1, ReminderBean object2) {
					return Integer.parseInt(object1.second) > Integer.parseInt(object2.second) ? 1 : Integer.parseInt(object1.second) == Integer.parseInt(object2.second) ? 0 : -1;
				}
			};
			// The guard covers only the sort; the loop below reads reminders unconditionally, so a
			// null list ends in the catch before any row is written.
			if (objBean.reminders != null && objBean.reminders.size() > 0) {
				Collections.sort(objBean.reminders, sort);
			}

			// The earliest reminder that is not yet past becomes the event's fire time
			for (ReminderBean rBean : objBean.reminders) {
				System.out.println("Testing::::" + rBean.second);
				// Seconds are epoch seconds, multiplied by 1000 to make a Date. Because the list
				// is sorted ascending, the first entry that is not past is the earliest upcoming
				// one. For example, 300, 100, 200 sort to 100, 200, 300; if only 100 is past,
				// FireTime becomes 200.
				if (!Utils.ISPAST(new Date(Long.parseLong(rBean.second) * 1000))) {
					FireTime = rBean.second;
					break;
				}
			}

			System.out.println("==========event fire time ============ " + FireTime);

			// Text fields have single quotes doubled for SQL and &lt; and &gt; turned back into <
			// and >. UserID comes from preferences and defaults to 0 when unset.
			sql.append("INSERT INTO Event(EventID, UserID, FromUserName, Title, Venue, Details, Date, StartTime, EndTime, FireTime, Recurring, IsTwoWay, IsAccepted, Event_shareable, Event_type, Event_owner, Total_invitees, Total_acceptance, Total_declines, Total_undecided,Total_attending, Get_NoOfGuests, Def_Event_Gid,allow_attendee_messaging) ").append("VALUES(").append(objBean.eventid).append(",").append(Pref.getValue(objContext, Const.USERID, "0")).append(",'").append(objBean.FromUserName.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")).append("','").append(objBean.eventname.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")).append("','").append(objBean.venue.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")).append("','").append(objBean.apptext.replace("'", "''").replaceAll("&lt;", "<").replaceAll("&gt;", ">")).append("','").append(sqlText(objBean.Date)).append("','").append(sqlText(objBean.event_st_time)).append("','").append(sqlText(objBean.event_end_time)).append("','").append(sqlText(FireTime)).append("',").append(objBean.recurring ? 1 : 0).append(",").append(objBean.two_way_event ? 1 : 0).append(",").append(objBean.IsAccepted ? 1 : 0).append(",'").append(sqlText(objBean.event_shareable)).append("','").append(sqlText(objBean.event_type)).append("','").append(sqlText(objBean.event_owner)).append("','").append(sqlText(objBean.total_invitees)).append("','").append(sqlText(objBean.total_acceptance)).append("','").append(sqlText(objBean.total_declines)).append("','").append(sqlText(objBean.total_undecided)).append("','").append(sqlText(objBean.total_attending)).append("','").append(sqlText(objBean.get_noofguests)).append("','").append(sqlText(objBean.def_event_gid)).append("','").append(sqlText(objBean.allow_attendee_messaging)).append("')");
			// FromUserName, eventname, venue and apptext call replace directly, so a null in any
			// of them throws before the helper opens and nothing is written. The other text fields
			// go through sqlText and accept null.
			android.util.Log.d(TAG, "=======================Event=====================");
			android.util.Log.d(TAG, sql.toString());
			objDBHelper = new DBHelper(objContext);
			objDBHelper.execute(sql.toString());


			// Each invitee row copies the event-level IsAccepted flag, while the member's own
			// response goes to Accepted, where an empty string is stored as p. A null first name,
			// last name or accepted value throws and stops the remaining inserts after the Event
			// row.
			for (MemberBean mBean : objBean.users) {
				sql = new StringBuilder();
				sql.append("INSERT INTO Invitees(EventID, MemberID,  FirstName, LastName, Mobile, Email, Zip, IsAccepted, Accepted,Total_Guests) ").append("VALUES(").append(objBean.eventid).append(",").append(mBean.memberID).append(",'").append(mBean.m_firstName.replace("'", "''")).append("','").append(mBean.m_lastName.replace("'", "''")).append("','").append(sqlText(mBean.m_mobile)).append("','").append(sqlText(mBean.m_email)).append("','").append(sqlText(mBean.m_zip)).append("',").append(objBean.IsAccepted ? 1 : 0).append(",'").append(mBean.accepted.equals("") ? "p" : sqlText(mBean.accepted)).append("','").append(sqlText(mBean.total_guests)).append("')");

				android.util.Log.d(TAG, "=======================Invitees=====================");
				android.util.Log.d(TAG, sql.toString());
				objDBHelper.execute(sql.toString());
			}

			// Reminder parts are stored as text; UpdateFireTime later compares the Seconds column
			// against FireTime.
			for (ReminderBean rBean : objBean.reminders) {
				sql = new StringBuilder();
				sql.append("INSERT INTO Reminder(EventID, Day, Hour, Minute, Seconds) ").append("VALUES(").append(objBean.eventid).append(",'").append(sqlText(rBean.day)).append("','").append(sqlText(rBean.hours)).append("','").append(sqlText(rBean.minute)).append("','").append(sqlText(rBean.second)).append("')");

				android.util.Log.d(TAG, "=======================Reminder=====================");
				android.util.Log.d(TAG, sql.toString());
				objDBHelper.execute(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: Insert()", e);
		} finally {
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
	}

	/**
	 * Sets FireTime to a reminder Seconds value greater than the current FireTime, or to -1 when
	 * no greater value exists. Because there is no ORDER BY, it takes the first such row the query
	 * returns. For example, FireTime 200 with reminders 100, 200 and 300 gives 300, and a second
	 * call then gives -1.
	 */
	public void UpdateFireTime(int eventID) {
		DBHelper objDBHelper = null;
		StringBuilder sql = new StringBuilder();
		Cursor cur = null;
		try {
			objDBHelper = new DBHelper(objContext);

			sql.append("SELECT Seconds FROM Reminder WHERE EventID = ").append(eventID).append(" AND Seconds > (SELECT FireTime FROM Event WHERE EventID = ").append(eventID).append(") LIMIT 1");
			cur = objDBHelper.query(sql.toString());
			if (cur != null && cur.getCount() > 0) {
				// LIMIT 1 means there is at most one row, so only the first row is read.
				cur.moveToNext();
				objDBHelper.execute("UPDATE Event SET FireTime = '" + sqlText(cur.getString(0)) + "' WHERE EventID = " + eventID);
			} else {
				objDBHelper.execute("UPDATE Event SET FireTime = '-1' WHERE EventID = " + eventID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: UpdateFireTime()", e);
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
	}

	/**
	 * Deletes the event, then its invitees, then its reminders, and an unknown ID deletes nothing.
	 * A failing statement skips the deletes after it.
	 */
	public void Delete(int eventID) {
		DBHelper objDBHelper = new DBHelper(objContext);
		try {
			objDBHelper.execute("DELETE FROM Event WHERE EventID = " + eventID);
			objDBHelper.execute("DELETE FROM Invitees WHERE EventID = " + eventID);
			objDBHelper.execute("DELETE FROM Reminder WHERE EventID = " + eventID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: Delete() ", e);
		} finally {
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
	}

	/**
	 * Empties all three tables in the same order as Delete and leaves the user ID stored in
	 * preferences untouched.
	 */
	public void DeleteAll() {
		DBHelper objDBHelper = new DBHelper(objContext);
		try {
			objDBHelper.execute("DELETE FROM Event");
			objDBHelper.execute("DELETE FROM Invitees");
			objDBHelper.execute("DELETE FROM Reminder");
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: DeleteAll() ", e);
		} finally {
			if (objDBHelper != null) {
				objDBHelper.close();
			}
		}
	}

	/**
	 * Returns events whose StartTime is at or after the current time in seconds, in StartTime
	 * order. A header bean, with isHeader true and only headerTitle set, goes before the first
	 * event of each new Date value. Date must parse with the pattern yyyy/MM/dd, and the header
	 * title uses MMM dd, EEEE.
	 */
	public ArrayList<EventBean> UpComingList() {

		final ArrayList<EventBean> objList = new ArrayList<EventBean>();
		Cursor cur = null;
		DBHelper objDBHelper = null;
		String sql = "";
		String preDate = null;
		try {

			sql = "SELECT EventID, Title, Venue, Details, Date, StartTime, EndTime, FireTime, Recurring, IsTwoWay, IsAccepted, FromUserName, " +
					"Event_shareable, Event_type, Event_owner, Total_invitees, Total_acceptance," +
					" Total_declines, Total_undecided , Total_attending, Get_NoOfGuests, UserID,Def_Event_Gid,allow_attendee_messaging FROM Event WHERE StartTime >= " + (System.currentTimeMillis() / 1000) + " ORDER BY StartTime";

			objDBHelper = new DBHelper(objContext);
			cur = objDBHelper.query(sql);
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					// Insert a date header row whenever the event date changes
					if (preDate == null || !preDate.equals(cur.getString(4))) {
						// A header is added only when the Date differs from the previous row's, so
						// grouping depends on the StartTime order keeping one day's events
						// together. For example, A and B on one date and C on the next give
						// header, A, B, header, C.
						preDate = cur.getString(4);
						EventBean objBean = new EventBean();
						objBean.isHeader = true;
						objBean.headerTitle = Utils.convertDateToString(Utils.convertStringToDate(preDate, "yyyy/MM/dd"), "MMM dd, EEEE");
						objList.add(objBean);
					}
					EventBean objBean = new EventBean();
					objBean.user = new UserBean();
					objBean.eventid = cur.getInt(0);
					objBean.eventname = cur.getString(1);
					objBean.venue = cur.getString(2);
					objBean.apptext = cur.getString(3);
					objBean.Date = cur.getString(4);
					objBean.event_st_time = cur.getString(5);
					objBean.event_end_time = cur.getString(6);
					objBean.FireTime = cur.getString(7);
					objBean.recurring = cur.getInt(8) == 1;
					objBean.two_way_event = cur.getInt(9) == 1;
					objBean.IsAccepted = cur.getInt(10) == 1;
					objBean.FromUserName = cur.getString(11);
					objBean.event_shareable = cur.getString(12);
					objBean.event_type = cur.getString(13);
					objBean.event_owner = cur.getString(14);
					objBean.total_invitees = cur.getString(15);
					objBean.total_acceptance = cur.getString(16);
					objBean.total_declines = cur.getString(17);
					objBean.total_undecided = cur.getString(18);
					objBean.total_attending = cur.getString(19);
					objBean.get_noofguests = cur.getString(20);
					objBean.user.usetId = cur.getInt(21);
					objBean.def_event_gid = cur.getString(22);
					objBean.allow_attendee_messaging = cur.getString(23);
					objList.add(objBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() + " :: UpComingList()", e);
		} finally {
			if (objDBHelper != null) {
				objDBHelper.close();
			}

			if (cur != null && !cur.isClosed()) {
				cur.close();
			}

		}
		return objList;
	}

	/**
	 * With accepted null, every invitee of the event is returned; otherwise only those whose
	 * Accepted text matches exactly. eventid is trimmed and parsed as a long, so a null or
	 * non-numeric value ends in the catch with an empty list. UPPER makes the sort by FirstName
	 * ignore letter case.
	 */
	public ArrayList<MemberBean> InviteesAllList(String accepted, String eventid) {
		ArrayList<MemberBean> objList = new ArrayList<MemberBean>();
		String sql;
		Cursor cur = null;

		DBHelper objDBHelper = new DBHelper(objContext);

		try {
			if (accepted != null) {
				sql = "SELECT MemberID, FirstName, LastName, Mobile, Email, Zip, Accepted, Total_Guests  FROM Invitees WHERE EventID=" + Long.parseLong(eventid.trim()) + " AND Accepted='" + accepted.replace("'", "''") + "' Order By UPPER(FirstName)";
			} else {
				sql = "SELECT MemberID,FirstName, LastName, Mobile, Email, Zip, Accepted, Total_Guests FROM Invitees WHERE EventID=" + Long.parseLong(eventid.trim()) + " Order By UPPER(FirstName)";
			}
			cur = objDBHelper.query(sql);
			android.util.Log.d(TAG, "SQL:" + sql);
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					MemberBean objBean = new MemberBean();
					objBean.memberID = cur.getInt(0);
					objBean.m_firstName = cur.getString(1);
					objBean.m_lastName = cur.getString(2);
					objBean.m_mobile = cur.getString(3);
					objBean.m_email = cur.getString(4);
					objBean.m_zip = cur.getString(5);
					objBean.accepted = cur.getString(6);
					objBean.total_guests = cur.getString(7);
					objList.add(objBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures here go to Log.print as text rather than to Log.error, and the caller
			// receives the rows added so far.
			Log.print(this.getClass() + ":: InviteesAllList()::", e + "");
		}
		if (objDBHelper != null) {
			objDBHelper.close();

		}

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}

		return objList;
	}

}
