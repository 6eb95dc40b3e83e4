/*
 * A SubEvent with six strings of its own, including its own as, and a suuid drawn again after the
 * parent constructor has run.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.util.UUID;

public class DetailEvent extends SubEvent {

    private String as;
    private String asu;
    private String ic;
    private String pr;
    private String pt;
    private String tt;

    public DetailEvent(Context context, String eid) {
        super(context, eid);
        // Replaces the suuid BaseEvent already generated with another random one.
        setSuuid(UUID.randomUUID().toString());
    }

    /**
     * Reads this class's own as field; together with setAs below it shadows SubEvent's, whose as
     * stays null for this class.
     */
    @Override
    public String getAs() {
        return as;
    }

    public String getAsu() {
        return asu;
    }

    public String getIc() {
        return ic;
    }

    public String getPr() {
        return pr;
    }

    public String getPt() {
        return pt;
    }

    public String getTt() {
        return tt;
    }

    @Override
    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }
}
