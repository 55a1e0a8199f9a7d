/*
 * Links a SwipeRefreshLayout's pull-to-refresh with load-more for the first ListView or
 * RecyclerView found inside it. A refresh resets hasMore and calls onfresh. Load-more fires when
 * scrolling stops at the end of the list, only if it is enabled, more data may exist, no load is
 * running and no refresh is showing. Callers report back through refreshComplete and
 * loadMoreComplete or setNoMoreData, which clear the refreshing indicator and the in-progress
 * flag.
 */
package com.drabedex.babypath.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * 下拉刷新、滑到底部加载更多。列表为 SwipeRefreshLayout 里的 ListView 或 RecyclerView
 */
public class SwipeRefreshHelper {

    public interface OnSwipeRefreshListener {
        /**
         * Called for both the pull gesture and autoRefresh.
         */
        void onfresh();
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnSwipeRefreshListener mOnSwipeRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoadMoreEnable = false;
    private boolean isLoadingMore = false;
    /**
     * Once false, load-more stays off until the next refresh sets it true.
     */
    private boolean hasMore = true;

    public SwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        mOnSwipeRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        // The scroll listener is attached only on the first enable. Disabling leaves it in place
        // and loadMore checks the flag, so enabling again does not add a second listener.
        if (enable && !isLoadMoreEnable) {
            View list = findList(mSwipeRefreshLayout);
            if (list instanceof AbsListView) {
                ((AbsListView) list).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Fires when scrolling stops with the last item visible.
                        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadMore();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            } else if (list instanceof RecyclerView) {
                ((RecyclerView) list).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // canScrollVertically(1) is false when the list cannot scroll further
                        // down, that is, at the bottom.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
            }
        }
        isLoadMoreEnable = enable;
    }

    private static View findList(View view) {
        // Depth-first search returning the first list found; if none is found, no scroll listener
        // is attached.
        if (view instanceof AbsListView || view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 显示刷新并立即调用 onfresh
     */
    public void autoRefresh() {
        // Setting refreshing from code does not call the layout's OnRefreshListener, so refresh is
        // called directly.
        mSwipeRefreshLayout.setRefreshing(true);
        refresh();
    }

    private void refresh() {
        hasMore = true;
        if (mOnSwipeRefreshListener != null) {
            mOnSwipeRefreshListener.onfresh();
        }
    }

    private void loadMore() {
        // All guards must pass; a refresh in progress blocks load-more.
        if (isLoadMoreEnable && hasMore && !isLoadingMore && !mSwipeRefreshLayout.isRefreshing()
                && mOnLoadMoreListener != null) {
            // The flag is set before the callback, so another stop at the bottom is ignored until
            // loadMoreComplete.
            isLoadingMore = true;
            mOnLoadMoreListener.loadMore();
        }
    }

    public void refreshComplete() {
        // Only hides the indicator; isLoadingMore and hasMore are left unchanged.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 没有更多数据后，直到下次刷新都不再加载更多
     */
    public void loadMoreComplete(boolean hasMore) {
        isLoadingMore = false;
        // Passing true never brings back hasMore; only a refresh does.
        if (!hasMore) {
            this.hasMore = false;
        }
    }

    public void setNoMoreData() {
        loadMoreComplete(false);
    }
}
