/*
 * Contract for asynchronous HTTP requests. Each send method returns an int id that identifies the
 * request to cancelRequest and is passed back as methodID to the callback.
 */
package com.bridetra.alone.ssp.ads;

import java.io.File;

public interface RequestService {


    int sendRequest(String url, int method, String data,
            RequestCallback callback);

    int sendRequest(String url, int dataId, int method, String data,
            RequestCallback callback);


    void cancelRequest(int requestId);

    void cancelAll();

    int sendRequestOfType(String url, int dataType, String data,
            RequestCallback callback);

    int sendUpload(String uploadUrl, int dataId, String formParams, String fileParamName,
                   File uploadFile, RequestCallback callback);

}
