/*
 * Draws a sun arc and a moon arc as concentric dashed half circles over a white baseline, each
 * with an icon placed where the local time falls between rise and set. setTimes turns "H:M"
 * strings into minute spans with calculateTime, converts each fraction of its span into an angle
 * between 8 and 172 degrees, and animates the angle fields up from zero. Every animation frame
 * invalidates the view, and onDraw reads those angles to build the arcs and icon boxes. Both draw
 * helpers share the two Path fields, so each resets them before use, and the moon is painted
 * before the sun so the sun's arcs end up on top.
 */
package com.jalnenor.weather.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenor.weather.R;
import com.jalnenor.weather.utils.DeviceUtil;
import com.jalnenor.weather.utils.NumberUtil;

public class BvSunMoonGraphics extends View {

    private Bitmap sunIconBitmap;
    private Bitmap moonIconBitmap;
    Context mContext;
    /**
     * Icon edge length in pixels; half of it is subtracted from each arc point so the icon is
     * centered on the arc.
     */
    int mIconSize;
    float mMoonRadius;
    float mSunRadius;
    public BvSunMoonGraphics(Context context) {
        this(context, null);
    }

    public BvSunMoonGraphics(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BvSunMoonGraphics(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public BvSunMoonGraphics(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Colours are read through Resources, so init runs on every API level.
        init(context, attrs);
    }

    /**
     * Vertical gap above the circles; the baseline also extends this far past each end of the
     * sun's diameter.
     */
    float mTopMargin;

    private void init(Context context, AttributeSet attrs){
        mContext = context;
        TypedArray typedArray  = context.obtainStyledAttributes(attrs, R.styleable.SunMoonGraphics);
        sunIconBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(R.styleable.SunMoonGraphics_sunIcon, -1));
        moonIconBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(R.styleable.SunMoonGraphics_moonIcon, -1));
        mIconSize = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_iconSize, mContext.getResources().getDimension(R.dimen.list_sun_rise_and_down_icon_width));
        mTopMargin = mContext.getResources().getDimension(R.dimen.dimen_10dp);
        // Both radii are truncated to whole pixels even though the fields are floats.
        mMoonRadius = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_moonRadius, mContext.getResources().getDimension(R.dimen.list_moon_circle_radius));
        mSunRadius = (int) typedArray.getDimension(R.styleable.SunMoonGraphics_sunRadius, mContext.getResources().getDimension(R.dimen.list_sun_circle_radius));
        typedArray.recycle();
        mPaintRight = new Paint();
        int rightColor = mContext.getResources().getColor(R.color.weather_common_text_color);
        mPaintRight.setAntiAlias(true);//抗锯齿
        mPaintRight.setColor(rightColor);//颜色色值
        mPaintRight.setStrokeWidth(2);//粗细
        mPaintRight.setStyle(Paint.Style.STROKE);
        // 15 pixels on and 15 off, shared by both arc paints so the passed and remaining parts of
        // each arc dash alike and differ only in colour.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);
        mPaintRight.setPathEffect(pathEffect);
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        //设置粗细
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(mContext.getResources().getColor(R.color.white));
        mLinePaint.setDither(true);
        mPaintLeft = new Paint();
        int leftColor = mContext.getResources().getColor(R.color.sun_moon_focous_clolr);
        mPaintLeft.setAntiAlias(true);//抗锯齿
        mPaintLeft.setColor(leftColor);//颜色色值
        mPaintLeft.setStrokeWidth(2);//粗细
        mPaintLeft.setStyle(Paint.Style.STROKE);
        mPaintLeft.setPathEffect(pathEffect);
        mCirleRightPath = new Path();
        mCircleLeftPath = new Path();
    }

    /**
     * Angle in degrees measured from the arc's starting end; the animator moves it toward the
     * value computed in setTimes.
     */
    float mAngleSun = 0;
    float mAngleMoon = 0;
    /**
     * All five arguments are "H:M" strings. For sunrise 06:00, sunset 18:00 and local 12:00 the
     * spans are 720 and 360 minutes, the ratio is 0.5 and the sun angle is 90, the top of its arc.
     */
    public void setTimes(String sunRise, String sunDown, String moonRiseTimes, String moonDownTimes, String localTime){
        float sunTotalTimes = calculateTime(sunRise, sunDown);
        float sunRsTimes = calculateTime(sunRise, localTime);
        // A zero-length span gives angle 0, which the clamp below lifts to 8.
        mAngleSun = (sunTotalTimes==0? 0: Float.parseFloat(NumberUtil.keepDecimal(2, sunRsTimes / sunTotalTimes))) * 180;
        float moonTotalTimes = calculateTime(moonRiseTimes, moonDownTimes);
        float moonRsTimes = calculateTime(moonRiseTimes, localTime);
        // A moon that sets the next day spans midnight, so both spans count on past it.
        if (moonTotalTimes < 0) {
            // For rise 20:00, set 06:00 and local 02:00 the spans are -840 and -1080, which become
            // 600 and 360, so the moon angle is 0.6 * 180 = 108; at local 22:00 the elapsed span
            // of 120 is already positive and gives 36.
            moonTotalTimes += 24 * 60;
            if (moonRsTimes < 0) {
                moonRsTimes += 24 * 60;
            }
        }
        mAngleMoon = (moonTotalTimes==0?0:Float.parseFloat(NumberUtil.keepDecimal(2, moonRsTimes / moonTotalTimes))) * 180;
        // Clamping to [8, 172] keeps the icon off the baseline ends, including for times before
        // rise or after set.
        float angleOffset = 8;
        if(mAngleSun < angleOffset){
            mAngleSun = angleOffset;
        }
        if(mAngleSun > (180 - angleOffset)){
            mAngleSun = 180 - angleOffset;
        }
        if(mAngleMoon < angleOffset){
            mAngleMoon = angleOffset;
        }
        if(mAngleMoon > (180 - angleOffset)){
            mAngleMoon = 180 - angleOffset;
        }

        // Both animations run from zero over 4000 ms. The clamped values only serve as end points,
        // because the update listener overwrites the fields on each frame.
        setAnimation(0,mAngleSun,1000*4,true);
        setAnimation(0,mAngleMoon,1000*4,false);
    }

    Paint mPaintRight;
    Paint mPaintLeft;
    Paint mLinePaint;
    float mHorizontalMargin;
    Path mCirleRightPath;
    Path mCircleLeftPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int iconMargin = mIconSize / 2;
        // Centers the sun's bounding square horizontally; the moon circle is built around the same
        // center.
        mHorizontalMargin = getMeasuredWidth() / 2 - mSunRadius;

        // The moon goes first because both helpers reset and reuse the same Path fields; this way
        // the sun's arcs are drawn last and sit on top.
        drawMoon(canvas, iconMargin);
        drawSun(canvas, iconMargin);
        drawLine(canvas);
    }

    private void drawLine(Canvas canvas) {
         // Horizontal line through the circles' center height, spanning the sun's diameter plus
         // mTopMargin on each side.
         canvas.drawLine(mHorizontalMargin - mTopMargin , mSunRadius + mTopMargin, 2 * mSunRadius + mHorizontalMargin + mTopMargin, mSunRadius + mTopMargin , mLinePaint);
    }

    private void drawSun(Canvas canvas, int iconMargin){
        float tempSun = mAngleSun ;
        mCirleRightPath.reset();
        mCircleLeftPath.reset();
        // Bounding square of the sun circle, with its left edge at mHorizontalMargin and its top
        // at mTopMargin.
        RectF rectF = new RectF(mHorizontalMargin, mTopMargin, mHorizontalMargin + mSunRadius * 2, mTopMargin + mSunRadius * 2);
        int x = 0;
        int y = 0;
        // In right-to-left layouts the progress arc starts at the right end and sweeps
        // counterclockwise by the angle. The remaining arc covers the rest, from 180 up to 360
        // minus the angle.
        if(DeviceUtil.isRtl()){//向左扫描
            mCirleRightPath.addArc(rectF, 180, 180- tempSun);
            mCircleLeftPath.addArc(rectF, 0, -tempSun);
            if(tempSun < 90){
                x = (int) (Math.abs(mSunRadius * Math.sin((float)((tempSun-90) * Math.PI)/180)) + mSunRadius - iconMargin + mHorizontalMargin);
                y = (int) (mSunRadius - mSunRadius * Math.cos((float)((tempSun-90) * Math.PI)/180) - iconMargin + mTopMargin);
            }else{
                x = (int) (mSunRadius -  Math.abs(mSunRadius * Math.cos((float)(tempSun * Math.PI)/180)) - iconMargin + mHorizontalMargin);
                y = (int) ( mSunRadius - mSunRadius * Math.sin((float)(tempSun * Math.PI)/180) - iconMargin + mTopMargin);
            }
        }else{//向右扫描
            // The remaining path is the whole upper half starting at the left end; the progress
            // path runs clockwise from the left end by the angle and is drawn over it.
            mCirleRightPath.addArc(rectF, 180, 180);
            mCircleLeftPath.addArc(rectF, 180, tempSun);
            // The icon's top-left corner is the arc point (cx - R cos a, cy - R sin a) shifted by
            // half the icon. Both branches are that formula written with a 90-degree offset; at 90
            // degrees x is the center and y is the circle's top, each minus half the icon.
            if(tempSun < 90){
                x = (int) (mSunRadius - mSunRadius * Math.cos((float)(tempSun * Math.PI)/180) - iconMargin + mHorizontalMargin);
                y = (int) ( mSunRadius - mSunRadius * Math.sin((float)(tempSun * Math.PI)/180) - iconMargin + mTopMargin);
            }else{
                x = (int) (mSunRadius + mSunRadius * Math.sin((float)((tempSun-90) * Math.PI)/180) - iconMargin + mHorizontalMargin);
                y = (int) (mSunRadius - mSunRadius * Math.cos((float)((tempSun-90) * Math.PI)/180) - iconMargin + mTopMargin);
            }
        }
        canvas.drawPath(mCirleRightPath, mPaintRight);
        canvas.drawPath(mCircleLeftPath, mPaintLeft);
        Rect sunRect = new Rect(x, y, x + mIconSize, y + mIconSize);
        canvas.drawBitmap(sunIconBitmap, null, sunRect, null);
    }

    private void drawMoon(Canvas canvas, int iconMargin){
        float tempMoon = mAngleMoon ;
        // Square with the moon's radius around the sun circle's center, so the two arcs are
        // concentric.
        RectF rectF = new RectF(mSunRadius - mMoonRadius + mHorizontalMargin, mSunRadius - mMoonRadius + mTopMargin, mSunRadius + mMoonRadius +mHorizontalMargin,
                mSunRadius + mMoonRadius + mTopMargin);
        int x1 = 0;
        int y1 = 0;
        mCirleRightPath.reset();
        mCircleLeftPath.reset();

        if(DeviceUtil.isRtl()){
            mCirleRightPath.addArc(rectF, 180, 180 - tempMoon);
            mCircleLeftPath.addArc(rectF, 0, - tempMoon);
            if(tempMoon<90){
                // Mirror of the left-to-right placement: x is cx + R cos a, and for angles past 90
                // the same point is reached through 180 minus the angle.
                x1 = (int) (mSunRadius +  Math.abs((mMoonRadius * Math.cos((float)(tempMoon * Math.PI)/180))) - iconMargin + mHorizontalMargin);
                y1 = (int) (mSunRadius -  (mMoonRadius * Math.sin((float)(tempMoon * Math.PI)/180)) - iconMargin + mTopMargin);
            }else{
                x1 = (int) (mSunRadius -  Math.abs((mMoonRadius * Math.cos((float)((180 - tempMoon) * Math.PI)/180))) - iconMargin + mHorizontalMargin);
                y1 = (int) (mSunRadius -  (mMoonRadius * Math.sin((float)((180 - tempMoon) * Math.PI)/180)) - iconMargin + mTopMargin);
            }
        }else{
            mCirleRightPath.addArc(rectF, 180, 180);
            mCircleLeftPath.addArc(rectF, 180, tempMoon);
            if(tempMoon < 90){
                x1 = (int) (mSunRadius -  (mMoonRadius * Math.cos((float)(tempMoon * Math.PI)/180)) - iconMargin + mHorizontalMargin);
                y1 = (int) (mSunRadius -  (mMoonRadius * Math.sin((float)(tempMoon * Math.PI)/180)) - iconMargin + mTopMargin);
            }else{
                x1 = (int) (mSunRadius +  (mMoonRadius * Math.cos((float)((180 - tempMoon) * Math.PI)/180)) - iconMargin + mHorizontalMargin);
                y1 = (int) (mSunRadius -  (mMoonRadius * Math.sin((float)((180 - tempMoon) * Math.PI)/180)) - iconMargin + mTopMargin);
            }
        }
        canvas.drawPath(mCirleRightPath, mPaintRight);
        canvas.drawPath(mCircleLeftPath, mPaintLeft);
        Rect moonRect = new Rect(x1, y1, x1 + mIconSize, y1 + mIconSize);
        canvas.drawBitmap(moonIconBitmap, null, moonRect, null);
    }

    /**
     * Returns end minus start in minutes, which simplifies to (endHour - startHour) * 60 -
     * startMinute + endMinute; 06:30 to 18:45 gives 735. The result is negative when end is
     * earlier in the day. A string without a colon throws an index error, and a non-numeric part
     * throws NumberFormatException.
     */
    private float calculateTime(String start, String end){
        String[] temp1 = start.split(":");
        String[] temp2 = end.split(":");
        float hours = Float.parseFloat(temp2[0])-Float.parseFloat(temp1[0]) ;
        float minute = 60 - Float.parseFloat(temp1[1]) + (hours  - 1) * 60 + Float.parseFloat(temp2[1]);
        return minute;
    }

    /**
     * On each frame the animated value is written into the sun or moon angle, as chosen by isSun,
     * and a redraw is requested. No reference to the animator is kept.
     */
    private void setAnimation(float startValue, float endValue, int duration, boolean isSun){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        valueAnimator.setDuration(duration);
        valueAnimator.setTarget(endValue);
        valueAnimator.addUpdateListener((ValueAnimator animator) ->{
            if(isSun){
                mAngleSun = (float)animator.getAnimatedValue();
            }else{
                mAngleMoon = (float)animator.getAnimatedValue();
            }
            invalidate();
        });
        valueAnimator.start();
    }
}
