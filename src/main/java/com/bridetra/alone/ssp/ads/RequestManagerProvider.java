/*
 * Wraps a Glide RequestManager bound to the given context. load records which model to fetch and
 * asDrawable turns that model into a Glide request, so a load call must come before asDrawable.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Picks what to show (a URL or a drawable resource) for ImageLoader and hands the load to Glide,
 * whose request takes the placeholder, error image and target view.
 */
public class RequestManagerProvider {
    private final RequestManager requestManager;
    /**
     * The last load wins: a URL followed by a resource id leaves the resource id as the model.
     */
    private Object model;

    private RequestManagerProvider(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static RequestManagerProvider with(Context context) {
        return new RequestManagerProvider(Glide.with(context));
    }

    public RequestManagerProvider load(String url) {
        model = url;
        return this;
    }

    public RequestManagerProvider load(int resId) {
        model = resId;
        return this;
    }

    public RequestBuilder<Drawable> asDrawable() {
        // Builds a new request from the current model on each call; the caller then adds the
        // placeholder, error image and target.
        return requestManager.asDrawable().load(model);
    }
}
