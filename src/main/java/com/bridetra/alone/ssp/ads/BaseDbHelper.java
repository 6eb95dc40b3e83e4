/*
 * Base for SQLite helpers that adds shared result codes, a column-adding step for schema upgrades,
 * and lock-aware getters that poll every 5 ms until no other thread holds the database. Subclasses
 * still supply onCreate and onUpgrade. Both getters are synchronized on the helper, so only one
 * caller polls at a time.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 数据库操作基类
 *
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    /**
     * 操作结果：成功
     */
    public static final int RESULT_OK = 0x00;

    /**
     * 操作结果：失败或没有找到
     */
    public static final int RESULT_NOT_FOUND = -1;

    /**
     * 操作结果：数据库错误
     */
    public static final int RESULT_ERROR = -2;

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * 增加字段
     */
    protected void addColumn(SQLiteDatabase db, String table,
                             String column, String type) {
        // Table, column and type are concatenated unquoted, so callers must pass plain identifiers
        // and a SQLite type clause such as "INTEGER DEFAULT 0".
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column
                + " " + type);
    }

    /**
     * 加锁获取一个可写的Database对象
     *
     * @return 一个可写的Database对象
     */
    public synchronized SQLiteDatabase getWritableDatabaseSafe() {
        // db is kept across passes, so the database is opened once and later passes only recheck
        // the lock; a SQLiteDatabaseLockedException while opening leaves db null, so the open is
        // retried after the sleep.
        SQLiteDatabase db = null;
        while (true) {
            try {
                if (db == null) db = getWritableDatabase();
                // The loop has no timeout and ends only here, once no other thread holds the lock;
                // interrupts during the sleep do not end it.
                if (!db.isDbLockedByOtherThreads()) return db;
            } catch (SQLiteDatabaseLockedException ignored) {
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * 加锁获取一个可读的Database对象
     *
     * @return 一个可读的Database对象
     */
    public synchronized SQLiteDatabase getReadableDatabaseSafe() {
        // Same polling as the writable getter, but the database is opened through
        // getReadableDatabase.
        SQLiteDatabase db = null;
        while (true) {
            try {
                if (db == null) db = getReadableDatabase();
                if (!db.isDbLockedByOtherThreads()) return db;
            } catch (SQLiteDatabaseLockedException ignored) {
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * 预处理like查询参数
     *
     * @param value 要查询的参数
     * @return 预处理后的参数
     */
    public String escapeLike(String value) {
        // Null and empty input both give "", never null.
        if (TextUtils.isEmpty(value)) return "";

        // "/" is doubled first so the slashes added by later replacements are not escaped again,
        // e.g. "50%_a" becomes "50/%/_a"; with ESCAPE '/' in the LIKE clause these characters then
        // match literally.
        return value.replace("/", "//").replace("'", "''")
                .replace("[", "/[").replace("]", "/]")
                .replace("%", "/%").replace("&", "/&")
                .replace("_", "/_").replace("(", "/(")
                .replace(")", "/)");
    }

}
