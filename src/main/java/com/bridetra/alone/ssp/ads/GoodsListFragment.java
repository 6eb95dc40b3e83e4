/*
 * Shows one category of goods as a two-column staggered grid that pages its data in from a server.
 * The first page loads once the view exists and the fragment is visible, or when a finished
 * listener is set. Later pages are requested by the adapter's load-more callback. A successful,
 * non-empty response replaces or appends the adapter data and advances page, and listId from each
 * response is sent back with the next request. A first-page failure swaps the list for the loading
 * view's retry screen, while a later failure marks the adapter footer as failed; convertUrl
 * resolves one item link through a second request and opens it.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.kk.bridetra.R;
import com.kk.bridetra.model.ConvertUrlModel;
import com.kk.bridetra.model.JdGoodsVOModel;
import com.kk.bridetra.model.SaveMoneyModel;
import com.kk.bridetra.ui.view.LoadingView;

import java.util.ArrayList;

public class GoodsListFragment extends BaseFragment {
    private String categoryId;
    private LoadingView loadingView;
    /**
     * Next page to request. It starts at 1, is reset to 1 by onCreateView and
     * setOnFinishedListener, and grows by one only after a response that carries goods.
     */
    public int page = 1;
    /**
     * Value returned by the last successful response and echoed in the next list request; it stays
     * empty until the first response arrives.
     */
    private String listId = "";
    private View emptyView;
    /**
     * Holds only the goods from the latest response, not the whole list, so after an empty
     * end-of-list response it is empty again.
     */
    ArrayList<JdGoodsVOModel> goodsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private GoodsListFragment.OnFinishedListener listener;
    private GoodsAdapter adapter;
    private int location;
    /**
     * visibleToUser and viewCreated together gate the automatic first load in loadIfReady, which
     * needs both to be true.
     */
    private boolean visibleToUser;

    private boolean viewCreated;

    /**
     * categoryId must parse as a decimal integer, since setupRecyclerView and loadGoods convert it
     * with Integer.valueOf and would throw NumberFormatException otherwise.
     */
    public static GoodsListFragment newInstance(int location, String categoryId) {
        GoodsListFragment goodsListFragment = new GoodsListFragment();
        Bundle args = new Bundle();
        goodsListFragment.setArguments(args);
        args.putInt("location", location);
        args.putString("id", categoryId);
        return goodsListFragment;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_certainly_game, container, false);
        Bundle bundle = this.getArguments();
        this.location = bundle.getInt("location");
        this.categoryId = bundle.getString("id");
        // Resetting page and goodsList makes a recreated view start again from the first page
        // instead of continuing an earlier paging state.
        page = 1;
        goodsList = new ArrayList<>();
        // bindViews must run first, because setupRecyclerView configures the RecyclerView it
        // finds.
        this.bindViews(view);
        this.setupRecyclerView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            // A visible hint triggers a load only while goodsList is empty, so returning to a
            // filled tab does not refetch. After an empty end-of-list response, though, it asks
            // for the current page again.
            if (goodsList == null || goodsList.size() == 0) {
                loadIfReady();
            }
        } else {
            visibleToUser = false;
        }
    }

    private void bindViews(View view) {
        this.emptyView = view.findViewById(R.id.ll_nodata);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.listview_broadcast);
        this.loadingView = view.findViewById(R.id.kk_loading_view);
    }

    private void setupRecyclerView() {
        this.adapter = new GoodsAdapter(this.getActivity(), this, null, true, this.location, Integer.valueOf(this.categoryId));
        // Two spans stacked vertically, since 1 is StaggeredGridLayoutManager's vertical
        // orientation; the spacing decoration below uses the same span count of 2.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, 1);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemViewCacheSize(60);
        this.recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        this.recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        this.recyclerView.setAdapter(this.adapter);
        // Converts 4 dp to pixels for the current screen density before passing it as the gap
        // between grid items.
        int spacing = DimenUtils.dp2px(this.getActivity(), 4);
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
        this.adapter.setLoadingLayout(R.layout.kk_load_loading_layout);
        this.adapter.setFailedLayout(R.layout.kk_load_failed_layout);
        this.adapter.setEndLayout(R.layout.kk_load_end_layout);
        // The load-more flag is ignored. Each callback asks for the field page, which the last
        // successful response has already advanced; for example, after two good pages it requests
        // page 3.
        this.adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean flag) {
                GoodsListFragment.this.loadGoods(GoodsListFragment.this.page, false);
            }
        });
    }

    /**
     * Called from both onViewCreated and setUserVisibleHint, because either can come first;
     * whichever call completes the pair starts the load.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser) {
            loadGoods(page, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Setting a listener also forces a reload of page 1 with updateFlag true, so no full-screen
     * loading view appears and a toast reports changed items. Call it only after the view exists,
     * because the response callbacks touch the views.
     */
    public void setOnFinishedListener(GoodsListFragment.OnFinishedListener listener) {
        this.page = 1;
        this.listener = listener;
        this.loadGoods(this.page, true);
    }

    public void scrollToTop() {
        // Does nothing before the view is created or while the list has no items.
        if (this.recyclerView != null &&
                this.recyclerView.getAdapter() != null &&
                this.recyclerView.getAdapter().getItemCount() > 0) {
            this.recyclerView.smoothScrollToPosition(0);
        }

    }

    /**
     * The request always uses the field page. The page parameter only decides whether the
     * full-screen loading view is shown and hidden and whether the listener is told the load has
     * finished.
     */
    public void loadGoods(final int page, final boolean updateFlag) {
        if (page == 1 && !updateFlag) {
            this.loadingView.showLoading();
        }

        //请求商品数据
        String params = AdParamFactory.getInstance().buildGoodsListParams(this.getContext(), this.page, Integer.valueOf(this.categoryId).intValue(), this.listId);
        RequestFacade.getRequestManager().sendRequest(AppConstants.SAVE_MONEY_LIST_URL, 68, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                // A response that arrives after the fragment has left its activity is dropped, so
                // no view is touched and the listener is not called.
                if (GoodsListFragment.this.getActivity() == null) {
                    return;
                }

                SaveMoneyModel saveMoneyModel = ModelParser.fromJson(result, SaveMoneyModel.class);
                // Only code "200" counts as success; any other code, or a body that does not
                // parse, hides the list and shows the empty view.
                if (saveMoneyModel != null && saveMoneyModel.getCode().equals("200")) {

                    // On a refresh, a changedNum of 5 produces the toast 更新了5条新优惠商品, while zero
                    // shows nothing.
                    if (updateFlag && saveMoneyModel.getResult().getChangedNum() != 0) {
                        ToastUtils.show(GoodsListFragment.this.getActivity(), "更新了" + saveMoneyModel.getResult().getChangedNum() + "条新优惠商品");
                    }

                    GoodsListFragment.this.listId = saveMoneyModel.getResult().getListId();
                    GoodsListFragment.this.goodsList = (ArrayList) saveMoneyModel.getResult().getGoods();
                    if (GoodsListFragment.this.goodsList != null && !GoodsListFragment.this.goodsList.isEmpty()) {
                        // Page 1 replaces the adapter contents and later pages append. page
                        // advances only inside this branch, so an empty or failed response leaves
                        // the next request on the same page.
                        if (GoodsListFragment.this.page == 1) {
                            GoodsListFragment.this.adapter.setData(GoodsListFragment.this.goodsList);
                        } else {
                            GoodsListFragment.this.adapter.addData(GoodsListFragment.this.goodsList);
                        }
                        GoodsListFragment.this.emptyView.setVisibility(View.GONE);
                        ++GoodsListFragment.this.page;
                        GoodsListFragment.this.recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        //暂无更多商品
                        GoodsListFragment.this.adapter.showLoadEnd();
                        // An empty first page means the category has no goods, so the empty view
                        // replaces the list; an empty later page only shows the end footer.
                        if (GoodsListFragment.this.page == 1) {
                            GoodsListFragment.this.recyclerView.setVisibility(View.GONE);
                            GoodsListFragment.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    GoodsListFragment.this.adapter.showLoadEnd();
                    GoodsListFragment.this.recyclerView.setVisibility(View.GONE);
                    GoodsListFragment.this.emptyView.setVisibility(View.VISIBLE);

                }

                // Keyed on the parameter, matching the call that may have shown the loading view.
                if (page == 1) {
                    GoodsListFragment.this.loadingView.hide();
                }

                // The listener hears about every page-1 response, success or failure, which lets a
                // pull-to-refresh host stop its indicator.
                if (page == 1 && GoodsListFragment.this.listener != null) {
                    GoodsListFragment.this.listener.onFinished();
                }

            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorInfo) {
                // Branches on the field page. While nothing has loaded, the retry screen replaces
                // both the list and the empty view; otherwise only the adapter footer switches to
                // its failed state.
                if (GoodsListFragment.this.page == 1) {
                    GoodsListFragment.this.loadingView.hide();
                    GoodsListFragment.this.setupRetry();
                    GoodsListFragment.this.emptyView.setVisibility(View.GONE);
                    GoodsListFragment.this.recyclerView.setVisibility(View.GONE);
                    if (GoodsListFragment.this.listener != null) {
                        GoodsListFragment.this.listener.onFinished();
                    }
                } else {
                    GoodsListFragment.this.adapter.loadFailed();
                }

            }
        });
    }

    /**
     * page is 1 whenever this runs and stays 1 until a success, so a retry shows the full-screen
     * loading view again and requests the first page.
     */
    private void setupRetry() {
        this.loadingView.showError();
        this.loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                GoodsListFragment.this.loadGoods(GoodsListFragment.this.page, false);
            }
        });
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        super.setInitialSavedState(state);
    }

    public void notifyDataChanged() {
        // Does nothing before onCreateView has built the adapter.
        if (this.adapter != null) {
            this.adapter.refresh();
        }

    }

    /**
     * sourceType 1 opens the short link. sourceType 2 opens authUrl when needAuth is 1, otherwise the
     * short link. Other types, non-200 codes and failures open nothing.
     */
    public void convertUrl(String url, final String skuId, final int sourceType) {
        // The callback ignores failures entirely, so the user gets no feedback when a link cannot
        // be converted.
        String params = AdParamFactory.getInstance().buildConvertUrlParams(this.getActivity(), url, skuId, sourceType);
        RequestFacade.getRequestManager().sendRequest(AppConstants.SAVE_MONEY_FEE_URL, 3, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                // The response is dropped if the fragment has no activity by then, because opening
                // a detail screen needs one.
                if (GoodsListFragment.this.getActivity() == null) {
                    return;
                }

                ConvertUrlModel convertUrlModel = ModelParser.fromJson(result, ConvertUrlModel.class);
                if (convertUrlModel != null && TextUtils.equals(convertUrlModel.getCode(), "200")) {
                    if (sourceType == 1) {
                        IntentLauncher.openGoodsDetailWithSource(GoodsListFragment.this.getActivity(), convertUrlModel.getResult().getShortLink(), skuId, sourceType);
                    } else if (sourceType == 2) {
                        if (convertUrlModel.getResult().getNeedAuth() == 1) {
                            //未授权时的情况
                            IntentLauncher.openGoodsDetailWithSource(GoodsListFragment.this.getActivity(), convertUrlModel.getResult().getAuthUrl(), skuId, sourceType);
                        } else {
                            IntentLauncher.openGoodsDetailWithSource(GoodsListFragment.this.getActivity(), convertUrlModel.getResult().getShortLink(), skuId, sourceType);
                        }
                    }
                }

            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorInfo) {
            }
        });
    }

    /**
     * Called only for requests of page 1, after their response or failure, and only when a
     * listener has been set.
     */
    public interface OnFinishedListener {
        void onFinished();
    }
}
