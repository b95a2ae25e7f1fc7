/*
 * Opens one shared SQLite database file for chat data and creates its two tables on first open.
 * Column names come from the DAO constants, so the schema and the queries stay in step.
 */
package com.zalnovia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat side's own database: contacts (table uers) and invitations.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	/**
	 * Shared by every DAO and built from the application context, so it holds no screen.
	 */
	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, "hxim.db", null, VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The user name is the primary key, so there is one row per user; UserDao's
		// update-then-insert relies on this.
		db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
				+ UserDao.COLUMN_NAME_NICK + " TEXT, " + UserDao.COLUMN_NAME_AVATAR + " TEXT, "
				+ UserDao.COLUMN_NAME_USER_ID + " TEXT, " + UserDao.COLUMN_NAME_INFO_TIME + " TEXT)");
		// Status is stored as an integer ordinal and time as an integer.
		db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " (" + InviteMessgeDao.COLUMN_NAME_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
				+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, " + InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
				+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER, " + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
				+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER)");
	}

	/**
	 * Runs on an existing database only when VERSION is raised; onCreate runs only when the file
	 * is new.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
