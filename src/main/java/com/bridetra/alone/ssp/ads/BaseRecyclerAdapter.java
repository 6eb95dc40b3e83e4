/*
 * Turns a list of items into RecyclerView rows, with an optional footer row at index data.size()
 * that drives paging. The footer exists only while load-more is on and the list is not empty.
 * Binding it while idle switches to loading and calls onLoadMore(false). The caller then answers
 * with addData or setData, which return to idle, or with loadFailed or showLoadEnd; with no answer
 * the footer stays in the loading state. Subclasses supply the row layout and bindItem.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows of one layout with a load-more footer after them. The footer shows the loading,
 * failed or end layout; when it comes into view while idle it asks the OnLoadMoreListener for the
 * next page, and a tap on the failed footer asks again. setData and addData make it idle again.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_END = 3;

    protected final Context context;
    /**
     * A copy of the caller's list, so later changes to the passed list don't show until setData or
     * addData.
     */
    protected final List<T> data = new ArrayList<>();
    private boolean loadMoreEnabled;
    /**
     * One of the STATE_ values and read only by the footer; STATE_LOADING blocks further
     * onLoadMore calls until setData or addData resets it.
     */
    private int state = STATE_IDLE;
    /**
     * A layout id left at 0 means that footer state inflates nothing and the footer stays empty.
     */
    private int loadingLayout;
    private int failedLayout;
    private int endLayout;
    private OnLoadMoreListener onLoadMoreListener;

    public BaseRecyclerAdapter(Context context, ArrayList<T> data, boolean showLoadMore) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
        this.loadMoreEnabled = showLoadMore;
    }

    protected abstract void bindItem(ViewHolder holder, T item, int position);

    public abstract int getItemLayoutId();

    public void setLoadingLayout(int layoutId) {
        loadingLayout = layoutId;
    }

    public void setFailedLayout(int layoutId) {
        failedLayout = layoutId;
    }

    public void setEndLayout(int layoutId) {
        endLayout = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Turning the footer on or off changes getItemCount, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Back to idle, so the next bind of the footer asks for another page.
        state = STATE_IDLE;
        notifyDataSetChanged();
    }

    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        // The refresh binds the footer again further down, and because the state is idle that bind
        // asks for the following page.
        state = STATE_IDLE;
        notifyDataSetChanged();
    }

    /** No more pages: the footer shows the end layout and asks for nothing. */
    public void showLoadEnd() {
        setState(STATE_END);
    }

    /** The last page failed: the footer shows the failed layout until tapped. */
    public void loadFailed() {
        setState(STATE_FAILED);
    }

    /** Asks for the next page now, as the footer does when it comes into view. */
    public void refresh() {
        if (hasFooter() && state == STATE_IDLE && onLoadMoreListener != null) {
            setState(STATE_LOADING);
            onLoadMoreListener.onLoadMore(false);
        }
    }

    private void setState(int newState) {
        state = newState;
        // The footer sits at index data.size(); with no footer that index is not a row and must
        // not be notified.
        if (hasFooter()) {
            notifyItemChanged(data.size());
        }
    }

    private boolean hasFooter() {
        // An empty list shows no footer, so paging never starts from an empty list and the first
        // page must come through setData.
        return loadMoreEnabled && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with load-more on give 11 rows, and row 10 is the footer.
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false));
        }
        // The footer is a bare FrameLayout whose content is replaced on every bind, so one holder
        // serves all states.
        FrameLayout footer = new FrameLayout(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            bindItem(holder, data.get(position), position);
            return;
        }
        // Binding is the trigger: a footer scrolled into view while idle starts the next load. The
        // state changes before the layout is chosen, so this same bind shows the loading layout.
        if (state == STATE_IDLE && onLoadMoreListener != null) {
            state = STATE_LOADING;
            onLoadMoreListener.onLoadMore(false);
        }
        FrameLayout footer = (FrameLayout) holder.itemView;
        footer.removeAllViews();
        // Idle and loading both show the loading layout.
        int layoutId = state == STATE_FAILED ? failedLayout : state == STATE_END ? endLayout : loadingLayout;
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, footer, true);
        }
        // Only the failed footer is clickable; other states clear a listener left on this reused
        // view by an earlier bind.
        footer.setOnClickListener(state != STATE_FAILED ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setState rebinds the footer as loading, and because the state is no longer idle
                // that bind does not call onLoadMore, so a retry asks exactly once, with true.
                setState(STATE_LOADING);
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore(true);
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the footer spans every column instead of sitting in one.
        if (holder.getItemViewType() == TYPE_FOOTER && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
