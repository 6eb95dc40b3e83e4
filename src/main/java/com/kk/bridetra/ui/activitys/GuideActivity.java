/*
 * First-launch guide that pages through three guide images in a ViewPager. A red dot slides over a
 * row of gray dots to track the scroll. The adapter inflates one layout per page and caches it.
 * Each page's next button posts a message to pageHandler, which advances the pager by one, and the
 * last page shows a start button. Both that button and startLayout store kk_guideflag as true,
 * open MainActivity and finish. The spacing between dots is measured after the first layout and
 * then used by the page listener to place the red dot.
 */
package com.kk.bridetra.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.DimenUtils;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.KanWanBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends KanWanBaseActivity {

    private static final String TAG = "GuideActivity";

    /**
     * The array length chooses between single-image mode and pager mode, and decides which page
     * shows startLayout. The pager's own page count is fixed separately at 3.
     */
    private static int[] guideImages = {R.drawable.kk_guid_1, R.drawable.kk_guid_2, R.drawable.kk_guid_3};

    private ViewPager viewPager;
    private List<ImageView> guidePages;
    private RelativeLayout startLayout;
    private RelativeLayout dotParent;
    private LinearLayout dotGroup;
    private View redDot;
    TextView startButton;
    ImageView nextButton, guideImage;
    private ImageView singleGuideImage;

    /**
     * Each message moves the pager forward one page from the current item; the message contents
     * are not read.
     */
    private Handler pageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };
    /**
     * Page views are kept per position, so inflating a page and wiring its listeners happen only
     * once. destroyItem only detaches a view, so the cached one is reattached later.
     */
    private SparseArray<View> cachedViews = new SparseArray<>();
    /**
     * dotSpacing stays 0 until the first layout pass, so any scroll before that leaves the red dot
     * at margin 0.
     */
    private int dotSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ImmersionBar.with(GuideActivity.this).fitsSystemWindows(false).statusBarDarkFont(true,AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(false,this);
        initViews();
    }

    private void initViews() {
        singleGuideImage = findViewById(R.id.guide_iv);
        viewPager = findViewById(R.id.vp_guide);
        startLayout = findViewById(R.id.btn_start_rl);
        dotParent = findViewById(R.id.rl_dot_parent);
        dotGroup = findViewById(R.id.ll_dot_group);
        redDot = findViewById(R.id.view_red_dot);

        guidePages = new ArrayList<ImageView>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView image = new ImageView(this);
            image.setBackgroundResource(guideImages[i]);
            guidePages.add(image);
        }

        //更换启动图
        int screenWidth = DimenUtils.getScreenWidth(GuideActivity.this);
        int screenHeight = DimenUtils.getScreenHeight(GuideActivity.this);
        if(screenHeight/screenWidth<=1.8){
            singleGuideImage.setImageResource(R.drawable.kk_guid_1);
        }else{
            singleGuideImage.setImageResource(R.drawable.kk_guid_1);
        }

        // With one image, the static image and startLayout show directly and the pager and dots
        // are hidden; with the current three images, pager mode is used.
        if (guideImages.length == 1) {
            singleGuideImage.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            dotParent.setVisibility(View.GONE);
        } else {
            singleGuideImage.setVisibility(View.GONE);
            startLayout.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            dotParent.setVisibility(View.VISIBLE);
        }

        ViewTreeObserver vto = dotGroup.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the spacing is measured once.
                // The measurement needs at least two children in dotGroup.
                dotGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: gray dots whose left edges are at 0 and 30 px give a spacing of 30.
                dotSpacing = dotGroup.getChildAt(1).getLeft() - dotGroup.getChildAt(0).getLeft();
                Log.d(TAG, "相邻小灰点之间的距离：" + dotSpacing);
            }
        });

        viewPager.setAdapter(new GuidePagerAdapter(this));
        viewPager.setOnPageChangeListener(new DotPageChangeListener());

        startLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPrefs.getInstance(GuideActivity.this).putBoolean("kk_guideflag", true);
                startActivity(new Intent(GuideActivity.this,
                        MainActivity.class));
                IntentLauncher.transitionPushRight(GuideActivity.this);
                finish();
            }
        });
    }

    class GuidePagerAdapter extends PagerAdapter {
        private final int pageCount = 3;
        private LayoutInflater inflater;

        private GuidePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // A cached view is reused as is, which skips inflating the layout and setting up its
            // buttons again.
            View view = cachedViews.get(position);
            if (view == null) {
                view = inflater.inflate(R.layout.viewpager_guide, parent, false);

                guideImage = view.findViewById(R.id.guide_iv);
                nextButton = view.findViewById(R.id.guide_next);
                startButton = view.findViewById(R.id.guide_start);
                startButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPrefs.getInstance(GuideActivity.this).putBoolean("kk_guideflag", true);
                        startActivity(new Intent(GuideActivity.this,
                                MainActivity.class));
                        IntentLauncher.transitionPushRight(GuideActivity.this);
                        finish();
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        // arg1 records the page the tap came from, but the handler advances from
                        // the pager's current item instead.
                        msg.arg1 = position;
                        pageHandler.sendMessage(msg);
                    }
                });

                // Pages 0 and 1 show next; page 2 shows start. Positions outside 0–2 keep the
                // layout's default visibility and image.
                switch (position) {
                    case 0:
                        nextButton.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.GONE);
                        guideImage.setImageResource(R.drawable.kk_guid_1);
                        break;
                    case 1:
                        nextButton.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.GONE);
                        guideImage.setImageResource(R.drawable.kk_guid_2);
                        break;
                    case 2:
                        nextButton.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                        guideImage.setImageResource(R.drawable.kk_guid_3);
                        break;
                    default:
                }
                cachedViews.append(position, view);
            }

            // The view can be added again because destroyItem removed it from its previous parent.
            parent.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at 3 pages to match the three cases in instantiateItem.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class DotPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The red dot's left margin is spacing × (position + offset). Example: spacing 30,
            // position 1, offset 0.5 gives 45 px, halfway between the second and third dots.
            int leftMargin = (int) (dotSpacing * (positionOffset + position));
            Log.d(TAG, "小红点移动的距离：" + leftMargin);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
            params.leftMargin = leftMargin;
            redDot.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // startLayout becomes visible only on the last index, which is 2 for three images, and
            // is made invisible again on any earlier page.
            if (position == guideImages.length - 1) {
                startLayout.setVisibility(View.VISIBLE);
            } else {
                startLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Implements every page-change callback as an empty method.
     */
    class NoOpPageListener implements ViewPager.OnPageChangeListener {

        private NoOpPageListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

    }

    /**
     * Serves the ImageViews built in initViews, one per guide image as its background, attaching
     * and detaching them by position.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guidePages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guidePages.get(position));
            return guidePages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(guidePages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
