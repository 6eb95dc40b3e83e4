/*
 * Wraps ad content in a FrameLayout that always keeps its own close button as the top child. The
 * button is added first with top-end gravity. The addView override then puts every later child at
 * index 0, beneath the button. Taps on the button go to the listener when one is set.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.kk.bridetra.R;

/**
 * A full-screen frame for an ad with a close button in its top right corner, drawn above the ad.
 */
public class CloseableLayout extends FrameLayout {
    public interface OnCloseListener {
        void onClose();
    }

    private final Button closeButton;
    private OnCloseListener onCloseListener;

    public CloseableLayout(Context context) {
        super(context);
        closeButton = new Button(context);
        closeButton.setText(R.string.kk_string_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing; the layout never removes itself.
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    /** Ads go below the close button. */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // ViewGroup's addView overloads all end in this three-argument one, so the rule covers
        // every way of adding. Index 0 is drawn first, so each new ad lands behind everything,
        // including earlier ads, while -1 appends the button on top.
        super.addView(child, child == closeButton ? -1 : 0, params);
    }
}
