/*
 * Immutable holder of one creative id; it is Serializable so it can be put in an Intent as an
 * extra.
 */
package com.bridetra.alone.ssp.ads;

import java.io.Serializable;

/**
 * What an ad web view is told about the ad it shows: the DSP's creative id. It travels to
 * BaseAdActivity as an intent extra.
 */
public class AdReport implements Serializable {
    private final String dspCreativeId;

    public AdReport(String dspCreativeId) {
        this.dspCreativeId = dspCreativeId;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }
}
