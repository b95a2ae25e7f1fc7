/*
 * Opens the local database file used by AbsDBManage subclasses and defines its three tables: a
 * message list, message details and activity sign-ups, each keyed by a column named key. A fresh
 * file runs the three create statements. A version change drops all three tables and creates them
 * again, so no stored row survives an upgrade.
 */
package com.renrelin.frame.DBUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrelin.frame.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	/**
	 * 数据库版本信息
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * 数据库文件名称
	 */
	public static final String DATABASE_NAME = "Letu.db";

	/**
	 * dropTables uses these names, so they must match the names in the create statements below.
	 */
	public final String msgTableName = "local_msg_table";
	public final String msgDetailsTableName = "local_msg_details_table";
	public final String activityTableName = "local_activity_table";

	public final String msgDetailsName = "local_msg_details";// 聊天消息详情
	public final String msgTablesName = "local_msg_tables";// 聊天消息列表

	/**
	 * if not exists keeps the statement from failing when the table is already there.
	 */
	private final String createMsgTableSql = "create table if not exists local_msg_table(key String primary key, "
			+ "id varchar(20) , content text, " + "createdDate varchar(20), mediaFile varchar(100),"
			+ "msgType varchar(1), targetId char(20), " + "targetName varchar(100), targetType varchar(1),"
			+ "userPhoto varchar(100), userName varchar(100), userId varchar(100),"
			+ "isReceive varchar(1))";

	private final String createMsgDetailsTableSql = "create table if not exists local_msg_details_table(key String primary key, "
			+ "id varchar(20) , content text, " + "createdDate varchar(20), mediaFile varchar(100),"
			+ "msgType varchar(1), targetId char(20), " + "targetName varchar(100), targetType varchar(1),"
			+ "userPhoto varchar(100), userName varchar(100), longTime varchar(100),"
			+ "userId varchar(100),isReceive varchar(1))";

	private final String createActivityTableSql = "create table if not exists local_activity_table(key String primary key, "
			+ "id varchar(20), address text, subject text, startTime varchar(20),applyCount varchar(3),"
			+ " logPath varchar(100), userPhoto varchar(100), userName varchar(100), userId varchar(20), currUserId varchar(20))";

	/**
	 * 构造函数
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created; an existing file skips this method.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/*
		 * 聊天消息列表 数据表
		 */
		db.execSQL(createMsgTableSql);
		/*
		 * 聊天消息详情 数据表
		 */
		db.execSQL(createMsgDetailsTableSql);
		/*
		 * 报名 数据表
		 */
		db.execSQL(createActivityTableSql);
	}

	/**
	 * Called by onUpgrade after the drop, with logging around the same three statements that
	 * onCreate runs.
	 */
	private void createTables(SQLiteDatabase db) {
		LogUtil.debug(TAG, "DatabaseHelper start to create tables");
		db.execSQL(createMsgTableSql);
		db.execSQL(createMsgDetailsTableSql);
		db.execSQL(createActivityTableSql);
		LogUtil.debug(TAG, "DatabaseHelper finish to create tables");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(TAG, "DatabaseHelper start to upgrade database: oldVersion=" + oldVersion + ", newVersion="
				+ newVersion);
		// Dropping comes first; otherwise if not exists would leave the old tables and their
		// schema in place.
		dropTables(db);
		createTables(db);
		LogUtil.debug(TAG, "DatabaseHelper finish to upgrade database: oldVersion=" + oldVersion + ", newVersion="
				+ newVersion);
	}

	private void dropTables(SQLiteDatabase db) {
		LogUtil.debug(TAG, "DatabaseHelper start to drop tables");
		dropTable(db, msgTableName);
		dropTable(db, msgDetailsTableName);
		dropTable(db, activityTableName);
		LogUtil.debug(TAG, "DatabaseHelper finish to drop tables");
	}

	private void dropTable(SQLiteDatabase db, String tableName) {
		LogUtil.debug(TAG, "DatabaseHelper start to drop table: tableName=" + tableName);
		// if exists means a missing table is not an error, so an upgrade still succeeds when one
		// of the tables was never created.
		db.execSQL("DROP TABLE if exists " + tableName);
		LogUtil.debug(TAG, "DatabaseHelper finish to drop table: tableName=" + tableName);
	}

}
