/*
 * A BaseEvent with as and luid strings; DefaultEvent and DetailEvent build on it, and DetailEvent
 * shadows as with its own field.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class SubEvent extends BaseEvent {

    private String as;
    private String luid;

    public SubEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getAs() {
        return as;
    }

    public String getLuid() {
        return luid;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }
}
