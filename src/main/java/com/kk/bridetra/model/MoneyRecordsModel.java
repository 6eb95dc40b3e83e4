/*
 * Holds one page of wallet records: a total, a page size, a code, a message and a list of records.
 * Each record carries a money triple (item, sign, content), a wsb triple of the same shape and a
 * creation date, all as strings. Nothing is parsed or checked here, so amounts and dates stay as
 * raw text and unset fields stay null or zero.
 */
package com.kk.bridetra.model;

import java.util.List;

/**
 * 钱包明细数据
 *
 */

public class MoneyRecordsModel {

    /**
     * Held as a String while pageSize is an int, so page arithmetic needs the caller to parse
     * total first, and parsing fails if the text is not numeric.
     */
    private String total;
    private int pageSize;
    private String code;
    private String message;
    /**
     * Null until set; callers should treat null and an empty list alike before reading records.
     */
    private List<RecordsModel> result;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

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

    public List<RecordsModel> getResult() {
        return result;
    }

    public void setResult(List<RecordsModel> result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each RecordsModel holds a reference to an enclosing
     * MoneyRecordsModel, and constructing one directly needs an outer instance, as in outer.new
     * RecordsModel().
     */
    public class RecordsModel{
        private String moneyRecordItem;
        private String moneyRecordSign;
        private String moneyRecordContent;
        /**
         * Kept as unparsed text; ordering or comparing records by date needs parsing by the
         * caller.
         */
        private String createDate;
        private String wsbRecordItem;
        private String wsbRecordSign;
        private String wsbRecordContent;

        public String getMoneyRecordItem() {
            return moneyRecordItem;
        }

        public void setMoneyRecordItem(String moneyRecordItem) {
            this.moneyRecordItem = moneyRecordItem;
        }

        public String getMoneyRecordSign() {
            return moneyRecordSign;
        }

        public void setMoneyRecordSign(String moneyRecordSign) {
            this.moneyRecordSign = moneyRecordSign;
        }

        public String getMoneyRecordContent() {
            return moneyRecordContent;
        }

        public void setMoneyRecordContent(String moneyRecordContent) {
            this.moneyRecordContent = moneyRecordContent;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getWsbRecordItem() {
            return wsbRecordItem;
        }

        public void setWsbRecordItem(String wsbRecordItem) {
            this.wsbRecordItem = wsbRecordItem;
        }

        public String getWsbRecordSign() {
            return wsbRecordSign;
        }

        public void setWsbRecordSign(String wsbRecordSign) {
            this.wsbRecordSign = wsbRecordSign;
        }

        public String getWsbRecordContent() {
            return wsbRecordContent;
        }

        public void setWsbRecordContent(String wsbRecordContent) {
            this.wsbRecordContent = wsbRecordContent;
        }
    }
}
