/*
 * Content provider for chat messages, kept in one chats table inside a SQLite file of its own that
 * the nested helper creates and upgrades. A URI addresses either the whole table or table/<row
 * id>; in the id form the id becomes a selection on _id, joined with AND to any selection the
 * caller gives. Insert, update and delete each notify observers of the URI they touched once the
 * write is done, and query results are registered for those notifications. ChatConstants holds the
 * column names, message types, status codes and MIME types shared with callers. onCreate builds
 * the helper that every other method depends on.
 */
package com.renrelin.frame.DBUtils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.renrelin.frame.utils.L;

import java.util.ArrayList;

/**
 * This ContentProvider stores all chat messages.
 */
public class ChatProvider extends ContentProvider {

    /**
     * The authority for this content provider
     */
    public static final String authority = "com.altavio.xx.provider.Chats";

    /**
     * Chats table name
     */
    public static final String chatsTable = "chats";

    /**
     * This class defines the database columns used by the chats provider
     */
    public static final class ChatConstants implements BaseColumns {
        /**
         * Values for the message type; these two are the ones defined here.
         */
        public static final int TYPE_TEXT = 0;

        public static final int TYPE_IMAGE = 1;

        private ChatConstants() {
        }

        /**
         * Delivery states numbered 0 to 6.
         */
        public static final int STATUS_NONE = 0;

        public static final int STATUS_SENT = 1;

        public static final int STATUS_DELIVERED = 2;

        public static final int STATUS_READ = 3;

        public static final int STATUS_FAILED = 4;

        public static final int STATUS_PENDING = 5;

        public static final int STATUS_OTHER = 6;
        /**
         * MIME types that getType returns for the table URI and for a single-row URI.
         */
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.yaxim.chat";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.yaxim.chat";

        /**
         * Applied by query whenever the caller passes no sort order.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String OWNER_ID = "ownerid";

        public static final String DATE = "date";

        public static final String FROM_ME = "from_me";

        public static final String JID = "jid";

        public static final String MESSAGE = "message";

        public static final String READ = "read";

        public static final String FILE_URL = "fileUrl";

        public static final String MSG_TYPE = "msgtype";

        public static final String MESSAGE_PHONE_NUMBER = "messagePhoneNumber";

        public static final String RECORD_TIME = "recordtime";

        public static final String RECORD_NAME = "recordname";

        public static final String POSITION_LATS = "positionlats";

        public static final String ROUTE_ID = "routeID";

        public static final String DATING_ID = "datingId";
        
        public static final String ACTIVITY_ID = "activityId";

        public static final String MINI_BLOG_ID = "miniBlogId";

        public static final String PID = "pid";

        public static final String DOMAIN = "letoim";

        public static final String AT_DOMAIN = "@letoim";

        public static final String CONFERENCE_DOMAIN = "@conference.letoim";

        public static final String DAYICHENG_DOMAIN = "dayicheng@letoim";

        public static final String MULTICHAT_ROOMS_TABLE = "multichat_rooms";

        public static final int MAX_TEXT_LENGTH = 75;

        public static final int MAX_RECORD_TIME = 5000;

        /**
         * Columns that insert requires in every new row; if any is absent, the insert is rejected
         * before the database is touched. A new list is built on each call.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(DATE);
            tmpList.add(FROM_ME);
            tmpList.add(JID);
            tmpList.add(MESSAGE);
            return tmpList;
        }
    }

    /**
     * Base URI for the table; insert appends the new row id to it, so row 12 becomes .../chats/12.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/" + chatsTable);

    private static final String TAG = "ChatProvider";

    /**
     * Match codes: the table URI maps to 1, and the table URI followed by a numeric segment (# in
     * the pattern) maps to 2.
     */
    private static final int CHATS_CODE = 1;

    private static final int CHAT_ID_CODE = 2;

