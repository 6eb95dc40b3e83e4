/*
 * Contract for running a query against a content URI and returning the resulting database Cursor.
 */
package com.bridetra.alone.ssp.ads;

import android.database.Cursor;
import android.net.Uri;

interface UriCursorSource {
    Cursor query(Uri uri);
}
