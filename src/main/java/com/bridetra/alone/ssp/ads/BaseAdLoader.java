/*
 * Abstract type that adds nothing to BaseInterstitialAdapter; subclasses inherit its contract
 * unchanged.
 */
package com.bridetra.alone.ssp.ads;

public abstract class BaseAdLoader extends BaseInterstitialAdapter {
}
