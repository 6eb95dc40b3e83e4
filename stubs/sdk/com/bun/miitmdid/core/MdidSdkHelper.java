/*
 * Stand-in for the MSA device-identifier SDK (a device-id service, not served). This host has no
 * vendor id provider, so every device is reported as unsupported: the listener hears
 * OnSupport(false, null) and the result code says so.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    /** Result code: the device has no identifier provider. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Ignores the context and isLogOn, so no id service is ever asked, unlike the real SDK.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
