/*
 * Shows a confirmation dialog with a close icon, a cancel button and a confirm button, sized to
 * 70% of the screen width. createContentView inflates the layout, sets it as the content and gives
 * each of the three controls a listener. The listener maps the clicked view id to the matching
 * CleanDataCallback method. It only forwards the click and does not dismiss the dialog, so the
 * callback decides what happens next.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.bridetra.R;

public class CleanDataDialog extends BaseDialog {
    /**
     * Must be set through setCallback before any control is tapped, because the click listener
     * calls it without a null check.
     */
    private CleanDataCallback callback;

    public CleanDataDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.view_cleandata_dialog, null);
        setContentView(contentView);
        ImageView closeIcon = (ImageView) contentView.findViewById(R.id.kk_custom_cleandata_dialog_close);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.kk_custom_cleandata_dialog_cancel);
        TextView confirmBtn = (TextView) contentView.findViewById(R.id.kk_custom_cleandata_dialog_confirm);
        closeIcon.setOnClickListener(new ButtonClickListener());
        cancelBtn.setOnClickListener(new ButtonClickListener());
        confirmBtn.setOnClickListener(new ButtonClickListener());
        return contentView;
    }

    @Override
    public void resizeDialog() {
        super.resizeDialog();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//         设置宽度
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        // The width is 70% of the screen's pixel width, truncated to an int, so a 1080 px screen
        // gives 756 px. The attributes are written back so the new width takes effect.
        dialogWindow.setAttributes(lp);
    }

    public void setCallback(CleanDataCallback callback) {
        this.callback = callback;
    }


    public interface CleanDataCallback {
        void onClose();

        void onConfirm();

        void onCancel();
    }

    class ButtonClickListener implements View.OnClickListener {

        private ButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Only the three ids bound in createContentView are handled; any other id falls
            // through with no action.
            switch (view.getId()) {
                case R.id.kk_custom_cleandata_dialog_cancel:
                    callback.onCancel();
                    break;
                case R.id.kk_custom_cleandata_dialog_close:
                    callback.onClose();
                    break;
                case R.id.kk_custom_cleandata_dialog_confirm:
                    callback.onConfirm();
                    break;
            }
        }
    }

}
