/*
 * Reports the open-API lifecycle: start queues a start event and opens a RateEvent whose creation
 * time marks the beginning, and finish fills in the elapsed time and error code and queues that
 * event.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class EventReporter {

    private RateEvent openApiEvent;
    private static EventReporter instance;
    private Context context;

    public EventReporter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the context from the first call; later calls get that same instance whatever context
     * they pass.
     */
    public static EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }

    public void start() {
        EventManager.getInstance().reportObject(context, new BaseEvent(context, PushMessageStore.EventType.EV_REQ_OPEN_API_START.getValue()));
        openApiEvent = new RateEvent(context, PushMessageStore.EventType.EV_REQ_OPEN_API.getValue());
    }

    /**
     * Needs a prior start, since openApiEvent is only created there; calling finish twice reports
     * the same object twice.
     */
    public void finish(String ec) {
        // rt is the time since start as AdInfoFormatter measures it, stored as a non-negative number.
        openApiEvent.setRt("" + AdInfoFormatter.getInstance().elapsedSince(openApiEvent.getCreateTime())); //耗时  = 当前时间 - 对象创建时间
        openApiEvent.setEc(ec);
        EventManager.getInstance().reportObject(context, openApiEvent);
    }


    public void preLoad(boolean isCache, String luid) {
        PreLoadAdConfEvent preLoadAdConfEvent = new PreLoadAdConfEvent(context, PushMessageStore.EventType.EV_PRE_LOAD_ADCONF_START.getValue());
        preLoadAdConfEvent.setLuid(luid);
        // When isCache is false the event is built but never reported.
        if (isCache) {
            EventManager.getInstance().reportObject(context, preLoadAdConfEvent);
        }
    }

}
