/*
 * A read-only reply bean; every profile field is a String, including sex, birthday and mobile.
 */
package com.kk.bridetra.model;

/**
 * The user-info reply: the profile that the profile tab and the profile editor show.
 */
public class UserInfoModel extends BaseModel {

    private InfoModel result;

    public InfoModel getResult() {
        return result;
    }

    public static class InfoModel {
        private String kkuserid;
        private String author;
        private String description;
        /**
         * A URL string for the avatar picture, not image data.
         */
        private String userPicUrl;
        /** "0" not set, "1" male, "2" female. */
        private String sex;
        /**
         * Kept as the server's text; this class neither parses nor checks its format.
         */
        private String birthday;
        private String mobile;

        public String getKkuserid() {
            return kkuserid;
        }

        public String getAuthor() {
            return author;
        }

        public String getDescription() {
            return description;
        }

        public String getUserPicUrl() {
            return userPicUrl;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
