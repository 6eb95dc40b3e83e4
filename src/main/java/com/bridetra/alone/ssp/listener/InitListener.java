/*
 * A single callback, so it can be written as a lambda.
 */
package com.bridetra.alone.ssp.listener;

/**
 * Answer of the ad SDK's init: code 0 is success, anything else a failure, with its message.
 */
public interface InitListener {
    void onBack(int code, String message);
}
