package com.bridetra.alone.ssp.ads;

/**
 * Both methods run on the dispatcher's handler thread. dataType is the type given when sending.
 */
public interface RequestCallback {

    /**
     * @param data
     * @param methodID
     *            the same element as the return value of sendRequest()
     */
    void onSuccess(int dataType, String data, int methodID);
    /**
     * @param errorCode
     * @param methodID
     *            the same element as the return value of sendRequest()
     * @param errorMsg
     */
    void onFailure(int dataType, int methodID, int errorCode, String errorMsg);

}
