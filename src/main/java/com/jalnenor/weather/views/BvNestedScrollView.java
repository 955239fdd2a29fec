package com.jalnenor.weather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import com.jalnenor.weather.bvinterface.IBvUpdateCurrentWeather;

/**
 * A NestedScrollView that asks for a weather update when it is pulled down at its top by more
 * than PULL_DISTANCE_DP and then released.
 */
public class BvNestedScrollView extends NestedScrollView {
    private static final int PULL_DISTANCE_DP = 80;

    private IBvUpdateCurrentWeather mTopGlowListener;
    private final float mPullDistance;
    private float mStartY;
    private boolean mPulled;

    public BvNestedScrollView(Context context) {
        this(context, null);
    }

    public BvNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BvNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnBvNestedScrollVieTopGlow(IBvUpdateCurrentWeather listener) {
        mTopGlowListener = listener;
    }

    /**
     * Watched here rather than in onTouchEvent, so gestures that start on a child are seen too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is measured from where the content reached its top.
                if (canScrollVertically(-1)) {
                    mStartY = ev.getY();
                    mPulled = false;
                } else {
                    mPulled = ev.getY() - mStartY > mPullDistance;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulled && mTopGlowListener != null) {
                    mTopGlowListener.updateCurrentWeather();
                }
                mPulled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulled = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
