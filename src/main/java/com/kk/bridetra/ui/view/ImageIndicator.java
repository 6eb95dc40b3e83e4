/*
 * Draws a bitmap indicator beneath an XTabLayout's tabs that follows page scrolling.
 * setupWithTabLayout reads the layout's private tab strip by reflection. Each onPageScrolled call
 * then blends the edges of the current and next tab child and redraws only when those edges
 * change. onDraw stretches the bitmap into a box that starts at the left edge, is getWidth() /
 * tabDisplayNum wide and is one bitmap-height tall. Until setupWithTabLayout has run, scroll
 * callbacks change nothing.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.androidkun.xtablayout.XTabLayout;
import com.kk.bridetra.R;

import java.lang.reflect.Field;

public class ImageIndicator extends View {

    /**
     * 默认item数量
     */
    private int tabDisplayNum = 2;

    /**
     * 指示器的左边位置
     */
    private int indicatorLeft = -1;

    /**
     * 指示器的右边位置
     */
    private int indicatorRight = -1;

    /**
     * Field initialisers run before constructor bodies, so this default exists even in the
     * one-argument constructor. An indicatorDrawable attribute replaces it.
     */
    private Bitmap indicatorBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.kk_mygame_indicator);

    /**
     * 画笔
     */
    private Paint paint = new Paint();

    /**
     * Source rect covering the whole bitmap, set only in the two-argument constructor. When it is
     * null, drawBitmap draws the whole bitmap.
     */
    private Rect srcRect;

    /**
     * Reused on every draw, not allocated per frame.
     */
    Rect indicatorRect = new Rect();

    /**
     * -1 until the first onPageScrolled. offset is the fraction of the way toward the next page.
     */
    int position = -1;
    float offset;

    XTabLayout tabLayout;

    LinearLayout tabStrip;

    /**
     * 没有AttributeSet时不读取自定义图片，使用默认图片
     */
    public ImageIndicator(Context context) {
        // Reads no attributes, so it keeps the default bitmap, a tabDisplayNum of 2 and a null
        // srcRect.
        super(context, null);

    }

    /**
     * 从属性中读取指示器图片和Tab数量
     */
    public ImageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageIndicator);
        Drawable drawable = typedArray.getDrawable(R.styleable.ImageIndicator_indicatorDrawable);
        if (drawable != null) {
            // Drawables that are not BitmapDrawable are rendered at their intrinsic size, which
            // must be positive for createBitmap.
            indicatorBitmap =
                    drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        tabDisplayNum = typedArray.getInt(R.styleable.ImageIndicator_tabDisplayNum, 2);
        typedArray.recycle();
        // Measured from whichever bitmap is in place after the attribute check.
        srcRect = new Rect(0, 0, indicatorBitmap.getWidth(), indicatorBitmap.getHeight());
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is painted onto a new ARGB_8888
     * bitmap of the given size, which must be positive or createBitmap throws
     * IllegalArgumentException.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Used from the next draw on. It does not update srcRect, request a layout or invalidate.
     */
    public void setSrc(Bitmap indicatorBitmap) {
        this.indicatorBitmap = indicatorBitmap;
    }

    /**
     * Must not be 0, because onDraw divides the view width by it. It does not trigger a redraw.
     */
    public void setTabDisplayNum(int tabDisplayNum) {
        this.tabDisplayNum = tabDisplayNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement is replaced right after by setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMeasure = measureHeight(100, heightMeasureSpec);
        int widthMeasure = measureWidth(100, widthMeasureSpec);
        setMeasuredDimension(widthMeasure, heightMeasure);
    }

    /**
     * Both AT_MOST and EXACTLY take the offered size, so wrap_content also fills the available
     * width. UNSPECIFIED gets the default.
     */
    private int measureWidth(int defaultWidth, int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:// wrap_content
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:// match_parent或具体数值
                result = specSize;
                break;
            default:
                result = defaultWidth;
                break;
        }
        return result;
    }

    /**
     * wrap_content takes the bitmap height, so the indicator fits exactly. UNSPECIFIED falls back
     * to defaultHeight.
     */
    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);// 得到模式
        int specSize = MeasureSpec.getSize(heightMeasureSpec);// 得到尺寸

        switch (specMode) {
            case MeasureSpec.AT_MOST:// wrap_content
                result = indicatorBitmap.getHeight();
                break;
            case MeasureSpec.EXACTLY:// match_parent或具体数值
                result = specSize;
                break;
            default:
                result = defaultHeight;
                break;
        }

        return result;

    }

    /**
     * Stores the page index and fraction, then recomputes the edges from the tab strip's current
     * layout.
     */
    public void onPageScrolled(int pos, float posOffset) {
        position = pos;
        offset = posOffset;
        updateIndicatorPosition();
    }

    /**
     * The strip is looked up only once. A later call with another layout updates tabLayout but
     * keeps the first strip.
     */
    public void setupWithTabLayout(XTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        if (tabStrip == null) {
            tabStrip = getTabStrip();
        }

    }


    private void updateIndicatorPosition() {
        if (tabStrip == null) {
            return;
        }
        // getChildAt returns null for an index out of range, including the initial -1.
        View selectedTitle = tabStrip.getChildAt(position);
        int left, right;

        if (selectedTitle != null && selectedTitle.getWidth() > 0) {
            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();

            // Example: tab 0 spans [0,200], tab 1 spans [200,400], offset 0.25: left = 0.25*200 +
            // 0.75*0 = 50 and right = 0.25*400 + 0.75*200 = 250.
            if (offset > 0.f && position < (tabStrip.getChildCount() - 1)) {
                // Draw the selection partway between the tabs
                View nextTitle = tabStrip.getChildAt(position + 1);
                left =
                        (int) (offset * nextTitle.getLeft() + (1.0f - offset) * left);
                right =
                        (int) (offset * nextTitle.getRight() + (1.0f - offset) * right);
            }
        } else {
            // A missing or not-yet-laid-out tab gives -1, which onDraw treats as nothing to draw.
            left = right = -1;
        }
        setIndicatorPosition(left, right);
    }
    /**
     * Invalidates only when an edge changes, so repeated callbacks at the same position cause no
     * redraw.
     */
    void setIndicatorPosition(int left, int right) {
        if (left != indicatorLeft || right != indicatorRight) {
            // If the indicator's left/right has changed, invalidate
            indicatorLeft = left;
            indicatorRight = right;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override

    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Skips drawing until valid edges exist, including right > left.
        if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
            indicatorRect.left = indicatorLeft;
            indicatorRect.top = 0;
            // 指示器宽度占满一个Tab格子
            indicatorRect.right = indicatorLeft + getWidth() / tabDisplayNum;
            indicatorRect.bottom = indicatorBitmap.getHeight();

            // The bitmap is scaled to fit indicatorRect.
            canvas.drawBitmap(indicatorBitmap, srcRect, indicatorRect, paint);
        }
    }

    /**
     * Needs tabLayout to be set first. getDeclaredField sees only fields declared by the runtime
     * class itself. If that class has no mTabStrip, tabStripField stays null and setAccessible
     * throws NullPointerException.
     */
    public LinearLayout getTabStrip() {
        Class tabLayoutClass = tabLayout.getClass();
        Field tabStripField = null;
        try {
            tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStripField.setAccessible(true);
        try {
            this.tabStrip = (LinearLayout) tabStripField.get(tabLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.tabStrip;
    }

}
