/*
 * A BaseEvent with two extra strings, asu and luid; UuidEvent extends it and overrides the asu
 * accessors with a field of its own.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class SimpleEvent extends BaseEvent {
    private String asu;
    private String luid;

    public SimpleEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getAsu() {
        return asu;
    }

    public String getLuid() {
        return luid;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }
}
