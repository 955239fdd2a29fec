package com.jalnenor.weather.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.network.util.log.TLog;

/**
 * @Description: 弹簧回弹效果
 */

public class BvSpringRecyclerView extends RecyclerView {
    /**
     * Log tag for every message from this view and its edge effects.
     */
    static final String TAG = BvSpringRecyclerView.class.getSimpleName();

    /**
     * Spring-animated property; setValue goes through setDampedScrollShift so every animation
     * frame redraws.
     */
    private static final FloatPropertyCompat<BvSpringRecyclerView> DAMPED_SCROLL =
            new FloatPropertyCompat<BvSpringRecyclerView>("value") {
                @Override
                public float getValue(BvSpringRecyclerView object) {
                    return object.mDampedScrollShift;
                }

                @Override
                public void setValue(BvSpringRecyclerView object, float value) {
                    object.setDampedScrollShift(value);
                }
            };

        /**
     * Current amount that the {@link #DAMPED_SCROLL} property is shifted by
     */
    private float mDampedScrollShift = 0;

    /**
     * Animation that slides the inner contents of the recycler view when released from a over-scroll
     * stretch and otherwise slides the inner contents when flung.
     */
    private SpringAnimation mSpring;

    /**
     * We're using our own custom derivative of the {@link EdgeEffect} created via
     * {@link SpringEdgeEffectFactory#createEdgeEffect} to create our stretch. From this we receive the
     * the other callbacks like {@link SpringEdgeEffect#onRelease()} that kick off our animation. For
     * both edges only one of these is active at any time.
     */

    private SpringEdgeEffect mActiveEdge;

    /**
     * Current damping ratio applied to the spring, this is a value in the range [0.01, 1], setting
     * values outside of this will cause {@link SpringAnimation} to throw an error. This value can be
     * interpreted as follows:
     * <ul>
     *     <li>
     *         At 1 the spring will not bounce and will be critically damped at its rest position.
     *     </li>
     *     <li>
     *         Slightly under 1 the spring will be underdamped and the oscillation will die out quickly.
     *     </li>
     *     <li>
     *         Anything lower than the above means the spring will continue to oscillate for an extended
     *         period.
     *     </li>
     * </ul>
     *
     * @see #setBouncy(float)
     */
    private float mDamping = 0.7f;

    private int mLastTouchY;
    private int mLastTouchX;
    private int mTouchSlop;
    private int mMaxFlingVelocity;
    private float mLastX;
    private float mLastY;
    private int mScrollPointerId;
    private boolean mDisableEffectBottom = false;
    private boolean mDisableEffectTop = false;
    private float mDistance = 0;
    private boolean mHandleTouch = true;
    private boolean mHorizontal = false;
    private float mLastXVel = 0;
    private VelocityTracker mVelocityTracker;
    private int mScrollState;
    private int[] mScrollOffset;
    private int[] mNestedOffsets;
    boolean mOverScrollNested = true;
    private int mPullCount = 0;
    float mPullGrowBottom = 0.9f;
    float mPullGrowTop = 0.1f;
    /**
     * 12000 * 0.0125 = 150, the same stiffness that init gives the spring.
     */
    private float mStif = 12000 * 0.0125f;
    private float mVelocity_multiplier = 0.3f;
    private SpringEdgeEffectFactory mEdgeEffectFactory;

    public BvSpringRecyclerView(Context context) {
        super(context);
        init();
    }

    public BvSpringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BvSpringRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScrollOffset = new int[2];
        mNestedOffsets = new int[2];
        mEdgeEffectFactory = new SpringEdgeEffectFactory();
        // Every edge effect now comes from this factory, so overscroll turns into a content shift
        // instead of a glow.
        setEdgeEffectFactory(mEdgeEffectFactory);
        // Final position 0 means the spring always settles with no shift.
        mSpring = new SpringAnimation(this, DAMPED_SCROLL, 0);

