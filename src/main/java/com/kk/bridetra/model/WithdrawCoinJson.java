package com.kk.bridetra.model;

/**
 * 金币兑换结果: the reply to a coin-to-cash exchange, read for its code and message only.
 */
public class WithdrawCoinJson extends BaseModel {
}
