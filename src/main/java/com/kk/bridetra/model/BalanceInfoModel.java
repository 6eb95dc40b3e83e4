/*
 * A read-only reply bean: result is a list with one BalanceInfo per account type, and every amount
 * is an int.
 */
package com.kk.bridetra.model;

import java.util.List;

/**
 * The balance reply: one entry per account, typeId 1 cash in cents, typeId 2 coins with the
 * coins-per-yuan exchange rate.
 */
public class BalanceInfoModel extends BaseModel {

    private List<BalanceInfo> result;

    public List<BalanceInfo> getResult() {
        return result;
    }

    public static class BalanceInfo {
        private int typeId;
        /**
         * Cash is in cents, so 1234 is 12.34 yuan. For coins, 5000 at a rate of 10000 is 0.5 yuan.
         */
        private int balance;
        private int exchangeRate;

        public int getTypeId() {
            return typeId;
        }

        public int getBalance() {
            return balance;
        }

        public int getExchangeRate() {
            return exchangeRate;
        }
    }
}
