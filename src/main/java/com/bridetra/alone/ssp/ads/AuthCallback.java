/*
 * Implementers receive the result and both platform strings in one call.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The outcome of a third-party authorization; result 0 is success. The two strings are the
 * platform's answer (the code for WeChat, openid and token for QQ).
 */
public interface AuthCallback {
    void onAuthResult(int result, String message, String first, String second);
}
