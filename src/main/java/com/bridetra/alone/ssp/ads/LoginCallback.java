/*
 * Callback that receives a login or logout's status code, message and optional result data.
 */
package com.bridetra.alone.ssp.ads;

/** The outcome of a login or logout; code 0 is success. */
public interface LoginCallback {
    void onCallback(int code, String msg, Object data);
}
