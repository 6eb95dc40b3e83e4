/*
 * Shows an update prompt from an UpdateModel in a dialog sized to 74% of the screen width. It
 * fills in the title, message and a version line, and hands the model's GameInfo to a download
 * button. bindData stops early if the model, its result or the GameInfo is missing, leaving the
 * layout defaults. An update flag of 2 hides the close icon; otherwise tapping it calls
 * DismissCallback.onDismiss. onKeyDown returns true for every key without calling the superclass.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.download.bean.GameInfo;
import com.download.weight.UpdateDownloadButton;
import com.kk.bridetra.R;
import com.kk.bridetra.model.UpdateModel;

public class UpdateDialog extends BaseDialog {
    private DismissCallback callback;
    private UpdateModel updateModel;
    private ImageView closeView;
    private TextView titleView;
    private TextView messageView;
    private TextView versionView;
    private UpdateDownloadButton downloadButton;

    public UpdateDialog(Context context, UpdateModel model) {
        super(context);
        updateModel = model;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.view_custom_update_dialog, null);
        setContentView(contentView);
        bindViews(contentView);
        bindData();
        return contentView;
    }

    private void bindViews(View view) {
        closeView = (ImageView) view.findViewById(R.id.kk_custom_update_dialog_close);
        // These two are looked up through the dialog's findViewById rather than the inflated view,
        // so they depend on setContentView having run first, as createContentView does.
        titleView = (TextView) findViewById(R.id.kk_custom_update_dialog_tv_i);
        messageView = (TextView) findViewById(R.id.kk_custom_update_dialog_tv_ii);
        downloadButton = (UpdateDownloadButton) view.findViewById(R.id.kk_custom_update_dialog_confirm);
        versionView = (TextView) view.findViewById(R.id.tv_version);
        closeView.setOnClickListener(new CloseClickListener());
    }

    private void bindData() {
        // Any missing level returns before any view is filled, so even the title and message keep
        // the layout's text when GameInfo is absent.
        if (updateModel == null) {
            return;
        }
        if (updateModel.getResult() == null) {
            return;
        }
        if (updateModel.getResult().getGameInfo() == null) {
            return;
        }
        String title = updateModel.getResult().getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String message = updateModel.getResult().getMessage();
        // The version line joins a fixed prefix with the model's app version and, unlike the title
        // and message, is set without an empty check.
        versionView.setText("版本: V1.0.4 — V" + updateModel.getResult().getAppVersion());
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        GameInfo gameInfo = updateModel.getResult().getGameInfo();
        // The download button receives the GameInfo; the dialog has no further part in the
        // download.
        downloadButton.setGameInfo(gameInfo);
        // Any flag other than 2 makes the close icon visible.
        if (updateModel.getResult().getUpdateFlag() == 2) {
            //强制更新
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resizeDialog() {
        super.resizeDialog();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//         设置宽度
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.74);
        // The width is 74% of the screen's pixel width, truncated, so a 1080 px screen gives 799
        // px.
        dialogWindow.setAttributes(lp);
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }


    public interface DismissCallback {
        void onDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Every key-down is reported as handled here, without passing it to the superclass.
        return true;
    }

    class CloseClickListener implements View.OnClickListener {

        private CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            switch (vid) {
                case R.id.kk_custom_update_dialog_close:
                    // Requires a callback set through setCallback, because it is called without a
                    // null check.
                    callback.onDismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
