/*
 * Single-method test of whether this renderer can draw a given native ad.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Draws a kind of native ad in a list; the placer asks it which ads it can draw.
 */
public interface AdRenderer {
    boolean supports(NativeAd ad);
}
