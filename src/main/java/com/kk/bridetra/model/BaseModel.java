/*
 * The base class every reply extends for code and message; code is a String, so success is tested
 * with equals("200"), not as a number.
 */
package com.kk.bridetra.model;

import java.io.Serializable;

/** The reply envelope every server answer carries: code "200" is success. */
public class BaseModel implements Serializable {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
