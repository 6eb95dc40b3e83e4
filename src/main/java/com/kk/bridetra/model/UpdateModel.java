/*
 * Unlike the other replies it does not extend BaseModel, so it has no code or message; all it
 * carries is result.
 */
package com.kk.bridetra.model;

import com.download.bean.GameInfo;

/**
 * Reply of the app-update check (APP_UPDATE_URL).
 */
public class UpdateModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /** 0 no update, 1 optional update, 2 forced update. */
        private int updateFlag;
        private String title;
        private String message;
        private String appVersion;
        /** Size in MB, as shown. */
        private String appSize;
        /** Web page of the new version. */
        private String url;
        /** The new APK, for the download button. */
        private GameInfo gameInfo;

        public int getUpdateFlag() {
            return updateFlag;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppSize() {
            return appSize;
        }

        public String getUrl() {
            return url;
        }

        public GameInfo getGameInfo() {
            return gameInfo;
        }
    }
}
