/*
 * A ScrollView whose height is capped at half the screen height by replacing the incoming height
 * spec with AT_MOST. The context must be an Activity. If it is not, the cast throws, the exception
 * is caught and printed, and the parent's spec is used unchanged.
 */
package com.kk.bridetra.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
    private Context context;

    public MaxHeightScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaxHeightScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Example: on a screen 1920 px tall, the view can be at most 960 px tall.
            int maxHeight = metrics.heightPixels / 2;
            // Replaces the parent's height constraint entirely, even an exact height, with this
            // cap.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Measures with the capped spec when the cap was computed, otherwise with the original
        // one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
