/*
 * An enum naming the tracking kinds; TrackerUtil logs the value in front of each URL it fires.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The kinds of tracking URL a waterfall entry or a native ad fires.
 */
public class TrackingConstants {

    public enum TrackingType {
        REQ_REQUEST,
        IMPRESSION_REQUEST,
        CLICK_REQUEST,
        VIDEOFIN_REQUEST
    }
}
