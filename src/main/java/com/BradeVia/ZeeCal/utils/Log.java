/*
 * Writes diagnostics either to logcat or to a daily HTML log file. debug and both error overloads
 * each append one table row to the file that Storage.verifyLogFile returns, which already holds
 * the table header. The print overloads write only to logcat or standard error. Each path is gated
 * by one of three private flags, all false as initialized, and a false flag makes its calls do
 * nothing.
 */
package com.BradeVia.ZeeCal.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

public class Log {
	public final static String TAG = "ZeeCal.utils.Log";

	/**
	 * DO_DEBUG gates debug, DO_ERROR gates both error overloads, and DO_SOP gates the print
	 * overloads.
	 */
	private static boolean DO_DEBUG = false;
	private static boolean DO_ERROR = false;
	private static boolean DO_SOP = false;

	public static void debug(String title, String mesg) {
		RandomAccessFile raf = null;
		try {
			if ( DO_DEBUG ) {
				File logFile = Storage.verifyLogFile();
				raf = new RandomAccessFile(logFile, "rw");
				// Seeking to the current length turns the write into an append, which keeps the
				// header and earlier rows.
				raf.seek(logFile.length());
				// title and mesg are inserted as given. Callers that want markup characters shown
				// literally can pass them through htmlEncode first.
				raf.write(("<TR><TD>" + new Date() + "</TD><TD>" + title + "</TD><TD>"+ mesg +"</TD></TR>").getBytes());
			}
		} catch (Exception e) {
			android.util.Log.d(TAG, "Log :: Debug :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if ( raf != null )
					raf.close();
			} catch(Exception e) {
			}
		}
	}

	public static void error(String title, String mesg) {
		RandomAccessFile raf = null;
		try {
			// Any failure, including creating the file, is swallowed so that logging never throws
			// to the caller.
			if ( DO_ERROR ) {
				File logFile = Storage.verifyLogFile();
				raf = new RandomAccessFile(logFile, "rw");
				raf.seek(logFile.length());
				raf.write(("<TR><TD style=\"color:#FF0000\">" + new Date() + "</TD><TD style=\"color:#FF0000\">" + title + "</TD><TD style=\"color:#FF0000\">"+ mesg +"</TD></TR>").getBytes());
			}
		} catch (Exception e) {
		} finally {
			try {
				if ( raf != null )
					raf.close();
			} catch(Exception e) {
			}
		}
	}

	public static void error(String title, Exception mException) {
		RandomAccessFile raf = null;
		String str = new String();

		try {
			if ( DO_ERROR ) {
				File logFile = Storage.verifyLogFile();
				raf = new RandomAccessFile(logFile, "rw");
				raf.seek(logFile.length());
				StackTraceElement[] mStackTraceElement = mException.getStackTrace();

				// Builds one red row: the timestamp, the title, then the exception's toString and
				// message separated by line breaks. One line per stack frame follows, in the form
				// class.method (file : line).
				str = "<TR><TD style=\"color:#FF0000\">" + new Date() + "</TD><TD style=\"color:#FF0000\">" + title + "</TD><TD style=\"color:#FF0000\"><BR/>" + mException.toString() + "<BR/><BR/>" + mException.getMessage() + "<BR/><BR/>";

				for ( int ele = 0; ele < mStackTraceElement.length; ele++ ) {
					str += mStackTraceElement[ele].getClassName() + "." + mStackTraceElement[ele].getMethodName() + " ("+ mStackTraceElement[ele].getFileName() +" : "+ mStackTraceElement[ele].getLineNumber() +") <BR/>";
				}

				str += "</TD></TR>";
				raf.write(str.getBytes());
			}
		} catch (Exception e) {
		} finally {
			try {
				if ( raf != null )
					raf.close();
			} catch(Exception e) {
			}
		}
	}

	public static void print(String mesg) {
		if ( DO_SOP ) {
			android.util.Log.d(TAG, mesg);
		}
	}
	public static void print(String title, String mesg) {
		if ( DO_SOP ) {
			android.util.Log.d(TAG, title + " :: " + mesg);
		}
	}
	public static void print(Exception e) {
		if ( DO_SOP ) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the five characters with entities, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 * A null input throws NullPointerException.
	 */
	public static String htmlEncode(String str){
		String NewStr = str;

		// "&" goes first so the entities added below are not encoded again
		NewStr = NewStr.replaceAll("&","&amp;");
		NewStr = NewStr.replaceAll("<","&lt;");
		NewStr = NewStr.replaceAll(">","&gt;");
		NewStr = NewStr.replaceAll("\"","&quot;");
		NewStr = NewStr.replaceAll("'","&#039;");

		return NewStr;
	}
}
