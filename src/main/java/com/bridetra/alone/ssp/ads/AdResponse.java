/*
 * Immutable answer built through Builder: set the placement id and the raw body, then build copies
 * both into final fields.
 */
package com.bridetra.alone.ssp.ads;

/**
 * An ad-server answer to an ad fetch, kept as its raw body for the reader that parses it.
 */
public class AdResponse {
    private final String placementId;
    private final String stringBody;

    /**
     * The builder's current values are copied, so changing the builder afterwards does not alter a
     * response already built; any field left unset stays null.
     */
    private AdResponse(Builder builder) {
        this.placementId = builder.placementId;
        this.stringBody = builder.responseBody;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getStringBody() {
        return stringBody;
    }

    public static class Builder {
        private String placementId;
        private String responseBody;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setResponseBody(String responseBody) {
            this.responseBody = responseBody;
            return this;
        }

        public AdResponse build() {
            return new AdResponse(this);
        }
    }
}
