/*
 * Lists the ad failure reasons, each with a numeric-string code and a message; toString joins them
 * as code:message, so NO_FILL gives "3:No ads found.".
 */
package com.bridetra.alone.ssp.ads;

/**
 * Why an ad did not load or show. Callers compare the constants with ==; code and message can be
 * replaced, for example with a network's own error.
 */
public enum AdErrorCode {
    NO_FILL("3", "No ads found."),
    SHOW_FAILED("4", "Ad failed to show."),
    ADAPTER_CONFIGURATION_ERROR("5", "Adapter configuration error."),
    ADAPTER_NOT_FOUND("6", "Adapter not found."),
    NETWORK_NO_FILL("7", "Third-party network failed to provide an ad."),
    NO_CONFIG("8", "No config for this ad unit."),
    NOTHING("9", "The waterfall has no network."),
    WARMUP("10", "Ad unit is warming up."),
    UNSPECIFIED("11", "Unspecified error."),
    NO_CONNECTION("12", "No internet connection detected."),
    SERVER_ERROR("13", "Unable to connect to the ad server."),
    FREQUENCY_LIMITED("14", "Frequency limit reached."),
    VIDEO_CACHE_ERROR("15", "Video could not be cached.");

    /**
     * These fields are not final: an enum constant is one shared instance for the process, so
     * setCode or setErrormessage changes the value for every user of that constant.
     */
    private String code;
    private String errormessage;

    AdErrorCode(String code, String errormessage) {
        this.code = code;
        this.errormessage = errormessage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    /**
     * Reads the current fields, so logs show any replaced code or message rather than the declared
     * ones.
     */
    @Override
    public String toString() {
        return code + ":" + errormessage;
    }
}
