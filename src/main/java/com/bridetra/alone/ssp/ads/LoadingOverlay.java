/*
 * Builds a dimmed overlay that covers a target view's window with a centred, indeterminate
 * spinner. show attaches it to the target's root, sized to the root, and hide detaches it and sets
 * it GONE again. Calls must alternate: a second show without hide would add a view that already
 * has a parent, which ViewGroup.addView rejects. onLayout centres the spinner within the bounds it
 * is given.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * Dimmed full-screen overlay with a centered spinner. While shown, it is attached to the target
 * view's root.
 */
class LoadingOverlay extends ViewGroup {

    @NonNull
    private final ProgressBar spinner;
    private int spinnerSize;

    LoadingOverlay(@NonNull Context context) {
        super(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        // Starts GONE so a newly built overlay shows nothing until show is called.
        setVisibility(GONE);

        setBackgroundColor(Color.BLACK);

        // Alpha 180 of 255 leaves the black background partly see-through.
        getBackground().setAlpha(180);

        spinner = new ProgressBar(context);

        // This is half the spinner's side, since onLayout extends it this far each way, so the
        // spinner is 50dp square.
        spinnerSize = DimenUtils.dp2px(getContext(), 25);

        spinner.setIndeterminate(true);
        addView(spinner);
    }

    boolean hide() {
        // Detaching first lets a later show add the overlay to a root again; hide returns true
        // even when the overlay was not shown.
        ViewUtils.removeFromParent(this);
        setVisibility(GONE);
        return true;
    }

    boolean show(@NonNull View targetView) {
        ArgumentChecker.checkNotNull(targetView);
        boolean successfullyShown = false;
        View rootView = targetView.getRootView();
        // Only a ViewGroup root can host the overlay; otherwise nothing is added and false is
        // returned.
        if (rootView != null && rootView instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) rootView;
            setVisibility(VISIBLE);
            // Sizes the overlay to the root before it is attached.
            setMeasuredDimension(rootView.getWidth(), rootView.getHeight());
            root.addView(this);
            // Marks the overlay for a fresh layout pass so onLayout places the spinner within the
            // new bounds.
            forceLayout();
            successfullyShown = true;
        }
        return successfullyShown;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The spinner is repositioned only when the bounds change.
        if (changed) {
            int cX = (l + r) / 2;
            int cY = (t + b) / 2;
            // For bounds 0,0,1080,1920 the centre is 540,960; with spinnerSize 75 px the spinner
            // spans 465 to 615 across and 885 to 1035 down.
            spinner.layout(cX - spinnerSize, cY - spinnerSize, cX + spinnerSize,
                    cY + spinnerSize);
        }
    }
}
