/*
 * Holds one response carrying a code, a message and a list of popup entries. Each entry stores a
 * popup's name, type, picture URL, target URL, picMD5, show flag, position and a local path. Every
 * accessor only stores or returns a value with no checks, so fields never set stay null for
 * strings and the list, and zero for ints.
 */
package com.kk.bridetra.model;

import java.util.List;

/**
 * 活动弹框
 *
 */
public class ActivePopJson {

    private String code;
    private String message;
    /**
     * Stays null when no list was set; callers must handle null as well as an empty list before
     * iterating.
     */
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Declared static, so an entry can be created without an enclosing ActivePopJson, e.g. by a
     * reflective parser or by callers building entries on their own.
     */
    public static class ResultBean {

        private String popupName;
        private int popupType;
        private String popupPicUrl;
        private String popupUrl;
        private String picMD5;
        /**
         * Stored as a plain int; no range or allowed values are checked here, and the same holds
         * for popupType and popupPosition.
         */
        private int popupShow;
        private int popupPosition;
        /**
         * Not filled from any other field here; it keeps whatever value a setter was given and
         * stays null otherwise.
         */
        private String localPath;

        public String getPopupName() {
            return popupName;
        }

        public void setPopupName(String popupName) {
            this.popupName = popupName;
        }

        public int getPopupType() {
            return popupType;
        }

        public void setPopupType(int popupType) {
            this.popupType = popupType;
        }

        public String getPopupPicUrl() {
            return popupPicUrl;
        }

        public void setPopupPicUrl(String popupPicUrl) {
            this.popupPicUrl = popupPicUrl;
        }

        public String getPopupUrl() {
            return popupUrl;
        }

        public void setPopupUrl(String popupUrl) {
            this.popupUrl = popupUrl;
        }

        public String getPicMD5() {
            return picMD5;
        }

        public void setPicMD5(String picMD5) {
            this.picMD5 = picMD5;
        }

        public int getPopupShow() {
            return popupShow;
        }

        public void setPopupShow(int popupShow) {
            this.popupShow = popupShow;
        }

        public int getPopupPosition() {
            return popupPosition;
        }

        public void setPopupPosition(int popupPosition) {
            this.popupPosition = popupPosition;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }
}
