/*
 * Maps User objects to rows of the users table and back, through either the shared database or
 * UserProvider. Every save goes through toValues, which writes only the fields that are set. It
 * then updates the row with that user name, or inserts one when none exists, so a partial User
 * changes only the columns it carries.
 */
package com.zalnovia.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovia.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat contacts (and groups, stored as users under their group id) on the device. Saving a user
 * keeps the columns it leaves null.
 */
public class UserDao {

	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_INFO_TIME = "info_time";

	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Example: a row with nick "A" and avatar X, saved again with nick "B" and no avatar, ends
	 * with nick "B" and avatar X; the user name is always included, null or not.
	 */
	static ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		putIfSet(values, COLUMN_NAME_NICK, user.getNick());
		putIfSet(values, COLUMN_NAME_AVATAR, user.getAvatarPath());
		putIfSet(values, COLUMN_NAME_USER_ID, user.getUserId());
		putIfSet(values, COLUMN_NAME_INFO_TIME, user.getInfoTime());
		return values;
	}

	private static void putIfSet(ContentValues values, String column, String value) {
		if (value != null) {
			values.put(column, value);
		}
	}

	/** Updates the row of values' username, or inserts it. */
	static void upsert(SQLiteDatabase db, ContentValues values) {
		String username = values.getAsString(COLUMN_NAME_ID);
		// update returns the number of changed rows; zero means no row has this user name yet, so
		// one is inserted, and fields left null stay NULL in the new row.
		if (db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { username }) == 0) {
			db.insert(TABLE_NAME, null, values);
		}
	}

	public void saveUser(User user) {
		upsert(dbHelper.getWritableDatabase(), toValues(user));
	}

	public void saveContact(User user) {
		saveUser(user);
	}

	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction: endTransaction in finally commits only after setTransactionSuccessful,
		// so a failure midway saves none of the list.
		db.beginTransaction();
		try {
			for (User user : contactList) {
				upsert(db, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Saves through UserProvider, so observers of its CONTENT_URI hear of it. */
	public void saveUser(ContentResolver resolver, User user) {
		// The provider gets the same partial values that toValues builds for the direct saves.
		resolver.insert(UserProvider.CONTENT_URI, toValues(user));
	}

	public void saveContactByResolver(ContentResolver resolver, User user) {
		saveUser(resolver, user);
	}

	public void updateContact(ContentResolver resolver, User user) {
		saveUser(resolver, user);
	}

	public void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
	}

	public User getUser(String username) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?",
				new String[] { username }, null, null, null);
		try {
			// Returns null when no row has this user name.
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keyed by user name and holds every row, including groups stored as users.
	 */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = read(cursor);
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	private static User read(Cursor cursor) {
		User user = new User();
		// Columns are looked up by name, so their order in the table does not matter.
		user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
		user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
		user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
		user.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
		user.setInfoTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INFO_TIME)));
		return user;
	}
}
