/*
 * Common payload of every event: the constructor fills device, platform, version and timing fields
 * once, through initFields, from the shared DeviceInfo object. Subclasses add their own string
 * values on top of this state, and the push store later reads a createTime entry from each stored
 * object to work out its age.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.io.Serializable;
import java.util.UUID;

public class BaseEvent implements Serializable {

    private long createTime;  // 对象创建的时间
    private String ddid;//设备id
    private String did;
    private String eid;
    private String iso;
    private String p; //平台
    private String suuid;
    private String time;//具体时间
    private String v; //版本

    public BaseEvent(Context context, String eid) {
        initFields(context, eid); //初始化数据
    }

    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's own
     * field initialisers have run.
     */
    protected void initFields(Context context, String eid) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context); //设备信息对象
        this.did = deviceInfo.getDeviceIdentifier();
        // The two open-API event ids, "100" and "200", get an empty ddid; every other id asks
        // DeviceInfo for it.
        this.ddid = eid.equals("100") || eid.equals("200") ? "" : deviceInfo.getDdid(context);
        this.eid = eid;
        this.iso = deviceInfo.getIso();
        this.p = deviceInfo.getPlatform(); //平台
        this.v = deviceInfo.getSdkVersion();
        // Each instance starts with its own random suuid and the millisecond clock reading at
        // construction.
        this.suuid = UUID.randomUUID().toString();
        this.createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDdid() {
        return ddid;
    }

    public String getDid() {
        return did;
    }

    public String getEid() {
        return eid;
    }

    public String getIso() {
        return iso;
    }

    public String getP() {
        return p;
    }

    public String getSuuid() {
        return suuid;
    }

    public String getTime() {
        return time;
    }

    public String getV() {
        return v;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setV(String v) {
        this.v = v;
    }
}
