/*
 * Exposes one SQLite roster table through a ContentProvider. The "roster" URIs address all rows or
 * one row by numeric _id. The "groups" URIs return rows grouped by roster_group, or filtered to
 * one group. Each CRUD method resolves the URI through the shared UriMatcher and works on the
 * database from the RosterDatabaseHelper created in onCreate; delete, insert and update then call
 * scheduleNotify, which throttles change notifications on both base URIs. Writes are accepted only
 * on roster URIs, and every insert must carry the six columns listed by
 * RosterConstants.getColumns.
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
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.renrelin.frame.utils.L;

import java.util.ArrayList;

public class RosterProvider extends ContentProvider {
    private static final String TAG = "RosterProvider";
    public static final String AUTHORITY = "com.altavio.xx.provider.Roster";
    public static final String MAIN_RESULT_TABLE = "main_result";
    public static final String ROSTER_PATH = "roster";
    public static final String GROUPS_PATH = "groups";
    /**
     * Also the base for the row URIs that insert builds by appending the new row id.
     */
    public static final Uri ROSTER_URI = Uri.parse("content://" + AUTHORITY + "/"
            + ROSTER_PATH);

    public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/" + GROUPS_PATH);

    /**
     * Column names, MIME types and the default ordering of the roster table; _ID and _COUNT are
     * inherited from BaseColumns.
     */
    public static final class RosterConstants implements BaseColumns {
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.yaxim.roster";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.yaxim.roster";

        public static final String JID = "jid";
        public static final String ALIAS = "alias";
        public static final String STATUS_MODE = "status_mode";
        public static final String STATUS_MESSAGE = "status_message";
        public static final String ROSTER_GROUP = "roster_group";
        public static final String JIDPHOTO = "jidphoto";

        /**
         * Orders by status_mode with the highest value first, then by alias case-insensitively;
         * query applies it only to the plain roster URI when the caller gives no sort order.
         */
        public static final String DEFAULT_SORT_ORDER = STATUS_MODE + " DESC, " + ALIAS
                + " COLLATE NOCASE";

        private RosterConstants() {
        }

        /**
         * Builds a fresh list on each call; insert rejects any ContentValues missing one of these
         * six keys, and _ID is absent because SQLite assigns it.
         */
        public static ArrayList<String> getColumns() {
            ArrayList<String> list = new ArrayList<String>();
            list.add(JID);
            list.add(ALIAS);
            list.add(STATUS_MODE);
            list.add(STATUS_MESSAGE);
            list.add(JIDPHOTO);
            list.add(ROSTER_GROUP);
            return list;
        }

    }

    /**
     * Codes returned by URI_MATCHER; a URI that matches nothing yields NO_MATCH (-1) and lands in
     * the default branch of each switch.
     */
    private static final int MATCH_ROSTER = 1;
    private static final int MATCH_ROSTER_ID = 2;
    private static final int MATCH_GROUPS = 3;
    private static final int MATCH_GROUPS_ID = 4;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, ROSTER_PATH, MATCH_ROSTER);
        // "#" matches only a numeric segment, so the row-id branches can splice segment 1 into SQL
        // or parse it; "*" below matches any text, which query therefore escapes.
        URI_MATCHER.addURI(AUTHORITY, ROSTER_PATH + "/#", MATCH_ROSTER_ID);
        URI_MATCHER.addURI(AUTHORITY, GROUPS_PATH, MATCH_GROUPS);
        URI_MATCHER.addURI(AUTHORITY, GROUPS_PATH + "/*", MATCH_GROUPS_ID);
    }

    /**
     * Assigned in onCreate, which the system runs before any CRUD call.
     */
    private SQLiteOpenHelper openHelper;

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
            case MATCH_ROSTER:
                count = db.delete(ROSTER_PATH, where, whereArgs);
                break;

            case MATCH_ROSTER_ID:
                // Segment 0 is "roster" and segment 1 the row id; a caller's where clause is
                // wrapped in parentheses and ANDed so it can only narrow the match, e.g.
                // "roster/7" with "alias=?" becomes "_id=7 AND (alias=?)".
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = db.delete(ROSTER_PATH, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        // Observers of the groups URI are told at once here, on top of the throttled notification
        // that scheduleNotify sends.
        getContext().getContentResolver().notifyChange(GROUPS_URI, null);
        scheduleNotify();
        return count;
    }

    @Override
    public String getType(Uri url) {
        // Only roster URIs have MIME types; both groups codes and unknown URIs fall through to the
        // exception.
        switch (URI_MATCHER.match(url)) {
            case MATCH_ROSTER:
                return RosterConstants.CONTENT_TYPE_DIR;
            case MATCH_ROSTER_ID:
                return RosterConstants.CONTENT_TYPE_ITEM;
        }
        throw new IllegalArgumentException("Unknown URL");
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        if (URI_MATCHER.match(url) != MATCH_ROSTER)
            throw new IllegalArgumentException("Cannot insert into URL: " + url);

        // Works on a copy of the caller's values; null becomes an empty set, which then fails the
        // column check below.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        for (String colName : RosterConstants.getColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        // JID is the null-column hack for empty inserts; because jid is UNIQUE ON CONFLICT
        // REPLACE, inserting a jid that already exists replaces the old row and returns a new _id.
        long rowId = db.insert(ROSTER_PATH, RosterConstants.JID, values);

        // SQLiteDatabase.insert reports failure as -1 instead of throwing, so it is converted into
        // an exception here.
        if (rowId < 0)
            throw new SQLException("Failed to insert row into " + url);
        Uri insertedUri = ContentUris.withAppendedId(ROSTER_URI, rowId);
        scheduleNotify();
        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        openHelper = new RosterDatabaseHelper(getContext());
        L.info("mOpenHelper=" + openHelper);
        L.info("RosterDatabaseHelper创建了");
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        String groupBy = null;
        int match = URI_MATCHER.match(url);
        switch (match) {
            case MATCH_ROSTER:
                // Every branch reads the roster table under the alias main_result, so a projection
                // or selection may qualify columns as main_result.column.
                qBuilder.setTables(ROSTER_PATH + " " + RosterProvider.MAIN_RESULT_TABLE);
                break;
            case MATCH_ROSTER_ID:
                qBuilder.setTables(ROSTER_PATH + " " + RosterProvider.MAIN_RESULT_TABLE);
                qBuilder.appendWhere(RosterConstants._ID + "=");
                // appendWhere inserts raw text; the "#" pattern limits this segment to digits.
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;
            case MATCH_GROUPS:
                qBuilder.setTables(ROSTER_PATH + " " + RosterProvider.MAIN_RESULT_TABLE);
                // Grouping by roster_group returns one row per distinct group, so groups are
                // listed without a table of their own.
                groupBy = RosterConstants.ROSTER_GROUP;
                break;
            case MATCH_GROUPS_ID:
                qBuilder.setTables(ROSTER_PATH + " " + RosterProvider.MAIN_RESULT_TABLE);
                qBuilder.appendWhere(RosterConstants.ROSTER_GROUP + "=");
                // The group name is arbitrary text from the URI, so it is quoted and escaped as an
                // SQL string literal.
                qBuilder.appendWhereEscapeString(url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;
        // Example: a roster query with a null sortOrder is ordered by status_mode DESC, alias
        // COLLATE NOCASE, while a groups query with a null sortOrder keeps orderBy null.
        if (TextUtils.isEmpty(sortOrder) && (match == MATCH_ROSTER)) {
            orderBy = RosterConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor result = qBuilder.query(openHelper.getReadableDatabase(), projectionIn, selection,
                selectionArgs, groupBy, null, orderBy);
        if (result == null) {
            log("RosterProvider.query: failed");
        } else {
            // Ties the cursor to the requested URI so observers of that URI can requery after a
            // notifyChange.
            result.setNotificationUri(getContext().getContentResolver(), url);
        }
        return result;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count;
        int match = URI_MATCHER.match(url);
        L.info("mOpenHelper=" + openHelper);
        SQLiteDatabase db = openHelper.getWritableDatabase();

        switch (match) {
            case MATCH_ROSTER:
                count = db.update(ROSTER_PATH, values, where, whereArgs);
                break;
            case MATCH_ROSTER_ID:
                String segment = url.getPathSegments().get(1);
                // The "#" pattern guarantees digits, so parsing fails only on a number too large
                // for a long.
                long rowId = Long.parseLong(segment);
                count = db.update(ROSTER_PATH, values, RosterConstants._ID + "="
                        + rowId + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),
                        whereArgs);
                break;
            default:
                // Groups URIs are refused here as in insert and delete, but with
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        scheduleNotify();
        return count;
    }

    private static void log(String msg) {
        L.info(TAG, msg);
    }

    /**
     * One shared instance for both the immediate and the delayed path of scheduleNotify, so
     * removeCallbacks can cancel a pending run.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "notifying change");
            getContext().getContentResolver().notifyChange(ROSTER_URI, null);
            getContext().getContentResolver().notifyChange(GROUPS_URI, null);
        }
    };

    /**
     * Built when the provider is constructed, so delayed runs are posted to the Looper of that
     * thread.
     */
    private Handler handler = new Handler();
    long lastNotifyTime = 0;

    // Notifies at once unless the previous call was within 500 ms; otherwise posts a delayed notification.
    private void scheduleNotify() {
        // Cancelling first keeps at most one delayed run pending, and lastNotifyTime moves on
        // every call. Example: a call at 1000 ms (last 0) notifies at once; a call at 1300 is
        // within 500 ms and posts for about 1500; a call at 1400 cancels that and posts for 1600,
        // so a burst ends in one notification 200 ms after its last call.
        handler.removeCallbacks(notifyRunnable);
        long now = System.currentTimeMillis();
        if (now > (lastNotifyTime + 500))
            notifyRunnable.run();
        else
            handler.postDelayed(notifyRunnable, 200);
        lastNotifyTime = now;
    }

    /**
     * Owns roster.db; the provider reaches the database only through this helper.
     */
    public static class RosterDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "roster.db";
        /**
         * Raising this number makes onUpgrade drop and recreate the tables, so stored rows are not
         * carried over.
         */
        private static final int DATABASE_VERSION = 4;

        public RosterDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            log("creating new roster table");
            // UNIQUE ON CONFLICT REPLACE on jid makes insert behave as an upsert keyed by jid;
            // AUTOINCREMENT keeps a replacing row from reusing an earlier _id.
            db.execSQL("CREATE TABLE " + ROSTER_PATH + " ("
                    + RosterConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RosterConstants.JID + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + RosterConstants.ALIAS + " TEXT, " + RosterConstants.STATUS_MODE + " INTEGER, "
                    + RosterConstants.STATUS_MESSAGE + " TEXT, "
                    + RosterConstants.JIDPHOTO + " TEXT, "
                    + RosterConstants.ROSTER_GROUP + " TEXT" + ");");
            // These indexes cover the group filter and grouping, plus both columns of the default
            // sort order.
            db.execSQL("CREATE INDEX idx_roster_group ON " + ROSTER_PATH + " ("
                    + RosterConstants.ROSTER_GROUP + ")");
            db.execSQL("CREATE INDEX idx_roster_alias ON " + ROSTER_PATH + " ("
                    + RosterConstants.ALIAS + ")");
            db.execSQL("CREATE INDEX idx_roster_status ON " + ROSTER_PATH + " ("
                    + RosterConstants.STATUS_MODE + ")");
            L.info("Roster数据库创建了");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log("onUpgrade: from " + oldVersion + " to " + newVersion);
            // Also drops a groups table that onCreate does not create, then rebuilds only the
            // roster table, so every row is lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS " + ROSTER_PATH);
            onCreate(db);
        }
    }
}
