/*
 * Inflates a layout with a progress panel and an error panel and switches between them; the view
 * starts visible. Tapping the retry button or the error panel clears the error flag, shows
 * progress again and calls the registered RetryListener. isError stays true from a showError call
 * until the next retry tap. showLoading and hide leave it unchanged.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.bridetra.R;

/**
 * 通用的加载进度与网络错误提示视图
 */
public class LoadingView extends FrameLayout {

    private LinearLayout errorLayout;
    private LinearLayout progressLayout;
    private TextView retryButton;
    private ImageView errorImage;
    private TextView errorText;
    private RetryListener retryListener;
    private Context context;
    /**
     * Fallback string resources, used when a blank text is passed to showError(String) or
     * setBtnText.
     */
    private int retryTextRes;
    private int errorTipRes;
    private boolean isError=false;

    public LoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadingView(final Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        // Attaches the layout to this view, so its panels become children of this FrameLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.kk_loading_view, this, true);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.kk_layout_progress);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.kk_layout_net_error);
        retryButton = (TextView) rootView.findViewById(R.id.kk_btn_retry);
        errorImage = (ImageView) rootView.findViewById(R.id.kk_iv_network_error);
        errorText = (TextView) rootView.findViewById(R.id.kk_tv_network_error);
        errorTipRes = R.string.kk_tip_network_error;
        retryTextRes = R.string.kk_string_retry;
        retryButton.setOnClickListener(new RetryClickListener());
        // The whole error panel retries too, not only the button.
        errorLayout.setOnClickListener(new RetryClickListener());
        // Setting a click listener, even null, marks the view clickable. Taps on the overlay are
        // then consumed instead of reaching views beneath it.
        setOnClickListener(null);
        setVisibility(VISIBLE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
        // Only showLoading resets the background; showError leaves it as it is.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void showError() {
        isError=true;
        setVisibility(VISIBLE);
        errorLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
    }

    /**
     * errorTipStr must not be null, because trim() is called on it. A blank or whitespace-only
     * text falls back to the default network error tip.
     */
    public void showError(String errorTipStr){
         showError();
        if (TextUtils.isEmpty(errorTipStr.trim())){
            errorText.setText(errorTipRes);
        }else {
            errorText.setText(errorTipStr);
        }

    }

    public void setErrorImg(int errorImgRes) {
        errorImage.setImageResource(errorImgRes);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Inner, non-static class, so it can reach isError, showLoading and retryListener of this
     * view.
     */
    private class RetryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            isError=false;
            showLoading();
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    public boolean isError(){
        return isError;
    }

    /**
     * buttonText must not be null. A blank text restores the default retry label.
     */
    public void setBtnText(String buttonText){
        if (retryButton==null) return;
        if (TextUtils.isEmpty(buttonText.trim())){
            retryButton.setText(retryTextRes);
        }else{
            retryButton.setText(buttonText);
        }
    }

    /**
     * May be null. A retry tap then only switches back to the progress panel.
     */
    public void setOnRetryListener(final RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface RetryListener {
        void onRetry();
    }

}
