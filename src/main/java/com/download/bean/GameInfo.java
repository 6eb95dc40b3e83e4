/*
 * A mutable, serializable bean with no logic: the identity, version and download fields have
 * setters, while fileSize, gameSource, bookingState, kkGid and officalUrl have only getters.
 * Because it is Serializable, it can be put into an Intent or a Bundle as one extra.
 */
package com.download.bean;

import java.io.Serializable;

/**
 * One downloadable game or app: what DownloadService needs to queue it, and what the update
 * button shows. The server's update reply carries one as result.gameInfo.
 */
public class GameInfo implements Serializable {
    private long gameId;
    private String iconUrl;
    private String packageName;
    private String gameName;
    private long versionCode;
    private String versionName;
    private String downloadUrl;
    /** Size as shown to the user, e.g. "12.5M". */
    private String fileSizeStr;
    /** Size in bytes. */
    private long fileSize;
    /** "5" marks a game that can only be booked. */
    private String gameSource;
    private int bookingState;
    private long kkGid;
    /** Web page to open when there is no download URL. */
    private String officalUrl;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }

    public void setFileSizeStr(String fileSizeStr) {
        this.fileSizeStr = fileSizeStr;
    }

    /**
     * fileSize and the getters below have no setters, so a GameInfo made with new keeps 0 or null
     * in them.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Returns a String, so compare it with "5" using equals.
     */
    public String getGameSource() {
        return gameSource;
    }

    public int getBookingState() {
        return bookingState;
    }

    public long getKkGid() {
        return kkGid;
    }

    public String getOfficalUrl() {
        return officalUrl;
    }
}
