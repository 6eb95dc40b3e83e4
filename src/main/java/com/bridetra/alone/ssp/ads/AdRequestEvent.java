/*
 * A BaseEvent that adds seven strings, as, asu, ec, emsg, fill, lt and luid, through plain
 * setters; only lt is normalised on input, and the suuid can be renewed.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class AdRequestEvent extends BaseEvent {
    private String as;
    private String asu;
    private String ec;
    private String emsg;
    private String fill;
    private String lt;
    private String luid;

    public AdRequestEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getAs() {
        return as;
    }

    public String getAsu() {
        return asu;
    }

    public String getEc() {
        return ec;
    }

    public String getEmsg() {
        return emsg;
    }

    public String getFill() {
        return fill;
    }

    public String getLt() {
        return lt;
    }

    public String getLuid() {
        return luid;
    }

    /**
     * Swaps in a new random suuid; createTime and every other field keep their values.
     */
    public void resetUUID() {
        setSuuid(UUID.randomUUID().toString());
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public void setEmsg(String emsg) {
        this.emsg = emsg;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public void setLt(String lt) {
        // Null or empty input is stored as "0"; other text must parse as an int or
        // NumberFormatException escapes, and the sign is dropped, so "-250" becomes "250".
        int temp = Integer.parseInt(TextUtils.isEmpty(lt) ? "0" : lt);
        this.lt = Math.abs(temp) + "";
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }


}
