package com.jalnenor.weather.views;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports whether a RecyclerView sits at its start ("top") or end ("bottom") edge, along its
 * scroll axis, after each scroll and after layouts that change the visible range.
 */
public class RecycleViewScrollHelper extends RecyclerView.OnScrollListener {

    public interface OnScrollPositionChangedListener {
        void onScrollToTop();

        void onScrollToBottom();

        /**
         * Called when neither edge is reported, with whether each edge is reached anyway (both
         * are when the items do not fill the view and the full check is on).
         */
        void onScrollToUnknown(boolean isTopEdge, boolean isBottomEdge);
    }

    private final OnScrollPositionChangedListener mListener;
    private boolean mCheckTopBottomTogether = false;
    private boolean mCheckTopFirstBottomAfter = false;
    private boolean mCheckFullForTop = false;
    private boolean mCheckFullForBottom = false;
    private int mTopOffsetFaultTolerance = 0;
    private int mBottomFaultTolerance = 0;

    public RecycleViewScrollHelper(OnScrollPositionChangedListener listener) {
        mListener = listener;
    }

    public void attachToRecycleView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(this);
        recyclerView.addOnScrollListener(this);
    }

    /**
     * When both edges are reached at once: report both (true) or only one of them (false).
     */
    public void setCheckScrollToTopBottomTogether(boolean together) {
        mCheckTopBottomTogether = together;
    }

    /**
     * When both edges are reached at once: top is handled first (true) or bottom first (false).
     */
    public void setCheckScrollToTopFirstBottomAfter(boolean topFirst) {
        mCheckTopFirstBottomAfter = topFirst;
    }

    /**
     * Report the bottom edge only when the items overflow the view.
     */
    public void setCheckIfItemViewFullRecycleViewForBottom(boolean check) {
        mCheckFullForBottom = check;
    }

    /**
     * Report the top edge only when the items overflow the view.
     */
    public void setCheckIfItemViewFullRecycleViewForTop(boolean check) {
        mCheckFullForTop = check;
    }

    /**
     * Pixels from the start edge that still count as the top.
     */
    public void setTopOffsetFaultTolerance(int tolerance) {
        mTopOffsetFaultTolerance = tolerance;
    }

    /**
     * Pixels from the end edge that still count as the bottom.
     */
    public void setBottomFaultTolerance(int tolerance) {
        mBottomFaultTolerance = tolerance;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        checkScrollPosition(recyclerView);
    }

    private void checkScrollPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        boolean vertical = layoutManager.canScrollVertically();
        int offset = vertical ? recyclerView.computeVerticalScrollOffset() : recyclerView.computeHorizontalScrollOffset();
        int extent = vertical ? recyclerView.computeVerticalScrollExtent() : recyclerView.computeHorizontalScrollExtent();
        int range = vertical ? recyclerView.computeVerticalScrollRange() : recyclerView.computeHorizontalScrollRange();

        boolean full = range > extent;
        boolean topEdge = offset <= mTopOffsetFaultTolerance;
        boolean bottomEdge = offset + extent >= range - mBottomFaultTolerance;
        boolean top = topEdge && (!mCheckFullForTop || full);
        boolean bottom = bottomEdge && (!mCheckFullForBottom || full);

        if (top && bottom) {
            if (mCheckTopBottomTogether) {
                if (mCheckTopFirstBottomAfter) {
                    mListener.onScrollToTop();
                    mListener.onScrollToBottom();
                } else {
                    mListener.onScrollToBottom();
                    mListener.onScrollToTop();
                }
            } else if (mCheckTopFirstBottomAfter) {
                mListener.onScrollToTop();
            } else {
                mListener.onScrollToBottom();
            }
        } else if (top) {
            mListener.onScrollToTop();
        } else if (bottom) {
            mListener.onScrollToBottom();
        } else {
            mListener.onScrollToUnknown(topEdge, bottomEdge);
        }
    }
}
