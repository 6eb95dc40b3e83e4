/*
 * Returns app directories by name, preferring external storage and falling back to internal
 * storage when the external root is null, and creating each directory when missing. The result of
 * mkdirs is not checked, so a returned directory can still be absent.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Environment;

import com.kk.bridetra.KanWanApplication;

import java.io.File;

public class StorageUtils {
	public static File getCacheSubDir(String name) {
		Context context = KanWanApplication.getInstance();
		File file = context.getExternalCacheDir();
		if (file == null) {
			file = context.getCacheDir();
		}

		file = new File(file, name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getFilesSubDir(String name) {
		Context context = KanWanApplication.getInstance();

		// getExternalFilesDir takes the name itself and returns that subdirectory; the fallback
		// builds the same name under internal files.
		File file = context.getExternalFilesDir(name);
		if (file == null) {
			file = new File(context.getFilesDir(), name);
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getImagesDir() {
		return getFilesSubDir("images");
	}

	public static File getUserDir() {
		return getCacheSubDir( "user");
	}
	
	public static File getDownloadSubDir(String name) {
		// Resolves to the Download files directory, so getApkDir gives Download/apks beneath it.
		File file = getFilesSubDir(Environment.DIRECTORY_DOWNLOADS);
		file = new File(file, name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getApkDir() {
		return getDownloadSubDir("apks");
	}

	public static File getGpkParseDir(String name) {
		File dir = getCacheSubDir("gpk_parse");
		File subdir = new File(dir, FileUtils.toSafeFileName(name));
		if (!subdir.exists()) {
			subdir.mkdirs();
		}
		return subdir;
	}
	
	public static File getDownloadDir(){
		return getFilesSubDir("download");
	}
}
