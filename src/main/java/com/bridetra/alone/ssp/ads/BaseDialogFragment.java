/*
 * Builds a dialog fragment from a layout and an AlertDialog builder, leaving the layout, builder
 * setup, width mode and outside-touch behaviour to subclasses. onCreateDialog inflates the layout,
 * binds its views with ButterKnife and passes the builder to setupDialog before creating the
 * dialog. onStart then sizes the window and applies the outside-touch setting, and onDestroyView
 * releases the binding. A pending-dismiss flag lets callers mark that the dialog should close and
 * act on that later through dismissIfPending.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {
    /**
     * Set only through setDismissPending; dismissIfPending closes the dialog only while it is
     * true, and nothing here resets it.
     */
    private boolean dismissPending = false;
    /**
     * Created in onCreateDialog and released in onDestroyView, so onCreateDialog has to run before
     * the view is destroyed.
     */
    private Unbinder unbinder;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFixedWidth()) {
            DisplayMetrics display = new DisplayMetrics();
            //noinspection ConstantConditions
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                    display);

            // Use the shorter side of the screen as the dialog width
            if (display.heightPixels > display.widthPixels) {
                // Only the width changes; the height is read back from the window's current
                // attributes. A 1080x2280 portrait screen gives a width of 1080, and the same
                // screen in landscape (2280x1080) also gives 1080.
                getDialog().getWindow().setLayout(display.widthPixels, getDialog().getWindow().getAttributes().height);
            } else {
                getDialog().getWindow().setLayout(display.heightPixels, getDialog().getWindow().getAttributes().height);
            }
            // With the fixed width, the window background becomes transparent, so what shows is
            // the inflated layout's own drawing.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // This runs outside the width branch, so every subclass gets its outside-touch choice on
        // each start.
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        // The binding targets this fragment, so annotated fields are valid from here until
        // onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, contentView);
        builder.setView(contentView);

        // Runs after the content view is set and bound, so subclasses can use bound views while
        // adding titles or buttons to the builder.
        setupDialog(savedInstanceState, builder);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected abstract void setupDialog(Bundle savedInstanceState, AlertDialog.Builder builder);

    protected abstract boolean isFixedWidth();

    protected abstract int getLayoutId();

    protected abstract boolean isCancelableOnTouchOutside();

    /**
     * Does nothing unless setDismissPending(true) was called earlier.
     */
    public void dismissIfPending() {
        if (dismissPending) {
            dismiss();
        }
    }

    public boolean isDismissPending() {
        return dismissPending;
    }

    public void setDismissPending(boolean dismissPending) {
        this.dismissPending = dismissPending;
    }

}
