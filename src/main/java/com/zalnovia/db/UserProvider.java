/*
 * Exposes the contacts table through a content provider, on the one database from
 * DbOpenHelper.getInstance. Every operation works on the table named by UserDao.TABLE_NAME, and
 * rows are chosen only by the selection arguments. Queries tag their cursor with CONTENT_URI, and
 * each write (insert through UserDao.upsert, update, delete) then calls notifyChange on that same
 * URI, so open cursors learn that their data changed.
 */
package com.zalnovia.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The chat contacts table (uers) as a provider, so screens can observe contact changes.
 */
public class UserProvider extends ContentProvider {

	public static final String AUTHORITY = "com.altavio.hxim.provider.user";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + UserDao.TABLE_NAME);

	private DbOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = DbOpenHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Group-by and having are passed as null, so rows come back ungrouped; the URI argument
		// plays no part in which rows are read.
		Cursor cursor = dbHelper.getReadableDatabase().query(UserDao.TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Without this, observers of the returned cursor would not hear the notifyChange calls
		// made by the write methods.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.altavio.user";
	}

	/** Insert or update by username. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		UserDao.upsert(dbHelper.getWritableDatabase(), values);
		notifyChange();
		// The returned URI ends in the string value of COLUMN_NAME_ID from the values just
		// written.
		return Uri.withAppendedPath(CONTENT_URI, values.getAsString(UserDao.COLUMN_NAME_ID));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The count is the number of rows SQLite changed; a null selection applies the values to
		// every row.
		int count = dbHelper.getWritableDatabase().update(UserDao.TABLE_NAME, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null selection removes every row of the table, and the count returned is the number
		// removed.
		int count = db.delete(UserDao.TABLE_NAME, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		// A null observer means no registered observer is left out of the change notice.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
