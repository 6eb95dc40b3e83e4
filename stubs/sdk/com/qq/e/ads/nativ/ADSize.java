/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): the size asked for a native express ad.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
