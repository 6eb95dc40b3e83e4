/*
 * Helpers that put a download test into a known starting state and drive one download to
 * completion. bindDownloadService must run first. It starts the stub server and clears static
 * caches that outlive each sandboxed application. It then wires the new DownloadService into the
 * application's bindings, so the application's getDownloadService returns it. sampleGame builds
 * the game the stub server serves, and hostActivity supplies a screen with storage permission.
 * download combines these and blocks until the bus reports completion.
 */
package com.download;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

import androidx.core.content.FileProvider;

import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.DownloadDatabase;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.download.bean.GameInfo;
import com.google.gson.Gson;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.BusRecorder;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Shared steps of the download tests. */
public final class DownloadTesting {
    /**
     * Package name of sampleGame; tests also use it in package broadcasts and in record lookups by
     * package.
     */
    public static final String SAMPLE_PACKAGE = "com.bridetra.sample.game";

    private DownloadTesting() {
    }

    /**
     * Starts the server stand-in and DownloadService, and hands the service to the application's
     * connection the way the system answers its bindService (Robolectric's own answer has no binder).
     */
    public static DownloadService bindDownloadService() throws Exception {
        TestSupport.server();
        // Each test starts with mobile data refused; download sets the flag to true again before
        // it starts a download.
        KanWanApplication.mobileDataAccepted = false;
        // a new process: the database singleton and FileProvider's roots outlive the test's application
        Field db = DownloadDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        // Nulling the static instance makes the next DownloadDatabase access build a new one for
        // this test's application, instead of reusing one made for an earlier application.
        db.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        KanWanApplication app = (KanWanApplication) RuntimeEnvironment.getApplication();
        // setupService runs the service through its creation lifecycle before it is handed to the
        // connections.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Every connection the application registered through bindService is given the service's
        // binder directly. If the application bound nothing, the loop does nothing and the
        // assertSame below fails.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, DownloadService.class), service.onBind(null));
        }
        // Confirms the application kept the binder and exposes this same service instance.
        assertSame(service, app.getDownloadService());
        return service;
    }

    /** The sample game that the server stand-in serves. */
    public static GameInfo sampleGame() {
        // Gson reads this lenient JSON with unquoted keys and single-quoted strings. downloadUrl
        // is built on AppConstants.BASE_URL, so the file comes from the stub server's download
        // route.
        return new Gson().fromJson("{gameId:7001,gameName:'SampleGame',packageName:'" + SAMPLE_PACKAGE
                + "',versionCode:3,versionName:'1.2',fileSize:556,fileSizeStr:'0.01M',iconUrl:'',downloadUrl:'"
                + com.bridetra.alone.ssp.ads.AppConstants.BASE_URL + "download/sample-game.apk'}", GameInfo.class);
    }

    /** A screen to start downloads from, with the storage permission granted. */
    public static KanWanBaseActivity hostActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(KanWanBaseActivity.class).setup().get();
    }

    /** Downloads the game to the end (mobile data allowed) and returns its record. */
    public static DownloadRecord download(DownloadService service, Context activity, GameInfo game) {
        // Mobile data is allowed before startDownload, so the download is not held back on that
        // account.
        KanWanApplication.mobileDataAccepted = true;
        // The recorder registers before startDownload, so a completion message sent quickly cannot
        // be missed.
        BusRecorder bus = new BusRecorder(BroadcastAction.DOWNLOAD_COMPLETE);
        service.startDownload(activity, game);
        bus.await(BroadcastAction.DOWNLOAD_COMPLETE);
        // Read after the completion message, so the record returned is the finished one.
        return service.getRecordById(game.getGameId());
    }
}
