/*
 * Home screen for discounted goods. It fetches a category list and banners from the server, then
 * builds one GoodsListFragment page per category in a ViewPager linked to a tab bar, below a
 * banner that CollapsingTopLayout collapses on scroll. loadCategories drives the flow: on success
 * it fills fragments and calls setupBanner and setupCategoryPager, and on any failure it shows a
 * retry view that calls it again. The fragments list and currentPosition are shared by the scroll,
 * refresh and page-change callbacks, which cast pages to GoodsListFragment to forward events.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.JsonObject;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.DiscoverActiveListModel;
import com.kk.bridetra.model.SaveMoneyModel;
import com.kk.bridetra.ui.view.DKSwipeRefreshLayout;
import com.kk.bridetra.ui.view.LoadingView;
import com.kk.bridetra.ui.view.CollapsingTopLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class DiscountHomeFragment extends BaseFragment {
    private CollapsingTopLayout scrollLayout;
    private XTabLayout tabLayout;
    private Banner bannerView;
    private LoadingView loadingView;
    private DKSwipeRefreshLayout refreshLayout;
    private View emptyView;
    private View searchView;
    private List<String> titles = new ArrayList<>();
    /**
     * Pages index-aligned with categories. They are built in loadCategories, handed to the pager
     * adapter, and read by position in every scroll and refresh callback.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private CategoryPagerAdapter adapter;
    private LinearLayoutManager layoutManager;
    // 当前选中的索引
    private int currentPosition = 0;
    /**
     * Replaced as a whole by each successful response; its order fixes both tab order and page
     * index.
     */
    private List<SaveMoneyModel.DiscountGoodsConfigModel> categories = new ArrayList<SaveMoneyModel.DiscountGoodsConfigModel>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        loadingView = view.findViewById(R.id.kk_loading_view);
        viewPager = view.findViewById(R.id.vp_content);

        scrollLayout = view.findViewById(R.id.scrollview);
        tabLayout = view.findViewById(R.id.xtab_layout);
        bannerView = view.findViewById(R.id.banner);
        refreshLayout = view.findViewById(R.id.kk_swipe_refreshlayout);
        emptyView = view.findViewById(R.id.view_block);
        searchView = view.findViewById(R.id.ll_search);
        // The layout coordinates these four views while scrolling, so all of them must be set
        // before content appears.
        scrollLayout.setTopView(bannerView);
        scrollLayout.setTabLayout(tabLayout);
        scrollLayout.setViewPager(viewPager);
        scrollLayout.setEmptyView(emptyView);
        scrollLayout.setOnScrollBottomListener(new CollapsingTopLayout.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                // Reaching the bottom notifies only the visible page. The cast relies on every
                // page being a GoodsListFragment, which loadCategories ensures.
                GoodsListFragment fragment = (GoodsListFragment)fragments.get(currentPosition);
                fragment.notifyDataChanged();
            }

            @Override
            public void onScrollTop() {
                // Pull-to-refresh follows the scroll position: it is enabled when the content is
                // back at the top and disabled on leaving it.
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onLeaveTop() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onOverScrollTop() {
                // Resets every page except the visible one to its top. An exception stops the loop
                // and is swallowed, leaving any later pages where they were.
                try{
                    for (int i = 0; i<fragments.size(); i++) {
                        if (i == currentPosition) {
                            continue;
                        }
                        GoodsListFragment fragment = (GoodsListFragment)fragments.get(i);
                        fragment.scrollToTop();
                    }
                }catch (Exception e){

                }

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull registers a listener on the visible page; when that page reports it has
                // finished, the spinner is stopped.
                GoodsListFragment fragment = (GoodsListFragment)fragments.get(currentPosition);
                fragment.setOnFinishedListener(new GoodsListFragment.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        stopRefresh();
                    }
                });
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps are dropped by ClickFilter.
                if(ClickFilter.isFastClick(view)){
                    return;
                }
                IntentLauncher.openWeb(getActivity(), "http://faq.example/qa.html");
            }
        });
        refreshLayout.setColorSchemeResources(R.color.kk_tab_color_selected);
        // Kept off until a successful load or a return to the top enables it.
        refreshLayout.setEnabled(false);
        loadCategories(false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadCategories(final boolean showLoading) {
        // Every path through the callback hides this loader again, then stops the refresh spinner.
        loadingView.showLoading();
        String param = AdParamFactory.getInstance().buildParams(getContext());
        RequestFacade.getRequestManager().sendRequest(AppConstants.SAVE_MONEY_LIST_URL,
                67, param, new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        SaveMoneyModel saveMoneyModel = ModelParser.fromJson(data, SaveMoneyModel.class);
                        // A response counts as success only when it parses and its code string
                        // equals "200".
                        if (saveMoneyModel != null && saveMoneyModel.getCode().equals("200")) {
                            categories = saveMoneyModel.getResult().getGoodsCatalogs();
                            // An empty or missing category list is handled like a failed request,
                            // since there would be no pages to show.
                            if (categories != null && categories.size() > 0) {
                                // The pages made for an earlier view stay: the pager shows them again.
                                for (int i = fragments.size(); i < categories.size(); i++) {
                                    // one list fragment per category
                                    GoodsListFragment fragment = GoodsListFragment.newInstance(i, String.valueOf(categories.get(i).getId()));
                                    // With three pages kept and five categories, the loop adds
                                    // pages for indices 3 and 4 only. If the list shrinks, the
                                    // extra pages stay in fragments.
                                    fragments.add(fragment);
                                }
                                setupBanner(saveMoneyModel.getResult().getBanners());
                                setupCategoryPager();
                                loadingView.hide();
                                scrollLayout.setVisibility(View.VISIBLE);
                                // Refresh is enabled only once content is on screen.
                                refreshLayout.setEnabled(true);
                            } else {
                                loadingView.hide();
                                showRetryView();
                                scrollLayout.setVisibility(View.GONE);
                            }
                        } else {
                            loadingView.hide();
                            showRetryView();
                            scrollLayout.setVisibility(View.GONE);
                        }
                        // Clears a spinner left from a pull-to-refresh, on success and failure
                        // alike.
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errMsg) {
                        loadingView.hide();
                        showRetryView();
                        scrollLayout.setVisibility(View.GONE);
                        stopRefresh();
                    }

                }
        );
    }

    private void showRetryView() {
        // Switches the loader to its error state and makes its retry action rerun loadCategories.
        loadingView.showError();
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadCategories(false);
            }
        });
    }

    /**
     * Binds banner models to image slots. After the fast-click and login checks, each tap reports
     * a home_banner_click event with the banner id and slot position, then opens the goods detail
     * from the banner's content, sku and source type.
     */
    private void setupBanner(List<DiscoverActiveListModel.ActiveModel> banners) {
        bannerView.setAdapter(new BannerImageAdapter<DiscoverActiveListModel.ActiveModel>(banners) {
            @Override
            public void onBindView(BannerImageHolder holder, DiscoverActiveListModel.ActiveModel data, int position, int size) {
                ImageLoader.loadImage(getContext(), data.getIcon(), holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickFilter.isFastClick(view)) {
                            return;
                        }
                        // Logged-out users are sent to login and the tap stops there, so no event
                        // is reported and no detail opens.
                        if (UserManager.getInstance().isLoggedOut()) {
                            UserManager.getInstance().startLogin(getActivity(), null);
                            return;
                        }
                        JsonObject params = new JsonObject();
                        // A failing addProperty is only printed; the event is still sent with
                        // whatever properties were added.
                        try {
                            params.addProperty("bannerId", data.getId());
                            params.addProperty("position", position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String bi = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "home_banner_click", "page_main", params);
                        BiReporter.getInstance().reportBi(bi);
                        IntentLauncher.openGoodsDetailWithSource(getActivity(), data.getActivityContent(), data.getSkuId(), data.getSourceType());
                    }
                });
            }
        }).addBannerLifecycleObserver(this).setIndicator(new CircleIndicator(getActivity()));
    }

    /**
     * Posting defers setRefreshing to the view's message queue, so callers on any thread can stop
     * the spinner. The null check covers calls made before onCreateView.
     */
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Installs the adapter over fragments, links the tabs to the pager and names each tab after
     * its category. Page changes update currentPosition and report a home_category_click event
     * with the category id and position.
     */
    private void setupCategoryPager() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager(),
                fragments));
        // The limit equals the category count: with 5 categories every page stays alive and keeps
        // its scroll position.
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i< categories.size(); i++) {
            // Tabs follow the adapter's page count. That count is never below categories.size()
            // because fragments only grows, so each index here has a tab.
            tabLayout.getTabAt(i).setText(categories.get(i).getTabName());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The scroll and refresh callbacks address the visible page by this index.
                currentPosition = i;

                JsonObject params = new JsonObject();
                try {
                        params.addProperty("categoryId", categories.get(i).getId());
                        params.addProperty("position", i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String bi = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "home_category_click", "page_main", params);
                BiReporter.getInstance().reportBi(bi);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The listener was added after setCurrentItem(0), so the first page's event is reported by
        // hand here. categories is non-empty, as loadCategories checked.
        JsonObject params = new JsonObject();
        try {
            params.addProperty("categoryId", categories.get(0).getId());
            params.addProperty("position", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String bi = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "home_category_click", "page_main", params);
        BiReporter.getInstance().reportBi(bi);
    }
}
