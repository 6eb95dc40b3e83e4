package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.DownloadDatabase;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.download.bean.GameInfo;
import com.kk.bridetra.BusRecorder;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.DownloadRoutes;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private DownloadService service;
    private KanWanBaseActivity activity;
    private final GameInfo game = DownloadTesting.sampleGame();

    @Before
    public void setUp() throws Exception {
        service = DownloadTesting.bindDownloadService();
        activity = DownloadTesting.hostActivity();
    }

    @Test
    public void downloadsAnApkOverMobileDataToTheEndAndOpensTheInstaller() throws Exception {
        BusRecorder bus = new BusRecorder(BroadcastAction.DOWNLOAD_PAREPARE, BroadcastAction.DOWNLOAD_COMPLETE);
        service.startDownload(activity, game);
        // not on Wi-Fi: the download waits for the user's consent to mobile data
        ShadowDialog.getLatestDialog().findViewById(R.id.btnB).performClick();
        assertTrue(KanWanApplication.isInitialized);

        assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_PAREPARE));
        assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_COMPLETE));
        DownloadRecord record = service.getRecordById(game.getGameId());
        byte[] apk = StubServer.readData("apk/sample-game.apk");
        assertEquals(3, record.getStatus());
        assertEquals(apk.length, record.getDownloadedSize());
        assertArrayEquals(apk, Files.readAllBytes(new File(record.getIconUrl()).toPath()));
        assertEquals(3, DownloadDatabase.getInstance().getTaskByGameId(game.getGameId()).getStatus());

        // the service opens the installer from the application context
        Intent install = TestSupport.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pausesADownloadAndResumesItToTheEnd() throws Exception {
        KanWanApplication.isInitialized = true;
        BusRecorder bus = new BusRecorder(BroadcastAction.DOWNLOAD_PAUSE, BroadcastAction.DOWNLOAD_COMPLETE);
        DownloadRoutes.hold = new CountDownLatch(1);
        List<StubServer.Call> calls = StubServer.get().received;
        int before = calls.size();
        try {
            service.startDownload(activity, game);
            TestSupport.idleUntil(() -> calls.size() > before && calls.get(calls.size() - 1).path.endsWith("/sample-game.apk"));
            service.pauseTask(game.getGameId());
            assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_PAUSE));
            assertEquals(2, service.getRecordById(game.getGameId()).getStatus());
        } finally {
            DownloadRoutes.hold.countDown();
            DownloadRoutes.hold = null;
        }
        service.resumeTask(activity, service.getRecordById(game.getGameId()));
        assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_COMPLETE));
        assertEquals(3, service.getRecordById(game.getGameId()).getStatus());
        assertArrayEquals(StubServer.readData("apk/sample-game.apk"),
                Files.readAllBytes(new File(service.getRecordById(game.getGameId()).getIconUrl()).toPath()));
    }
}
