/*
 * Checks that a DownloadingView row follows its download's state. The row first shows the waiting
 * text while the server holds the request, then the error text after the server fails it with
 * status 500. A latch keeps the server's reply back until the row is on screen and its first text
 * has been checked, so that order is fixed whatever the thread timing.
 */
package com.download.weight;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.DownloadManageAdapter;
import com.download.DownloadService;
import com.download.DownloadTesting;
import com.download.bean.GameInfo;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadingViewTest {

    @Test
    public void aRowOnScreenShowsTheErrorWhenItsDownloadFails() throws Exception {
        DownloadService service = DownloadTesting.bindDownloadService();
        KanWanBaseActivity activity = DownloadTesting.hostActivity();
        KanWanApplication.mobileDataAccepted = true;
        GameInfo game = DownloadTesting.sampleGame();
        game.setDownloadUrl(AppConstants.BASE_URL + "download/broken.apk");
        // Held until the first assertion, so the server cannot answer before the row shows the
        // waiting state.
        CountDownLatch serverDown = new CountDownLatch(1);
        // a download the server fails (500), once the row is on screen
        TestSupport.server().routes.put("/download/broken.apk", call -> {
            serverDown.await();
            StubServer.Raw raw = new StubServer.Raw();
            raw.status = 500;
            return raw;
        });
        DownloadingView row = new DownloadingView(activity);
        TextView state = row.findViewById(R.id.tvDownSpeed);
        try {
            service.startDownload(activity, game);
            activity.setContentView(row);
            // The row is bound to the record that startDownload just created, found by the game's
            // id.
            row.setDownloadEntity(new DownloadManageAdapter.DownloadItem(service.getRecordById(game.getGameId())));
            assertEquals("等待下载", state.getText().toString());
        } finally {
            // Released in finally, so the server thread waiting on the latch is freed even when
            // the assertion fails.
            serverDown.countDown();
        }
        // the engine gives up after its retries and the service reports the error
        TestSupport.idleUntil(() -> "错误".equals(state.getText().toString()));
    }
}