        // Setup the spring to the default configuration, these can be changed later
        // via #setStiffness and #setBouncy see those methods for more details
        SpringForce spring = new SpringForce(0);
        spring.setStiffness(150f);
        spring.setDampingRatio(0.7f);
        mSpring.setSpring(spring);
    }

    /**
     * Sets the current translation of the content and redraws when it changes.
     */
    public void setDampedScrollShift(float f) {
        // Skips the invalidate when a frame repeats the current value.
        if (f != mDampedScrollShift) {
            TLog.i(TAG, "setDampedScrollShift f : " + f);
            mDampedScrollShift = f;
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        TLog.i(TAG, " , canScrollVertically -1: " + canScrollVertically(-1) +
                " , canScrollVertically 1 :" + canScrollVertically(1) +
                " t : " + t + " , oldt : " + oldt);
        // A scroll of more than 1 px away from an edge the list can still scroll toward lets any
        // leftover shift settle.
        if (canScrollVertically(-1) && t - oldt > 1) {
            onRecyclerViewScrolled();
        }else if(canScrollVertically(1) && oldt - t > 1){
            onRecyclerViewScrolled();
        }
    }

    public void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
        }
    }


    private void setActiveEdge(SpringEdgeEffect effect) {
        mActiveEdge = effect;
    }

    private void finishScrollWithVelocity(float velocity) {
        TLog.i(TAG, "finishScrollWithVelocity");
        mSpring.setStartVelocity(velocity);
        // Starts from the shift currently drawn, so release or absorb continues from where the
        // content sits.
        mSpring.setStartValue(mDampedScrollShift);
        mSpring.start();
    }

    public void onRecyclerViewScrolled() {
        // Does nothing while exactly one pull has arrived or the spring is already moving.
        if (mPullCount == 1 || mSpring.isRunning()) {
            return;
        }
        // Clears the accumulated pull so the next stretch starts from zero.
        mDistance = 0;
        mPullCount = 0;
        finishScrollWithVelocity(0);
    }

    @Override
    public void draw(Canvas canvas) {
        // save/restoreToCount keeps the translation from leaking into later drawing; a zero shift
        // skips the save.
        if (mDampedScrollShift != 0) {
            final int restoreCount = canvas.save();
            if (mHorizontal) {
                canvas.translate(mDampedScrollShift, 0);
            } else {
                canvas.translate(0, mDampedScrollShift);
            }
            TLog.i(TAG, "draw mDampedScrollShift : " + mDampedScrollShift);
            super.draw(canvas);
            canvas.restoreToCount(restoreCount);
        } else {
            super.draw(canvas);
        }
    }

    public void setHandleTouch(boolean enabled) {
        mHandleTouch = enabled;
    }

    /**
     * Multiplier for the pull and absorb velocity of edge effects created afterwards
     *
     * @param v
     */
    public void setVelocityMultiplier(float v) {
        mVelocity_multiplier = v;
    }

    public void setStiffness(float stiffness) {
        // Linear blend: 0 gives 200, 1 gives 1500, 0.5 gives 850; SpringForce rejects results of 0
        // or below, which happen for inputs at or under about -0.154.
        mStif = SpringForce.STIFFNESS_LOW * (1 - stiffness) + SpringForce.STIFFNESS_MEDIUM * stiffness;
        mSpring.getSpring().setStiffness(mStif);
    }

    /**
     * Specifies the bounciness of the recycler view, the valid range of values are [0.01, 1] anything
     * outside this will result in an error thrown from the {@link SpringAnimation#setSpring(SpringForce)}
     * method.
     */
    public void setBouncy(float bouncy) {
        mDamping = bouncy;
        mSpring.getSpring().setDampingRatio(mDamping);
    }

    /**
     * Disable Edge Effects
     *
     * @param disable bit flags of the edges to disable (1/2 top/bottom, 4/8 left/right when horizontal)
     */
    public void setEdgeEffectDisable(int disable) {
        int edge_top;
        int edge_bottom;
        if (mHorizontal) {
            edge_top = 4;
            edge_bottom = 8;
        } else {
            edge_top = 1;
            edge_bottom = 2;
        }
        // Flags are only ever set, never cleared; passing 0 later does not re-enable an edge.
        if ((edge_top & disable) != 0) {
            mDisableEffectTop = true;
        }
        if ((disable & edge_bottom) != 0) {
            mDisableEffectBottom = true;
        }
    }

    public boolean isNeedPnt() {
        return true;
    }

    public class SpringEdgeEffect extends EdgeEffect {

        private boolean mReleased = true;

        final private float mVelocityMultiplier;

        public SpringEdgeEffect(Context context, float velocityMultiplier) {
            super(context);
            mVelocityMultiplier = velocityMultiplier;
        }

        /**
         * Returning false draws nothing and asks for no further frames.
         */
        @Override
        public boolean draw(Canvas canvas) {
            //no drawing internally
            return false;
        }

        @Override
        public void onAbsorb(int velocity) {
            //pass some known velocity to the scroller animation upon contact with the edge
            finishScrollWithVelocity(velocity * mVelocityMultiplier);
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            // A new pull takes over from a spring still settling.
            if (mSpring.isRunning()) {
                mSpring.cancel();
            }

            mPullCount = mPullCount + 1;
            //我们的效果刚刚被拉动，因此我们需要告诉我们的RecyclerView滚动，这样我们的“ stretch”动画就可以在释放时播放
            setActiveEdge(this);
            //力度增减需要指定增量
            mDistance += deltaDistance * (mVelocityMultiplier / 0.5f);

            // On a disabled edge the pull is dropped and the shift keeps its last value.
            if (mDistance > 0 && mDisableEffectTop) {
                mDistance = 0;
            } else if (mDistance < 0 && mDisableEffectBottom) {
                mDistance = 0;
            } else {
                //位移距离增减
                if (mHorizontal) {
                    setDampedScrollShift(mDistance * getWidth());
                } else {
                    setDampedScrollShift(mDistance * getHeight());
                    TLog.i(TAG, "onPull setDampedScrollShift");
                }
            }
            mReleased = false;
        }

        @Override
        public void onRelease() {
            //用户释放
            if (!mReleased) {
                mDistance = 0;
                mPullCount = 0;
                finishScrollWithVelocity(0);
                mReleased = true;
            }
        }
    }

    public class SpringEdgeEffectFactory extends EdgeEffectFactory {
        private SpringEdgeEffectFactory() {}

        @Override
        public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
            // Top/left get a positive multiplier and bottom/right a negative one, so a bottom pull
            // moves the content up.
            switch (direction) {
                case DIRECTION_TOP:
                case DIRECTION_LEFT:
                    return new SpringEdgeEffect(getContext(), mVelocity_multiplier);
                case DIRECTION_BOTTOM:
                case DIRECTION_RIGHT:
                    return new SpringEdgeEffect(getContext(), -mVelocity_multiplier);
                default:
                    return super.createEdgeEffect(view, direction);
            }
        }
    }
}
