/*
 * Adds nothing to SubEvent; these events carry only its fields.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class DefaultEvent extends SubEvent {

    public DefaultEvent(Context context, String eid) {
        super(context, eid);
    }

}
