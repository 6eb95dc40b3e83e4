/*
 * Drives a collapsing header from a scrolling child through nested scrolling. The child reports
 * each move: onNestedPreScroll takes it first to collapse or re-open the header, onNestedScroll
 * takes whatever the child could not use, and scrollTo keeps the layout's scroll within
 * 0..maxScrollY. onMeasure sizes the pager, and onSizeChanged then derives maxScrollY from the
 * measured header. The optional listener hears when the layout reaches the top, leaves it or is
 * pulled past it, and when the child hits its bottom.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

import com.bridetra.alone.ssp.ads.DimenUtils;

/**
 * Vertical layout that collapses topView by scrolling itself before the nested child scrolls, and
 * scrolls back once the child is at its top. topView, tabLayout, viewPager and emptyView are used
 * without null checks, so all four setters must be called before the first measure or nested
 * scroll.
 */
public class CollapsingTopLayout extends NestedScrollingParent2Layout implements NestedScrollingParent2 {
    /**
     * Stays 0 until onSizeChanged first runs, and until then scrollTo pins every scroll to 0, so
     * nothing collapses before layout.
     */
    private int maxScrollY;
    private View topView;
    private View tabLayout;
    private View viewPager;
    private View emptyView;
    /**
     * Starts true, so the first pull-down at the top fires onOverScrollTop.
     */
    private boolean overScrollTopArmed = true;
    private OnScrollBottomListener scrollListener;

    /**
     * Called on the UI thread from the nested scroll callbacks; onScrollTop and onLeaveTop repeat
     * on every pre-scroll, so implementations should be cheap.
     */
    public interface OnScrollBottomListener {
        //滚动到底部
        void onScrollBottom();

        //滚动到顶部
        void onScrollTop();

        void onLeaveTop();

        void onOverScrollTop();
    }

    public CollapsingTopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

    }

    public CollapsingTopLayout(Context context) {
        this(context, null);
    }

    public CollapsingTopLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The type is ignored, so fling-driven non-touch scrolls also reach onNestedPreScroll and can
     * collapse or open the header.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        //返回true表示接收滑动,看 axes 是否为竖直方向，
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        super.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Uses the scroll position from before this event's scroll, so emptyView shows only once
        // the layout was already fully collapsed.
        if (this.getScrollY() >= maxScrollY) {
            // Example with maxScrollY 300: an event that starts at 290 leaves emptyView gone even
            // though it ends at 300; the next event shows it.
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
        //向下滑动
        boolean hideTop = dy > 0 && getScrollY() < maxScrollY;
        //向上滑动
        boolean showTop = dy < 0 && getScrollY() >= 0 && !target.canScrollVertically(-1);
        // The whole dy is reported as consumed even when scrollTo clamps it. With maxScrollY 300,
        // scrollY 290 and dy 30, the child gets nothing and the layout stops at 300.
        if (hideTop || showTop) {
            // hideTop collapses while part of the header still shows. showTop waits until the
            // child cannot scroll toward its top, so the list returns to its first item before the
            // header reappears. Example: scrollY 100, dy -40, child at its top gives scrollY 60.
            consumed[1] = dy;
            scrollBy(0, dy);
        }
        // onOverScrollTop fires once per run of pull-down events; any other pre-scroll re-arms it.
        if (showTop) {
            // showTop is also true at scrollY 0, where scrollBy moves nothing, so a pull-down with
            // the header fully open still fires this.
            if (overScrollTopArmed) {
                overScrollTopArmed = false;
                if (scrollListener != null) {
                    scrollListener.onOverScrollTop();
                }
            }
        } else {
            overScrollTopArmed = true;
        }

        // Fires on every pre-scroll event, not only when the position changes.
        if (getScrollY() == 0) {
            if (scrollListener != null) {
                scrollListener.onScrollTop();
            }
        } else {
            if (scrollListener != null) {
                scrollListener.onLeaveTop();
            }
        }

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type) {
        // Downward leftover the child could not use reveals the top view again; scrollTo stops it
        // at 0.
        if (dyUnconsumed < 0) { //向上滑动
            // Example: the child is 20px from its top and dy is -50. The pre-scroll leaves the
            // move to the child, the child uses 20, and the remaining -30 opens the header here.
            scrollBy(0, dyUnconsumed);
        }
        // Upward leftover the child could not use means it is at its bottom.
        if (dyUnconsumed > 0) {
            if (scrollListener != null) {
                // Fires on every such event, so a long pull at the bottom calls it many times.
                scrollListener.onScrollBottom();
            }
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false leaves flings entirely to the child.
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // Not taken before the child either, so fling momentum reaches this layout only through
        // the non-touch nested scroll calls.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Second pass: the pager fills the height below the tab minus 24dp, then everything is
        // measured again with that height. For example, 1920 − 120 − 72 (24dp at density 3) gives
        // 1728.
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The first pass supplies getMeasuredHeight and the tab's height. The pager gets the
        // height at which 24dp of topView, the tab and the pager exactly fill this layout when it
        // is fully collapsed.
        layoutParams.height = getMeasuredHeight() - tabLayout.getMeasuredHeight() - DimenUtils.dp2px(getContext(), 24);
        viewPager.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs after measuring, so topView's measured height is known here; a 600px topView at
        // density 3 gives 600 − 72 = 528.
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves 24dp of topView visible when collapsed. This is only recomputed when this
        // layout's own size changes.
        maxScrollY = topView.getMeasuredHeight() - DimenUtils.dp2px(getContext(), 24);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy, is held to the range 0..maxScrollY.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        super.scrollTo(x, y);
    }


    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setTabLayout(View tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setViewPager(View viewPager) {
        this.viewPager = viewPager;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }


    /**
     * May be null; every callback site checks before calling it.
     */
    public void setOnScrollBottomListener(OnScrollBottomListener lis) {
        this.scrollListener = lis;
    }
}
