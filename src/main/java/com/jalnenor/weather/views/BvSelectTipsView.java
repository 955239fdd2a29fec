/*
 * Draws a row of page indicators centred in the view: one slot of mSingleListWidth per page, with
 * the selected page as a rounded bar and every other page as a dot. setSelectTips supplies the
 * page count and selected index and triggers a redraw. Nothing is drawn for fewer than two pages.
 * In right-to-left layouts the selected slot is mirrored so the highlight follows the reading
 * direction.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenor.weather.R;
import com.jalnenor.weather.utils.DeviceUtil;

/**
 * 多日天气界面下面实现的点
 */
public class BvSelectTipsView extends View {

    Context mContext;
    Paint mPaintSelect;
    Paint mPaintCircle;
    Resources mResource;
    /**
     * Width of one indicator slot, read from resources; unlike the chart view, it is never changed
     * by measuring.
     */
    float mSingleListWidth;

    int mNumberCount = 0;
    int mSelectedIndex = 0;
    private float mPointRadius = 0f;
    private float mRectangleWidth = 0f;

    public BvSelectTipsView(Context context) {
        this(context, null);
        mContext = context;
        initData();
    }

    public BvSelectTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initData();
    }

    public BvSelectTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();

    }

    private void initData() {
        int color = mContext.getColor(R.color.weather_common_text_color);
        int selectedColor = mContext.getColor(R.color.bottom_circle_color);

        mPaintSelect = new Paint();
        mPaintSelect.setColor(color);
        mPaintSelect.setTextSize(mContext.getResources().getDimension(R.dimen.list_title_text_size));
        mPaintSelect.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintSelect.setAntiAlias(true);

        mPaintCircle = new Paint();
        mPaintCircle.setColor(selectedColor);
        mPaintCircle.setTextSize(mContext.getResources().getDimension(R.dimen.daily_weather_date_size));
        mPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintCircle.setAntiAlias(true);

        mResource = mContext.getResources();
        mSingleListWidth = mResource.getDimension(R.dimen.bottom_tips_width);
        mPointRadius = mResource.getDimension(R.dimen.bottom_circle_radius);
        mRectangleWidth = mResource.getDimension(R.dimen.bottom_rectangle_width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns early for fewer than two pages.
        if (mNumberCount < 2) {// 少于两页时不绘制
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Left edge of the first slot, so that all slots together are centred. Example: width
        // 1080, slot 40, count 5 gives 540 - 100 = 440, and the slots span 440 to 640. Integer
        // division halves the width.
        float starDraw = (width / 2 - mSingleListWidth * mNumberCount / 2);
        float yDraw = height / 2f;

        int selectedIndex = mSelectedIndex;
        if (DeviceUtil.isRtl()) {

            // Mirroring applies only when the index is below the count. Example: count 5 and index
            // 1 becomes slot 3.
            if (mNumberCount > selectedIndex) {
                selectedIndex = mNumberCount - selectedIndex - 1;
            }
        }

        for (int i = 0; i < mNumberCount; i++) {
            float xDraw = starDraw + mSingleListWidth * i;
            if (i == selectedIndex) {
                drawSelectedPoint(xDraw, yDraw, canvas);
            } else {
                drawPoint(xDraw, yDraw, canvas);
            }
        }
    }

    private void drawPoint(float x, float y, Canvas canvas) {
        int left = (int) (x + (mSingleListWidth - mPointRadius * 2) / 2);
        int top = (int) (y - mPointRadius);
        int right = (int) (left + mPointRadius * 2);
        int bottom = (int) (y + mPointRadius);

        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawArc(rectF, 0, 360, false, mPaintCircle);
    }

    /**
     * The bar is the dot widened by mRectangleWidth on each side and centred in the slot, with a
     * fixed 10 px corner radius. It is drawn in mPaintSelect's colour, while the dots use
     * mPaintCircle.
     */
    private void drawSelectedPoint(float x, float y, Canvas canvas) {
        int left = (int) (x + (mSingleListWidth - mPointRadius * 2 - mRectangleWidth * 2) / 2);
        int top = (int) (y - mPointRadius);
        int right = (int) (left + mPointRadius * 2 + mRectangleWidth * 2);
        int bottom = (int) (y + mPointRadius);
        final float cornerRadius = 10;
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, mPaintSelect);

    }

    /**
     * Only stores the values and redraws; no layout pass is requested because the slot positions
     * depend on the current view size.
     */
    public void setSelectTips(int count, int selectIndex) {
        mNumberCount = count;
        mSelectedIndex = selectIndex;
        invalidate();
    }


}
