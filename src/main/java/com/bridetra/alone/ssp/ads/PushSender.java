package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

public class PushSender {

    private Context context;
    private String url = "https://collector.example/api/v1_2/ev";

    /**
     * Empty batches are skipped. A configured push URL overrides the default, and this instance
     * keeps the override for later sends. Both listener callbacks do nothing.
     */
    public void send(Context context, String messages) {
        if (TextUtils.isEmpty(messages)) {
            return;
        }
        this.context = context;
        url = TextUtils.isEmpty(ReportConfig.getInstance().getPushUrl(context)) ? url : ReportConfig.getInstance().getPushUrl(context);
        final String tempUrl=url;
        DebugLog.log(tempUrl,"push url");
        PushRequest pushRequest = new PushRequest(url, messages, new PushRequest.ResponseListener() {
            @Override
            public void onResponse(HttpResult response) {

            }

            @Override
            public void onErrorResponse(ConfigError error) {

            }
        });

        AdManager.getInstance(context).addRequest(pushRequest);
    }
}
