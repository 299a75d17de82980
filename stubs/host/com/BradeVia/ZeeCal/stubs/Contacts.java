// Stands in for the device's contacts provider (ContactsContract, authority com.android.contacts), which can't be
// had under Robolectric. It keeps contacts and their data rows (phone, e-mail, organization, postal address) in an
// SQLite database and answers the queries ui/AddressBook makes: a contact by its URI, and the phone, e-mail and data
// rows of one contact, filtered by the caller's own selection. Rows come in through add(); the contact picker's
// answer (the picked contact's URI) is the host's part. A test registers it with install().
package com.BradeVia.ZeeCal.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

public class Contacts extends ContentProvider {

	private static final int CONTACT = 1, DATA = 2, PHONES = 3, EMAILS = 4;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		URIS.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private SQLiteDatabase db;

	/** Registers a contacts provider for the contacts authority and returns it. */
	public static Contacts install() {
		return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
				+ " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
		// has_phone_number follows the contact's phone rows, as on the device
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, EXISTS (SELECT 1 FROM data"
				+ " WHERE data.contact_id = raw_contacts._id AND data.mimetype = '" + Phone.CONTENT_ITEM_TYPE
				+ "') AS has_phone_number FROM raw_contacts");
		return true;
	}

	/** Adds a contact with the given details (null or "" leaves a detail out); returns its URI, as the picker gives it. */
	public Uri add(String name, String phone, String email, String company, String postcode) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		long id = db.insert("raw_contacts", null, contact);
		if (phone != null && !phone.isEmpty())
			data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_MOBILE);
		if (email != null && !email.isEmpty())
			data(id, Email.CONTENT_ITEM_TYPE, Email.DATA, email, Email.TYPE, Email.TYPE_HOME);
		if (company != null && !company.isEmpty())
			data(id, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, company, Organization.TYPE, Organization.TYPE_WORK);
		if (postcode != null && !postcode.isEmpty())
			data(id, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.POSTCODE, postcode, StructuredPostal.TYPE,
					StructuredPostal.TYPE_HOME);
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	}

	private void data(long contact, String mimetype, String column, String value, String typeColumn, int type) {
		ContentValues row = new ContentValues();
		row.put("contact_id", contact);
		row.put("mimetype", mimetype);
		row.put(column, value);
		row.put(typeColumn, type);
		db.insert("data", null, row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		switch (URIS.match(uri)) {
		case CONTACT:
			query.setTables("contacts");
			query.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case DATA:
			query.setTables("data");
			break;
		case PHONES:
			query.setTables("data");
			query.appendWhere("mimetype = ");
			query.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
			break;
		case EMAILS:
			query.setTables("data");
			query.appendWhere("mimetype = ");
			query.appendWhereEscapeString(Email.CONTENT_ITEM_TYPE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Contacts come in through add()");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Contacts come in through add()");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Contacts come in through add()");
	}
}
