/*
 * Immutable: from is fixed at construction, so changing the channel means replacing the whole
 * instance.
 */
package com.kk.bridetra.model;

/**
 * The channel this copy of the app was installed from.
 */
public class ChannelModel {

    /** Used until the app's own channel has been read. */
    public static final String DEFAULT_FROM = "default";

    private final String from;

    public ChannelModel(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
