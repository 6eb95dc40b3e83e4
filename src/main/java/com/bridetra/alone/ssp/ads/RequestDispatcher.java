/*
 * Implements RequestService by turning each request into an HttpRequestTask, recording its
 * callback in a shared map and handing the task to TaskExecutor. The task posts a ResponseMessage
 * to this dispatcher's ResponseHandler. The handler finds the entry whose task hash code equals
 * the message's request id, invokes the callback and removes the entry. The int returned by each
 * send method is that hash code, so it is also the handle for cancelRequest. Requests sent with a
 * null callback still run, but their results find no entry and are dropped.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Handler;
import android.os.Message;

import com.bridetra.alone.ssp.ads.ResponseMessage.ResultType;

import java.io.File;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RequestDispatcher implements RequestService {

    /**
     * HttpRequestTask treats default and text alike as an OkHttp JSON POST; only upload changes
     * the path. The plain send methods never set a mode, so they rely on the task's default of 0.
     */
    static final byte MODE_DEFAULT = 0;
    static final byte MODE_TEXT = 1;
    static final byte MODE_UPLOAD = 2;
    private KkLogger logger = KkLogger.getLogger(RequestDispatcher.class
            .getName());
    /**
     * Static, yet replaced by every constructor call; RequestFacade builds only one dispatcher.
     * ConcurrentHashMap lets calling threads add entries while the handler's thread reads and
     * removes them. It rejects null values, so a stored callback is never null.
     */
    private static ConcurrentHashMap<HttpRequestTask, RequestCallback> requestMap;
    private volatile Handler handler;

    RequestDispatcher() {
        requestMap = new ConcurrentHashMap<HttpRequestTask, RequestCallback>(10);
        // The no-argument Handler constructor binds to the current thread's Looper. The dispatcher
        // must therefore be built on a thread that has one, and all callbacks run on that thread.
        handler = new ResponseHandler();
    }

    @Override
    public int sendRequest(String requestUrl,int type,String requestBody,
                           RequestCallback callback) {
        logger.verbose("requestUrl == " + requestUrl);
        logger.verbose("requestBody == " + requestBody);
        HttpRequestTask task = new HttpRequestTask();
        task.setUrl(requestUrl);
        task.setRequestBody(requestBody);
        task.setRequestType(type);
        task.setTimeout(30 * 1000);
        task.setHandler(handler);
        registerRequest(task, callback);
        return task.hashCode();
    }
    /**
     * Same steps as the three-argument sendRequest; type comes back to the callback as dataType.
     */
    @Override
    public int sendRequestOfType(String requestUrl, int type,
            String requestBody, RequestCallback callback) {
        logger.verbose("requestUrl == " + requestUrl);
        logger.verbose("requestBody == " + requestBody);
        HttpRequestTask task = new HttpRequestTask();
        task.setUrl(requestUrl);
        task.setRequestBody(requestBody);
        task.setRequestType(type);
        task.setTimeout(30 * 1000);
        task.setHandler(handler);
        registerRequest(task, callback);
        return task.hashCode();
    }

    /*
     * 发起post请求
     */
    @Override
    public int sendRequest(String requestUrl,int flag,int type,String requestBody,
                           RequestCallback callback) {
        logger.verbose("requestUrl== " + requestUrl);
        logger.verbose("requestBody == " + requestBody);
        HttpRequestTask task = new HttpRequestTask();
        task.setUrl(requestUrl);
        task.setRequestBody(requestBody);
        task.setRequestType(type);
        task.setRequestFlag(flag);
        task.setTimeout(30 * 1000);
        task.setHandler(handler);
        registerRequest(task, callback);
        return task.hashCode();
    }

    /**
     * register a request
     */
    private void registerRequest(HttpRequestTask task, RequestCallback callback) {
        // The entry is stored before the task starts, so a fast response cannot arrive before its
        // callback is registered.
        if (callback != null) {
            requestMap.put(task, callback);
        }
        TaskExecutor.execute(task);
    }

    @Override
    public void cancelRequest(int requestId) {
        for (Entry<HttpRequestTask, RequestCallback> entry : requestMap
                .entrySet()) {
            HttpRequestTask key = entry.getKey();
            int taskId = key.hashCode();
            // Only the first task with a matching hash code is cancelled. Its entry is removed at
            // once, so no callback fires even if the task already posted a result. An unknown id
            // does nothing.
            if (requestId == taskId) {
                key.cancel();
                removeRequest(key);
                break;
            }
        }
    }

    @Override
    public void cancelAll() {
        for (Entry<HttpRequestTask, RequestCallback> entry : requestMap
                .entrySet()) {
            HttpRequestTask key = entry.getKey();
            key.cancel();
        }
        // Tasks that are running still finish, but their messages find no entry and are ignored.
        requestMap.clear();
    }

    private static void removeRequest(HttpRequestTask task) {
        if (requestMap.containsKey(task)) {
            requestMap.remove(task);
        }
    }

    private static Entry<HttpRequestTask, RequestCallback> findEntry(
            int requestId) {
        Set<Entry<HttpRequestTask, RequestCallback>> entries = requestMap
                .entrySet();
        for (Entry<HttpRequestTask, RequestCallback> entry : entries) {
            // A linear scan, since the map is keyed by task, not by id.
            if (requestId == entry.getKey().hashCode()) {
                return entry;
            }
        }
        return null;
    }

    static final class ResponseHandler extends Handler {

        private ResponseHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            Class<?> clazz = msg.obj.getClass();
            // A message whose obj is not a ResponseMessage is ignored.
            if (clazz.equals(ResponseMessage.class)) {
                ResponseMessage message = (ResponseMessage) msg.obj;
                ResultType type = message.getResultType();
                switch (type) {
                    case NetSuccess:
                        dispatchSuccess(message);
                        break;
                    case NetFailure:
                        dispatchFailure(message);
                        break;
                    case NetCancel:
                        dispatchCancel(message);
                        break;
                    default:
                        break;
                }

            }
        }

        private void dispatchSuccess(ResponseMessage message) {
            int taskId = message.getRequestId();
            Entry<HttpRequestTask, RequestCallback> entry = findEntry(taskId);
            if (entry != null) {
                RequestCallback callback = entry.getValue();
                if (callback != null) {

                    HttpRequestTask task = entry.getKey();
                    final int requestId = entry.getKey()
                            .hashCode();
                    String data = message.getData();
                    // Null data on a success means HttpRequestTask caught a decode error with code
                    // 1000, so it is reported through onFailure.
                    if (data == null) {
                        int errorCode = message.getErrorCode();
                        // The first argument is the task's request type, not its ID; the ID is
                        // requestId.
                        callback.onFailure(task.getRequestType(), requestId,
                                errorCode, message.getMessage());
                    } else {
                        callback.onSuccess(task.getRequestType(), data,
                                requestId);
                    }
                    removeRequest(entry.getKey());
                }
            }
        }

        private void dispatchFailure(ResponseMessage message) {
            int taskId = message.getRequestId();
            Entry<HttpRequestTask, RequestCallback> entry = findEntry(taskId);
            if (entry != null) {
                RequestCallback callback = entry.getValue();
                HttpRequestTask task = entry.getKey();
                // The callback gets the message's error code, for example 1002 when no network was
                // available, and then the entry is dropped.
                callback.onFailure(task.getRequestType(), taskId,
                        message.getErrorCode(), message.getMessage());
                removeRequest(entry.getKey());
            }
        }

        private void dispatchCancel(ResponseMessage message) {
            int taskId = message.getRequestId();
            Entry<HttpRequestTask, RequestCallback> entry = findEntry(taskId);
            if (entry != null) {
                // A cancelled request is removed without calling its callback.
                removeRequest(entry.getKey());
            }
        }
    }

    @Override
    public int sendUpload(String uploadUrl, int flag, String formParams,
                          String fileFormName, File uploadFile, RequestCallback callback) {
        HttpRequestTask task = new HttpRequestTask();
        task.setUrl(uploadUrl);
        // Upload mode sends a multipart POST. The flag is stored as the request type, so callbacks
        // get it back as dataType.
        task.setRequestMode(MODE_UPLOAD);
        task.parseFormParams(formParams);
        task.setUpload(fileFormName, uploadFile);

        task.setRequestType(flag);
        // 5 s, which the multipart path uses as both the connect and the read timeout.
        task.setTimeout(5 * 1000);
        task.setHandler(handler);
        registerRequest(task, callback);

        return task.hashCode();
    }

}
