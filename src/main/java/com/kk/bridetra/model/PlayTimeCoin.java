package com.kk.bridetra.model;

/**
 * 发放金币
 */
public class PlayTimeCoin {
}
