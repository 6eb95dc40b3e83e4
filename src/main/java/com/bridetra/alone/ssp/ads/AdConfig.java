/*
 * Holds one ad placement's server settings as a Serializable bean that is filled through setters
 * and read through getters. Two setters do more than store a value: setReq parses its JSON array
 * string into the String array returned by getReq2, and setWaterfall decodes its JSON array into
 * the WaterfallItem list returned by getWaterfall2. Both keep the raw string as well. The nullable
 * Boolean getters fall back to false, and the refresh time can be read in seconds or in
 * milliseconds.
 */
package com.bridetra.alone.ssp.ads;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class AdConfig implements Serializable {

    public int cacheNum;
    public String adPosition;
    public Boolean advancedNative;
    public Boolean admobAdvancedNative;
    public Integer status;
    public Integer refreshTime;
    public int expires;
    public String waterfall;
    public String rewardedInfo;
    public String frequency;
    public String adType;
    public String adcolonyZ;
    public String req;
    /**
     * Filled only by setReq, and null until a non-empty array parses.
     */
    private String[] reqIds;
    /**
     * Built by setWaterfall, and null until it is given a string that parses as a JSON array.
     */
    private ArrayList<WaterfallItem> waterfallItems;
    /**
     * Configuration create time
     */
    private long createTime;

    public String getAdPosition() {
        return adPosition;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdcolonyZ() {
        return adcolonyZ;
    }

    /**
     * An unset flag reads as false rather than null, and getAdvancedNative below does the same.
     */
    public Boolean getAdmobAdvancedNative() {
        return admobAdvancedNative != null ? admobAdvancedNative : false;
    }

    public Boolean getAdvancedNative() {
        return advancedNative != null ? advancedNative : false;
    }

    public int getCacheNum() {
        return cacheNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getExpires() {
        return expires;
    }

    public String getFrequency() {
        return frequency;
    }

    /**
     * 获取刷新时间，单位秒
     *
     * @return 刷新时间，单位秒
     */
    public Integer getRefreshTime() {
        return refreshTime;
    }

    /**
     * 获取刷新时间，单位毫秒
     *
     * @return 刷新时间，单位毫秒
     */
    public Integer getRefreshTimeMillis() {
        // An unset value stays null instead of being unboxed; for example, a refreshTime of 30
        // gives 30000.
        if (refreshTime == null) {
            return null;
        }
        return refreshTime * 1000;
    }

    public String getReq() {
        return req;
    }

    /**
     * Returns the array that setReq filled, not a copy, so a caller's changes to it show up here.
     */
    public String[] getReq2() {
        return reqIds;
    }

    public String getRewardedInfo() {
        return rewardedInfo;
    }

    /**
     * 获取当前广告位状态
     *
     * @return 获取当前广告位状态
     */
    public Integer getStatus() {
        return status;
    }

    public ArrayList<WaterfallItem> getWaterfall2() {
        return waterfallItems;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdcolonyZ(String adcolonyZ) {
        this.adcolonyZ = adcolonyZ;
    }

    public void setAdmobAdvancedNative(Boolean admobAdvancedNative) {
        this.admobAdvancedNative = admobAdvancedNative;
    }

    public void setAdvancedNative(Boolean advancedNative) {
        this.advancedNative = advancedNative;
    }

    public void setCacheNum(int cacheNum) {
        this.cacheNum = cacheNum;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setRefreshTime(Integer refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setReq(String req) {
        try {
            // req is stored before parsing, so it keeps even a string that is not a JSON array.
            // Any parse failure is swallowed, and an empty array also leaves reqIds as it was,
            // either null or the ids from an earlier call.
            this.req = req;
            JSONArray reqs = new JSONArray(req);
            if (reqs.length() > 0) {
                reqIds = new String[reqs.length()];
                for (int i = 0; i < reqs.length(); i++) {
                    reqIds[i] = reqs.getString(i);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setRewardedInfo(String rewardedInfo) {
        this.rewardedInfo = rewardedInfo;
    }

    /**
     * 设置当前广告位状态
     *
     * @param status 当前广告位状态
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setWaterfall(String waterfall) {
        try {
            // The raw string is kept first. The list is replaced only once the string parses as a
            // JSON array, and each element is then read as a string and decoded by JsonCodec. If
            // an element fails partway through, the stack trace is printed and the list keeps the
            // items decoded before it.
            this.waterfall = waterfall;
            JSONArray waterfallArray = new JSONArray(waterfall);
            waterfallItems = new ArrayList<>();
            int length = waterfallArray.length();
            LogUtil.logDebug("length = " + length);
            if (length > 0) {
                for (int i = 0; i < waterfallArray.length(); i++) {
                    waterfallItems.add(JsonCodec.fromJson(waterfallArray.getString(i), WaterfallItem.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
