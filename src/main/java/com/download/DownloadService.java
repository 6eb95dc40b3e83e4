/*
 * Manages game downloads: it keeps download records in three in-memory indexes (by game id, URL
 * and package name) backed by a database, and runs a task queue that fetches the files. Callers
 * bind through LocalBinder, and onCreate must have run first because it builds the queue and loads
 * the records. A download passes through startDownload (storage permission), validateAndDownload
 * (parameters, disk space, network, mobile-data consent), enqueueDownload and addTask.
 * TaskListener callbacks from the queue write each status change to both the cache and the
 * database and post bus events. The DOWNLOAD_COMPLETE event comes back to onReceiveMessage, which
 * starts the APK install, and the foreground notification shows how many records queryTasks
 * counts.
 */
package com.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.download.bean.GameInfo;
import com.bridetra.alone.ssp.ads.ConfirmDialog;
import com.bridetra.alone.ssp.ads.DiskSpaceUtils;
import com.bridetra.alone.ssp.ads.DownloadDatabase;
import com.bridetra.alone.ssp.ads.DownloadListener;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.DownloadTask;
import com.bridetra.alone.ssp.ads.DownloadTaskFilter;
import com.bridetra.alone.ssp.ads.DownloadTaskManager;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.CursorCallback;
import com.bridetra.alone.ssp.ads.FileUtils;
import com.bridetra.alone.ssp.ads.HttpUtils;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.MessageListener;
import com.bridetra.alone.ssp.ads.NetworkUtils;
import com.bridetra.alone.ssp.ads.AppInfoUtils;
import com.bridetra.alone.ssp.ads.ThreadUtils;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.KanWanBaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务状态：0 等待，1 下载中，2 暂停，3 完成，4 出错
 */
public class DownloadService extends Service implements MessageListener {
    /**
     * The queue is built with MAX_DOWNLOADS + 10 = 15 as its second argument; addTask starts a
     * task at once only while the running queue is smaller than the queue's maxTasks.
     */
    public static final int MAX_DOWNLOADS = 5;
    protected MessageDispatcher messageDispatcher;
    private DownloadTaskManager taskQueue;
    /**
     * Task handles keyed by game id, including stopped ones, until cancelTask, cancelTaskByPackage
     * or removeRunningTask drops them; handleExistingTask checks this map to decide between
     * resuming a task and creating one.
     */
    private LinkedHashMap<Long, DownloadTask> runningTasks = new LinkedHashMap<>();
    /**
     * These three maps index the same record objects and are only changed together in addRecord
     * and removeRecord; two records sharing a URL or package overwrite each other in that map
     * while both stay in recordsById.
     */
    private LinkedHashMap<Long, DownloadRecord> recordsById = new LinkedHashMap<>();
    private LinkedHashMap<String, DownloadRecord> recordsByUrl = new LinkedHashMap<>();

