/*
 * Shows a confirmation dialog from view_custom_cleandata_dialog with a close icon, a cancel button
 * and a confirm button, sized to 70% of the screen width. createContentView sets the inflated
 * layout as the content and attaches one listener per control. The listener turns the clicked view
 * id into the matching CustomCleanDataCallback call. It never dismisses the dialog itself, so
 * closing is up to whoever implements the callback.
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

public class CustomCleanDataDialog extends BaseDialog {
    /**
     * Must be set through setCallback before any control is tapped, because the listener calls it
     * without a null check.
     */
    private CustomCleanDataCallback callback;

    public CustomCleanDataDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.view_custom_cleandata_dialog, null);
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
        // The width is 70% of the screen's pixel width, truncated, so a 720 px screen gives 504
        // px. Writing the attributes back applies it.
        dialogWindow.setAttributes(lp);
    }

    public void setCallback(CustomCleanDataCallback callback) {
        this.callback = callback;
    }


    public interface CustomCleanDataCallback {
        void onClose();

        void onConfirm();

        void onCancel();
    }

    class ButtonClickListener implements View.OnClickListener {

        private ButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Only the three ids wired in createContentView are handled; other ids are ignored.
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
