/*
 * A BaseAdAdapter stub that never loads: loadAd reports failure to the listener synchronously,
 * before it returns, and invalidate has nothing to release.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.util.Map;

/**
 * The adapter AdapterFactory gives when no adapter class is named: there is no network to load
 * from, so every load fails with ADAPTER_NOT_FOUND.
 */
public class DefaultAdAdapter extends BaseAdAdapter {
    @Override
    public void loadAd(Context context, AdListener listener, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        listener.onAdFailed(AdErrorCode.ADAPTER_NOT_FOUND);
    }

    @Override
    public void invalidate() {
    }
}
