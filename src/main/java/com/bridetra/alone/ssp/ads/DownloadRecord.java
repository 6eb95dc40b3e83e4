/*
 * Mutable holder for one game download: what to fetch, where to write it, its version, and live
 * progress that DownloadTask writes as bytes arrive. Fields are public and also exposed through
 * getters and setters, so both paths read the same value. Nothing here is synchronized: download
 * threads update downloadedSize, totalSize and speed while listeners read them.
 */
package com.bridetra.alone.ssp.ads;

public class DownloadRecord {


    /**
     * Holds one of the STATUS_ constants below; nothing in this class checks that the value is one
     * of them.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * DownloadTask writes the file to this path and keeps its resume data in a sibling file with
     * ".cfg" appended.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Total bytes written across all segments; DownloadTask resets it to 0 when the server sends
     * the whole file instead of a range.
     */
    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Set from the Content-Range total or the Content-Length header once the first response
     * arrives; it stays 0 until then.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * DownloadTask sets this to the bytes counted since its previous update, which was at least
     * 1000 ms earlier, so it reads roughly as bytes per second.
     */
    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * DownloadTask passes this to URI.create in its constructor, so a malformed URL throws there,
     * before any thread starts.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    /**
     * 状态：等待
     * @see DownloadRecord#status
     */
    public static final int STATUS_WAITING = 0x00;

    /**
     * 状态：正在下载
     * @see DownloadRecord#status
     */
    public static final int STATUS_RUNNING = 0x01;

    /**
     * 状态：暂停
     * @see DownloadRecord#status
     */
    public static final int STATUS_PAUSED = 0x02;

    /**
     * 状态：下载完成
     * @see DownloadRecord#status
     */
    public static final int STATUS_COMPLETED = 0x03;

    /**
     * 状态：下载失败
     * @see DownloadRecord#status
     */
    public static final int STATUS_FAILED = 0x04;

    /**
     * 下载状态
     */
    public int status;


    /**
     * 游戏ID
     */
    public long gameId;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 游戏名称
     */
    public String gameName;

    /**
     * 下载文件路径
     */
    public String filePath;

    /**
     * 版本名称
     */
    public String versionName;

    /**
     * 版本号
     */
    public long versionCode;

    /**
     * 已下载的文件大小
     */
    public long downloadedSize;

    /**
     * 文件总大小
     */
    public long totalSize;

    /**
     * 优先级
     */
    public int priority;

    /**
     * 下载速度
     */
    public long speed;

    /***游戏下载地址*/
    public String downloadUrl;

    public String iconUrl;

    /**
     * Not read by DownloadTask, which writes to filePath.
     */
    public String savePath;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        // Only id, name and URL are printed, so progress and paths stay out of log lines.
        return "DownloadRecord{" +
                "gameId=" + gameId +
                ", gameName='" + gameName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
