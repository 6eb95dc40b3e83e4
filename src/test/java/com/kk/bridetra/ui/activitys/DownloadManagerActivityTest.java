/*
 * Downloads the sample game, opens the download manager screen and checks its single row, then
 * removes the download through edit mode. Row views are asked for directly from the adapter. After
 * the edit toggle the row is built again, because the items change their mode. A confirmed cancel
 * must empty the list and show the empty-state view.
 */
package com.kk.bridetra.ui.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.DownloadManageAdapter;
import com.download.DownloadService;
import com.download.DownloadTesting;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Test
    public void showsADownloadedRowAndCancelsItInEditMode() throws Exception {
        DownloadService service = DownloadTesting.bindDownloadService();
        DownloadTesting.download(service, DownloadTesting.hostActivity(), DownloadTesting.sampleGame());

        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.manager_activity_download_list);
        DownloadManageAdapter adapter = (DownloadManageAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        // The row is built straight from the adapter with no view to reuse, not through the list's
        // layout pass.
        View row = adapter.getView(0, null, list);
        assertEquals("SampleGame", ((TextView) row.findViewById(R.id.tvDownTitle)).getText().toString());
        // A finished download shows the install text and hides the cancel button.
        assertEquals("安装", ((Button) row.findViewById(R.id.btnDownload)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btnCancel).getVisibility());

        TextView edit = activity.findViewById(R.id.tv_right_title);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        // Edit mode reaches the items through main-thread work, so the test waits on the item
        // instead of asserting at once.
        TestSupport.idleUntil(() -> adapter.getItem(0).isEditMode());
        // The old row is passed back for reuse, so the adapter binds it again to the item's new
        // mode.
        row = adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnCancel).getVisibility());

        row.findViewById(R.id.btnCancel).performClick();
        // The latest dialog is the confirmation opened by the cancel button; btnB confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnB).performClick(); // 确定
        TestSupport.idleUntil(() -> adapter.getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
    }
}
