/*
 * A read-only reply bean: result holds the converted short link and, when authorisation is needed,
 * the page that grants it.
 */
package com.kk.bridetra.model;

/** Reply of the convert route: the user's own link to a goods item. */
public class ConvertUrlModel extends BaseModel {
    private ResultModel result;

    public ResultModel getResult() {
        return result;
    }

    public static class ResultModel {
        private String shortLink;
        /** 1 when the user must first authorise at authUrl. */
        private int needAuth;
        private String authUrl;

        public String getShortLink() {
            return shortLink;
        }

        public int getNeedAuth() {
            return needAuth;
        }

        public String getAuthUrl() {
            return authUrl;
        }
    }
}
