/*
 * Sends a batch of event JSON to the push endpoint through AdManager's request queue; the listener
 * ignores both success and error.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

public class PushSender {

    private Context context;
    /**
     * Default endpoint from AdManager's scheme and host; each send replaces it with
     * AdInfoFormatter's push URL whenever that is non-empty.
     */
    private String url = AdManager.getScheme() + "://" + AdManager.getHost() + "/api/v1_2/ev";

    public void send(Context context, String messages) {
        // A flush with no stored events arrives as "[]" from JSONArray.toString, which is not
        // empty and so passes this check.
        if (TextUtils.isEmpty(messages)) {
            return;
        }
        this.context = context;
        url = TextUtils.isEmpty(AdInfoFormatter.getInstance().getPushUrl(context)) ? url : AdInfoFormatter.getInstance().getPushUrl(context);
        KkLogger.getLogger("push url").debug(url);
        PushRequest pushRequest = new PushRequest(url, messages, new PushRequest.ResponseListener() {
            @Override
            public void onResponse(HttpResult response) {

            }

            @Override
            public void onError(ConfigError error) {

            }
        });

        AdManager.getInstance(context).addRequest(pushRequest);
    }
}
