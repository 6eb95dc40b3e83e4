/*
 * Exercises DownloadService against the download routes: a full APK download, pause and resume, a
 * retried connection, cancelling by package, and DownloadDatabase under a held transaction or an
 * unopenable file. Progress is observed through BusRecorder events, the service's records and the
 * database. startHeldDownload uses the DownloadRoutes.hold latch to keep a download in flight, and
 * every test that sets the latch counts it down and clears it in finally. withinTenSeconds runs
 * database calls on a thread of their own, so a hang fails the test instead of blocking it.
 */
package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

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
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private DownloadService service;
    private KanWanBaseActivity activity;
    /**
     * A fresh sample game per test instance, since the retry test rewrites its download URL.
     */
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
        // Accepting sets a static flag on the application; startHeldDownload sets the same flag
        // directly to skip this dialog.
        assertTrue(KanWanApplication.mobileDataAccepted);

        assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_PAREPARE));
        assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_COMPLETE));
        DownloadRecord record = service.getRecordById(game.getGameId());
        byte[] apk = StubServer.readData("apk/sample-game.apk");
        // Status 3 is what both the service's record and the database row hold once the complete
        // event is seen; the size and the bytes must equal the served APK exactly.
        assertEquals(3, record.getStatus());
        assertEquals(apk.length, record.getDownloadedSize());
        assertArrayEquals(apk, Files.readAllBytes(new File(record.getFilePath()).toPath()));
        assertEquals(3, DownloadDatabase.getInstance().getRecordByGameId(game.getGameId()).getStatus());

        // the service opens the installer from the application context
        Intent install = TestSupport.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, hence the
        // flag check.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pausesADownloadAndResumesItToTheEnd() throws Exception {
        BusRecorder bus = new BusRecorder(BroadcastAction.DOWNLOAD_PAUSE, BroadcastAction.DOWNLOAD_COMPLETE);
        try {
            startHeldDownload();
            service.pauseTask(game.getGameId());
            assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_PAUSE));
            // The paused record holds status 2.
            assertEquals(2, service.getRecordById(game.getGameId()).getStatus());
        } finally {
            // Releasing the latch lets the held answer finish, and nulling it keeps later
            // downloads from being held; this runs even if the pause checks fail.
            DownloadRoutes.hold.countDown();
            DownloadRoutes.hold = null;
        }
        // Resume works from the stored record and must still produce the complete event and an
        // identical file.
        service.resumeTask(activity, service.getRecordById(game.getGameId()));
        assertEquals(game.getGameId(), bus.gameIdOf(BroadcastAction.DOWNLOAD_COMPLETE));
        assertEquals(3, service.getRecordById(game.getGameId()).getStatus());
        assertArrayEquals(StubServer.readData("apk/sample-game.apk"),
                Files.readAllBytes(new File(service.getRecordById(game.getGameId()).getFilePath()).toPath()));
    }

    @Test
    public void retriesADownloadWhoseConnectionDropsMidFile() throws Exception {
        byte[] apk = StubServer.readData("apk/sample-game.apk");
        AtomicInteger answers = new AtomicInteger();
        // a server that answers 200 with the whole file (no ranges) and drops its first answer halfway
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            // The header promises the full length, but the first answer writes only apk.length / 2
            // bytes before closing; later answers send everything. With no ranges, the retry
            // receives the whole file again, so a result equal to the APK byte for byte shows the
            // half from the first answer was not kept in front of it.
            exchange.getResponseBody().write(apk, 0, answers.getAndIncrement() == 0 ? apk.length / 2 : apk.length);
            exchange.close();
        });
        server.start();
        try {
            game.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/sample-game.apk");
            DownloadRecord record = DownloadTesting.download(service, activity, game);
            assertArrayEquals(apk, Files.readAllBytes(new File(record.getFilePath()).toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancellingByPackageStopsTheRunningDownload() throws Exception {
        try {
            startHeldDownload();
            File apk = new File(service.getRecordById(game.getGameId()).getFilePath());
            // Cancelling by the sample package must stop the running task even though its answer
            // is still held.
            service.cancelTaskByPackage(DownloadTesting.SAMPLE_PACKAGE);
            TestSupport.idleUntil(() -> !apk.exists()); // the stopped task deletes its file
        } finally {
            DownloadRoutes.hold.countDown();
            DownloadRoutes.hold = null;
        }
    }

    @Test
    public void theDatabaseGettersServeTheThreadThatHoldsATransaction() throws Exception {
        DownloadDatabase database = DownloadDatabase.getInstance();
        assertTrue(withinTenSeconds(() -> {
            // The transaction is begun on this thread, so both getters must hand back this very
            // database object rather than wait for the transaction or open another.
            SQLiteDatabase db = database.getWritableDatabaseSafe();
            db.beginTransaction();
            try {
                return database.getWritableDatabaseSafe() == db && database.getReadableDatabaseSafe() == db;
            } finally {
                db.endTransaction();
            }
        }));
    }

    @Test
    public void aDatabaseThatCannotBeOpenedFailsItsLookupsInsteadOfHanging() throws Exception {
        DownloadDatabase database = DownloadDatabase.getInstance();
        // Closed first, so the next lookup has to open the database again at the path below.
        database.close();
        File path = RuntimeEnvironment.getApplication().getDatabasePath(DownloadDatabase.DATABASE_NAME);
        // delete fails if no file existed, and mkdir puts a directory where the database file
        // should be, so opening fails; the lookup must then return null within ten seconds.
        assertTrue(path.delete() && path.mkdir()); // a folder where the database file should be
        assertNull(withinTenSeconds(() -> database.getRecordByGameId(game.getGameId())));
    }

    /** Starts the sample game's download, whose answer the server holds until DownloadRoutes.hold is counted down. */
    private void startHeldDownload() {
        // Set directly so startDownload does not stop at the mobile-data dialog.
        KanWanApplication.mobileDataAccepted = true;
        DownloadRoutes.hold = new CountDownLatch(1);
        List<StubServer.Call> calls = StubServer.get().received;
        // Calls already recorded are skipped; the wait ends when a new call for the APK path
        // arrives, so the download is in flight with its answer held when this returns.
        int before = calls.size();
        service.startDownload(activity, game);
        TestSupport.idleUntil(() -> calls.size() > before && calls.get(calls.size() - 1).path.endsWith("/sample-game.apk"));
    }

    /** Runs the call on a thread of its own and fails the test if it has not returned within 10 s. */
    private static <T> T withinTenSeconds(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true); // a call that hangs must not keep the test JVM alive
        thread.start();
        // get throws TimeoutException after ten seconds and wraps any failure of the call in
        // ExecutionException; either one fails the test.
        return task.get(10, TimeUnit.SECONDS);
    }
}
