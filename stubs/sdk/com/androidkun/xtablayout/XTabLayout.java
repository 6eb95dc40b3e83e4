/*
 * Stand-in for the tab bar library com.androidkun:XTabLayout, which is not served: a row of text tabs
 * over a ViewPager, with the members the app calls. The tabs live in the LinearLayout field mTabStrip,
 * which ImageIndicator reads by reflection.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {
    /**
     * The colours are fixed: this stub reads none of the xTab* XML attributes that the real
     * XTabLayout takes for text colours, bold text and its indicator, and it draws no indicator
     * line.
     */
    private static final int SELECTED_COLOR = 0xFF222222;
    private static final int NORMAL_COLOR = 0xFF888888;

    private final LinearLayout mTabStrip;
    private final List<Tab> tabs = new ArrayList<>();

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** One tab per page of the pager's adapter; tapping a tab shows its page, and the pager's page marks its tab. */
    public void setupWithViewPager(final ViewPager viewPager) {
        mTabStrip.removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding((int) (14 * density), 0, (int) (14 * density), 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Tab tab = new Tab(view);
            tab.setText(adapter.getPageTitle(i));
            tabs.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView view = tabs.get(i).view;
            view.setSelected(i == position);
            view.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            view.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (position >= 0 && position < tabs.size()) {
            View view = tabs.get(position).view;
            smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public static class Tab {
        private final TextView view;

        Tab(TextView view) {
            this.view = view;
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }
}
