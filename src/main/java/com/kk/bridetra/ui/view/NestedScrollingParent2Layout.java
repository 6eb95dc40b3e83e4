/*
 * Keeps the nested-scroll bookkeeping of a LinearLayout parent in a NestedScrollingParentHelper.
 * The accept and stop callbacks record and clear the scroll axes in that helper, and
 * getNestedScrollAxes reads them back from it. The start, pre-scroll and scroll callbacks of
 * NestedScrollingParent2 are left to subclasses.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;

/**
 * A LinearLayout that takes part in nested scrolling as a parent; subclasses decide which scrolls
 * they accept and how much of each they use.
 */
public abstract class NestedScrollingParent2Layout extends LinearLayout implements NestedScrollingParent2 {
    /**
     * One helper per view. It holds the accepted axes from onNestedScrollAccepted until
     * onStopNestedScroll.
     */
    private final NestedScrollingParentHelper helper = new NestedScrollingParentHelper(this);

    public NestedScrollingParent2Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        helper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        helper.onStopNestedScroll(target, type);
    }

    @Override
    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }
}
