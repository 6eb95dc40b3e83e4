/*
 * Holds an HTTP status code; PushRequest always creates it with 200.
 */
package com.bridetra.alone.ssp.ads;

public class HttpResult {
    private int code;

    public HttpResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
