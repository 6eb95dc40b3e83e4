/*
 * Keeps download records in one SQLite table, download_list, with one row per game id, and
 * converts between rows and DownloadRecord objects. A single instance is built lazily on the
 * application context. Writes go through toContentValues and reads through cursorToRecord, which
 * reads columns by fixed index, so the INDEX_ constants must follow the column order of the CREATE
 * TABLE statement. insert, updateByGameId and deleteByGameId report 0 on success and -1 otherwise,
 * swallowing exceptions, while the read methods return null or a partial list instead of throwing.
 */
package com.bridetra.alone.ssp.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import com.kk.bridetra.KanWanApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase extends BaseDbHelper {
	public static final String DATABASE_TAG="DataBase";
	public static final String DATABASE_NAME = "download";
	/**
	 * Given to BaseDbHelper with the database name; onUpgrade has an empty body, so a higher
	 * number alone leaves an existing table unchanged.
	 */
	public static final int DATABASE_VERSION = 1; // 数据库版本号
	public static final String TABLE_NAME = "download_list";

	/**
	 * 表字段定义
	 * 
	 */
	public interface Columns {
		String COLUMN_GAME_ID = "gameid";
		String COLUMN_GAME_NAME = "gameName";
		String COLUMN_PACKAGE_NAME = "package_name";
		String COLUMN_VERSION_NAME = "version_name";
		String COLUMN_VERSION_CODE = "version_code";
		String COLUMN_DOWNLOAD_URL = "download_url";
		String COLUMN_STATUS = "status";
		String COLUMN_DOWNLOADED_LENGTH = "downloaded_length";
		String COLUMN_FILE_LENGTH = "file_length";
		String COLUMN_FILE_DEST_PATH = "file_dest_path";
		String COLUMN_SIGNATURE = "signature";
		String COLUMN_CONDITIONS = "conditions";
		String COLUMN_SPEED = "speed";
		String COLUMN_ICON_URL = "icon_url";
		String COLUMN_ID = "_id";
		
		/**
		 * Positions in a select * row, running from gameid at 0 to _id at 14; they match the
		 * column order in onCreate and must move with it.
		 */
		int INDEX_GAME_ID = 0;
		int INDEX_GAME_NAME = 1;
		int INDEX_PACKAGE_NAME = 2;
		int INDEX_VERSION_NAME = 3;
		int INDEX_VERSION_CODE = 4;
		int INDEX_DOWNLOAD_URL = 5;
		int INDEX_STATUS = 6;
		int INDEX_DOWNLOADED_LENGTH =7;
		int INDEX_FILE_LENGTH = 8;
		int INDEX_FILE_DEST_PATH=9;
		int INDEX_SIGNATURE = 10;
		int INDEX_CONDITIONS = 11;
		int INDEX_SPEED = 12;
		int INDEX_ICON_URL = 13;
		int INDEX_ID = 14;
	}

	/**
	 * Volatile so that a thread which sees a non-null value in getInstance's first check also sees
	 * the finished object.
	 */
	private static volatile DownloadDatabase sInstance;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private DownloadDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
	 * inside the lock stops two racing threads from each building a helper.
	 */
	public static DownloadDatabase getInstance() {
		if (sInstance == null) {
			synchronized (DownloadDatabase.class) {
				if (sInstance == null) {
					sInstance = new DownloadDatabase(KanWanApplication.getInstance());
				}
			}
		}

		return sInstance;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// gameid and package_name are UNIQUE, so a second record for the same game or package
		// cannot be inserted; _id comes last so it stays at INDEX_ID 14.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + Columns.COLUMN_GAME_ID + " INTEGER UNIQUE, "
				+ Columns.COLUMN_GAME_NAME + " TEXT, " + Columns.COLUMN_PACKAGE_NAME + " TEXT UNIQUE, "
				+ Columns.COLUMN_VERSION_NAME + " TEXT, " + Columns.COLUMN_VERSION_CODE + " INTEGER, "
				+ Columns.COLUMN_DOWNLOAD_URL + " TEXT, " + Columns.COLUMN_STATUS + " INTEGER, "
				+ Columns.COLUMN_DOWNLOADED_LENGTH + " INTEGER, "
				+ Columns.COLUMN_FILE_LENGTH + " INTEGER, " + Columns.COLUMN_FILE_DEST_PATH
				+ " TEXT, " + Columns.COLUMN_SIGNATURE + " TEXT, " + Columns.COLUMN_CONDITIONS
				+ " INTEGER, " + Columns.COLUMN_SPEED + " INTEGER, " + Columns.COLUMN_ICON_URL
				+ " TEXT, " + Columns.COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT " + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * A null version name is stored as "0" and a null icon url as "". The signature column holds the
	 * icon url, icon_url holds the file path and conditions holds the priority; cursorToRecord reads
	 * them back the same way.
	 */
	private ContentValues toContentValues(DownloadRecord task) {
		ContentValues values = new ContentValues();
		values.put(Columns.COLUMN_GAME_ID, task.getGameId());
		values.put(Columns.COLUMN_GAME_NAME, task.getGameName());
		values.put(Columns.COLUMN_PACKAGE_NAME, task.getPackageName());
		values.put(Columns.COLUMN_VERSION_NAME,
				task.getVersionName() == null ? "0" : task.getVersionName());
		values.put(Columns.COLUMN_VERSION_CODE, task.getVersionCode());
		values.put(Columns.COLUMN_DOWNLOAD_URL, task.getDownloadUrl());
		values.put(Columns.COLUMN_STATUS, task.getStatus());
		values.put(Columns.COLUMN_DOWNLOADED_LENGTH,
				task.getDownloadedSize());
		values.put(Columns.COLUMN_FILE_LENGTH, task.getTotalSize());
		values.put(Columns.COLUMN_FILE_DEST_PATH, task.getSavePath());
		values.put(Columns.COLUMN_SIGNATURE, task.getIconUrl() == null ? ""
				: task.getIconUrl());
		values.put(Columns.COLUMN_CONDITIONS,
				task.getPriority());
		values.put(Columns.COLUMN_SPEED, task.getSpeed());
		values.put(Columns.COLUMN_ICON_URL, task.getFilePath());
		return values;
	}
	
	/**
	 * Returns 0 when the row is written; returns -1 when SQLite's insert reports -1, as it does on
	 * a UNIQUE clash, or when anything throws.
	 */
	public int insert(DownloadRecord task) {
		LogUtil.logInfo("insert :"+task.toString());
    	try {
			if (getWritableDatabaseSafe().insert(TABLE_NAME, null, toContentValues(task)) != -1) {
				return 0;
			}
		} catch (Exception e) {
		}
        return -1;
    }
	
    public DownloadRecord getRecordByGameId(long gameId) {
    	Cursor cursor = null;
        try {
        	// gameId goes into the SQL text as a quoted literal, so 42 gives where gameid = '42',
        	// and the INTEGER column compares it as the number 42.
        	String selectString = String.format("select * from %s where %s = '%d'", DownloadDatabase.TABLE_NAME,
                    DownloadDatabase.Columns.COLUMN_GAME_ID, gameId);
        	cursor = getReadableDatabaseSafe().rawQuery(selectString, null);

        	// Every returned row is mapped by its gameid and the requested one is looked up; with
        	// gameid UNIQUE there is at most one match, and no match gives null.
        	ArrayMap<Long, DownloadRecord> map = cursorToRecordMap(cursor);
            return map.get(gameId);
        } catch (Exception e) {
        	return null;
        } finally {
        	// The cursor is closed on every path, including after an exception or an early return.
        	if(cursor!=null) {
        		cursor.close();
        	}
        }
    }
    
    /**
     * Scans every row, keeps the ones that pass the test below, and returns them in cursor order;
     * callback may be null.
     */
    public List<DownloadRecord> queryAll(CursorCallback callback) {
		List<DownloadRecord> records = new ArrayList<DownloadRecord>();
		Cursor cursor = null;
		try {
			String selectString = "select * from " + TABLE_NAME;
			cursor = getReadableDatabaseSafe().rawQuery(selectString, null);
			// A row is returned when status is 0, its package is in installedPackages, or its
			// destination file exists; other rows stay in the table. Any exception ends the scan
			// and returns the rows collected so far.
			while (cursor.moveToNext()) {
				int status = cursor.getInt(Columns.INDEX_STATUS);

				// The checks stop at the first true one, so installedPackages and the file are
				// consulted only for rows whose status is not waiting; a null destination path
				// makes File throw and ends the scan.
				if (status == DownloadRecord.STATUS_WAITING || KanWanApplication.installedPackages.contains(cursor.getString(Columns.INDEX_PACKAGE_NAME)) || new File(cursor.getString(Columns.INDEX_FILE_DEST_PATH)).exists()) { 
					records.add(cursorToRecord(cursor));
					// The callback sees the cursor on the row just converted; moving it would
					// change which rows the loop reads next.
					if (callback != null) {
						callback.handleCursor(cursor);
					}
				}
			}

		} catch (Exception e) {
		} finally {
			if(cursor!=null) {
        		cursor.close();
        	}
		}
		return records;
	}
    
    
    /**
     * values is applied to the row whose gameid matches; returns 0 when a row changed and -1 when
     * none matched or the update threw.
     */
    public int updateByGameId(long gameId, ContentValues values) {
    	try {
    		if(getWritableDatabaseSafe().update(DownloadDatabase.TABLE_NAME, values, "gameid='" + gameId + "'",null) > 0) {
        		return 0;
        	}
		} catch (Exception e) {
		}
        return	-1;
    }
    
    /**
     * Writes progress, total size, status and speed in one update, so all four change together.
     */
    public int updateProgressAndSpeed(long gameId, long downloadedSize, long totalSize, int newStatus, long speed) {
    	ContentValues values = new ContentValues();
    	values.put(Columns.COLUMN_DOWNLOADED_LENGTH, downloadedSize);
		values.put(Columns.COLUMN_FILE_LENGTH, totalSize);
    	values.put(Columns.COLUMN_STATUS, newStatus);
    	values.put(Columns.COLUMN_SPEED, speed);
		return updateByGameId(gameId, values);
    }
    /**
     * Same as updateProgressAndSpeed without the speed, so the stored speed keeps its last value.
     */
    public int updateProgress(long gameId, long downloadedSize, long totalSize, int newStatus) {
    	ContentValues values = new ContentValues();
    	values.put(Columns.COLUMN_DOWNLOADED_LENGTH, downloadedSize);
		values.put(Columns.COLUMN_FILE_LENGTH, totalSize);
    	values.put(Columns.COLUMN_STATUS, newStatus);
		return updateByGameId(gameId, values);
    }
    
    /**
     * Returns 0 when the game's row was removed, and -1 when no row had that gameid or the delete
     * threw.
     */
    public int deleteByGameId(long gameId) {
    	try {
    		if(getWritableDatabaseSafe().delete(DownloadDatabase.TABLE_NAME, "gameid='" + gameId + "'",null)> 0) {
        		return 0;
        	}
		} catch (Exception e) {
		}
    	
        return -1;
    }
	/**
	 * 游标生成Map
	 * 
	 * @param cursor
	 * @return
	 */
	private ArrayMap<Long, DownloadRecord> cursorToRecordMap(Cursor cursor) {
		ArrayMap<Long, DownloadRecord> result = new ArrayMap<Long, DownloadRecord>();
		while (cursor.moveToNext()) {
			DownloadRecord downloadRecord = cursorToRecord(cursor);
			result.put(cursor.getLong(Columns.INDEX_GAME_ID), downloadRecord);
		}
		return result;
	}
	
	
	
	/**
	 * Converts only the current row and leaves the cursor where it is, so callers drive it with
	 * moveToNext.
	 */
	public DownloadRecord cursorToRecord(Cursor cursor) {
		DownloadRecord task = new DownloadRecord();
		task.setGameId(cursor.getLong(Columns.INDEX_GAME_ID));
		task.setGameName(cursor.getString(Columns.INDEX_GAME_NAME));
		task.setPackageName(cursor.getString(Columns.INDEX_PACKAGE_NAME));
		task.setVersionName(cursor.getString(Columns.INDEX_VERSION_NAME));
		task.setVersionCode(cursor.getLong(Columns.INDEX_VERSION_CODE));
		task.setDownloadUrl(cursor.getString(Columns.INDEX_DOWNLOAD_URL));
		task.setStatus(cursor.getInt(Columns.INDEX_STATUS));
		task.setDownloadedSize(cursor.getLong(Columns.INDEX_DOWNLOADED_LENGTH));
		task.setTotalSize(cursor.getLong(Columns.INDEX_FILE_LENGTH));
		task.setSavePath(cursor.getString(Columns.INDEX_FILE_DEST_PATH));
		task.setIconUrl(cursor.getString(Columns.INDEX_SIGNATURE));
		task.setPriority(cursor.getInt(Columns.INDEX_CONDITIONS));
		task.setSpeed(cursor.getLong(Columns.INDEX_SPEED));
		task.setFilePath(cursor.getString(Columns.INDEX_ICON_URL));
		return task;
	}
}
