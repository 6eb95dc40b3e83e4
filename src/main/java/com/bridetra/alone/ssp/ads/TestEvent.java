/*
 * A BaseEvent with one extra string, abc, which the constructor sets to "123" after BaseEvent has
 * filled the shared fields.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.io.Serializable;

public class TestEvent extends BaseEvent implements Serializable {
    private String abc;

    public TestEvent(Context context, String eid) {
        super(context, eid);
        abc = "123";
    }

    public String getAbc() {
        return abc;
    }

    public void setAbc(String abc) {
        this.abc = abc;
    }
}