    private LinkedHashMap<String, DownloadRecord> recordsByPackage = new LinkedHashMap<>();
    private ConfirmDialog wifiDialog;
    /**
     * Formats the timestamp part of crash log file names.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * Hands back the service instance itself, so callers in the same process call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        // The user agent, with "; " appended, is passed to the download task manager.
        String userAgent = HttpUtils.getUserAgent(KanWanApplication.getInstance());
        taskQueue = new DownloadTaskManager(userAgent+"; ",MAX_DOWNLOADS + 10);

        initMessageDispatcher();

        // The dispatcher is registered before records load, so it is ready before any task can
        // complete.
        loadAllRecords();
    }

    public void initMessageDispatcher() {
        messageDispatcher = new MessageDispatcher();

        messageDispatcher.setListener(this);
        // Only DOWNLOAD_COMPLETE is subscribed, so that is the only type onReceiveMessage acts on.
        messageDispatcher.addType(BroadcastAction.DOWNLOAD_COMPLETE);

        messageDispatcher.register();
    }

    /**
     * Replaces all three maps with empty ones, then adds one record per database row; calling it
     * again drops any cached records that are not in the database.
     */
    public void loadAllRecords() {
        this.recordsById = new LinkedHashMap<Long, DownloadRecord>();
        this.recordsByUrl = new LinkedHashMap<String, DownloadRecord>();
        this.recordsByPackage = new LinkedHashMap<String, DownloadRecord>();

        DownloadDatabase database = DownloadDatabase.getInstance();

        database.queryAll(new CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                final DownloadRecord record = database.cursorToRecord(cursor);
                LogUtil.logInfo("queryAllDownloadTask : " + record.toString());
                // 存在等待或下载中的任务
                if (record.getStatus() == DownloadRecord.STATUS_WAITING || record.getStatus() == DownloadRecord.STATUS_RUNNING){
                    // This flag is only ever set to true here; resumeTasks reads it to decide
                    // whether to restart anything.
                    KanWanApplication.hasPendingDownloads = true;
                }
                addRecord(record);
            }
        });
    }

    /**
     * Does nothing unless loading found a waiting or running record; off wifi without prior
     * consent, the restart waits for the dialog's continue button.
     */
    public void resumeTasks(Context context){
        LogUtil.logError("initResumeTask--initResumeDialog--->"+KanWanApplication.hasPendingDownloads);

        if(KanWanApplication.hasPendingDownloads) {
            LogUtil.logError("initResumeTask--!KanWanApplication.downloadNetWorkDialogShow--->" + !KanWanApplication.mobileDataAccepted + "--!NetWorkUtil.networkIsWifi(KanWanApplication.getApplication())-->" + !NetworkUtils.isWifi(KanWanApplication.getInstance()));

            if (!KanWanApplication.mobileDataAccepted
                    && !NetworkUtils.isWifi(KanWanApplication.getInstance())) {
                showMobileDataDialog(context, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        startPendingTasks(context);
                    }
                });
            } else {
                startPendingTasks(context);
            }
        }
    }

    /**
     * Each pending record goes through resumeTask, so disk space and network are checked again per
     * record.
     */
    private void startPendingTasks(Context context) {
        for (DownloadRecord record : recordsById.values()) {
            if (record.getStatus() == DownloadRecord.STATUS_WAITING || record.getStatus() == DownloadRecord.STATUS_RUNNING) {
                resumeTask(context,record);
            }
        }
    }

    /**
     * Drops only the task handle; the record stays in the caches and the database.
     */
    public void removeRunningTask(DownloadRecord record) {
        if (runningTasks!=null){
            runningTasks.remove(record.getGameId());
        }
    }

    /**
     * Iterates in insertion order but prepends each kept record, so records added A, B, C come
     * back as [C, B, A]. A completed record is left out only when its package is not installed and
     * its file no longer exists. The filter is shown each kept record, but the returned list holds
     * all of them regardless.
     */
    public List<DownloadRecord> queryTasks(DownloadTaskFilter filter) {
        List<DownloadRecord> result = new ArrayList<DownloadRecord>();
        Iterator<Map.Entry<Long, DownloadRecord>> iterator = this.recordsById.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, DownloadRecord> entry = iterator.next();

            // 已完成、未安装且文件已不存在的任务不计入
            if (entry.getValue().getStatus() == DownloadRecord.STATUS_COMPLETED &&
                    !KanWanApplication.installedPackages.contains(entry.getValue().getPackageName())
                    &&!new File(entry.getValue().getFilePath()).exists()) {
                continue;
            }
            result.add(0, entry.getValue());
            if (filter != null) {
                filter.accept(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // The queue is shut down first, then the notification is removed and the dispatcher is
        // detached so no more messages arrive.
        taskQueue.shutdown();
        // 移除前台service状态
        stopForeground(true);
        messageDispatcher.unregister();
        messageDispatcher.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public DownloadRecord getRecordById(long id) {
        return recordsById.get(id);
    }
    public DownloadRecord getRecordByPackage(String packageName) {
        return recordsByPackage.get(packageName);
    }
    public DownloadRecord getRecordByUrl(String url) {
        return recordsByUrl.get(url);
    }

    /**
     * If the database already has a record for this game id, that stored record is used and the
     * other arguments are ignored; otherwise a new one is built and inserted. The new task handle
     * replaces any earlier one in runningTasks. When the running queue is full, the task is not
     * started here and is left to the queue.
     */
    private void addTask(long gameId, String gameName, String packageName, String versionName, long versionCode, String iconUrl, String url, long fileSize) {
        File file = new File(Environment.getExternalStorageDirectory() + "/bridetra/discount/download/");
        if (!file.exists()) {
            file.mkdirs();
        }
        DownloadRecord record = DownloadDatabase.getInstance().getRecordByGameId(gameId);
        if (record == null) {
            record = new DownloadRecord();
            record.setGameId(gameId);
            record.setPackageName(packageName);
            record.setGameName(gameName);
            record.setVersionName(versionName);
            record.setVersionCode(versionCode);
            record.setIconUrl(iconUrl);
            record.setDownloadUrl(url);
            record.setTotalSize(fileSize);
            String filename = buildFilePath(record);
            record.setFilePath(filename);
            record.setSavePath(filename);
            DownloadDatabase.getInstance().insert(record);
        }
        addRecord(record);
        TaskListener listener = new TaskListener(record);
        DownloadTask downloadTask = taskQueue.addTask(record, listener);
        runningTasks.put(record.getGameId(), downloadTask);
        int runningSize = taskQueue.getRunningQueue().size();
        if (runningSize < taskQueue.maxTasks) {
            taskQueue.startTask(downloadTask);
        }
        updateForegroundNotification();
    }

    /**
     * Takes the extension from the URL, defaulting to apk, and replaces path separators in the
     * game name with '_'; for example a game named "a/b" with a URL that has no extension becomes
     * "a_b.apk" in the download directory. Games with the same name and extension map to the same
     * path.
     */
    private String buildFilePath(DownloadRecord record) {
        String suffix = FileUtils.getFileExtension(record.getDownloadUrl());
        suffix = TextUtils.isEmpty(suffix)?"apk":suffix;
        String filename = (record.getGameName() + "." + (suffix)).replace(File.separatorChar, '_');
        File file = new File(Environment.getExternalStorageDirectory() + "/bridetra/discount/download/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, filename).getAbsolutePath();
    }

    /**
     * 下载开始入口 判断是否获得存储卡权限
     * @param context
     * @param gameInfo
     */
    public void startDownload(final Context context, final GameInfo gameInfo) {
        // The context must be a KanWanBaseActivity or the cast throws; if the permission is still
        // missing after the request, the download just does not start.
        if (!((KanWanBaseActivity)context).hasStoragePermission()){
            ((KanWanBaseActivity)context).requestStoragePermission(new KanWanBaseActivity.PermissionListener(){
                @Override
                public void onFinished(){
                    if (((KanWanBaseActivity)context).hasStoragePermission()){
                        validateAndDownload(context,gameInfo);
                    }

                }
            });
        }else {
            validateAndDownload(context,gameInfo);
        }
    }

    /**
     * 下载第二入口 判断网络等
     * @param context
     * @param gameInfo
     */
    public void validateAndDownload(final Context context, final GameInfo gameInfo) {
        // All four fields are required; the file size string is also what the disk space check
        // reads.
        if (TextUtils.isEmpty(gameInfo.getDownloadUrl()) || TextUtils.isEmpty(gameInfo.getPackageName())
                || TextUtils.isEmpty(gameInfo.getFileSizeStr()) || TextUtils.isEmpty(gameInfo.getGameName())) {
            ToastUtils.show(KanWanApplication.getInstance(), "下载参数错误");
            return;
        }
        // Returns without a toast from this method when space is short.
        if (!DiskSpaceUtils.hasEnoughSpace(KanWanApplication.getInstance(), gameInfo.getFileSizeStr())) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(KanWanApplication.getInstance())) {
            ToastUtils.show(KanWanApplication.getInstance(), "当前无网络，请重试!");
            return;
        }
        // Only this class sets the consent flag, and it only ever sets it to true, so once the
        // user continues on mobile data they are not asked again in this process.
        if (!KanWanApplication.mobileDataAccepted && !NetworkUtils.isWifi(KanWanApplication.getInstance())) {
            showMobileDataDialog(context, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    enqueueDownload(gameInfo);
                }
            });
            return;
        }
        enqueueDownload(gameInfo);
    }

    /**
     * 通过下载入队列出入口
     *
     * @param gameInfo
     */
    private void enqueueDownload(GameInfo gameInfo) {
        // An existing task for the same game id takes priority: it is resumed if stopped and left
        // alone otherwise, so a repeated request never creates a second task.
        if (handleExistingTask(gameInfo.getGameId())){
            return;
        }
        addTask(gameInfo.getGameId(), gameInfo.getGameName(), gameInfo.getPackageName(),
                gameInfo.getVersionName(), gameInfo.getVersionCode(),
                gameInfo.getIconUrl(), gameInfo.getDownloadUrl(), gameInfo.getFileSize());
    }

    /**
     * Without a task handle this does nothing; with one, stopping the task, saving its byte counts
     * as paused and posting DOWNLOAD_PAUSE all run on a new thread, and only if the task was not
     * already stopped.
     */
    public void pauseTask(final long gameId) {
        final DownloadTask task = runningTasks.get(gameId);
        if (task != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!task.isStopped()) {
                        task.stop();
                        DownloadDatabase.getInstance().updateProgress(gameId, task.getDownloadedBytes(), task.getTotalLength(),DownloadRecord.STATUS_PAUSED);
                        DownloadService.this.getRecordById(gameId).setStatus(DownloadRecord.STATUS_PAUSED);
                        DownloadService.this.sendStatusEventForId(BroadcastAction.DOWNLOAD_PAUSE, gameId);
                    }
                }
            }).start();
        }
    }

    /**
     * Each waiting or running record is paused through pauseTask, which works off-thread, and is
     * also marked paused at once with its cached sizes, so records with no task handle still
     * change status. Records with a handle can get a second database write and event from that
     * thread.
     */
    public void pauseAllTasks(){

        for( DownloadRecord record :  recordsById.values()){
            if(record != null && (record.getStatus() ==  DownloadRecord.STATUS_WAITING || record.getStatus() == DownloadRecord.STATUS_RUNNING )){
                long gameId = record.getGameId();
                this.pauseTask(gameId);
                DownloadDatabase.getInstance().updateProgress(gameId, record.getDownloadedSize(), record.getTotalSize(),DownloadRecord.STATUS_PAUSED);
                this.getRecordById(gameId).setStatus(DownloadRecord.STATUS_PAUSED);
                this.sendStatusEventForId(BroadcastAction.DOWNLOAD_PAUSE, gameId);
            }
        }
    }

    /**
     * Checks space only for the bytes still missing: a 100 MB file with 30 MB done is checked for
     * 70 MB.
     */
    public void resumeTask(final Context context, final DownloadRecord record) {
        long fileSize =record.getTotalSize() - record.getDownloadedSize();
        if (!DiskSpaceUtils.hasEnoughSpace(KanWanApplication.getInstance(),fileSize)) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(KanWanApplication.getInstance())) {
            ToastUtils.show(KanWanApplication.getInstance(), "当前无网络，请检查网络后重试!");
            return;
        }
        if (!KanWanApplication.mobileDataAccepted && !NetworkUtils.isWifi(KanWanApplication.getInstance())) {
            showMobileDataDialog(context, new ConfirmCallback(){
                @Override
                public void onConfirm() {
                    restartTask(record.getGameId());
                }
            });
            return;
        }
        restartTask(record.getGameId());
    }

    /**
     * Builds the task arguments from the cached record or, failing that, from the database;
     * addTask then looks the record up by game id again and reuses the stored one.
     */
    private void restartTask(long gameId) {
        if (handleExistingTask(gameId)) {
            return;
        }
        DownloadRecord record = recordsById.get(gameId);

        if(record == null){
            record = DownloadDatabase.getInstance().getRecordByGameId(gameId);
            addRecord(record);
        }
        if (record==null){
            return;
        }
        long gameid = record.getGameId();
        String gameName = record.getGameName();
        String packageName = record.getPackageName();
        String versionName = record.getVersionName();
        long versionCode = record.getVersionCode();
        String iconUrl = record.getIconUrl();
        String url = record.getDownloadUrl();
        long fileSize = record.getTotalSize();
        addTask(gameid, gameName, packageName, versionName, versionCode, iconUrl, url, fileSize);
    }

    /**
     * Returns true whenever a handle exists, even for a running task. For a stopped task,
     * onCancelled first sets the status back to waiting and posts a prepare event, and then the
     * task resumes. The download directory is also created here.
     */
    private boolean handleExistingTask(long gameId) {
        File file = new File(Environment.getExternalStorageDirectory() + "/bridetra/discount/download/");
        if (!file.exists()) {
            file.mkdirs();
        }
        DownloadTask task = runningTasks.get(gameId);
        if (task != null) {
            if (task.isStopped()) {
                task.getListener().onCancelled(task.getRecord());
                task.resume();
            }
            return true;
        }
        return false;
    }

    /**
     * 通知 id 对应任务的状态
     * @param id
     */
    private void sendStatusEventForId(BroadcastAction action,long id){
        // Posts with high priority on the application's message pump; listeners receive only the
        // game id, while sendStatusEventForRecord below sends the whole record.
        KanWanApplication.getInstance().getMessagePump().post(action, id, BusMessage.PRIORITY_HIGH);
    }

    private void sendStatusEventForRecord(BroadcastAction action,DownloadRecord record){
        KanWanApplication.getInstance().getMessagePump().post(action, record, BusMessage.PRIORITY_HIGH);
    }

    /**
     * The task is deleted on a background thread while the caches and database row are cleared at
     * once. The cancel event goes out before the record is removed, and only if it was cached; the
     * notification count is updated afterwards.
     */
    public void cancelTask(final long gameId) {
        final DownloadTask task = runningTasks.get(gameId);
        if (task != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.delete();
                }
            }).start();
        }
        DownloadRecord record = recordsById.get(gameId);
        if (record!=null){
            sendStatusEventForRecord(BroadcastAction.DOWNLOAD_CANCEL, record);
        }
        DownloadDatabase.getInstance().deleteByGameId(gameId);
        removeRecord(record);
        runningTasks.remove(gameId);
        updateForegroundNotification();
    }


    /**
     * Acts only when the package is indexed, and unlike cancelTask it posts no cancel event and
     * leaves the notification as it is.
     */
    public void cancelTaskByPackage(String packageName) {
        final DownloadRecord record = recordsByPackage.get(packageName);
        if (record != null) {
            DownloadDatabase.getInstance().deleteByGameId(record.getGameId());
            removeRecord(record);
            DownloadTask task = runningTasks.remove(record.getGameId());
            if (task != null) {
                new Thread(task::delete).start();
            }
        }
    }

    /**
     * Each map overwrites any earlier entry with the same key.
     */
    private void addRecord(DownloadRecord record) {
        LogUtil.logInfo("addRecord : " + record.toString());
        recordsById.put(record.getGameId(), record);
        recordsByUrl.put(record.getDownloadUrl(), record);
        recordsByPackage.put(record.getPackageName(),record);
    }

    /**
     * A null record is ignored, which lets cancelTask pass a record that was never cached.
     */
    private void removeRecord(DownloadRecord record) {
        if (record == null){
            return;
        }
        LogUtil.logInfo("removeRecord : " + record.toString());
        recordsById.remove(record.getGameId());
        recordsByUrl.remove(record.getDownloadUrl());
        recordsByPackage.remove(record.getPackageName());
    }

    /**
     * One listener per task, bound to the record it was created for; status changes go to both the
     * cache and the database through updateRecordStatus, and most events are posted through
     * ThreadUtils.post rather than sent directly.
     */
    class TaskListener implements DownloadListener {
        private DownloadRecord record;

        public TaskListener(DownloadRecord record) {
            this.record = record;
        }

        @Override
        public void onQueued(final DownloadRecord task) {
            updateRecordStatus(task,DownloadRecord.STATUS_WAITING);
            sendStatusEventForId(BroadcastAction.DOWNLOAD_PAREPARE, task.getGameId());
            getRecordById(task.getGameId()).setStatus(DownloadRecord.STATUS_WAITING);
        }

        /**
         * Uses the record given to the constructor rather than a callback argument, and writes the
         * running status to the database on every progress report.
         */
        @Override
        public void onProgress(long downloaded, long total) {
            DownloadDatabase.getInstance().updateProgress(record.getGameId(),downloaded,total,DownloadRecord.STATUS_RUNNING);
            DownloadRecord current = getRecordById(record.getGameId());
            if (current != null) { // null once the task is cancelled
                current.setStatus(DownloadRecord.STATUS_RUNNING);
            }
        }

        @Override
        public void onUpdated(final DownloadRecord task) {
            updateRecordStatus(task,DownloadRecord.STATUS_RUNNING);
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    sendStatusEventForRecord(BroadcastAction.DOWNLOAD_DOWNLOADING, task);
                }
            });
        }

        /**
         * Moves the status back to waiting; handleExistingTask calls this just before resuming a
         * stopped task.
         */
        @Override
        public void onCancelled(DownloadRecord task) {
            updateRecordStatus(task,DownloadRecord.STATUS_WAITING);
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    sendStatusEventForId(BroadcastAction.DOWNLOAD_PAREPARE, task.getGameId());
                }
            });
        }

        /**
         * The DOWNLOAD_COMPLETE event posted here is the one this service subscribes to, which
         * leads to the install in onReceiveMessage.
         */
        @Override
        public void onCompleted(final DownloadRecord task) {
            updateRecordStatus(task,DownloadRecord.STATUS_COMPLETED);
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    sendStatusEventForRecord(BroadcastAction.DOWNLOAD_COMPLETE, task);
                }
            });
        }

        /**
         * Besides the error event, the exception is written to a crash log file.
         */
        @Override
        public void onFailed(final DownloadRecord task, final Exception exception) {
            updateRecordStatus(task,DownloadRecord.STATUS_FAILED);
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    sendStatusEventForRecord(BroadcastAction.DOWNLOAD_ERROR, task);
                    saveCrashLog(exception);
                }
            });
        }

        /**
         * The cached record may already be gone after a cancel, so only the database write always
         * happens, using the sizes held by the task's record.
         */
        private void updateRecordStatus(DownloadRecord task,int status){
            DownloadRecord current = DownloadService.this.getRecordById(task.getGameId());
            if (current != null) { // null once the task is cancelled
                current.setStatus(status);
            }
            DownloadDatabase.getInstance().updateProgress(task.getGameId(), task.downloadedSize, task.getTotalSize(), status);
        }
    }

    /**
     * 保存crash日志到SD Card
     */
    private void saveCrashLog(Throwable ex) {

        // Writes the stack trace of the exception, followed by one for each cause in its chain, to
        // a file named from the formatted time plus epoch milliseconds. This happens only when
        // external storage is mounted; mkdir creates only the last directory level, and I/O errors
        // are printed and otherwise ignored.
        StringBuffer sb = new StringBuffer();
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();
        sb.append(result);
        long timestamp = System.currentTimeMillis();
        String time = timeFormat.format(new Date());
        String fileName = "kw-crash-" + time + "-" + timestamp + ".log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "/bridetra/crash");
                Log.i("CrashHandler", dir.toString());
                if (!dir.exists()) {
                    dir.mkdir();
                }
                FileOutputStream fos = new FileOutputStream(
                        new File(dir, fileName));
                fos.write(sb.toString().getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is not used.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return START_STICKY;
    }


    /**
     * The count comes from queryTasks, so paused and completed records that still have a file are
     * counted too; with 3 such records the text reports 3 tasks. Reusing id 1 makes each call
     * replace the same notification, and a count of 0 removes it.
     */
    private void updateForegroundNotification() {
        int tasksSize = queryTasks(null).size();
        if (tasksSize > 0) {
            startForeground(1, buildNotification("便宜点", "有"+tasksSize+"个下载任务在进行" ));
        } else {
            // 需要停止前台服务并移除通知
            stopForeground(true);
        }
    }
    /**
     * On API 26 and up, a minimum-importance channel with no badge and no sound is created; the
     * builder uses the same channel id on every version.
     */
    private Notification buildNotification(String title, String content) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建 NotificationChannel
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "notification_channel_id_01";
            String channelName = "Foreground Service Notification";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("Channel description");//设置描述信息
            channel.setShowBadge(false);//不显示角标
            channel.setSound(null, null);//取消提示音
            // 最后在notificationManager中创建该通知渠道
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this,"notification_channel_id_01");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        return builder.build();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * A new dialog is built on each call and replaces the field, which the button handlers then
     * dismiss. It cannot be cancelled with back, so one of the two buttons must be pressed: the
     * one labelled 取消 pauses every waiting or running task, and 继续 records consent and then runs
     * the callback.
     */
    private void showMobileDataDialog(Context context, final ConfirmCallback callback) {
        wifiDialog = new ConfirmDialog(context);
        wifiDialog.setCancelable(false);
        SpannableString string = new SpannableString("当前网络非wifi环境，是否继续下载？");
        wifiDialog.setTitle((String) null);
        wifiDialog.setContent(string);
        wifiDialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseAllTasks();
                wifiDialog.dismiss();
            }
        });
        wifiDialog.setNegativeButton("继续", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KanWanApplication.mobileDataAccepted = true;
                callback.onConfirm();
                wifiDialog.dismiss();
            }
        });
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
        }
    }

    /**
     * message 响应 下载结束后安装
     * @param message
     */
    @Override
    public void onReceiveMessage(BusMessage message) {
        // For a completed record with a file path, installation is started from that path with the
        // record's package name; other message types are ignored.
        switch (message.type) {
            case DOWNLOAD_COMPLETE:
                DownloadRecord record = (DownloadRecord) message.obj;
                if (record != null && !TextUtils.isEmpty(record.getFilePath())) {
                    AppInfoUtils.installApk(KanWanApplication.getInstance(), record.getFilePath(), record.getPackageName());
                    JSONObject data = new JSONObject();
                    try {
                        data.put("kkgid", record.getGameId());
                        data.put("pkgname", record.getPackageName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
