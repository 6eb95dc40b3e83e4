/*
 * Stand-in for the Unity Ads SDK 3.x (com.unity3d.services.*): the size of a banner, in dp.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
