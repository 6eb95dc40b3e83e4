package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class CacheDirs {

	/**
	 * With an SD card, everything goes under "BrideTraAd". Otherwise it goes to the internal cache
	 * dir, which the system may clear under low storage. The root can change between calls as card
	 * availability changes.
	 */
	public static String getRootDir(Context context) {
		// 判断 SD 卡是否可用
		if (SdcardUtils.isSdcardAvailable()) {
			String rootPath = SdcardUtils.getSdcardPath() + "/BrideTraAd";
			SdcardUtils.createDirIfAbsent(rootPath);
			return rootPath;
		} else {
			return context.getCacheDir().getPath();
		}

	}

	/**
	 * 获取 apk 文件下载路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getApkDir(Context context) {
		// Sub-paths end in "/" so callers can append file names directly. The directory is created
		// on first request.
		String apkPath = getRootDir(context) + "/APK/";
		SdcardUtils.createDirIfAbsent(apkPath);
		return apkPath;
	}

	/**
	 * 获取 图片资源下载路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getResDir(Context context) {
		String resPath = getRootDir(context) + "/dm_res/";
		SdcardUtils.createDirIfAbsent(resPath);
		return resPath;
	}

	/**
	 * 获取 log 文件下载路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getLogDir(Context context) {
		String logPath = getRootDir(context) + "/LOG/";
		SdcardUtils.createDirIfAbsent(logPath);
		return logPath;
	}


	public static String getFileDir(Context context) {
		String filePath = getRootDir(context) + "/File/";
		SdcardUtils.createDirIfAbsent(filePath);
		return filePath;
	}


	public static String getSplashDir(Context context) {
		String splashPath = getRootDir(context) + "/splash/";
		SdcardUtils.createDirIfAbsent(splashPath);
		return splashPath;
	}
}
