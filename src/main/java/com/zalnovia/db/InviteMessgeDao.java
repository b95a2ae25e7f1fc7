/*
 * Stores and reads invitations in the shared database, mapping each InviteMessage field to a
 * column and the status enum to its ordinal. Reading returns every row, newest first; deleting
 * removes rows by sender.
 */
package com.zalnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalnovia.domain.InviteMessage;
import com.zalnovia.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Received invitations, newest first.
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	private final DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** Returns the new row id. */
	public Integer saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
		values.put(COLUMN_NAME_TIME, message.getTime());
		values.put(COLUMN_NAME_REASON, message.getReason());
		// Because the status is stored as its ordinal, reordering the enum's constants changes
		// what stored rows mean; a null status becomes a NULL column.
		values.put(COLUMN_NAME_STATUS, message.getStatus() == null ? null : message.getStatus().ordinal());
		// insert returns -1 on failure, and that value is then also set as the message's id.
		int id = (int) dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		// Sorted by time, newest first; rows with equal times come in no set order.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
				COLUMN_NAME_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage message = new InviteMessage();
				message.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
				message.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				message.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
				message.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
				message.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				message.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				int status = cursor.getColumnIndex(COLUMN_NAME_STATUS);
				// A NULL status leaves the message's status unset instead of mapping it to the
				// first constant.
				if (!cursor.isNull(status)) {
					message.setStatus(InviteMesageStatus.values()[cursor.getInt(status)]);
				}
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	/**
	 * Removes every row with this sender, whatever group it names.
	 */
	public void deleteMessage(String from) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
