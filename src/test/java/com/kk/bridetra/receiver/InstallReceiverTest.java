/*
 * Checks that package broadcasts sent through the application reach the receiver it registers and
 * are passed on to the bus. A sample game is first downloaded in full. The install broadcast for
 * its package must then announce the package name, delete the downloaded file and drop the
 * download record. The removal broadcast must announce the same name.
 */
package com.kk.bridetra.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.download.DownloadService;
import com.download.DownloadTesting;
import com.kk.bridetra.BusRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The application registers the receiver at run time; these broadcasts reach it as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void packageBroadcastsReachTheBusAndClearTheDownload() throws Exception {
        DownloadService service = DownloadTesting.bindDownloadService();
        DownloadRecord record = DownloadTesting.download(service, DownloadTesting.hostActivity(), DownloadTesting.sampleGame());
        // Registered after the download, so only the package messages that follow are recorded.
        BusRecorder bus = new BusRecorder(BroadcastAction.PACKAGE_INSTALL, BroadcastAction.PACKAGE_UNINSTALL);

        // The data URI uses the package: scheme with the package name, in the form the system uses
        // for package changes.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DownloadTesting.SAMPLE_PACKAGE)));
        assertEquals(DownloadTesting.SAMPLE_PACKAGE, bus.await(BroadcastAction.PACKAGE_INSTALL));
        // The path comes from the record returned before the broadcast, since the service holds no
        // record for the package afterwards.
        assertFalse(new File(record.getFilePath()).exists());
        assertNull(service.getRecordByPackage(DownloadTesting.SAMPLE_PACKAGE));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + DownloadTesting.SAMPLE_PACKAGE)));
        assertEquals(DownloadTesting.SAMPLE_PACKAGE, bus.await(BroadcastAction.PACKAGE_UNINSTALL));
    }
}
