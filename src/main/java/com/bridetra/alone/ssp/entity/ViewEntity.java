/*
 * A mutable bean of plain int and long fields; each reads 0 until it is set.
 */
package com.bridetra.alone.ssp.entity;

/**
 * One ad request of a screen: its type (2 splash, 4 video), direction (1 portrait, 2 landscape),
 * seat, position (2 picks the 1020xxx banner stats) and the time the request started, which the
 * SDK stamps.
 */
public class ViewEntity {
    private int type;
    private int direction;
    private int seatId;
    /**
     * Has only a getter here, so an instance made with new and filled through its setters always
     * reads 0.
     */
    private int postion;
    /**
     * Stays 0 until setRequestTime is called; nothing in this class sets it.
     */
    private long requestTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getPostion() {
        return postion;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
