/*
 * A read-only list reply, except for two setters on OrderInfo that let a shown order's state and
 * countdown change in place.
 */
package com.kk.bridetra.model;

import java.util.List;

/**
 * 返利订单列表: one page of the user's rebate orders, as the order list and the profile tab read it.
 */
public class OrderModel extends BaseModel {

    private List<OrderInfo> result;

    public List<OrderInfo> getResult() {
        return result;
    }

    /**
     * One order. coinStatus: 0 claimable, 1 claimed, 3 confirming, 4 settling (with countDown, in
     * seconds, while it counts down); any other value is an invalid order.
     */
    public static class OrderInfo {
        private String id;
        private String imageUrl;
        private String skuName;
        private int coin;
        /**
         * Compared as an int against 0, 1, 3 and 4; a value of 2, for example, falls under
         * invalid.
         */
        private int coinStatus;
        /**
         * Seconds held as a String, so it must be parsed first; "90" is one minute 30 seconds.
         */
        private String countDown;
        private String validCodeDesc;

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getSkuName() {
            return skuName;
        }

        public int getCoin() {
            return coin;
        }

        public int getCoinStatus() {
            return coinStatus;
        }

        /**
         * This and setCountDown are the only setters, so status and countdown are the only parts
         * of an order that can change.
         */
        public void setCoinStatus(int coinStatus) {
            this.coinStatus = coinStatus;
        }

        public String getCountDown() {
            return countDown;
        }

        public void setCountDown(String countDown) {
            this.countDown = countDown;
        }

        public String getValidCodeDesc() {
            return validCodeDesc;
        }
    }
}
