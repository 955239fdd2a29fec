/*
 * Shows the about screen: a back button, two rows that open StatementActivity, the app version
 * text, and a hidden row whose switch turns a test-ad mode on or off. onCreate may first override
 * the display density, then inflates the layout, styles the system bars and wires the widgets. The
 * switch state is read from and written to DkAppVerUtil. continuousClickFiveTimes reveals the
 * hidden row after five calls within three seconds.
 */
package com.jalnenor.statement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class AboutActivity extends Activity {
    private RelativeLayout aboutAd;
    private ImageView backButton;
    private LinearLayout aboutPolicy;
    private LinearLayout aboutUser;
    private LinearLayout aboutVer;
    private TextView verText;
    private Switch testAdSwitch;
    private static final int COUNTS = 5;//点击次数
    private static final long DURATION = 3000;//规定有效时间
    /**
     * Holds the times of the last COUNTS calls. All slots are zero at start and are reset to zeros
     * after each five-call burst.
     */
    private long[] mHits = new long[COUNTS];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the inflated views are measured with the adjusted
        // density.
        setActivityDpi();
        setContentView(R.layout.activity_about);
        translucentSystemUi();
        findWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void findWidget(){
        backButton = findViewById(R.id.back);
        aboutPolicy =  findViewById(R.id.about_policy);
        aboutUser = findViewById(R.id.about_user);
        aboutVer = findViewById(R.id.about_ver);
        aboutAd = findViewById(R.id.about_ad);
        testAdSwitch = findViewById(R.id.test_ad_switch);
        verText = findViewById(R.id.about_version_text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        aboutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this,StatementActivity.class);
                // The extra is false here and true in the user-agreement row below, which is all
                // that tells the two launches apart.
                intent.putExtra("isUserAgreement",false);
                startActivity(intent);
            }
        });

        aboutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this,StatementActivity.class);
                intent.putExtra("isUserAgreement",true);
                startActivity(intent);
            }
        });

        aboutAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row flips the switch, which fires its change listener and so saves
                // the new state.
                boolean isCheckAd = testAdSwitch.isChecked();
                testAdSwitch.setChecked(!isCheckAd);
            }
        });

        initAppVer();
        aboutAd.setVisibility(View.GONE);
        boolean isTestMode = DkAppVerUtil.isTestAdMode(this);
        // The saved state is set before the listener is attached, so loading it does not write it
        // back.
        testAdSwitch.setChecked(isTestMode);
        testAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                DkAppVerUtil.setTestAdMode(AboutActivity.this,isCheck);
            }
        });

    }
    private void translucentSystemUi(){
        // In night mode the flags let the layout extend under the status and navigation bars;
        // otherwise they ask for dark icons on light bars. Both bars then take the page color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    NightModeUtil.isNightModeTheme(this)
                            ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(getResources().getColor(R.color.page_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.page_color));
        }
    }

    private void initAppVer() {
        try {
            // Any failure is only logged, which leaves the version text as the layout defines it.
            String version = DkAppVerUtil.getAppVer(this);
            verText.setText(version);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void continuousClickFiveTimes(){//连续点击方案：
        // 检查连击次数，如果指定时间经过，剩余点击次数超过一定值，清空认为连击停止了
        // System.arraycopy表示把mHits数组中从第2个起的所有元素的值，复制给从数组第一个起的所有元素
        System.arraycopy(mHits,1,mHits,0,mHits.length-1);
        //实现左移，然后最后一个位置更新距离开机的时间， 如果最后一个时间和最开始时间小于DURATION，即连续5次点击
        mHits[mHits.length-1] = SystemClock.uptimeMillis();//SystemClock.uptimeMillis()：此函数返回自引导以来的毫秒数
        // True when the oldest of the five times is no more than DURATION ago. For example, calls
        // at 1000, 1500, 2000, 2500 and 3500 ms give 1000 >= 3500 - 3000 = 500, so the row is
        // shown. Zero slots left from a reset pass only while uptime is under DURATION.
        if(mHits[0] >= (SystemClock.uptimeMillis()-DURATION)){
            mHits = new long[COUNTS];
            Log.d("Yun", "5 times click");
            aboutAd.setVisibility(View.VISIBLE);
        }
    }

    private void setActivityDpi(){
        boolean isFollowSystem = DkAppVerUtil.isActivityDpiFollowSystem(this);
        // The preference defaults to true, so the density is left alone unless false was saved.
        if(isFollowSystem)return;
        Log.d("AboutActivity", "setActivityDpi");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Sets density to the device's stable density over the 160 dpi baseline (for example, 480
        // / 160 = 3.0) and makes text scaling equal to it, so the font-size setting has no effect.
        // This edits the shared Resources metrics in place.
        dm.density = (float) DisplayMetrics.DENSITY_DEVICE_STABLE / DisplayMetrics.DENSITY_DEFAULT;
        dm.scaledDensity =  dm.density;
    }
}
