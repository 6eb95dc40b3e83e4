/*
 * Wraps PackageManager lookups and the install, launch and uninstall intents for other packages.
 * It also reads the label and icon of an APK that is not installed, by parsing it through hidden
 * framework classes reached by reflection. installApk first checks the archive with isApkValid,
 * which rests on getArchiveInfo, and has the download service drop a bad file. The version and
 * install-state helpers come down to getPackageInfo and getVersionCode, which turn lookup failures
 * into null or -1 instead of exceptions. getAppLabel and getAppIcon need both parseApplicationInfo
 * and getApkResources to succeed.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.download.DownloadService;
import com.kk.bridetra.KanWanApplication;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 获取应用版本信息，获取应用名称，LOGO
 * 
 */
public class AppInfoUtils {
	/**
	 * 卸载应用
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void uninstallApp(Context context, String packageName) {
		// ACTION_DELETE expects a "package:" Uri. NEW_TASK lets a non-Activity context start the
		// uninstall screen.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
		// SINGLE_TOP keeps a second uninstall screen from stacking on one already on top.
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		uninstallIntent.setData(packageURI);
		// Nothing here catches a failure to start the uninstall activity, so it reaches the
		// caller.
		context.startActivity(uninstallIntent);
	}

	/**
	 * 安装应用
	 * 
	 * @param context
	 * @param path
	 */
	public static void installApk(Context context, String path, String packageName) {
		// A null or empty path returns silently, with no toast and no cleanup.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Only the path string is checked for emptiness; whether the file exists is left to
		// isApkValid.
		File file = new File(path);

		// 安装包无效时，提示并取消下载任务、删除下载文件
		if (!isApkValid(KanWanApplication.getInstance(), file)) {
			// An archive that PackageManager cannot parse is treated as a broken download. The
			// user is told, DOWNLOAD_CANCEL is broadcast, the file is deleted, the task is
			// cancelled, and records are reloaded so the list drops it.
			ToastUtils.show(context, "安装包异常,请重新下载");
			// With no download service, only the toast happens and the bad file stays on disk.
			DownloadService download = KanWanApplication.getInstance().getDownloadService();
			// 通知下载任务已取消
			if (download != null && !TextUtils.isEmpty(packageName)) {
				DownloadRecord record = download.getRecordByPackage(packageName);
				// The cancel is posted before the file is deleted and the task cancelled.
				KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.DOWNLOAD_CANCEL, record);
			}
			if (download != null) {
				// 删除 下载文件
				if (path != null && !TextUtils.isEmpty(path)) {
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
				}
				// An empty packageName skips the broadcast above but still reaches
				// cancelTaskByPackage.
				download.cancelTaskByPackage(packageName);
				download.loadAllRecords();
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// From API 24, a file Uri in an intent throws FileUriExposedException. The APK therefore
		// goes through the FileProvider, and the installer gets a read grant.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {// 24 适配
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority is the app's package name plus .fileprovider. It must match a provider
			// in the manifest, or getUriForFile throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", new File(path));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			// Below API 24 the installer accepts a plain file Uri.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * 启动应用
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean launchApp(Context context, String packageName) {
        try {  
            PackageManager pm = context.getPackageManager();  
            Intent intent = pm.getLaunchIntentForPackage(packageName);  
              
            // getLaunchIntentForPackage returns null for a missing package or one with no
            // launcher. The resulting exception is caught and reported as false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            context.startActivity(intent);
            
            return true;  
        } catch (Exception e) {  
            return false;  
        }
	}

	/**
	 * 获取当前应用 versionCode
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		String packageName = context.getPackageName();
		return getVersionCode(context, packageName);
	}

	/**
	 * 返回指定包名的版本
	 * 
	 * @param packName
	 * @return
	 */
	public static int getVersionCode(Context context, String packName) {
		// -1 covers an empty name, a package that is not installed, and any lookup failure. For
		// example, an uninstalled package gives -1, so any positive version compares as newer.
		if (TextUtils.isEmpty(packName)) {
			return -1;
		}
		int versionCode = -1;
		try {
			// Flags 0 ask for no extra package details, only the basic fields such as versionCode.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
			// The int versionCode field is read, so only the low 32 bits of a long version code
			// count.
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 获取当前应用 versionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String packageName = context.getPackageName();
		return getVersionName(context, packageName);
	}

	/**
	 * 返回指定包名的 versionName
	 * 
	 * @param packName
	 * @return
	 */
	public static String getVersionName(Context context, String packName) {
		// "" covers an empty name or a missing package. An installed package that declares no
		// versionName still yields null.
		if (TextUtils.isEmpty(packName)) {
			return "";
		}
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * apk 文件是否有效，有效的判断依据：是否可以正常获取 包信息
	 * 
	 * @param context
	 * @param apkFile
	 *            apk 安装文件
	 * @return
	 */
	public static boolean isApkValid(Context context, File apkFile) {
		// Valid only means the archive parses. Signature and version are not checked.
		PackageInfo info = getArchiveInfo(context, apkFile);
		if (info == null) {
			return false;
		}
		return true;
	}

	/**
	 * 指定包名的应用是否有启动入口
	 * 
	 * @param packName
	 * @return
	 */
	public static boolean hasLauncherActivity(Context context, String packName) {
		// An unknown package throws NameNotFoundException and ends up as false.
		boolean flag;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo loaderInfo = pm.getPackageInfo(packName, 0);
			Intent localIntent = new Intent("android.intent.action.MAIN", null);
			localIntent.addCategory("android.intent.category.LAUNCHER");
			localIntent.setPackage(loaderInfo.packageName);
			// The query looks only at this package's MAIN and LAUNCHER activities, and one match
			// is enough for true.
			List<ResolveInfo> listInfo = pm.queryIntentActivities(localIntent, 0);
			if (listInfo != null && listInfo.size() > 0) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns null for a null context, an empty name or a package that is not installed. Other
	 * exceptions propagate.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	/**
	 * 获取apk 文件信息
	 * 
	 * @param context
	 * @param apkFile
	 *            apk 文件
	 * @return
	 */
	public static PackageInfo getArchiveInfo(Context context, File apkFile) {
		// A failed file check and a failed parse both give null. GET_ACTIVITIES makes the parse
		// include activity entries.
		if (!FileUtils.isValidFile(apkFile) || TextUtils.isEmpty(apkFile.getAbsolutePath())) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return info;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据包名和版本号获取当前状态 安装：  7,8,9
	 * 
	 * @return
	 */
	public static int checkInstallState(Context context, String pkgName, long version) {
        DownloadService service = KanWanApplication.getInstance().getDownloadService();
        if (service != null) {
            List<DownloadRecord> list = service.queryTasks(null);
            for (int i = 0; i < list.size(); i++) {
                DownloadRecord record = list.get(i);
                if (record != null &&
                        record.getPackageName().equals(pkgName)) {
                	record.getStatus();
                }
            }
        }
        // 7 means not installed, 8 installed, 9 installed with a lower versionCode than requested.
        // With version 12: installed 12 gives 8, installed 10 gives 9.
        int status = 7;
        if(isInstalled(context, pkgName)){
            status = 8;
            LogUtil.logInfo("checkInstalled : "+pkgName+"_"+version+"__"+isInstalled(context, pkgName));
            if(version > getVersionCode(context,pkgName)){
              status = 9;
            }
        }
        return status;
	}

	public static int getDownloadStatus(String pkg){
		DownloadService service = KanWanApplication.getInstance().getDownloadService();
        if (service != null) {
            List<DownloadRecord> list = service.queryTasks(null);
            for (int i = 0; i < list.size(); i++) {
                DownloadRecord record = list.get(i);
                if (record != null &&
                		record.getPackageName().equals(pkg) &&
                		record.getStatus()==DownloadRecord.STATUS_COMPLETED) {
                    return 7;
                }
            }
        }
        return 7;
	}

	/**
	 * 根据包名和版本号获取当前状态：
	 * 3. 未安装
	 * 4. 已安装
	 * 6. 已安装，有更高版本
	 * @return
	 */
	public static int checkUpdateState(Context context, String pkgName, long version) {
        DownloadService service = KanWanApplication.getInstance().getDownloadService();
        if (service != null) {
            List<DownloadRecord> list = service.queryTasks(null);
            for (int i = 0; i < list.size(); i++) {
                DownloadRecord record = list.get(i);
                if (record != null &&
                        record.getPackageName().equals(pkgName)) {
                	record.getStatus();
                }
            }
        }
        // With version 5: not installed gives 3, installed 5 gives 4, installed 4 gives 6.
        int status = 3;
        if(isInstalled(context, pkgName)){
            status = 4;
          if(version > getVersionCode(context,pkgName)){
            status = 6;
          }
        }
        return status;
	}

	/**
	 * Delegates to getPackageInfo, so an empty name or a failed lookup means not installed.
	 */
	public static boolean isInstalled(Context context, String pkgName) {
		PackageManager pManager = context.getPackageManager();
		if (pManager == null || TextUtils.isEmpty(pkgName)) {
			return false;
		}
		PackageInfo info = getPackageInfo(context, pkgName);
		return info != null;
	}

	/**
	 * 判断包版本是否匹配
	 * 
	 * @param context
	 * @param pkgName
	 * @param version
	 * @return
	 */
	public static boolean isVersionMatch(Context context, String pkgName, int version) {
		int pkgVersion = getVersionCode(context, pkgName);
		PackageInfo info = getPackageInfo(context, pkgName);
		// The installed check must come before the comparison. An uninstalled package gives -1,
		// and without it a requested version of -1 would match.
		if (info == null) {
			return false;
		}
		return version == pkgVersion;
	}

	/**
	 * 判断包 versionName 是否匹配
	 * 
	 * @param context
	 * @param pkgName
	 * @param version
	 * @return
	 */
	public static boolean isVersionNameMatch(Context context, String pkgName, String version) {
		String pkgVersion = getVersionName(context, pkgName);
		PackageInfo info = getPackageInfo(context, pkgName);
		// Same guard as isVersionMatch: "" from a missing package can never count as a match.
		// version must be non-null. A null installed versionName compares unequal.
		if (info == null) {
			return false;
		}
		return version.equals(pkgVersion);
	}

	/**
	 * 根据包的完整路径获取 包名称
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static String getAppLabel(Context context, String path) {
		// The label is resolved through the archive's own resources via labelRes. "" is returned
		// when the archive cannot be parsed.
		ApplicationInfo appInfo = AppInfoUtils.parseApplicationInfo(path);
		String labelName = "";
		Resources res = getApkResources(context, path);
		if (res != null && appInfo != null) {
			// A label given as a literal string leaves labelRes at 0. getText(0) then throws
			// Resources.NotFoundException to the caller.
			labelName = res.getText(appInfo.labelRes).toString();
		}
		return labelName;
	}

	/**
	 * 获取根据包的完整路径获取 包图标
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static Drawable getAppIcon(Context context, String path) {
		// Returns null when the archive cannot be parsed or no Resources could be built.
		ApplicationInfo appInfo = AppInfoUtils.parseApplicationInfo(path);
		Resources res = getApkResources(context, path);
		if (res != null && appInfo != null) {
			// An icon of 0, meaning none declared, likewise throws Resources.NotFoundException
			// from getDrawable.
			return res.getDrawable(appInfo.icon);
		}
		return null;
	}

	/**
	 * AssetManager's no-arg constructor and addAssetPath are hidden APIs reached by reflection.
	 * The new Resources borrows the current display metrics and configuration, so qualifiers
	 * resolve as they do for the host app.
	 */
	public static Resources getApkResources(Context context, String path) {
		Resources resources = null;
		try {
			Class<?> assetClass = Class.forName("android.content.res.AssetManager");
			Constructor<?> assetConstructor = assetClass.getConstructor((Class<?>[]) null);
			// Every call builds a fresh AssetManager, so getAppLabel and getAppIcon each load the
			// archive's resources separately.
			Object assets = assetConstructor.newInstance((Object[]) null);
			Method addAsset = assets.getClass().getDeclaredMethod("addAssetPath", new Class[] { String.class });
			addAsset.invoke(assets, path);

			// If reflection fails before this point, null is returned rather than the fallback
			// below.
			Resources hostResources = context.getResources();
			// 创建失败时返回当前应用的 Resources
			resources = hostResources;
			// The constructor is found from the runtime classes of the three arguments, which must
			// match Resources(AssetManager, DisplayMetrics, Configuration) exactly.
			resources = Resources.class.getConstructor(new Class[] { assets.getClass(), hostResources.getDisplayMetrics().getClass(), hostResources.getConfiguration().getClass() }).newInstance(
					assets, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
		} catch (Exception e) {
			// Failures are only printed. Callers see either null or the host's Resources,
			// depending on how far the steps got.
			e.printStackTrace();
		}
		return resources;
	}

	/**
	 * 解析包信息
	 * 
	 * @param apkPath
	 * @return 包申明的application
	 */
	public static ApplicationInfo parseApplicationInfo(String apkPath) {
		// PackageParser is a hidden class. From KITKAT_WATCH it has a no-arg constructor and
		// parseMonolithicPackage(File, int). Earlier it takes the path and parsePackage(File,
		// String, DisplayMetrics, int). Any failure, including a missing class or method, yields
		// null.
		try {
			Class<?> pkgParserClass = Class.forName("android.content.pm.PackageParser");
			Constructor<?> pkgParserCt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pkgParserClass.getConstructor() : pkgParserClass.getConstructor(String.class);
			Object[] valueArgs = new Object[] { apkPath };

			Object pkgParser = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pkgParserCt.newInstance() : pkgParserCt.newInstance(valueArgs);

			// The metrics are only passed on the pre-KITKAT_WATCH path.
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();

			Class<?>[] typeArgs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? new Class<?>[] { java.io.File.class, int.class } : new Class<?>[] { java.io.File.class, String.class,
					DisplayMetrics.class, int.class };

			Method parseMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pkgParserClass.getDeclaredMethod("parseMonolithicPackage", typeArgs) : pkgParserClass
					.getDeclaredMethod("parsePackage", typeArgs);

			valueArgs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? new Object[] { new File(apkPath), 0 } : new Object[] { new File(apkPath), apkPath, metrics, 0 };

			// An exception thrown by the parse itself arrives wrapped in InvocationTargetException
			// and is swallowed by the catch below.
			Object pkgParserPkg = parseMethod.invoke(pkgParser, valueArgs);

			// applicationInfo is read reflectively from the parsed package object.
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");

			// getDeclaredField only sees fields that the result's own class declares, so an
			// inherited applicationInfo also leads to null.
			return (ApplicationInfo) appInfoFld.get(pkgParserPkg);
		} catch (Exception e) {
		}
		return null;
	}

}
