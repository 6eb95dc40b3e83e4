/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): the splash ad's listener.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onNoAD(AdError adError);

    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onADLoaded(long expireTimestamp);

    void onADExposure();

    void onADTick(long millisUntilFinished);
}
