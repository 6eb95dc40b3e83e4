/*
 * A read-only reply bean; its nested ResultBean exposes the page URL and the rate through getters
 * only.
 */
package com.kk.bridetra.model;

/** Reply of the config route: the task tab's page and the coins that make one yuan. */
public class ConfigModel extends BaseModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String taskPageUrl;
        /**
         * Coins per yuan: at 10000, 2500 coins are 0.25 yuan.
         */
        private int exchangeRate;

        public String getTaskPageUrl() {
            return taskPageUrl;
        }

        public int getExchangeRate() {
            return exchangeRate;
        }
    }
}
