/*
 * Common base for the app's activities. onCreate sets up a main-thread executor, a subscription
 * container and the density and system-bar setup, and onDestroy releases the executor and clears
 * the subscriptions. Phones are locked to portrait at create and at resume, while tablets keep
 * free rotation. The base context and every getResources call go through DensityUtil, so the
 * custom density applies to all lookups. Subclasses must call super.onCreate before using
 * applicationExecutors or mComposite, since both are created there.
 */
package com.jalnenor.weather.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.weather.R;
import com.jalnenor.weather.utils.ApplicationExecutors;
import com.jalnenor.weather.utils.DensityUtil;
import com.jalnenor.weather.utils.DeviceUtil;
import com.jalnenor.weather.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected ApplicationExecutors applicationExecutors;
    // 须要退出时解绑的监听
    protected CompositeDisposable mComposite;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        applicationExecutors = new ApplicationExecutors();
        mComposite = new CompositeDisposable();
        if (!DensityUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The translucent flag is off only with three-button navigation; the status-bar flag comes
        // from getIsLightStatusBar.
        ViewUtils.translucentSystemUi(this,!DeviceUtil.isThreeButtonNavigation(), getIsLightStatusBar());
        DensityUtil.setCustomDensity(this,getApplication());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied so that a configuration change keeps the same system-bar and density setup.
        ViewUtils.translucentSystemUi(this,!DeviceUtil.isThreeButtonNavigation(),getIsLightStatusBar());
        DensityUtil.setCustomDensity(this,getApplication());
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The first child of the content frame is the layout given to setContentView. In PC mode
        // it gets a top padding, and its other paddings are set to zero.
        ViewGroup rootViewGroup =  getWindow().getDecorView().findViewById(android.R.id.content);
        View rootView = rootViewGroup.getChildAt(0);
        if(DensityUtil.isInPcMode(mContext) && rootView != null){
            rootView.setPadding(0
                    , mContext.getResources().getDimensionPixelSize(R.dimen.pc_mode_root_view_padding_top)
                    , 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Density and orientation are applied again on each resume, not just at creation.
        DensityUtil.setCustomDensity(this,getApplication());
        if (!DensityUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so no work posted through applicationExecutors is released
        // before the activity has finished tearing down.
        applicationExecutors.release();
        clearDisposable();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DensityUtil.attachBaseContext(newBase));
    }
    @Override
    public Resources getResources() {
        return DensityUtil.getResources(this,super.getResources());
    }
    /**
     * Adds a subscription that is cleared when the activity is destroyed.
     */
    public void addDisposable(Disposable mDisposable) {
        // A disposed container cannot take new items, so a fresh one is made; a null subscription
        // is ignored.
        if (mComposite == null || mComposite.isDisposed()) {
            mComposite = new CompositeDisposable();
        }
        if (mDisposable != null) {
            mComposite.add(mDisposable);
        }
    }
    /**
     * Clears the subscriptions of this activity.
     */
    private void clearDisposable() {
        if (mComposite != null) {
            // clear disposes every held subscription and leaves the container usable, unlike
            // dispose.
            mComposite.clear();
        }
    }

    /**
     * Subclasses override this to change the status-bar flag passed to translucentSystemUi.
     */
    protected boolean getIsLightStatusBar(){
        return true;
    }

}
