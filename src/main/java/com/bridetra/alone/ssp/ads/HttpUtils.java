/*
 * Static helpers for HTTP work. They hand each thread one reusable byte buffer, close or drain
 * resources while ignoring IOException, and build a User-Agent string from the Android build
 * fields, the default locale and the app's package name and version code.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;

public class HttpUtils {
	private static final int BUFFER_SIZE = 4096;
	private static ThreadLocal<byte[]> buffer;

	/**
	 * Creates the ThreadLocal on first use, then gives each thread its own 4096-byte array and
	 * returns that same array on every later call from that thread, so two users on one thread
	 * share its contents.
	 */
	public static byte[] getBuffer() {
		if (buffer == null) {
			buffer = new ThreadLocal<byte[]>();
		}
		byte[] buff = buffer.get();
		if (buff == null) {
			buff = new byte[BUFFER_SIZE];
			buffer.set(buff);
		}
		return buff;
	}


	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {}
	}

	public static String getUserAgent(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("Mozilla/5.0 (Linux; U;");
		sb.append(" Android");
		sb.append(Build.VERSION.RELEASE);
		sb.append(";");
		sb.append(" ");
		sb.append(Locale.getDefault().toString());

		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			sb.append("; ");
			sb.append(model);
		}

		String id = Build.ID;
		if (!TextUtils.isEmpty(id)) {
			sb.append("; Build/");
			sb.append(id);
		}

		sb.append(")");
		sb.append(" ");

		// If the package lookup fails, versionCode stays 0. For example, release 10, locale en_US,
		// model M, build id B and package com.example.app at version 3 give "Mozilla/5.0 (Linux;
		// U; Android10; en_US; M; Build/B) com.example.app/3; ".
		String packageName = context.getPackageName();
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		sb.append(packageName);
		sb.append("/");
		sb.append(versionCode);
		sb.append(";");
		sb.append(" ");

		return sb.toString();
	}

	public static void consumeEntity(HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {}
		}
	}

}
