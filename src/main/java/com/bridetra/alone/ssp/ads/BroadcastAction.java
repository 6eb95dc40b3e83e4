/*
 * Message types carried on MessagePump; DESTROY_MESSAGE_PUMP is the one type the pump acts on
 * itself, because it ends the dispatch loop.
 */
package com.bridetra.alone.ssp.ads;

/**
 * MessagePump keys its listener lists by ordinal() and sizes them from values().length.
 */
public enum BroadcastAction {
    NONE,                       /* 空消息, 什么都不处理. 方便恢复消息队列 */
    DESTROY_MESSAGE_PUMP,       /* 销毁消息队列 */

    PACKAGE_INSTALL,
    PACKAGE_UNINSTALL,
    
    DOWNLOAD_PAREPARE,
    DOWNLOAD_PAUSE,
    DOWNLOAD_CANCEL,
    DOWNLOAD_ERROR,
    DOWNLOAD_DOWNLOADING,
    DOWNLOAD_COMPLETE,
    
    OPT_TRUE,
    OPT_FALSE,
    BOOK_STATE_UPDATE,
    NET_SWITCH_WIFI,
    NET_SWITCH_4G,
    NET_SWITCH_NON,
    LOGIN_SUCCESS,
    LOGOUT_ACTION,
    UPDATE_VIDEO_PLAYCOUNT,
    UPDATE_NEWS_BROWSE,
    UPDATE_REWARD_FLOAT_UI,
    UPDATE_FLOAT_TASK,
}
