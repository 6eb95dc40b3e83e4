/*
 * Carries one request's result from HttpRequestTask to RequestDispatcher's handler inside
 * Message.obj. The handler routes on resultType and finds the callback by requestId, which is the
 * task's hash code.
 */
package com.bridetra.alone.ssp.ads;

public class ResponseMessage {

    /**
     * NetSuccess means a response body was read, not that it decoded. A null data field then marks
     * a decode error whose errorCode is 1000.
     */
    public enum ResultType {
        NetSuccess, NetFailure, NetCancel,
    }

    private int statusCode;
    private ResultType resultType;
    private String data;
    private int requestId;
    private String message;
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String dataStr) {
        this.data = dataStr;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
