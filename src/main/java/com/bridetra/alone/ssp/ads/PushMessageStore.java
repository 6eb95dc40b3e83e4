/*
 * Persistent queue of reported events, kept as one JSONArray in LocalCache under a single key.
 * addMessage appends each new event, and getMessagesToSend, driven by the flush, takes out at most
 * the 100 oldest, stamps each with its age in minutes and writes back whatever is left. Both run
 * under the instance lock, so an append never lands between a batch's read and its removal.
 * EventType maps each event stage to the id string events are built with.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageStore {

    /**
     * Each constant's string is passed as an eid when events are built; BaseEvent compares eids by
     * string equality.
     */
    public enum EventType {
        EV_REQ_OPEN_API_START("100"),
        EV_REQ_OPEN_API("200"),
        EV_PRE_LOAD_ADCONF_START("300"),
        EV_PRE_LOAD_ADCONF("400"),
        EV_LOAD_AD_START("500"),
        EV_LOAD_AD("600"),
        EV_LOAD_NETWORK_AD_START("700"),
        EV_LOAD_NETWORK_AD("800"),
        EV_ALLLOAD_NETWORK_AD_END("810"),
        EV_CONFIRM_USER_IS_VIEW_AD("850"),
        EV_IS_READY("900"),
        EV_SHOW_AD_START("1000"),
        EV_SHOW_AD("1100"),
        EV_CLICK_AD("1200"),
        EV_AD_VIDEO_START("1300"),
        EV_AD_VIDEO_CLOSE("1400");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    private static PushMessageStore instance = null;
    private final String messageKey = "push_message_array"; // 设置一个key保存上报消息
    /**
     * Upper bound on one batch: with 250 stored events the first flush sends 100 and keeps 150.
     */
    private final int maxBatchSize = 100; // 每批次最多100条

    public static PushMessageStore getInstance() {
        if (instance == null) {
            instance = new PushMessageStore();
        }
        return instance;
    }

    /**
     * Sets the message on the given AdErrorCode and returns that same object.
     */
    public AdErrorCode withErrorMessage(AdErrorCode error, String msg) {
        error.setErrormessage(msg);
        return error;
    }

    /**
     * Missing parts fall back to empty text, and only when both are empty is the fixed
     * unknown-error text used; a code "5" with no message gives "errCode:5,errMsg:".
     */
    public String buildErrorText(AdErrorCode errorInfo) {
        String messageCode = "";
        String message = "";
        if (!TextUtils.isEmpty(errorInfo.getCode())) {
            messageCode = errorInfo.getCode();
        }
        if (!TextUtils.isEmpty(errorInfo.getErrormessage())) {
            message = errorInfo.getErrormessage();
        }
        String errText = "";
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(messageCode)) {
            errText = "errCode:0" + ",errMsg:unknown error";
        } else {
            errText = "errCode:" +
                    messageCode +
                    ",errMsg:" +
                    message;
        }
        return errText;
    }

    // 获取本地未上报消息
    public JSONArray getMessages(Context context) {

        // Returns an empty array without touching storage when LocalCache is unavailable; when
        // nothing is stored yet it starts an empty array and queues its write through
        // EventManager, so that write lands later on the worker.
        if (LocalCache.getInstance(context) == null) {
            return new JSONArray();
        }
        if (context == null) {
            return null;
        }
        JSONArray messages = LocalCache.getInstance(context).getJsonArray(messageKey); //获取保存的 上报事件数据
        if (messages == null) {
            messages = new JSONArray();
            EventManager.getInstance().putJsonArray(messageKey, messages);
        }
        return messages;
    }

    /**
     * Overwrites the whole stored array; does nothing when LocalCache is unavailable.
     */
    public void saveMessages(Context context, JSONArray messages) {
        if (LocalCache.getInstance(context) == null) {
            return;
        }
        LocalCache.getInstance(context).put(messageKey, messages); //保存事件数组
    }

    /**
     * Appends and writes straight through LocalCache. Because reportObject calls this on the
     * worker, appends keep submission order; the lock keeps an append out of a batch's read and
     * removal.
     */
    public synchronized void addMessage(Context context, JSONObject message) {
        KkLogger.getLogger("PUSHMESSAGEARRAY").debug(message.toString());
        if (LocalCache.getInstance(context) == null) {
            return;
        }
        // 默认去缓存数据中查询

        JSONArray messages = getMessages(context);

        if (messages != null) {
            messages.put(message);
            LocalCache.getInstance(context).put(messageKey, messages);//保存 事件列表数组 本地数据中
        }
    }

    /**
     * Only reached with more than 100 messages: indexes 100 and up are saved back as the remainder
     * and indexes 0 to 99 are returned; an entry that fails to read as an object, or lacks
     * createTime, is logged and left out of its list.
     */
    public JSONArray splitMessages(Context context, JSONArray messages) {
        JSONArray remainingMessages = new JSONArray();
        JSONArray toSend = new JSONArray();
        // 将剩余消息(最新插入的n-100条)重新保存
        for (int i = maxBatchSize; i < messages.length(); i++) {
            try {
                remainingMessages.put(messages.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 取100条发送(最早插入的)
        for (int i = 0; i < maxBatchSize; i++) {
            try {
                JSONObject jsonObject = messages.getJSONObject(i);
                Long createTime = jsonObject.getLong("createTime");
                // Age in whole minutes, rounded down: an event created 150000 ms ago gets time 2.
                jsonObject.put("time", (System.currentTimeMillis() - createTime) / (1000 * 60));
                toSend.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveMessages(context, remainingMessages);//将多余的事件数据 存入本地
        return toSend;
    }

    /**
     * Replaces the stored array with an empty one instead of removing the key.
     */
    public void clearMessages(Context context) {

        if (LocalCache.getInstance(context) == null) {
            return;
        }
        // 清空所有消息
        JSONArray messages = new JSONArray();
        LocalCache.getInstance(context).put(messageKey, messages);
    }





    /**
     * Chooses by count: none gives a new empty array, up to 100 returns all and clears the store,
     * and more returns the oldest 100 through splitMessages.
     */
    public synchronized JSONArray getMessagesToSend(Context context) { // 获取准备发送的数据
        JSONArray messages = getMessages(context);
        int length = messages.length();
        if (length == 0) {
            return new JSONArray();
        }
        if (length <= maxBatchSize) {// 如果消息数量不超过限定数量(100)
            return collectMessages(context, messages);
        } else {
            return splitMessages(context, messages);
        }
    }

    /**
     * Adds the minute age to each stored object in place and copies it to the result; entries that
     * fail to read are logged and skipped, and the clear below removes them as well.
     */
    public JSONArray collectMessages(Context context, JSONArray messages) {
        JSONArray toSend = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject jsonObject = messages.getJSONObject(i);
                Long createTime = jsonObject.getLong("createTime");
                jsonObject.put("time", (System.currentTimeMillis() - createTime) / (1000 * 60));
                toSend.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared before this method returns, under the same lock as addMessage.
        clearMessages(context);//清除本地事件数据
        return toSend;
    }

}
