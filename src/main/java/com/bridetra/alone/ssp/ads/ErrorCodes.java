/*
 * Named integer result codes, held as compile-time constants in a final class so callers can
 * compare response codes against them by name.
 */
package com.bridetra.alone.ssp.ads;

public final class ErrorCodes {
    public static final int CODE_CLIENT_OUTDATED = 1017;
    public static final int CODE_GATEWAY_TIMEOUT = 504;
    public static final int CODE_LOGIN_REQUIRED = 1001;
    public static final int CODE_NONE = -1;
    public static final int CODE_REQUEST_REJECTED = 1000;
    public static final int CODE_SERVER_BUSY = 1002;
    public static final int CODE_SUCCESS = 0;
}
