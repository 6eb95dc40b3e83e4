package com.kk.bridetra.model;

/**
 * 金币兑换结果: the reply to a coin-to-cash exchange.
 */
public class WithdrawCoinJson {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
