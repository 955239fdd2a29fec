package com.jalnenor.weather.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnenor.weather.bvinterface.IBvAdStatusListener;

/**
 * Stand-in for the native-ad service, which is not rebuilt here. It loads nothing from the
 * network: refreshAd shows one plain placeholder view with the word "Ad" in the container and
 * reports success; destoryNativeAd removes it and reports that the ad is gone.
 */
public class AdmobAdvancede {
    private final FrameLayout mContainer;
    private IBvAdStatusListener mListener;
    private View mAdView;

    public AdmobAdvancede(Activity activity, FrameLayout container) {
        mContainer = container;
    }

    public static void initMobileAds(Context context) {
    }

    public void setAdStatusListener(IBvAdStatusListener listener) {
        mListener = listener;
    }

    public void refreshAd(Context context, ImageView closeView) {
        if (mAdView == null) {
            TextView placeholder = new TextView(context);
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(Color.DKGRAY);
            placeholder.setGravity(Gravity.CENTER);
            // The container wraps its content, so the placeholder takes its minimum height.
            placeholder.setMinHeight(mContainer.getMinimumHeight());
            mAdView = placeholder;
            mContainer.addView(mAdView, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        closeView.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onLoadSuccess();
        }
    }

    public void destoryNativeAd() {
        if (mAdView != null) {
            mContainer.removeView(mAdView);
            mAdView = null;
        }
        if (mListener != null) {
            mListener.onDestroyed();
        }
    }
}
