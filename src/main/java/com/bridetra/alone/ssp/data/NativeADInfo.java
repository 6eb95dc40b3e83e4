/*
 * A plain holder: one public, mutable field, with no checks or accessors.
 */
package com.bridetra.alone.ssp.data;

import android.view.ViewGroup;

/**
 * Where a native express ad goes: the container that gets the ad as its only child.
 */
public class NativeADInfo {
    public ViewGroup container;
}
