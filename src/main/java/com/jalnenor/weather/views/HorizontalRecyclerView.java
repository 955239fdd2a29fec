/*
 * A RecyclerView that lets its ViewPager2 ancestor take drags once the list has reached an edge.
 * It gets that edge state from a RecycleViewScrollHelper instead of measuring children. init
 * creates, configures and attaches the helper, whose callbacks keep scrollToTop and scrollToBottom
 * current. dispatchTouchEvent reads both flags on each move to decide whether the ancestors up to
 * the ViewPager2 may intercept. Because the check sits in dispatchTouchEvent, it runs before the
 * event reaches child views.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnenor.weather.network.util.log.TLog;

/**
 * 横向的RecyclerView
 */
public class HorizontalRecyclerView extends RecyclerView implements RecycleViewScrollHelper.OnScrollPositionChangedListener {
    private static final String TAG = "HorizontalRecyclerView";

    //是否滑到顶
    private boolean scrollToTop = true;
    //是否滑到底
    private boolean scrollToBottom = false;

    /**
     * The shorter constructors chain into the three-argument one, so init runs exactly once
     * whichever constructor is used.
     */
    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This view is passed to the helper's constructor and to attachToRecycleView. It implements
     * the helper's listener interface, and its three callbacks are the only code that writes the
     * edge flags.
     */
    private void init() {
        RecycleViewScrollHelper recycleViewScrollHelper = new RecycleViewScrollHelper(this);
        recycleViewScrollHelper.setCheckScrollToTopBottomTogether(true);
        recycleViewScrollHelper.setCheckScrollToTopFirstBottomAfter(true);
        recycleViewScrollHelper.setCheckIfItemViewFullRecycleViewForBottom(true);
        recycleViewScrollHelper.setCheckIfItemViewFullRecycleViewForTop(true);
        recycleViewScrollHelper.setTopOffsetFaultTolerance(100);
        recycleViewScrollHelper.setBottomFaultTolerance(100);
        recycleViewScrollHelper.attachToRecycleView(this);
    }

    /**
     * Touch-down position, the reference for every move delta until the next ACTION_DOWN.
     */
    private int startX;
    private int startY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                requestDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                requestDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();
                // In the horizontal branch, a leftward drag of more than 10 pixels releases the
                // ancestors only when scrollToBottom is set, and a rightward one only when
                // scrollToTop is set. In every other horizontal case the list keeps the gesture.
                if (Math.abs(currentX - startX) > Math.abs(currentY - startY)) {
                    if (startX - currentX > 10 && scrollToBottom) {
                        TLog.w(TAG, "滑到右边");
                        requestDisallowIntercept(false);
                    } else if (currentX - startX > 10 && scrollToTop) {
                        TLog.w(TAG, "滑到左边");
                        requestDisallowIntercept(false);
                    } else {
                        requestDisallowIntercept(true);
                    }
                } else {  //竖向
                    // As in the horizontal case the 100-pixel checks pick a log message, but all
                    // three vertical branches pass false, so vertical drags are always open to the
                    // ancestors.
                    if (startY - currentY > 100 && scrollToTop) {
                        requestDisallowIntercept(false);
                        TLog.w(TAG, "滑到顶边");
                    } else if (currentY - startY > 100 && scrollToBottom) {
                        TLog.w(TAG, "滑到底边");
                        requestDisallowIntercept(false);
                    } else {
                        requestDisallowIntercept(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowIntercept(true);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives the flag to each ancestor from the direct parent up to and including the first
     * ViewPager2.
     */
    private void requestDisallowIntercept(boolean isDisallowIntercept) {
        ViewParent parent = this;
        do {
            parent = parent.getParent();
            parent.requestDisallowInterceptTouchEvent(isDisallowIntercept);
        } while (!(parent instanceof ViewPager2));
    }

    @Override
    public void onScrollToTop() {
        TLog.w(TAG, "scrollToTop == true");
        scrollToTop = true;
    }

    @Override
    public void onScrollToBottom() {
        TLog.w(TAG, "scrollToBottom == true");
        scrollToBottom = true;
    }

    @Override
    public void onScrollToUnknown(boolean isTopEdge, boolean isBottomEdge) {
        this.scrollToTop = isTopEdge;
        this.scrollToBottom = isBottomEdge;
    }
}
