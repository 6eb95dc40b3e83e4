/*
 * A read-only reply bean: result carries the id and the token, both Strings, with getters only.
 */
package com.kk.bridetra.model;

/**
 * The login reply (phone code or third-party): the user's id and access token.
 */
public class UserJson extends BaseModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String kkuserid;
        /**
         * Only a getter here; this class neither stores nor refreshes the token.
         */
        private String accessToken;

        public String getKkuserid() {
            return kkuserid;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
