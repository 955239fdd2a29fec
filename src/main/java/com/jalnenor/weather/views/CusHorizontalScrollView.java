/*
 * Lets a horizontal scroll view share drags with its ViewPager2 ancestor. onTouchEvent records the
 * touch-down point, and on each move it picks a branch from the dominant direction and the current
 * scroll edge. That branch decides whether the ancestors up to the ViewPager2 may intercept.
 * requestDisallowIntercept pushes the decision up the parent chain. DOWN, UP and CANCEL always
 * re-block interception, so each gesture starts owned by this view.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnenor.weather.network.util.log.TLog;

/**
 * 自定义横向滑动的HorizontalScrollView，因为里面可能存在横/竖向布局，需要对事件做判断
 */
public class CusHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "CusHorizontalScrollView";

    public CusHorizontalScrollView(@NonNull Context context) {
        super(context);
    }

    public CusHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CusHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CusHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,int style) {
        super(context, attrs, defStyleAttr,style);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Touch-down point in this view's coordinates, truncated to int; every move is measured
     * against it.
     */
    private int startX;
    private int startY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                int currentX= (int) ev.getX();
                int currentY= (int) ev.getY();
                // Ties go to the vertical branch: a move of 30 right and 30 down counts as
                // vertical. A horizontal drag of more than 10 pixels toward an edge already
                // reached releases the parents. For example, start 200 and current 185 at the
                // right edge gives 15 > 10, so the ViewPager2 can take the swipe.
                if (Math.abs(currentX - startX)>Math.abs(currentY - startY)){
                    if (startX-currentX>10&&isScrollToRight()){
                        TLog.w(TAG,"滑到右边");
                        requestDisallowIntercept(false);
                    }else if (currentX-startX>10&&isScrollToLeft()){
                        TLog.w(TAG,"滑到左边");
                        requestDisallowIntercept(false);
                    }else {
                        requestDisallowIntercept(true);
                    }
                }else {  //竖向
                    // Every vertical branch passes false, so the parents may intercept whenever
                    // vertical movement dominates; the 100-pixel checks only choose which message
                    // is logged.
                    if (startY-currentY>100&&isScrollToLeft()){
                        requestDisallowIntercept(false);
                        TLog.w(TAG,"滑到顶边");
                    }else if (currentY-startY>100&&isScrollToRight()){
                        TLog.w(TAG,"滑到底边");
                        requestDisallowIntercept(false);
                    }else {
                        requestDisallowIntercept(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowIntercept(true);
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Starts at the direct parent and calls requestDisallowInterceptTouchEvent on each ancestor in
     * turn; the loop ends only after it reaches a ViewPager2.
     */
    private void requestDisallowIntercept(boolean isDisallowIntercept) {
        ViewParent parent = this;
        do {
            parent = parent.getParent();
            parent.requestDisallowInterceptTouchEvent(isDisallowIntercept);
        } while (!(parent instanceof ViewPager2));
    }

    //判断是否滑到底
    private boolean isScrollToRight() {
        int childCount = getChildCount();
        View child = getChildAt(childCount - 1);
        // True when the last child's right edge meets the visible right edge. For example, a child
        // ending at 1500 in a 1080-wide view is at the end when scrollX is 420.
        return child.getRight() == (getScrollX() + getWidth());
    }
    private boolean isScrollToLeft() {
        return getScrollX()==0;
    }
}
