/*
 * Runs the app's own update check against the stub server and shows UpdateDialog with the reply.
 * It then clicks the dialog's download button until the dialog offers to install. The request
 * callback writes into a one-element array, and the main looper is idled until that slot is
 * filled. After the click, the dialog's state text changes from the update label to the install
 * label once the DownloadService bound at the start has finished the file.
 */
package com.download.weight;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.UpdateDialog;
import com.download.DownloadTesting;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.model.UpdateModel;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadButtonTest {

    @Test
    public void updateButtonDownloadsTheNewVersionAndOffersToInstallIt() throws Exception {
        DownloadTesting.bindDownloadService();
        KanWanBaseActivity activity = DownloadTesting.hostActivity();
        // the app's own update check: its common parameters carry the installed version (1.0.4)
        UpdateModel[] reply = new UpdateModel[1];
        RequestFacade.getRequestManager().sendRequest(AppConstants.APP_UPDATE_URL, 0x21,
                AdParamFactory.getInstance().buildParams(activity), new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        reply[0] = ModelParser.fromJson(data, UpdateModel.class);
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                    }
                });
        TestSupport.idleUntil(() -> reply[0] != null);
        UpdateModel model = reply[0];
        // An update flag of 1 is what the stub server answers for the installed version carried in
        // the parameters.
        assertEquals(1, model.getResult().getUpdateFlag());

        UpdateDialog dialog = new UpdateDialog(activity, model);
        dialog.show();
        TextView state = dialog.findViewById(R.id.tv_update_state);
        assertEquals("立即更新", state.getText().toString());
        // With this reply the dialog also shows its close button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.kk_custom_update_dialog_close).getVisibility());

        // Mobile data is allowed just before the click, the same way DownloadTesting.download does
        // it.
        KanWanApplication.mobileDataAccepted = true;
        dialog.findViewById(R.id.ll_download_btn).performClick();
        // The install label appears only after the download has finished; if it does not appear
        // within ten seconds, idleUntil fails the test.
        TestSupport.idleUntil(() -> "安装".equals(state.getText().toString()));
    }
}
