/*
 * Manages the local SQLite database named by Const.DB_NAME at schema version 35. onCreate does
 * nothing, so a newly created file gets its seven tables only when upgrade(0) is called. Any
 * version change runs onUpgrade instead, which drops those tables and recreates them with the same
 * definitions. execute and query are the shared entry points: each is synchronized on the helper,
 * opens the database, runs one SQL string, logs failures through Log instead of throwing, and
 * closes the database before returning.
 */
package com.BradeVia.ZeeCal.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Changing this version number makes SQLiteOpenHelper call onUpgrade with the stored and
		// new versions the next time the database is opened.
		super(context, Const.DB_NAME, null, 35);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Drops before creating, so every row in these seven tables is lost on upgrade. The CREATE
	 * statements match doUpdate0 column for column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		android.util.Log.d("DBHelper", "onUpgrade oldVersion=" + oldVersion + " newVersion="
				+ newVersion);

		db.execSQL("DROP TABLE IF EXISTS Activity");
		db.execSQL("DROP TABLE IF EXISTS Groups");
		db.execSQL("DROP TABLE IF EXISTS Member");
		db.execSQL("DROP TABLE IF EXISTS Event");
		db.execSQL("DROP TABLE IF EXISTS Invitees");
		db.execSQL("DROP TABLE IF EXISTS Reminder");
		db.execSQL("DROP TABLE IF EXISTS Messages");

		db.execSQL("CREATE TABLE IF NOT EXISTS Activity(ActivityID INTEGER PRIMARY KEY , "
				+ "ParentID TEXT, Name TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Groups(GroupID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserID INTEGER, ActivityID TEXT, SubActivityID TEXT, Name TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Member(MemberID INTEGER, "
				+ "UserID INTEGER, GroupID INTEGER, FirstName TEXT, LastName TEXT, Mobile TEXT, Email TEXT, Zip TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Event(EventID INTEGER, UserID INTEGER, "
				+ "FromUserName TEXT, Title TEXT, Venue TEXT, Details TEXT, Date TEXT, "
				+ "StartTime TEXT, EndTime TEXT, FireTime TEXT, Recurring INTEGER, IsTwoWay INTEGER, IsAccepted INTEGER, "
				+ "Event_shareable TEXT, Event_type TEXT, Event_owner TEXT, Total_invitees TEXT, "
				+ "Total_acceptance TEXT, Total_declines TEXT, Total_undecided TEXT, Total_attending TEXT, "
				+ "Get_NoOfGuests TEXT,Def_Event_Gid TEXT,allow_attendee_messaging TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Invitees(InviteeID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "EventID INTEGER, MemberID INTEGER, FirstName TEXT, LastName TEXT, "
				+ "Mobile TEXT, Email TEXT, Zip TEXT, IsAccepted INTEGER, Accepted TEXT,Total_Guests TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Reminder(RID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "EventID INTEGER, Day TEXT, Hour TEXT, Minute TEXT, Seconds TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Messages(MessageID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Date TEXT,Message Text,Action Text,RefID INTEGER)");
	}

	/**
	 * Runs one statement that returns no result. An error is printed and logged, and the caller
	 * gets no signal of it. The database is closed in finally whether or not the statement
	 * succeeds.
	 */
	public synchronized void execute(String Statment) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.setLockingEnabled(false);
			db.execSQL(Statment);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("DataBaseHelper - ExecuteQuery", e);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the cursor for a raw SELECT, or null when opening the database or running the query
	 * throws, so callers must check for null.
	 */
	public synchronized Cursor query(String Statment) {
		Cursor cur = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.setLockingEnabled(false);
			cur = db.rawQuery(Statment, null);
			// Leaves the cursor before the first row, so a caller can walk it with a plain
			// moveToNext loop.
			cur.moveToPosition(-1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("DataBaseHelper - ExecuteCursor", e);
		} finally {
			db.close();
		}
		return cur;
	}

	/**
	 * Only level 0 has work; any other level falls to default and does nothing.
	 */
	public void upgrade(int level) {
		switch (level) {
		case 0 : doUpdate0(); break;
		default : break;
		}
	}

	/**
	 * Each statement goes through execute, which opens and closes the database for every call. A
	 * failing statement is logged and the remaining ones still run. IF NOT EXISTS means repeat
	 * calls keep existing tables and their data.
	 */
	private void doUpdate0() {
		execute("CREATE TABLE IF NOT EXISTS Activity(ActivityID INTEGER PRIMARY KEY , ParentID TEXT, Name TEXT)");
		execute("CREATE TABLE IF NOT EXISTS Groups(GroupID INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, ActivityID TEXT, SubActivityID TEXT, Name TEXT)");
		execute("CREATE TABLE IF NOT EXISTS Member(MemberID INTEGER, UserID INTEGER, GroupID INTEGER, FirstName TEXT, LastName TEXT, Mobile TEXT, Email TEXT, Zip TEXT)");
		execute("CREATE TABLE IF NOT EXISTS Event(EventID INTEGER, UserID INTEGER, FromUserName TEXT, Title TEXT, Venue TEXT, Details TEXT, Date TEXT, StartTime TEXT, EndTime TEXT, FireTime TEXT, Recurring INTEGER, IsTwoWay INTEGER, IsAccepted INTEGER, Event_shareable TEXT, Event_type TEXT, Event_owner TEXT, Total_invitees TEXT, Total_acceptance TEXT, Total_declines TEXT, Total_undecided TEXT, Total_attending TEXT, Get_NoOfGuests TEXT,Def_Event_Gid TEXT, allow_attendee_messaging TEXT)");
		execute("CREATE TABLE IF NOT EXISTS Invitees(InviteeID INTEGER PRIMARY KEY AUTOINCREMENT, EventID INTEGER, MemberID INTEGER, FirstName TEXT, LastName TEXT, Mobile TEXT, Email TEXT, Zip TEXT, IsAccepted INTEGER, Accepted TEXT,Total_Guests TEXT)");
		execute("CREATE TABLE IF NOT EXISTS Reminder(RID INTEGER PRIMARY KEY AUTOINCREMENT, EventID INTEGER, Day TEXT, Hour TEXT, Minute TEXT, Seconds TEXT)");
		execute("CREATE TABLE IF NOT EXISTS Messages(MessageID INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT,Message Text,Action Text,RefID INTEGER)");
	}

	/**
	 * Copies the database file from the app's private databases folder to Const.APP_HOME under the
	 * same name. Copy failures are only printed.
	 */
	public static void copyDB() {
		Storage.copy("/data/data/com.BradeVia.ZeeCal/databases/" + Const.DB_NAME,
				Const.APP_HOME + "/" + Const.DB_NAME);
	}
}
