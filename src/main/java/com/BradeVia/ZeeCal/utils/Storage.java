/*
 * File helpers for the log folder and the database copy. verifyLogFile builds the path of the
 * day's log file and creates the folder through veirfyLogPath. It writes the HTML table header
 * only when the file is new, and Log relies on that header being present before it appends rows.
 * createLogZip packs every file in the log folder into one archive beside it, and clearLog deletes
 * all but the newest daily file. The copy overloads write bytes to a destination path and print
 * I/O errors rather than throwing them.
 */
package com.BradeVia.ZeeCal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Storage {

	public static void veirfyLogPath() throws IOException {
		File dir = new File(Const.LOG_DIR);

		if ( !dir.exists() ) {
			Log.print(""+Storage.class, Const.LOG_DIR);
			// mkdirs also creates Const.APP_HOME if it is missing. Its boolean result is not
			// checked.
			dir.mkdirs();
		}
	}

	public static File verifyLogFile() throws IOException {
		// One file per calendar day, named Log_yyyy_MM_dd.html. The zero-padded year, month, day
		// order makes alphabetical order match date order, which clearLog depends on.
		String FilePath = Const.LOG_DIR + "/Log_"+ new SimpleDateFormat("yyyy_MM_dd").format(new Date()) +".html";
		File logFile = new File(FilePath);

		FileOutputStream fos = null;

		veirfyLogPath();

		if (! logFile.exists() ) {
			logFile.createNewFile();

			fos = new FileOutputStream(logFile);
			// The table is opened here but never closed; Log appends its rows after this header.
			String str = "<TABLE style=\"width:100%;border=1px\" cellpadding=2 cellspacing=2 border=1><TR><TD style=\"width:30%\"><B>Date n Time</B></TD><TD style=\"width:20%\"><B>Title</B></TD><TD style=\"width:50%\"><B>Description</B></TD></TR>";
			fos.write(str.getBytes());
		}

		if ( fos != null )
			fos.close();

		return logFile;
	}

	/**
	 * Copies one byte per read call until read returns -1.
	 */
	public static void copy(String src, String dest) {
		FileInputStream input = null;
		FileOutputStream output = null;

		try {
			input = new FileInputStream(src);
			output = new FileOutputStream(dest);
			int ch = 0;

			while ( (ch = input.read()) != -1 ) {
				output.write(ch);

			}

			input.close();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if ( input != null ) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}

			if ( output != null ) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads in 4096-byte chunks and closes the given stream when done, so the caller must not
	 * reuse it.
	 */
	public static void copy(InputStream in, String dest) {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int len = 0;

			while ( (len = in.read(buffer)) != -1 ) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if ( in != null ) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if ( out != null ) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void createLogZip() {
		try {
			// list() returns null when the folder is missing. The resulting exception is caught
			// and logged below.
			String files[] = (new File(Const.LOG_DIR).list());
			// LOG_ZIP lies in APP_HOME, outside LOG_DIR, so the archive never contains itself.
			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(Const.LOG_ZIP));
			zout.setLevel(Deflater.DEFAULT_COMPRESSION);

			for (int ele = 0; ele<files.length; ele++) {
				FileInputStream fis = new FileInputStream(Const.LOG_DIR + "/" + files[ele]);
				// Entry names carry the full LOG_DIR path rather than the bare file name.
				ZipEntry entry = new ZipEntry(Const.LOG_DIR + "/" + files[ele]);
				zout.putNextEntry(entry);
				int ch = 0;
				while ( (ch=fis.read()) != -1) {
					zout.write(ch);
				}
				zout.closeEntry();
				fis.close();
			}

			zout.close();
		} catch (Exception e) {
			Log.error(Storage.class+" :: create log zip :: ", e);
		}
	}

	public static void clearLog() {
		try {
			String files[] = (new File(Const.LOG_DIR).list());
			// With an empty folder the loop below runs zero times, and with one file nothing is
			// deleted.
			Arrays.sort(files);

			// keeps the last file in sorted order, i.e. the newest daily log
			for (int ele = 0; ele<files.length-1; ele++) {
				File file = new File(Const.LOG_DIR, files[ele]);
				file.delete();
			}
		} catch (Exception e) {
			Log.error(Storage.class+" :: clearLog :: ", e);
		}
	}

	/**
	 * Copies the named database file from a fixed private databases path into Const.APP_HOME.
	 * Failures are only printed by copy.
	 */
	public static void copyDB() {
		Storage.copy("/data/data/com.esp.calendar/databases/"+ Const.DB_NAME, Const.APP_HOME + "/"+ Const.DB_NAME);
	}
}
