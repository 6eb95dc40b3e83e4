/*
 * Base for dialogs whose content is built in code. onCreate asks the subclass for a view through
 * createContentView, installs it, then passes it to onContentViewReady. show() then sizes the
 * window to the screen width minus 20 dp on each side. Subclasses that call bindClickListeners get
 * clicks on the listed views in their own onClick override.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.bridetra.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    protected Handler handler;

    public BaseDialog(Context context) {
        super(context, R.style.kk_dialog_style);
        this.context = context;
        // The handler is bound to the main looper, so work posted to it runs on the UI thread
        // whichever thread built the dialog.
        this.handler = new Handler(context.getMainLooper());
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View content = createContentView(LayoutInflater.from(context));
        setContentView(content);
        onContentViewReady(content);
    }

    protected abstract View createContentView(LayoutInflater inflater);

    protected void onContentViewReady(View root) {
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
        // Runs after the window exists, so the layout applies to it; it also runs when
        // super.show() threw, since that exception is swallowed.
        resizeDialog();
    }

    public void resizeDialog() {
        int margin = DimenUtils.dp2px(context, 20);
        // If dp2px gives 60 on a 1080 px screen, the width is 1080 - 120 = 960 px.
        int width = DimenUtils.getScreenWidth(context) - margin * 2;

        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {

    }

    protected void bindClickListeners(View container, int... viewIds) {
        for (int id : viewIds) {
            View view = container.findViewById(id);
            // Ids missing from the container are skipped, so one id list can serve layouts that
            // lack some views.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }
}
