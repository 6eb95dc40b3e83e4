/*
 * A BaseEvent carrying four extra strings, as, asu, iar and luid, set through plain setters with
 * no checks or defaults, so each stays null until set.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class ImpressionEvent extends BaseEvent {
    private String as;
    private String asu;
    private String iar;
    private String luid;

    public ImpressionEvent(Context context, String eid) {
        super(context, eid);
    }

    public String getAs() {
        return as;
    }

    public String getIar() {
        return iar;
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

    public void setIar(String iar) {
        this.iar = iar;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }
}
