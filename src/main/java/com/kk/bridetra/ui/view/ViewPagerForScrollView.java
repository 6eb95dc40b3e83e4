/*
 * ViewPager whose height is set from a registered page and whose swiping can be switched off.
 * Pages are registered by position through addPageView. adjustHeightForItem measures the
 * registered page at the pager's current width with unbounded height and writes the result into
 * the pager's LinearLayout params. Touch events reach ViewPager only after setScanScroll(true);
 * otherwise both touch methods return false and swipes are not handled.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bridetra.alone.ssp.ads.DimenUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ViewPagerForScrollView extends ViewPager {


    private int baseHeight = 0;
    /**
     * Maps page position to page view. A repeated position replaces the earlier view.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();
    private int currentPosition;
    private boolean scanScrollEnabled = false;

    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 当该位置的页面已添加时，重新设置 ViewPager 的高度
     */
    public void adjustHeightForItem(int position) {
        currentPosition = position;
        // Compares the entry count with the position, so it relies on positions 0..n-1 being
        // registered; for example, with pages 0 and 1 registered, position 2 is ignored. A
        // position with no page reuses the previous baseHeight.
        if (pageViews.size() > position) {
            // The cast requires the parent to be a LinearLayout, or the params to be null.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            View page = pageViews.get(position);
            if (page != null) {
                // getWidth() is 0 before layout, so this should run after the pager has been laid
                // out.
                page.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                baseHeight = page.getMeasuredHeight();
            }

            // baseHeight is the page's measured height. New params get baseHeight alone, while
            // existing ones get baseHeight plus 70dp.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        baseHeight);
            } else {
                lp.height = baseHeight + DimenUtils.dp2px(getContext(), 70);
            }
            setLayoutParams(lp);
        }
    }


    public void addPageView(View view, int position) {
        pageViews.put(position, view);
    }

    public void setScanScroll(boolean enable) {
        scanScrollEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scanScrollEnabled){
            return super.onInterceptTouchEvent(event);
        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scanScrollEnabled){
            return super.onTouchEvent(event);
        }else {
            return false;
        }
    }
}
