/*
 * Wraps the package manager to list installed non-system packages and to check a package by name,
 * using KanWanApplication.installedPackages or a fresh scan. It reads names and versions from
 * installed packages or APK files, builds install intents and URIs through the app's
 * ".fileprovider" authority, launches apps, and reads a channel string from an installed APK
 * through ChannelReader.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.kk.bridetra.KanWanApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	
   
	public static List<String> getNonSystemPackages(Context c) {
        PackageManager packageManager  = c.getPackageManager();
        List<String> packages = new ArrayList<>();
        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
        // data.
        List<ApplicationInfo> installedApplications =
                packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (ApplicationInfo info : installedApplications) {
            // Masking with FLAG_SYSTEM yields 0 or the positive flag, so the test below passes
            // only when the bit is clear.
            int flags = info.flags;
            // 只收集非系统应用
            if((flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packages.add(info.packageName);
            }
        }

        return packages;
	}
	
	public static boolean isWeChatInstalled(Context context) {
        final String packageName = "com.tencent.mm";

        return isPackageInstalled(context, packageName);
    }
	
	public static boolean isQqInstalled(Context context) {
        final String packageName = "com.tencent.mobileqq";

        return isPackageInstalled(context, packageName);
    }


    public static boolean isPackageInstalled(Context context, String packageName) {
        // Copied into a new list so the shared installedPackages list is never changed here.
        List<String> packages = new ArrayList<>();
    	// A non-empty cached list is used as is, while an empty one triggers a full scan on every
    	// call. The fallback scan leaves out system apps, so a preinstalled copy is not found.
    	if(!KanWanApplication.installedPackages.isEmpty())
    		packages.addAll(KanWanApplication.installedPackages);
    	else
    		packages = getNonSystemPackages(context);
        
        
        if (packages.contains(packageName)) {
            return true;
        } else {
            return false;
        }
    }
	
    /*获取安装应用PackageInfo*/
    public static PackageInfo getInstalledPackageInfo(Context context, String packageName)
	{
        PackageManager pm = context.getPackageManager();
    	// Flags 0 fetch only basic info. The loop is a linear search that returns null when no
    	// match is found.
    	List<PackageInfo> packages =pm.getInstalledPackages(0); 
    	if(packages!=null)
    	{
    		for(int i=0;i<packages.size();i++)
    		{
    			PackageInfo pi=packages.get(i);
    			if(packageName.equals(pi.packageName))
    			{
    				return pi;
    			}
    		}
    	}
    	return null;
	}

	public static boolean isApkFileValid(Context context, String url)
	{
		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package.
		PackageInfo info = pm.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
		return info != null;
	}
	
	//查看某个apk文件的包名
	public static String getApkPackageName(Context context, String apkPath)
	{
        String packagename=null;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            packagename=appInfo.packageName;
      

        }
        return packagename;
	}
    
	//查询指定apk文件的版本号
	public static int getApkVersionCode(Context context,String apkPath)
	{
        // Stays -1 when the archive cannot be parsed.
        int versionCode=-1;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
	}
	
	//指定apk在手机上的版本号
	public static long getInstalledVersionCode(Activity activity, String apkPackageName) 
	{
		// Stays 0 when the package is not installed. The int versionCode is widened to long.
		long versionCode = 0; 
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> apps = packageManager.getInstalledPackages(0);
		for(PackageInfo packageinfo : apps )
		{
			if(apkPackageName.equals(packageinfo.packageName))
			{
				versionCode = packageinfo.versionCode;
				break;
			}
		}
		
		return versionCode;
	}
	
	/**
	 * 获取App版本号
	 * @param context
	 * @return App版本号
	 */
	public static long getAppVersionCode(Context context) {
		long versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	// 指定apk在手机上的版本名称
	public static String getInstalledVersionName(Activity activity, String apkPackageName) {
		// Stays "0.0" when the package is not installed.
		String versionName = "0.0";
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> apps = packageManager.getInstalledPackages(0);
		for (PackageInfo packageinfo : apps) {
			if (apkPackageName.equals(packageinfo.packageName)) {
				versionName = packageinfo.versionName;
				break;
			}
		}
		return versionName;
	}
	
	//查询指定apk文件的版本名称
	public static String getApkVersionName(Context context,String apkPath)
	{
       
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return null;
	}
	
	public static void installApk(Context context,String archiveFilePath) { 
        Intent intent = new Intent( Intent.ACTION_VIEW);  
		
        // From Android N on, file URIs passed to other apps are rejected, so a FileProvider
        // content URI with a read grant is used. The authority must match the provider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{ 
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", new File(archiveFilePath));
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			
		
		} else
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(archiveFilePath)), "application/vnd.android.package-archive");  // 执行的数据类型
		}
       
        context.startActivity(intent);
    }
	
	/**
	 * Returns null for a null file or context. A non-null intent only gets the read grant, and its
	 * data is left unset.
	 */
	public static Uri getApkUri(File installFile,Intent install ,Context context)
	{
		if(installFile == null || context == null)
		{
			return null;
		}
		Uri installFileUri = null;
	
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			if(install != null)
			{
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			installFileUri = FileProvider.getUriForFile(context,context.getPackageName()+ ".fileprovider",installFile);
			
		}else{
			installFileUri = Uri.fromFile(installFile);
		}
		
		return installFileUri;
	}
	
	//启动指定包名的应用
	public static void launchApp(Context context,String packageName)
	{
		try{
        // getLaunchIntentForPackage returns null for a package with no launcher activity, and the
        // resulting exception is caught so the call does nothing.
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * A directory at the path gives false.
	 */
	public static boolean isFileExisting(String filePath)
	{
		File file=new File(filePath);
		if(file.exists()&&file.isFile())
		{
			return true;
		}
		return false;
	}

	/**
	 *
	 * 读取渠道号
	 *
	 * @param packageName
	 * @return
	 */

	public static String getChannelByPackage(Context ct, String packageName){

		String channelName = null;
		// A null or empty name returns null without querying the system.
		if(packageName==null || packageName.isEmpty())
			return null;

		PackageInfo packageInfo = null;
		try{
			// An unknown package leaves packageInfo null, so the method returns null.
			packageInfo = ct.getPackageManager().getPackageInfo(packageName, 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		if(packageInfo!=null){

			// sourceDir is the path of the installed base APK, which is the file whose channel is
			// read.
			File file=new File(packageInfo.applicationInfo.sourceDir);
			channelName = getChannelFromApk(file);

		}
		return channelName;
	}

	/**
	 * An IOException from ChannelReader gives null, while other exceptions propagate to the
	 * caller.
	 */
	public static String getChannelFromApk(File apkFile){

		try {
			
			String channel = ChannelReader.readChannel(apkFile);
			LogUtil.logInfo("getChannelByFromZip , channel2 = " + channel);
			return channel;
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 *
	 *
	 * 校验Apk文件解析是否有效
	 */
	public static boolean isApkParsable(Context ct, String filePath){
		// Unlike isApkFileValid, this catches parser exceptions and logs the outcome for each
		// path.
		boolean isParsable = false;
		try
		{
			PackageManager pm = ct.getPackageManager();
			Log.e("archiveFilePath",filePath);
			PackageInfo info = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);


			if(info != null)
			{
				Log.i("Res========",info.packageName+filePath);
				isParsable = true;
			}
			else
			{
				Log.i("Res========","package error"+filePath);
			}
		}
		catch(Exception ex)
		{
			Log.i("Res========","package error"+filePath);
		}
		return isParsable;
	}
	
}
