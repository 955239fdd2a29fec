/*
 * Shows a fifteen-day line chart of daily weather with a native ad. onCreate reads the "bgcolor"
 * background resource, the serialized "dailyList" and "todayIndex" from the intent, hands the list
 * and index to BvLineChartView, and then sets up the ad. The ad container becomes visible when the
 * ad loads. It is hidden when the ad is destroyed, either by the close button or in onDestroy. On
 * a configuration change the chart shows 9 days per page in landscape and 7 in portrait, and the
 * ad margins are reapplied.
 */
package com.jalnenor.weather.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.admob.AdmobAdvancede;
import com.jalnenor.weather.bvinterface.IBvAdStatusListener;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.views.BvLineChartView;

import java.util.ArrayList;

/**
 * 15天折线图
 */
public class FifteenDaysDetailActivity extends BaseActivity{
    private static final String TAG = "FifteenDaysDetailActivity";

    private BvLineChartView lineChartView;

    //Admob高级广告
    private FrameLayout mLayouAd;
    private ImageView mCloseAd;
    AdmobAdvancede admobNativeAdvancede;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifteen_days_detail);

        NestedScrollView root_view = findViewById(R.id.root_view);

        lineChartView = findViewById(R.id.bv_daily_detail_line_chart_view);
        ViewUtils.initMainTitle(this, getString(R.string.fifteen_days_weather), -1, null);

        //获取intent传过来的数据
        final Intent intent = getIntent();
        // With no extra the id is 0, and setBackgroundResource(0) removes the background.
        int bgResId = intent.getIntExtra("bgcolor", 0);
        root_view.setBackgroundResource(bgResId);
        final ArrayList dailyList = (ArrayList) intent.getSerializableExtra("dailyList");

        // The position of today in the list, defaulting to the first entry.
        int todayIndex = intent.getIntExtra("todayIndex", 0);
        lineChartView.setWeatherDailyList(dailyList, todayIndex);

        initAdView();
    }

    private void initAdView() {
        mLayouAd = findViewById(R.id.fl_ad_container);
        mCloseAd = findViewById(R.id.ib_ad_close);

        mLayouAd.setBackgroundColor(getResources().getColor(R.color.ad_bg_color));
        // The ad object gets the container it fills; initMobileAds is called right after.
        admobNativeAdvancede = new AdmobAdvancede(this, mLayouAd);
        AdmobAdvancede.initMobileAds(this);

        // Destroying the ad leads to onDestroyed in the listener below, which hides the container.
        mCloseAd.setOnClickListener(v -> {
            if (admobNativeAdvancede!=null){
                admobNativeAdvancede.destoryNativeAd();
            }
        });

        IBvAdStatusListener listener = new IBvAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                TLog.i(TAG, "ad onLoadSuccess: ");
                mLayouAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onDestroyed() {
                TLog.i(TAG, "ad onDestroyed: ");
                mLayouAd.setVisibility(View.GONE);
            }
        };
        admobNativeAdvancede.setAdStatusListener(listener);
        if (admobNativeAdvancede!=null){
            // The close button is passed along with the refresh call.
            admobNativeAdvancede.refreshAd(this, mCloseAd);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad when the screen is destroyed.
        if (admobNativeAdvancede != null) {
            admobNativeAdvancede.destoryNativeAd();
        }
    }

    @Override
    protected boolean getIsLightStatusBar() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fits 9 days per page and portrait 7; any other orientation leaves the current
        // page size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            lineChartView.setOnePageNumber(9);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            lineChartView.setOnePageNumber(7);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayouAd.getLayoutParams();
        // The margin is read from resources on each change, so a per-configuration value of
        // main_activity_margin_horizontal takes effect.
        layoutParams.leftMargin = (int)getResources().getDimension(R.dimen.main_activity_margin_horizontal);
        layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.main_activity_margin_horizontal);
        mLayouAd.setLayoutParams(layoutParams);

    }
}
