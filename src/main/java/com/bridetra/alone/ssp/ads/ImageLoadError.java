/*
 * Two failure kinds: an image download that failed and a request URL that was invalid.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Why the images of a native ad could not be loaded.
 */
public enum ImageLoadError {
    IMAGE_DOWNLOAD_FAILURE,
    INVALID_REQUEST_URL
}
