package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * A BaseEvent with cf, ec and rt strings, used for timed events; only rt is normalised.
 */
public class RateEvent extends BaseEvent {

    private String cf;
    private String ec;
    private String rt;

    public RateEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getCf() {
        return cf;
    }

    public String getEc() {
        return ec;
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

    public void setRt(String rt) {
        // Null or empty input becomes "0", non-integer text throws NumberFormatException, and the
        // sign is dropped, so "-75" is stored as "75".
        int temp = Integer.parseInt(TextUtils.isEmpty(rt) ? "0" : rt);
        this.rt = Math.abs(temp) + "";
    }
}
