/*
 * Plain serializable bean for the open config; JsonCodec fills it through these setters, matching
 * the JSON keys debugmode, sendlog, logserver, confserver, ue and ev, and being Serializable lets
 * it be stored by LocalCache's put.
 */
package com.bridetra.alone.ssp.ads;

import java.io.Serializable;

/**
 * The ad server's open config: debug mode, whether BI logs are sent and to which log server, the
 * unit-config server, whether the user is EU traffic, and the event (ev) server.
 */
public class OpenConfigResponse implements Serializable {
    /**
     * A missing key leaves each boolean false and each string null, and since JsonCodec drops
     * nulls, absent strings stay absent when the bean is written back.
     */
    private boolean debugmode;
    private boolean sendlog;
    private String logserver;
    private String confserver;
    private boolean ue;
    private String ev;

    public boolean getDebugmode() {
        return debugmode;
    }

    public void setDebugmode(boolean debugmode) {
        this.debugmode = debugmode;
    }

    public boolean getSendlog() {
        return sendlog;
    }

    public void setSendlog(boolean sendlog) {
        this.sendlog = sendlog;
    }

    public String getLogserver() {
        return logserver;
    }

    public void setLogserver(String logserver) {
        this.logserver = logserver;
    }

    public String getConfserver() {
        return confserver;
    }

    public void setConfserver(String confserver) {
        this.confserver = confserver;
    }

    public boolean isUe() {
        return ue;
    }

    public void setUe(boolean ue) {
        this.ue = ue;
    }

    public String getEv() {
        return ev;
    }

    public void setEv(String ev) {
        this.ev = ev;
    }
}
