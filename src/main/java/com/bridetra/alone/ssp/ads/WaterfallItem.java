/*
 * A mutable, serializable bean; only setConfig copies its input, while the tracking arrays are
 * stored and returned as the same array objects.
 */
package com.bridetra.alone.ssp.ads;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One network of an ad unit's waterfall: its name ("txadnet", "toutiao", "unity"...), an adapter
 * class that replaces the one its name gives, the keys its adapter reads (appId, placementId...)
 * and the tracking URLs fired on request, impression, click and video end.
 */
public class WaterfallItem implements Serializable {
    private String name;
    private String customClass;
    /**
     * Never null: it starts empty, and setConfig swaps null for an empty map. For the item to
     * serialize, every value in it must itself be Serializable.
     */
    private HashMap<String, Object> config = new HashMap<>();
    private String[] imp;
    private String[] clk;
    private String[] videoFin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomClass() {
        return customClass;
    }

    public void setCustomClass(String customClass) {
        this.customClass = customClass;
    }

    /**
     * Returns the live map, so a caller's put changes this item's config.
     */
    public Map<String, Object> getConfig2() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        // Copies the given map, so later changes to the caller's map do not reach this item.
        this.config = config == null ? new HashMap<String, Object>() : new HashMap<>(config);
    }

    public String[] getImp2() {
        return imp;
    }

    public void setImp(String[] imp) {
        this.imp = imp;
    }

    public String[] getClk2() {
        return clk;
    }

    public void setClk(String[] clk) {
        this.clk = clk;
    }

    public String[] getVideoFin2() {
        return videoFin;
    }

    public void setVideoFin(String[] videoFin) {
        this.videoFin = videoFin;
    }
}
