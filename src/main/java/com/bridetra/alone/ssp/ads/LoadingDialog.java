/*
 * Shows a full-screen loading dialog that cannot be cancelled and is reference-counted. Nested
 * showLoading/hideLoading pairs keep one dialog open until the last hide. showLoading raises the
 * count, updates the message and shows the dialog if needed. hideLoading lowers the count, clamps
 * it at zero and dismisses at zero. A message set before the views exist is held in a field and
 * applied when createContentView runs.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.bridetra.R;

public class LoadingDialog extends BaseDialog {

    private Object lock = new Object();
    /**
     * Read and written only under lock. For example, two showLoading calls followed by one
     * hideLoading leave it at 1, and the dialog stays up.
     */
    private int loadingCount;

    private TextView messageView;
    private String message;

    public LoadingDialog(Context context) {
        super(context, R.style.kk_loading_dialog_style);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.kk_dialog_loading, null);
        messageView = (TextView) view.findViewById(R.id.txtDes);

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            // Cleared after use, so a later creation of the content view does not reapply an old
            // message.
            message = null;
        }

        return view;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void resizeDialog() {
        // MATCH_PARENT both ways, so the window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBackPressed() {
        // A back press removes one loading request instead of closing outright; with a count of 2
        // the dialog stays open.
        hideLoading();
    }

    private void setMessage(String message) {
        this.message = message;
        if (this.messageView != null) {
            messageView.setText(message);
        }
    }

    private void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public final void showLoading(String message) {
        synchronized (lock) {
            loadingCount++;
            if (loadingCount > 0) {
                // A null or empty message falls back to the kk_string_loading resource.
                if (TextUtils.isEmpty(message)) {
                    setMessage(context.getString(R.string.kk_string_loading));
                } else {
                    setMessage(message);
                }
                if (!isShowing()) {
                    show();
                }
            }
        }
    }

    public final void showLoading(int messageId) {
        // Zero is treated as no message, which showLoading(String) then replaces with the default
        // loading text.
        String str = messageId == 0 ? null : getContext().getString(messageId);
        showLoading(str);
    }

    public final void hideLoading() {
        synchronized (lock) {
            loadingCount--;
            // Extra hides beyond the shows are absorbed here, so the next showLoading starts again
            // from 1.
            if (loadingCount < 0) {
                loadingCount = 0;
            }
            if (loadingCount == 0 && isShowing()) {
                dismiss();
            }
        }
    }

}
