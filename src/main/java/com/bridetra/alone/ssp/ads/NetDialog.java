/*
 * Shows a two-button prompt whose title and button labels come from the constructor, sized to 70%
 * of the screen width. createContentView writes those texts into the inflated layout and sends
 * both button clicks to one listener. The listener calls the matching ButtonCallback method and
 * takes no other action, so the callback decides whether the dialog closes.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.bridetra.R;

public class NetDialog extends BaseDialog {

    private String titleText;
    private String confirmText;
    private String cancelText;
    /**
     * Must be set before either button is tapped, because the listener calls it without a null
     * check.
     */
    private ButtonCallback callback;

    public NetDialog(Context context, String title, String confirmText, String cancelText) {
        super(context);
        this.titleText = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.view_custom_net_dialog, null);
        setContentView(contentView);
        TextView title = (TextView) contentView.findViewById(R.id.kk_custom_dialog_tv);
        TextView cancel = (TextView) contentView.findViewById(R.id.kk_custom_dialog_cancel_btn);
        TextView confirm = (TextView) contentView.findViewById(R.id.kk_custom_dialog_confirm_btn);
        // The constructor values are applied once, here; no setter changes them afterwards.
        title.setText(titleText);
        cancel.setText(cancelText);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new ButtonClickListener());
        cancel.setOnClickListener(new ButtonClickListener());
        return contentView;
    }

    @Override
    public void resizeDialog() {
        super.resizeDialog();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//         设置宽度
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        // The width is 70% of the screen's pixel width, truncated, so a 1080 px screen gives 756
        // px.
        dialogWindow.setAttributes(lp);
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }


    public interface ButtonCallback {
        void onConfirm();

        void onCancel();
    }

    class ButtonClickListener implements View.OnClickListener {

        private ButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            int vid = view.getId();
            // Only the two button ids are handled; any other id is ignored.
            switch (vid) {
                case R.id.kk_custom_dialog_cancel_btn:
                    callback.onCancel();
                    break;
                case R.id.kk_custom_dialog_confirm_btn:
                    callback.onConfirm();
                    break;
                default:
                    break;
            }
        }
    }

}
