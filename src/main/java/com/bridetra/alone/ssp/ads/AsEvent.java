/*
 * A BaseEvent carrying three extra strings, as, asu and luid, held by plain getters and setters
 * with no checks, so each stays null until set.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class AsEvent extends BaseEvent {

    private String as;
    private String asu;
    private String luid;

    public AsEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getAs() {
        return as;
    }

    public String getAsu() {
        return asu;
    }

    public String getLuid() {
        return luid;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }
}
