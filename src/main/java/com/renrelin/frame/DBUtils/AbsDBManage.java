/*
 * Base for table-specific data access over the local SQLite database that DBHelper opens. A
 * subclass sets tableName and converts between a model and a row, and it inherits insert, update,
 * delete, query and count operations, all matched on a text column named key. Every operation
 * shares one SQLiteDatabase handle. Each write or count call opens that handle for writing when it
 * is still null, while query opens it for reading. close clears both the helper and the handle, so
 * the next call reopens through a new DBHelper built from the stored context.
 */
package com.renrelin.frame.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象数据库管理
 */
public abstract class AbsDBManage {
    private final String TAG = "AbsDBManage";
    private Context context = null;// 上下文
    /**
     * Built in the constructor, and built again by the open methods after close has set it to
     * null.
     */
    protected DBHelper dbHelper = null;// 数据表辅助类
    /**
     * The one handle every operation uses; it is null until the first open call and again after
     * close.
     */
    protected SQLiteDatabase database = null;

    /**
     * Every statement built here names this table, so the subclass assigns it before any operation
     * runs.
     */
    protected String tableName = null;// 表名

    /**
     * 构造函数
     */
    public AbsDBManage(Context context) {
        this.context = context;
        this.dbHelper = new DBHelper(context);
    }

    /**
     * 打开数据库 写
     */
    public void openWritable() {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        // A new handle is fetched only when none exists or the previous one was closed, so
        // repeated calls reuse one connection.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * 打开数据库读
     */
    public void openReadable() {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        // An already open handle is kept as it is, even a writable one, rather than being swapped
        // for a readable one.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * 入库
     */
    protected abstract ContentValues toContentValues(AbsModel object);

    /**
     * Turns the cursor's current row into a model; query calls it once for each row as it walks
     * the cursor.
     */
    protected abstract AbsModel cursorToModel(Cursor cursor);

    /**
     * 插入
     */
    public long insert(AbsModel object) {
        if (database == null) {
            openWritable();
        }
        // SQLite returns the new row id, or -1 when the insert fails.
        long ret = database.insert(tableName, null, toContentValues(object));
        return ret;
    }

    /**
     * 更新
     */
    public int update(AbsModel object) {
        if (database == null) {
            openWritable();
        }
        // The row is found by the model's key; the result is the number of rows changed, 0 when no
        // row has that key.
        int ret = database.update(tableName, toContentValues(object), "key=?",
                new String[]{String.valueOf(object.getKey())});
        return ret;
    }

    /**
     * 更新字段
     *
     * @param key
     * @param fieldName
     * @param fieldValue
     */
    public int updateField(String key, String fieldName, Object fieldValue) {
        ContentValues values = new ContentValues();
        // Only String, Boolean, Long and Integer values are put; any other type, or null, leaves
        // values without the field.
        if (fieldValue instanceof String) {
            values.put(fieldName, (String) fieldValue);
        } else if (fieldValue instanceof Boolean) {
            values.put(fieldName, (Boolean) fieldValue);
        } else if (fieldValue instanceof Long) {
            values.put(fieldName, (Long) fieldValue);
        } else if (fieldValue instanceof Integer) {
            values.put(fieldName, (Integer) fieldValue);
        }
        if (database == null) {
            openWritable();
        }
        int ret = database.update(tableName, values, "key=?", new String[]{String.valueOf(key)});
        return ret;
    }

    /**
     * 删除数据
     *
     * @param key
     */
    public int delete(String key) {
        if (database == null) {
            openWritable();
        }
        int ret = database.delete(tableName, "key=?", new String[]{String.valueOf(key)});
        return ret;
    }

    /**
     * 删除表内容
     *
     * @return int
     */
    public int deleteAll() {
        if (database == null) {
            openWritable();
        }
        // An empty where clause matches every row, so the whole table is cleared and the count of
        // deleted rows is returned.
        int ret = database.delete(tableName, "", null);
        return ret;
    }

    public abstract List<?> getAll();

    /**
     * 查询数据
     *
     * @param whereStr
     * @return List<AbsModel>，没有记录时返回null
     */
    public List<AbsModel> query(String whereStr) {
        List<AbsModel> list = new ArrayList<AbsModel>();
        Cursor cursor = null;
        try {
            if (database == null) {
                openReadable();
            }
            // whereStr is placed verbatim after where, so it must be a full condition: key='a1'
            // yields select * from <table> where key='a1'.
            cursor = database.rawQuery("select * from " + tableName + " where " + whereStr, null);
            // With no rows the method returns null rather than an empty list, and the finally
            // block still closes the cursor.
            if (cursor.getCount() == 0) {
                return null;
            } else {
                cursor.moveToFirst();
                do {
                    list.add(cursorToModel(cursor));
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // The exception is only logged, and the caller receives whatever rows were added
            // before it.
            LogUtil.error("DBManage", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取当前表中的记录条数
     */
    public int count2() {
        if (database == null) {
            openWritable();
        }
        // count(key) skips rows whose key is null; the alias count lets the value be read by
        // column name.
        Cursor cursor = database.rawQuery("select count(key) as count from " + tableName, null);
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("count");
        int count = cursor.getInt(index);
        cursor.close();
        return count;
    }

    /**
     * 获取指定key的记录条数
     */
    public int countByKey(String key) {
        if (database == null) {
            openWritable();
        }
        // The key is bound as an argument, so it is compared as a value and not spliced into the
        // SQL text.
        Cursor cursor = database.rawQuery("select count(key) as count from " + tableName + " where key=?",
                new String[]{String.valueOf(key)});
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("count");
        int count = cursor.getInt(index);
        cursor.close();
        return count;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closing the helper also closes the database it handed out; the check below covers a
        // handle that is still open.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            // Because both fields are now null, the next operation builds a new helper and reopens
            // the file.
            database = null;
        }
    }
}
