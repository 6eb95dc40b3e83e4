/*
 * A BaseEvent with cf, ec, luid and rt strings; only rt is normalised when set.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

public class PreLoadAdConfEvent extends BaseEvent {

    private String cf;
    private String ec;
    private String luid;
    private String rt;

    public PreLoadAdConfEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getCf() {
        return cf;
    }

    public String getEc() {
        return ec;
    }

    public String getLuid() {
        return luid;
    }

    public String getRt() {
        return rt;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public void setRt(String rt) {
        // Null or empty input becomes "0", text that is not an int throws NumberFormatException,
        // and negatives lose their sign, so "-40" is stored as "40".
        int temp = Integer.parseInt(TextUtils.isEmpty(rt) ? "0" : rt);
        this.rt = Math.abs(temp) + "";
    }
}
