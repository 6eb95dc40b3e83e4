package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.util.UUID;

public class UuidEvent extends SimpleEvent {

    private String as;
    private String asu;
    private String ec;

    public UuidEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getAs() {
        return as;
    }

    /**
     * Reads its own asu instead of the parent's field, and setAsu writes the same field. The
     * parent's asu therefore stays null for this class.
     */
    @Override
    public String getAsu() {
        return asu;
    }

    public String getEc() {
        return ec;
    }

    public void resetUUID() {
        setSuuid(UUID.randomUUID().toString());
    }

    public void setAs(String as) {
        this.as = as;
    }

    @Override
    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }
}
