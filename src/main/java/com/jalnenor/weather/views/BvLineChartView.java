/*
 * Draws a daily forecast as a row of equal-width columns, one per day in the list. From top to
 * bottom each column shows a weekday or relative-day label, an MM/dd date, the day icon and text,
 * the high temperature, a two-line chart of highs and lows, the low temperature, and the night
 * icon and text. onMeasure splits the measured width by a per-page count to get the column width,
 * then makes the view that width times the number of days, so it can be wider than its parent.
 * onDraw scales every day's temperatures against the list-wide maximum high and minimum low.
 * setWeatherDailyList supplies the data and today's index and triggers a new layout and redraw.
 */
package com.jalnenor.weather.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenor.weather.R;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.DensityUtil;
import com.jalnenor.weather.utils.DeviceUtil;
import com.jalnenor.weather.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BvLineChartView extends View {

    private static final String TAG = "BvLineChartView";
    /**
     * Starts empty in the three-argument constructor, so measuring gives zero width and drawing
     * returns early until setWeatherDailyList is called.
     */
    private List<BvWeatherDaily> mWeatherList;
    /**
     * Index in mWeatherList of the day treated as today; onDraw reads that day's date even when
     * relative labels end up unused.
     */
    private int mTodayIndex;

    Context mContext;
    Resources mResource;
    Paint mPaintText;
    Paint mPaintDate;
    Paint mPaintTemp;
    Paint mPaintLine;

    final String degree = "°";

    private int mWidth;
    private int mHeight;

    int mOnePageNumber;
    int mOnePageNumberCn;
    /**
     * Starts as a resource dimension but is replaced on every onMeasure by the computed column
     * width, which all drawing helpers use for centring.
     */
    float mSingleListWidth;
    float mIconWidth;
    float mIconHeight;
    float mWeatherIconDayMarginTop;
    float mWeatherDayMarginTop;
    float mTemperatureHighMarginTop;
    float mLineChartAreaHeight;
    float mTemperaturePointMarginTop;
    float mWeatherIconNightMarginTop;
    float mWeatherNightMarginTop;
    float mWeatherMarginVertical;
    float mDateMarginTop;
    /**
     * The default of 9 is replaced by a resource integer in initData; it is in pixels, not a
     * dimension.
     */
    private int mPointRadius = 9;

    /**
     * Delegates down to the three-argument constructor, so initData runs there as well as here.
     */
    public BvLineChartView(Context context) {
        this(context, null);
        mContext = context;
        initData();
    }

    public BvLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initData();
    }

    public BvLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mWeatherList = new ArrayList<>();
        initData();

    }

    /**
     * Reads every colour, text size and spacing from resources; all four paints share one colour
     * and differ in text size and stroke width.
     */
    private void initData() {
        int color = mContext.getColor(R.color.weather_common_text_color);
        mResource = mContext.getResources();
        mPaintText = new Paint();
        mPaintText.setColor(color);
        mPaintText.setTextSize(mContext.getResources().getDimension(R.dimen.list_title_text_size));
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setAntiAlias(true);

        mPaintDate = new Paint();
        mPaintDate.setColor(color);
        mPaintDate.setTextSize(mContext.getResources().getDimension(R.dimen.daily_weather_date_size));
        mPaintDate.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintDate.setAntiAlias(true);

        mPaintTemp = new Paint();
        mPaintTemp.setColor(color);
        mPaintTemp.setTextSize(mContext.getResources().getDimension(R.dimen.daily_weather_temperature_size));
        mPaintTemp.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTemp.setAntiAlias(true);

        mPaintLine = new Paint();
        mPaintLine.setColor(color);
        mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintLine.setStrokeWidth(mResource.getFloat(R.dimen.daily_line_width));
        mPaintLine.setAntiAlias(true);

        mOnePageNumber = mResource.getInteger(R.integer.daily_one_page_number);
        mOnePageNumberCn = mResource.getInteger(R.integer.daily_one_page_number_cn);

        mIconWidth = mResource.getDimension(R.dimen.daily_content_weather_icon_width);
        mIconHeight = mResource.getDimension(R.dimen.daily_content_weather_icon_height);
        mWeatherIconDayMarginTop = mResource.getDimension(R.dimen.daily_content_weather_icon_day_margin_top);
        mWeatherDayMarginTop = mResource.getDimension(R.dimen.daily_content_weather_day_margin_top);
        mTemperatureHighMarginTop = mResource.getDimension(R.dimen.daily_content_temperature_high_margin_top);
        mLineChartAreaHeight = mResource.getDimension(R.dimen.daily_content_line_chart_area_height);
        mWeatherIconNightMarginTop = mResource.getDimension(R.dimen.daily_content_weather_icon_night_margin_top);
        mWeatherNightMarginTop = mResource.getDimension(R.dimen.daily_content_weather_night_margin_top);
        mSingleListWidth = mResource.getDimension(R.dimen.daily_content_list_item_width);
        mWeatherMarginVertical = mResource.getDimension(R.dimen.daily_content_margin_vertical);

        mPointRadius = mResource.getInteger(R.integer.daily_point_radius);

        mDateMarginTop = mResource.getDimension(R.dimen.daily_content_date_margin_top);
        mTemperaturePointMarginTop = mResource.getDimension(R.dimen.daily_content_temperature_point_margin_top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call is kept although its result is replaced by the setMeasuredDimension call
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int cutListWidth;
        // Chinese locales use their own per-page count. For example, a 1080 px width with a count
        // of 6 gives 180 px columns, and 15 days then make the view 2700 px wide.
        if (Locale.getDefault().getLanguage().equals("zh")) {//判断当前的语言
            cutListWidth = View.MeasureSpec.getSize(widthMeasureSpec) / mOnePageNumberCn;
        } else {
            cutListWidth = View.MeasureSpec.getSize(widthMeasureSpec) / mOnePageNumber;
        }

        mSingleListWidth = cutListWidth;

        mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        mWidth = cutListWidth * mWeatherList.size();
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty list draws nothing, which also avoids reading element 0 below.
        if (mWeatherList.size() < 1) {
            return;
        }

        // The list-wide extremes set the chart's scale, so all columns share one vertical axis.
        int tempHigh = mWeatherList.get(0).getTempHigh();
        int tempLow = mWeatherList.get(0).getTempLow();
        // Calculate the maximum and minimum temperatures
        for (BvWeatherDaily weatherBean : mWeatherList) {
            if (weatherBean.getTempHigh() > tempHigh) {
                tempHigh = weatherBean.getTempHigh();
            }
            if (weatherBean.getTempLow() < tempLow) {
                tempLow = weatherBean.getTempLow();
            }
        }

        Paint.FontMetrics fmText = mPaintText.getFontMetrics();
        float hText = fmText.bottom - fmText.top;

        Paint.FontMetrics fmDate = mPaintDate.getFontMetrics();
        float hTextDate = fmDate.bottom - fmDate.top;

        Paint.FontMetrics fmTemp = mPaintTemp.getFontMetrics();
        float hTemp = fmTemp.bottom - fmTemp.top;

        //Y position for drawing text,top, date icon,icon,temperature,lowest
        float yText = (hText / 2) + 10f;
        float yDate = yText + (hText / 2) + mDateMarginTop;
        float yIcon = yDate + (hTextDate / 4) + mWeatherIconDayMarginTop;
        float yWeather = yIcon + mIconHeight + hText + mWeatherDayMarginTop;
        float yHigh = yWeather + (hTemp / 2) + mTemperatureHighMarginTop;
        float yTemp = yHigh + hTemp / 4 + mTemperaturePointMarginTop;
        // The chart occupies mLineChartAreaHeight pixels starting at yTemp, and the
        // low-temperature text sits below that area.
        float yLow = yTemp + (hTemp / 2) + mLineChartAreaHeight + mTemperaturePointMarginTop;
        float yIconNight = yLow + mWeatherIconNightMarginTop;
        float yWeatherNight = yIconNight + mIconHeight + hText + mWeatherNightMarginTop;

        int dataSize = mWeatherList.size();
        for (int i = 0; i < dataSize; i++) {
            // The index of the day this column shows. In RTL the text columns are mirrored, so
            // column 0 shows the last day.
            int day = DeviceUtil.isRtl() ? dataSize - 1 - i : i;
            BvWeatherDaily weather = mWeatherList.get(day);

            float xText = i * mSingleListWidth;
            long millis = getDateTimeMillis(weather.getPredictDate());

            // Relative labels are used only when the day at mTodayIndex formats as the same date
            // as the system clock. The columns of the days before, at and after mTodayIndex then
            // read yesterday, today and tomorrow.
            long todayMillis = getDateTimeMillis(mWeatherList.get(mTodayIndex).getPredictDate());
            String formatTime = DateUtils.formatDateTime(mContext, todayMillis,
                    DateUtils.FORMAT_SHOW_DATE);

            String formatTimeBySystem = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE);
            if (formatTime.equals(formatTimeBySystem)) {
                if (day == mTodayIndex - 1) {
                    drawText(xText, yText, mResource.getString(R.string.yesterday), canvas, mPaintText);
                } else if (day == mTodayIndex) {
                    drawText(xText, yText, mResource.getString(R.string.today), canvas, mPaintText);
                } else if (day == mTodayIndex + 1) {
                    drawText(xText, yText, mResource.getString(R.string.tomorrow), canvas, mPaintText);
                } else {
                    drawText(xText, yText, DateUtils.formatDateTime(mContext, millis,
                            DateUtils.FORMAT_SHOW_WEEKDAY), canvas, mPaintText);
                }
            } else {
                drawText(xText, yText, DateUtils.formatDateTime(mContext, millis,
                        DateUtils.FORMAT_SHOW_WEEKDAY), canvas, mPaintText);
            }

            drawText(xText, yDate, getMonthDateStrByFormate(getDateTimeMillis(weather.getPredictDate()),
                    "MM/dd"), canvas, mPaintDate);
            drawBitmap(xText, yIcon, weather.getIconDay(), canvas);
            // mPaintText is shared, so its size is restored after the long text is drawn smaller.
            float textSize = mPaintText.getTextSize();
            // Day weather text over 10 characters is drawn in a smaller size on non-pad devices
            // before it reaches the truncation in drawText.
            if (weather.getWeatherDay().length() > 10 && !DensityUtil.isPad(mContext)) {
                mPaintText.setTextSize(mContext.getResources().getDimension(R.dimen.weather_list_time_size));
            }
            drawText(xText, yWeather, weather.getWeatherDay(), canvas, mPaintText);
            mPaintText.setTextSize(textSize);
            drawText(xText, yHigh, weather.getTempHigh() + "°", canvas, mPaintTemp);

            // Maps a temperature linearly into the chart area, with the overall maximum at yTemp
            // and the overall minimum at the bottom. Example: extremes 30 and 10 with a 200 px
            // area put a 25° high at (30-25)*200/20 = 50 px below yTemp.
            float highStartY = (float) (tempHigh - weather.getTempHigh()) * mLineChartAreaHeight / (tempHigh - tempLow) + yTemp;
            float lowStartY = (float) (tempHigh - weather.getTempLow()) * mLineChartAreaHeight / (tempHigh - tempLow) + yTemp;
            drawPoint(xText, highStartY, canvas);
            drawPoint(xText, lowStartY, canvas);

            // The last column has no following column, so it gets no segment. Each segment joins
            // this column's centre to the next one's, which shows the day after (before in RTL).
            if (i < mWeatherList.size() - 1) {
                BvWeatherDaily next = mWeatherList.get(DeviceUtil.isRtl() ? day - 1 : day + 1);
                float highStopY = (float) (tempHigh - next.getTempHigh()) * mLineChartAreaHeight / (tempHigh - tempLow) + yTemp;
                float lowStopY = (float) (tempHigh - next.getTempLow()) * mLineChartAreaHeight / (tempHigh - tempLow) + yTemp;
                float xLineStop = (i + 1) * mSingleListWidth;
                drawLine(xText, highStartY, xLineStop, highStopY, canvas, mPaintLine);
                drawLine(xText, lowStartY, xLineStop, lowStopY, canvas, mPaintLine);
            }

            drawText(xText, yLow, weather.getTempLow() + "°", canvas, mPaintTemp);
            drawBitmap(xText, yIconNight, weather.getIconNight(), canvas);
            drawText(xText, yWeatherNight, weather.getWeatherNight(), canvas, mPaintText);
        }
    }

    /**
     * Centres text horizontally within a column starting at x. Text wider than the column is cut
     * to its longest prefix that fits, and that prefix is centred instead.
     */
    private void drawText(float x, float y, String text, Canvas canvas, Paint paint) {
        if (paint.measureText(text) <= mSingleListWidth) {
            canvas.drawText(text, x + (mSingleListWidth - paint.measureText(text)) / 2, y, paint);
        } else {
            // Cut the text down to the longest prefix that fits in one column
            int i;
            // If not even one character fits, the loop ends at 0 and an empty string is drawn at
            // the unshifted x.
            for (i = text.length(); i > 0; i--) {
                if (paint.measureText(text.substring(0, i)) <= mSingleListWidth) {
                    x += (mSingleListWidth - paint.measureText(text.substring(0, i))) / 2;
                    break;
                }
            }
            canvas.drawText(text.substring(0, i), x, y, paint);
        }

    }

    /**
     * Looks up the drawable named "icon_" plus the weather code, then scales it into an mIconWidth
     * by mIconHeight box centred in the column with its top at y.
     */
    private void drawBitmap(float x, float y, int weatherCode, Canvas canvas) {
        String weatherIconResName = "icon_" + weatherCode;
        int resourceIdByIdentifier = ViewUtils.getResourceIdByIdentifier(mContext, weatherIconResName);

        Bitmap bitmap = BitmapFactory.decodeResource(mResource, resourceIdByIdentifier);
        int left = (int) (x + (mSingleListWidth - mIconWidth) / 2);
        Rect rect = new Rect(left, (int) y, (int) (left + mIconWidth), (int) (y + mIconHeight));
        canvas.drawBitmap(bitmap, null, rect, null);
    }

    /**
     * Draws a filled dot of radius mPointRadius centred in the column at height y. With 180 px
     * columns and radius 9, left = x + 81 and right = x + 99.
     */
    private void drawPoint(float x, float y, Canvas canvas) {
        int left = (int) (x + (mSingleListWidth - mPointRadius * 2) / 2);
        int top = (int) (y - mPointRadius);
        int right = left + mPointRadius * 2;
        int bottom = (int) (y + mPointRadius);

        RectF rectF = new RectF(left, top, right, bottom);
        // mPaintTemp uses FILL_AND_STROKE, so the full 360-degree arc is drawn as a filled disc.
        canvas.drawArc(rectF, 0, 360, false, mPaintTemp);
    }

    /**
     * Both ends are shifted by half a column so the segment joins column centres, where drawPoint
     * puts its dots.
     */
    private void drawLine(float xStart, float yStart, float xStop, float yStop, Canvas canvas, Paint paint) {
        canvas.drawLine(xStart + mSingleListWidth / 2, yStart, xStop + mSingleListWidth / 2, yStop, paint);
    }

    /**
     * The new list replaces the old one rather than being copied. requestLayout is needed because
     * the view width depends on the list size, and todayIndex should be a valid index into the
     * list because onDraw reads that element.
     */
    public void setWeatherDailyList(List<BvWeatherDaily> weatherList, int todayIndex) {
        mWeatherList = weatherList;
        mTodayIndex = todayIndex;
        requestLayout();
        invalidate();
        TLog.i(TAG, "setWeatherDailyList: weatherList.size() = " + weatherList.toString());
    }

    /**
     * Sets both per-page counts to the same value, so after this call the locale no longer changes
     * the column width.
     */
    public void setOnePageNumber(int number) {
        mOnePageNumber = number;
        mOnePageNumberCn = number;
        requestLayout();
        invalidate();
    }

    /**
     * Parses a yyyy-MM-dd date as midnight in the default time zone. Returns -1 when parsing
     * fails, after printing the stack trace.
     */
    private long getDateTimeMillis(String strData) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date strToDate = null;
        long millionSeconds = -1;
        try {
            strToDate = dateTimeFormat.parse(strData);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (strToDate != null) {
            millionSeconds = strToDate.getTime();
        }
        return millionSeconds;
    }

    /**
     * Formats the timestamp with the given pattern in the default locale and time zone; onDraw
     * uses it only with "MM/dd".
     */
    private String getMonthDateStrByFormate(long dateTime, String formate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formate);
        return dateFormat.format(new Date(dateTime));
    }

}
