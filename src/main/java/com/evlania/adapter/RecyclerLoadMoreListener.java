package com.evlania.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerLoadMoreListener extends RecyclerView.OnScrollListener {
    public static final String TAG = "RecyclerLoadMore";

    private static final int THRESHOLD_VISIBLE_DEFAULT = 12;

    protected RecyclerLoadMoreListener(LinearLayoutManager llm) {
        mfThreshold = THRESHOLD_VISIBLE_DEFAULT;
        this.mLLM = llm;
    }

    public RecyclerLoadMoreListener(LinearLayoutManager llm, int visibleThreshold) {
        this.mfThreshold = visibleThreshold;
        this.mLLM = llm;
    }

    // The minimum amount of items to have below your current scroll position before loading more.
    private final int mfThreshold;

    // The current offset index of data you have loaded
    private int mCurrentPage = 0;

    // The total number of items in the dataset after the last load
    private int mPreviousTotal = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean mbLoading = true;

    private LinearLayoutManager mLLM;

    public abstract void onLoadMore(int page);

    /**
     * After a reset, the first load that yields any items clears the loading flag. Paging then
     * starts again at page 1.
     */
    public void onRefresh(){
        mCurrentPage = 0;
        // The total number of items in the dataset after the last load, reset on refresh
        mPreviousTotal = 0;
        // True if we are still waiting for the last set of data to load., reset on refresh
        mbLoading = true;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        // The total comes from the layout manager, so it reflects the adapter attached to the
        // list.
        int nItemCount = mLLM.getItemCount();
        int nVisibleItemCount = view.getChildCount();
        int nFirstVisibleItem = mLLM.findFirstVisibleItemPosition();

        // The item count grew, so the previous load has finished
        if (mbLoading && (nItemCount > mPreviousTotal)) {
            mbLoading = false;
            mPreviousTotal = nItemCount;
        }

        // Example with a threshold of 12: 40 items, 10 visible, first visible 18 gives 40 - 10 =
        // 30 <= 30, so page 1 is requested.
        if (!mbLoading
                && (nItemCount - nVisibleItemCount
                <= (nFirstVisibleItem + mfThreshold))) {
            mCurrentPage++;

            onLoadMore (mCurrentPage);

            // This stays true until the item count grows past mPreviousTotal. A load that adds no
            // items leaves it set, and no further page is requested.
            mbLoading = true;
        }
    }
}
