/*
 * Stand-in for the Unity Ads SDK 3.x (com.unity3d.services.*): why a banner did not load.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public enum BannerErrorCode {
        NO_FILL, NATIVE_ERROR
    }

    public final BannerErrorCode errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
