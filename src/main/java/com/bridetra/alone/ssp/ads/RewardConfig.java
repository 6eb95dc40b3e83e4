/*
 * Carries the reward as two strings unchanged. Nothing here parses or checks the amount, so
 * callers decide what an empty amount means.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The reward a rewarded-video placement grants, as the unit config gives it: currency name and
 * amount (a decimal string, possibly empty).
 */
public class RewardConfig {
    private final String currencyName;
    private final String amount;

    public RewardConfig(String currencyName, String amount) {
        this.currencyName = currencyName;
        this.amount = amount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getAmount() {
        return amount;
    }
}
