/*
 * Callback that receives a query's Cursor so the caller can read its rows.
 */
package com.bridetra.alone.ssp.ads;

import android.database.Cursor;

/**
 * 处理查询数据的回调
 *
 */
public interface CursorCallback {

    void handleCursor(Cursor cursor);
}
