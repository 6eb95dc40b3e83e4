/*
 * A BaseEvent with two extra strings, ec and luid, held by plain accessors; both stay null until
 * set.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class LuidEcEvent extends BaseEvent {

    private String ec;
    private String luid;

    public LuidEcEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getEc() {
        return ec;
    }

    public String getLuid() {
        return luid;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }
}