    private static final UriMatcher uriMatcher;
    static {
        // A URI that matches neither pattern gives NO_MATCH, which delete, insert, getType, update
        // and query (outside the custom sort path) each turn into an exception.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, chatsTable, CHATS_CODE);
        uriMatcher.addURI(authority, chatsTable + "/#", CHAT_ID_CODE);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(url)) {
        case CHATS_CODE:
            count = db.delete(chatsTable, where, whereArgs);
            break;
        case CHAT_ID_CODE:
            // The path segments are the table name and the id, so index 1 is the id. For example,
            // .../chats/7 with the selection read=0 deletes where _id=7 AND (read=0).
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = ChatConstants._ID + "=" + segment;
            } else {
                where = ChatConstants._ID + "=" + segment + " AND (" + where + ")";
            }
            count = db.delete(chatsTable, where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public String getType(Uri url) {
        String type = null;
        switch (uriMatcher.match(url)) {
        case CHATS_CODE:
            type = ChatConstants.CONTENT_TYPE_DIR;
            break;
        case CHAT_ID_CODE:
            type = ChatConstants.CONTENT_TYPE_ITEM;
            break;
        default:
            throw new IllegalArgumentException("Unknown URL");
        }
        return type;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {

        // Rows can only be inserted through the table URI; a row URI is refused.
        if (uriMatcher.match(url) != CHATS_CODE)
            throw new IllegalArgumentException("Cannot insert into URL: " + url);

        // A copy is made so the caller's values stay untouched, and null is accepted; with null,
        // the required-column check below then throws.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        for (String colName : ChatConstants.getRequiredColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = 0;

        // DATE is the null-column hack SQLite needs for an empty row; here the required-column
        // check already guarantees values is not empty.
        rowId = db.insert(chatsTable, ChatConstants.DATE, values);

        // db.insert reports failure as -1, which is raised here as an SQLException instead of
        // being returned.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        // The notification goes to the new row's URI, not the table URI.
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new ChatDatabaseHelper(getContext());
        L.info("mOpenHelper=" + dbHelper);
        L.info("ChatDatabaseHelper创建了");
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor result = null;

        // The sort order "custom.." is a marker: selection is then run as a complete SQL
        // statement, and projection, arguments and URI matching are all skipped.
        if (sortOrder != null && sortOrder.equals("custom..") == true) {
            // Perform the query directly, we already have the right query
            result = rawQuery2(url, selection);
        } else {

            SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

            switch (uriMatcher.match(url)) {
            case CHATS_CODE:
                qBuilder.setTables(chatsTable);
                break;
            case CHAT_ID_CODE:
                qBuilder.setTables(chatsTable);
                // The id from the path becomes a WHERE term, which SQLiteQueryBuilder joins with
                // AND to the caller's selection.
                qBuilder.appendWhere(ChatConstants._ID + "=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
            }

            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = ChatConstants.DEFAULT_SORT_ORDER;
            }

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            result = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null,
                    sortOrder);

            if (result == null) {
                log("ChatProvider.query: failed");
            } else {
                // Registering the URI lets the cursor's observers hear the notifyChange calls made
                // by later writes.
                result.setNotificationUri(getContext().getContentResolver(), url);
            }
        }

        return result;
    }

    /**
     * Runs query as a whole SQL statement with no bound arguments; the URI is used only as the
     * notification target.
     */
    public Cursor rawQuery2(Uri url, String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = null;

        result = db.rawQuery(query, null);

        if (result == null) {
            log("ChatProvider.rawQuery: failed");
        } else {
            result.setNotificationUri(getContext().getContentResolver(), url);
        }

        return result;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        long rowId = 0;
        int match = uriMatcher.match(url);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (match) {
        case CHATS_CODE:
            count = db.update(chatsTable, values, where, whereArgs);
            break;

        case CHAT_ID_CODE:
            String segment = url.getPathSegments().get(1);
            // The # pattern allows only digits, so parsing can fail only for a number beyond the
            // long range.
            rowId = Long.parseLong(segment);
            if (TextUtils.isEmpty(where)) {
                where = ChatConstants._ID + "=" + rowId;
            } else {
                where = ChatConstants._ID + "=" + rowId + " AND (" + where + ")";
            }
            count = db.update(chatsTable, values, where, whereArgs);
            break;

        default:
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        // rowId stays 0 when the table URI was matched.
        log("*** notifyChange() rowId: " + rowId + " url " + url);

        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    private static class ChatDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "chat.db";

        /**
         * onUpgrade runs when an existing file has a lower version than this.
         */
        private static final int DATABASE_VERSION = 6;

        public ChatDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            log("creating new chat table");
            // _id autoincrements, so ids of deleted rows are never reused; every column after
            // OWNER_ID is TEXT.
            db.execSQL("CREATE TABLE " + chatsTable + " (" + ChatConstants._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + ChatConstants.DATE + " INTEGER,"
                    + ChatConstants.FROM_ME + " INTEGER," + ChatConstants.JID + " TEXT,"
                    + ChatConstants.MESSAGE + " TEXT," + ChatConstants.READ + " INTEGER,"
                    + ChatConstants.OWNER_ID + " TEXT,"
                    // 新增，需要版本更新
                    + ChatConstants.FILE_URL + " TEXT," + ChatConstants.MSG_TYPE + " TEXT,"
                    + ChatConstants.MESSAGE_PHONE_NUMBER + " TEXT,"
                    + ChatConstants.RECORD_TIME + " TEXT,"
                    + ChatConstants.RECORD_NAME + " TEXT,"
                    + ChatConstants.POSITION_LATS + " TEXT,"
                    + ChatConstants.ROUTE_ID + " TEXT,"
                    + ChatConstants.DATING_ID + " TEXT,"
                    + ChatConstants.ACTIVITY_ID + " TEXT,"
                    + ChatConstants.MINI_BLOG_ID + " TEXT,"
                    + ChatConstants.PID + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log("onUpgrade: from " + oldVersion + " to " + newVersion);

            // From version 3, every message is marked read and then the pid column is added. From
            // version 4, only pid is added. Any other old version, such as 1, 2 or 5, drops the
            // table and recreates it, losing the stored messages.
            switch (oldVersion) {
                case 3:
                    // SQLite column names are case-insensitive, so READ here refers to the read
                    // column.
                    db.execSQL("UPDATE " + chatsTable + " SET READ=1");
                    // falls through

                case 4:
                    db.execSQL("ALTER TABLE " + chatsTable + " ADD " + ChatConstants.PID + " TEXT");
                    break;

                default:
                    db.execSQL("DROP TABLE IF EXISTS " + chatsTable);
                    onCreate(db);
                    break;
            }
        }
    }

    private static void log(String msg) {
        L.info(TAG, msg);
    }
}
