/*
 * Reacts to package add and remove broadcasts by keeping the download records in step with what is
 * installed. It takes the package name from the intent data, refreshes the shared
 * installed-package list, and then posts an install or uninstall message through the application's
 * message pump. When the download service exists, it finds the record for that package, deletes
 * its downloaded file, drops the task (plus the database row on removal) and reloads all records.
 * Any other action only refreshes the package list.
 */
package com.kk.bridetra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.download.DownloadService;
import com.bridetra.alone.ssp.ads.DownloadDatabase;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.kk.bridetra.KanWanApplication;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logInfo("InstallReceiver : " + intent.getAction());
		String packageName = intent.getData().getSchemeSpecificPart();
		// Refreshed before branching, so the shared list already reflects this change when either
		// message below is posted.
		KanWanApplication.installedPackages = PackageUtils.getNonSystemPackages(context);
		// May be null; each branch still posts its message but skips all record cleanup in that
		// case.
		DownloadService service = KanWanApplication.getInstance().getDownloadService();
		// 安装 
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			LogUtil.logInfo("安装成功 : " + packageName);
			KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.PACKAGE_INSTALL, packageName);
			if(service != null){
				DownloadRecord record = service.getRecordByPackage(packageName);
				if(record != null){
					String filePath = record.getFilePath();
					if (!TextUtils.isEmpty(filePath)) {
						File apkFile = new File(filePath);
						if (apkFile.exists()) {
							apkFile.delete();
						}
					}
					
				}
				// Runs even when no record matched the package, so any task for it is cancelled
				// regardless of the file cleanup above.
				service.cancelTaskByPackage(packageName);
				// Reloaded after the file and task changes so the service's records match what was
				// just cleaned up.
				service.loadAllRecords();
			}
		// 卸载
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.PACKAGE_UNINSTALL, packageName);
			if(service != null){
				DownloadRecord record = service.getRecordByPackage(packageName);
				if(record != null){
					// The row is deleted by game id before the running task is removed, so the
					// record object is still used for its file path and task after its row is
					// gone.
					DownloadDatabase.getInstance().deleteByGameId(record.getGameId());
					String filePath = record.getFilePath();
					if(!TextUtils.isEmpty(filePath)){
						File file = new File(filePath);
						if(file.exists()){
							file.delete();
						}
					}
					service.removeRunningTask(record);
				}
				// Runs whether or not a record was found, mirroring the install branch.
				service.loadAllRecords();
			}
		}
	}

}
