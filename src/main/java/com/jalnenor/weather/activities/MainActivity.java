/*
 * Shows one weather page per stored city in a ViewPager2, with the city list kept in a database
 * through BvProvider and reread after every write. On creation the list is loaded, a located-city
 * row is kept at position 0, the pager is built and the statement dialog is shown; once that
 * dialog is accepted, checkPermissions leads to preparationLocation, which either redraws from
 * cache or calls startLocation. startLocation and refreshOneWeatherCity request weather, store the
 * response as JSON on the city row, and end in updateWeatherPagers, which clears
 * isSwipeRefreshing, reports the result in the title and pushes the list to the adapter.
 * mSelectIndex is shared by the page callback, the city-manager results and the preview-city
 * deletion; a city returned from the manager is previewed as tempWeatherCity until it is added or
 * discarded.
 */
package com.jalnenor.weather.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnenor.statement.AboutActivity;
import com.jalnenor.statement.StatementDialogUtil;
import com.jalnenor.weather.BuildConfig;
import com.jalnenor.weather.R;
import com.jalnenor.weather.adapters.WeatherPageAdapter;
import com.jalnenor.weather.bvinterface.IBvLocationRequestResult;
import com.jalnenor.weather.bvinterface.IBvWeatherSwipeRefresh;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.network.common.api.WeatherApiImp;
import com.jalnenor.weather.network.common.bean.request.WeatherInfoRequest;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.observer.NetworkObserver;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.DensityUtil;
import com.jalnenor.weather.utils.GpsUtil;
import com.jalnenor.weather.utils.LocationUtils;
import com.jalnenor.weather.utils.NetworkUtils;
import com.jalnenor.weather.utils.PermissionCheckUtils;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;
import com.jalnenor.weather.views.BvImageView;
import com.jalnenor.weather.views.BvSelectTipsView;
import com.dylanc.activityresult.launcher.RequestMultiplePermissionsLauncher;
import com.dylanc.activityresult.launcher.StartActivityLauncher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext and applicationExecutors are not declared here, so they come from the BaseActivity
 * chain; applicationExecutors is used both to post work to the main thread and to run the location
 * request, and it is released in onDestroy.
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";
    /**
     * Placeholder name for the located-city row created on an empty database; the first successful
     * location result overwrites it through setCityName.
     */
    private static final String LOCAL = "local";
    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000); preparationLocation relocates
     * when the located city's saveTime is older than this.
     */
    private static final long EXPIRED_TIME = 30 * 60 * 1000;
    /**
     * Name of the preferences file and key that record that the statement dialog was accepted;
     * updateWeatherPagers and showTargetDialog both read this flag before warning the user.
     */
    private static final String STATEMENT = "statement";
    private static final String STATEMENT_STATE = "statementIsOk";

    @BindView(R.id.iv_back)
    BvImageView imageBack;
    @BindView(R.id.tv_add_city)
    TextView addCityButtom;
    @BindView(R.id.ib_city_manager)
    BvImageView cityManager;
    @BindView(R.id.ib_title_about)
    BvImageView aboutMunu;
    private GpsUtil gpsUtil;
    @BindView(R.id.layout_main)
    View layoutMain;
    @BindView(R.id.tv_title_update_status)
    TextView titleUpdateStatus;
    @BindView(R.id.bv_select_tips_view)
    BvSelectTipsView selectTipView;
    @BindView(R.id.vp_weather)
    ViewPager2 viewPager2;
    @BindView(R.id.linearlayout_city_postion_tip)
    LinearLayout selectTipLinearLayout;
    /**
     * Both launchers are built while the activity instance is constructed, so they already exist
     * when onCreate and the later clicks use them.
     */
    StartActivityLauncher startActivityLauncher = new StartActivityLauncher(this);
    RequestMultiplePermissionsLauncher requestMultiplePermissionsLauncher = new RequestMultiplePermissionsLauncher(this);
    /**
     * Held as "language-country", for example "en-US", the same format stored on each city row, so
     * a plain string compare detects a language switch.
     */
    private String mLocalLanguage;
    WeatherPageAdapter mWeatherPageAdapter;

    /**
     * Fine and coarse location together; checkPermissions requests only those not yet granted.
     */
    private final String[] mPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Position 0 is the located city; a swipe refresh on page 0 relocates, while any other page
     * refreshes just that city by its stored coordinates.
     */
    int mSelectIndex = 0;

    /**
     * Replaced wholesale from the database after every write instead of being edited in place, so
     * positions always match the stored order.
     */
    ArrayList<BvWeatherCity> mWeatherCitys = new ArrayList<>();
    private AlertDialog gpsDialog;
    /**
     * City added from the city manager and shown as a preview; while it is non-null and the add
     * button is visible, back, pause and destroy delete it again.
     */
    private BvWeatherCity tempWeatherCity;
    private Activity mActivity;

    /**
     * Blocks overlapping swipe refreshes; set by the swipe listener and cleared by
     * updateWeatherPagers and every early exit below.
     */
    boolean isSwipeRefreshing = false;

    /**
     * Example: with three cities and mSelectIndex 2, a swipe rereads the list and calls
     * refreshOneWeatherCity on the third row; with mSelectIndex 0 it starts a fresh location
     * instead.
     */
    IBvWeatherSwipeRefresh swipeRefreshListener = () -> {
        TLog.i(TAG, "swipeRefreshWeatherMain");
        if (isSwipeRefreshing) {
            return;
        }
        isSwipeRefreshing = true;
        // Rereads so that mSelectIndex is applied to the current stored order.
        mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
        // Offline: the pages are redrawn with the failure title and the flag is released, so the
        // next swipe can retry.
        if (!NetworkUtils.isAvailable(mContext)) {
            updateWeatherPagers(mWeatherCitys, false, false);
            Toast.makeText(mContext, getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show();
            isSwipeRefreshing = false;
            return;
        }
        if (mSelectIndex == 0) {
            if (!PermissionCheckUtils.hasLocationPermission(mContext)) {
                updateWeatherPagers(mWeatherCitys, false, false);
                Toast.makeText(mContext, getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
                isSwipeRefreshing = false;
                return;
            }
            startLocation();
        } else {
            // Other cities are refreshed only after the located city at position 0 holds weather
            // data.
            if (mWeatherCitys.size() > 0 && mWeatherCitys.get(0).getJsonCityWeather() != null) {
                if (mSelectIndex < mWeatherCitys.size()) {
                    BvWeatherCity weatherCity = mWeatherCitys.get(mSelectIndex);
                    refreshOneWeatherCity(weatherCity);
                } else {
                    // A selected index past the end of the list refreshes nothing but still frees
                    // the flag.
                    isSwipeRefreshing = false;
                }
            } else {
                //定位城市还没有天气数据时不刷新
                isSwipeRefreshing = false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TLog.i(TAG, "MainActivity onCreate current weather blackview os version is:" + BuildConfig.blackview_build_number);

        setContentView(R.layout.activity_main);
        mActivity = this;
        ButterKnife.bind(this);
        // Recorded for comparison with the language stored on cached rows.
        mLocalLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        // Order matters: initLocalCity may insert the first row, initViewPager needs the list, and
        // the statement callback can reach startLocation, which reads row 0.
        mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
        initLocalCity();
        initViewPager();
        initStatementDialogUtil();

        gpsUtil = new GpsUtil();
        // When location services switch on while the location dialog is open, the dialog is
        // dismissed because its prompt no longer applies.
        gpsUtil.addGpsMonitorListener(mActivity, open -> {
            //定位服务转变时需要处理的事件
            if (gpsDialog != null && gpsDialog.isShowing() && open) {
                gpsDialog.dismiss();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the pager and closes any open dialog, then chooses: no cached located weather
        // means a full preparationLocation, a changed language means refreshing every city,
        // otherwise the cached pages are redrawn.
        super.onConfigurationChanged(newConfig);
        TLog.i(TAG, "onConfigurationChanged: " + "main activity newConfig = " + newConfig.toString());

        // Example: a row stored with "zh-CN" and a device now set to "en-US" fails the compare
        // below, so every city is requested again in the new language.
        String currentLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
        initViewPager();
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }

        if (mWeatherCitys.size() == 0 || mWeatherCitys.get(0).getJsonCityWeather() == null) {
            TLog.i(TAG, "onConfigurationChanged has not location cache, preparationLocation.. ");
            preparationLocation();
            return;
        }
        TLog.i(TAG, "onConfigurationChanged has location cache, cache city is " + mWeatherCitys.get(0).getCityName());
        TLog.i(TAG, "onConfigurationChanged boolean change language:" + !currentLanguage.equals(mWeatherCitys.get(0).getLanguage()), " last language is " + mWeatherCitys.get(0).getLanguage(), " current local language is " + currentLanguage);
        if (!currentLanguage.equals(mWeatherCitys.get(0).getLanguage())) {
            //语言发生变化,立即刷新所有城市数据
            for (BvWeatherCity item : mWeatherCitys) {
                // Each refresh is scheduled 100 ms later on the main thread and finishes in its
                // own updateWeatherPagers call.
                refreshOneWeatherCity(item);
            }
            return;
        }
        TLog.i(TAG, "onConfigurationChanged has location cache, show cache city UI");
        updateWeatherPagers(mWeatherCitys, true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TLog.i(TAG, "onPause..,start delete preview add cityentry");
        // Leaving the screen discards an undecided preview city so it is not kept as if it had
        // been added.
        deletePreviewAddCityEntry();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The statement dialog is torn down whenever the activity stops; initStatementDialogUtil
        // builds it again.
        StatementDialogUtil.destroyStatementDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.i(TAG, "weather Main Activity onDestroy");
        if (gpsUtil != null) {
            // Unregisters the GPS monitor added in onCreate with the same activity reference.
            gpsUtil.removeGpsMonitorListener(mActivity);
        }
        deletePreviewAddCityEntry();
        // Released after deletePreviewAddCityEntry, whose redraw still posts a delayed task
        // through these executors.
        applicationExecutors.release();
    }

    private void initStatementDialogUtil() {
        // Every start goes through showStatementDialog: it checks for a new statement and calls
        // back at once while the current one stays accepted; permissions are checked in the
        // callback. A new statement clears the acceptance, so the dialog shows again.
        boolean isOkPressed = getSharedPreferences(STATEMENT, Context.MODE_PRIVATE).getBoolean(STATEMENT_STATE, false);
        TLog.i(TAG, "initStatementDialogUtil isOkPressed:" + isOkPressed);
        TLog.i(TAG, "initStatementDialogUtil showStatementDialog ..");
        // Any dialog left from an earlier call is destroyed first, so only one is on screen.
        StatementDialogUtil.destroyStatementDialog();
        StatementDialogUtil.showStatementDialog(mActivity, () -> {
            TLog.i(TAG, "initStatementDialogUtil showStatementDialog finish..");
            // Acceptance is persisted with apply(); updateWeatherPagers and showTargetDialog read
            // this flag later.
            SharedPreferences.Editor editor = getSharedPreferences(STATEMENT, Context.MODE_PRIVATE).edit();
            editor.putBoolean(STATEMENT_STATE, true);
            editor.apply();

            // Permissions are asked only after the statement is accepted, so the permission prompt
            // never comes before the statement.
            checkPermissions();
        });
    }

    /**
     * Collects the location permissions not yet granted; if none are missing it goes straight to
     * preparationLocation, otherwise it requests the missing ones.
     */
    private void checkPermissions() {
        // 创建一个字符串列表，用于存储尚未被授权的权限。
        List<String> permissionList = new ArrayList<>();

        // 将权限数组转换为列表，并遍历检查每个权限是否已被授权。
        Stream.of(mPermissions).collect(Collectors.toList()).forEach(permission -> {
            if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        });

        // Example: fine granted and coarse missing gives a list of one, so the launcher requests
        // coarse only.
        if (permissionList.isEmpty()) {
            TLog.i(TAG, "all permission allready granted ,start preparationLocation  ");
            preparationLocation();
        } else {
            // The first callback runs on grant and starts the location flow; the other two
            // callbacks act the same way, redrawing the stored pages with the failure title and
            // showing the permission dialog if location permission is still missing.
            requestMultiplePermissionsLauncher.launch(permissionList.toArray(new String[permissionList.size()]), () -> {
                TLog.i(TAG, "all permission user granted,start preparationLocation ");
                preparationLocation();
            }, (permissions, launcher) -> {
                updateWeatherPagers(BvProvider.getWeatherCityRecordListFromDB(), false, false);
                if (!PermissionCheckUtils.hasLocationPermission(mContext)) {
                    showTargetDialog(LocationUtils.ERROR_NO_PERMISSION, mActivity);
                }
            }, (permissions) -> {
                updateWeatherPagers(BvProvider.getWeatherCityRecordListFromDB(), false, false);
                if (!PermissionCheckUtils.hasLocationPermission(mContext)) {
                    showTargetDialog(LocationUtils.ERROR_NO_PERMISSION, mActivity);
                }
            });
        }
    }

    /**
     * <pre>
     * 1.判断是否有网络、是否有定位权限、是否有信息流
     * 2.判断缓存，查看是否有缓存，是否过期，是否重新定位
     *    判断城市列表第一个是否有缓存
     *            boolean change language:false, last language is zh-CN, current local language is zh-CN
     *            boolean expired:true
     *    判断城市列表第一个是否有缓存
     *            boolean change language:true, last language is zh-CN, current local language is en-US
     *            boolean expired:false
     * <pre/>
     */
    private void preparationLocation() {
        // Called after permissions are settled; returns early without redrawing when the network
        // or permission is missing, so the pages keep whatever they showed before.
        TLog.i(TAG, "preparationLocation..");

        // Both the list and the language are reread because this can run long after onCreate.
        mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
        mLocalLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        if (!NetworkUtils.isConnected(mContext)) {
            TLog.e(TAG, "NetworkUtils isConnected:false");
            Toast.makeText(mContext, getString(R.string.no_network_connected), Toast.LENGTH_LONG).show();
            return;
        }
        //没有定位权限
        if (!PermissionCheckUtils.hasLocationPermission(mContext)) {
            TLog.e(TAG, "Location Permission:false");
            Toast.makeText(mContext, getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        // No rows, or a located row without weather data, means nothing can be shown from cache,
        // so a location request is started.
        if (mWeatherCitys == null || mWeatherCitys.size() <= 0 || mWeatherCitys.get(0).getJsonCityWeather() == null) {
            TLog.i(TAG, "preparationLocation has not location cache, startLocation");
            startLocation();
            return;
        }
        TLog.i(TAG, "preparationLocation has location cache, cache city is " + mWeatherCitys.get(0).getCityName());
        // Only row 0 decides freshness; the other cities are not checked here.
        BvWeatherCity weatherCity = mWeatherCitys.get(0);
        long nowTimeMills = System.currentTimeMillis();
        TLog.i(TAG, "preparationLocation boolean change language:" + !mLocalLanguage.equals(weatherCity.getLanguage()), " last language is " + weatherCity.getLanguage(), " current local language is " + mLocalLanguage);
        TLog.i(TAG, "preparationLocation boolean expired:" + ((nowTimeMills - weatherCity.getSaveTime()) > EXPIRED_TIME));
        // Example: saved 40 minutes ago gives 2,400,000 ms, above 1,800,000, so it relocates; at
        // 10 minutes or exactly 30 minutes the difference is not greater, so the cache is shown.
        if (!mLocalLanguage.equals(weatherCity.getLanguage()) || (nowTimeMills - weatherCity.getSaveTime()) > EXPIRED_TIME) {
            //过期和语言切换刷新逻辑一致，统一语言刷新，直接获取当前设备所在位置信息即可
            startLocation();
            return;
        }
        //有数据并且有缓存的数据，并且语言和时间都跟当前语言和时间都是一致的，可以读取缓存数据，不需要每次都刷新最新定位数据
        updateWeatherPagers(mWeatherCitys, true, true);
    }

    /**
     * <pre>
     *   initLocalCity方法说明
     *       1、初始化默认定位城市item。
     *       2、如果数据库里面未存储任何城市，即首次加载天气。不然加载不出定位。直接插入local 本地数据。
     *       3、如果数据库存在城市，直接选择集合的第一项。主要是通城市管理和定位的图标统一。
     *
     * </pre>
     */
    private void initLocalCity() {
        // An empty database gets a placeholder located row, so that row 0 exists for later reads.
        if (mWeatherCitys.size() == 0) {
            initLocalWeahterData();
        }

        // Reread so the inserted row is present; get(0) below depends on that insert having been
        // stored.
        mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
        // With no data yet, displayBackgroundByWeather(null) draws the default background while
        // the first location runs.
        if (mSelectIndex == 0 && mWeatherCitys.get(0).getJsonCityWeather() == null) {
            displayBackgroundByWeather(mWeatherCitys.get(0).getJsonCityWeather());
        }
    }

    /**
     * Kept as a field so that initViewPager, which runs again on configuration changes, can remove
     * the previous callback.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    private void initViewPager() {
        TLog.i(TAG, "initViewPager:mSelectIndex setCurrentItem " + mSelectIndex);
        // The adapter is built over the current list; later changes reach it through
        // setWeatherCityList.
        mWeatherPageAdapter = new WeatherPageAdapter(this, applicationExecutors, mWeatherCitys);
        mWeatherPageAdapter.setOnUpdateListener(swipeRefreshListener);
        viewPager2.setAdapter(mWeatherPageAdapter);
        // Keeps up to nine pages on each side alive, so switching between stored cities does not
        // rebuild their pages.
        viewPager2.setOffscreenPageLimit(9);
        // The jump happens before the new callback is registered, so the tips are set directly at
        // the end of this method.
        viewPager2.setCurrentItem(mSelectIndex);
        // A callback from an earlier call on the same pager is replaced, not stacked.
        if (pageChangeCallback != null) {
            viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The callback can report a position past the field list when the adapter still
                // holds more items; such positions are ignored.
                if (mWeatherCitys.size() <= position) {
                    TLog.e(TAG, "initViewPager:onPageSelected position size error");
                    return;
                }
                // The user's selection is stored here and read by the swipe refresh,
                // updateWeatherPagers and the city manager launch.
                mSelectIndex = position;
                selectTipView.setSelectTips(mWeatherCitys.size(), mSelectIndex);
                displayBackgroundByWeather(mWeatherCitys.get(position).getJsonCityWeather());
            }
        };
        viewPager2.registerOnPageChangeCallback(pageChangeCallback);
        selectTipView.setSelectTips(mWeatherCitys.size(), mSelectIndex);
    }

    /**
     * Reads current.weather_id and the day value of the first hourly entry from the stored JSON; a
     * null string or a parse error keeps the defaults 1 and 0, and the pair picks the background
     * index.
     */
    private void displayBackgroundByWeather(String allInfo) {
        int weatherId = 1;
        int day = 0;
        if (allInfo != null) {
            try {
                JSONObject json = new JSONObject(allInfo);
                JSONObject current = json.getJSONObject("current");
                JSONObject hourlyReport = (JSONObject) json.getJSONArray("hourly").get(0);
                // day is read before weather_id, so if only weather_id is missing, the parsed day
                // is kept while weatherId stays 1.
                day = hourlyReport.getInt("day");
                weatherId = current.getInt("weather_id");
                TLog.i(TAG, "displayBackgroundByWeather: " + "day = " + day + " weatherId = " + weatherId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The resource name is built by appending the chosen index to "bg_weather_", for example
        // index 3 gives "bg_weather_3".
        String bgImageName = "bg_weather_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(weatherId, day);
        TLog.i(TAG, "displayBackground: " + "bgName = " + bgImageName);
        // The drawable is found by name at runtime, so each index the utility can return needs a
        // matching drawable.
        int id = ViewUtils.getResourceIdByIdentifier(mContext, bgImageName);
        layoutMain.setBackgroundResource(id);
    }


    /**
     * Common end of every refresh path: clears the swipe flag, sets the title result and hides it
     * later, hands the list to the adapter and reselects mSelectIndex. topUpdateStateSuccess picks
     * the completed or network-failed text; the last flag also redraws the background from the
     * selected city.
     */
    final void updateWeatherPagers(ArrayList<BvWeatherCity> cityArrayList, boolean topUpdateStateSuccess, boolean changeMainLayoutBackgourd) {
        isSwipeRefreshing = false;
        //有信息流，网络却不可用，属于网络故障，进行提醒
        if (cityArrayList.size() > 0 && cityArrayList.get(0).getJsonCityWeather() != null
                && !NetworkUtils.isAvailable(mContext)
                && getSharedPreferences(STATEMENT, Context.MODE_PRIVATE).getBoolean(STATEMENT_STATE, false)) {
            // Warns only when cached weather exists, the network is down and the statement was
            // accepted, so the first start stays silent.
            Toast.makeText(mContext, getString(R.string.no_network_connected), Toast.LENGTH_LONG).show();
            // The refreshing state still ends: the title shows the result and hides, and the
            // pages leave their updating state.
            showUpdateViewPagerRefreshCompleted(topUpdateStateSuccess, false);
            mWeatherPageAdapter.setWeatherCityList(cityArrayList, false);
            return;
        }

        if (changeMainLayoutBackgourd) {
            showUpdateViewPagerRefreshCompleted(topUpdateStateSuccess, false);
            // Indexes with mSelectIndex, so callers clamp it to the list size before calling.
            String weatherInfo = cityArrayList.get(mSelectIndex).getJsonCityWeather();
            displayBackgroundByWeather(weatherInfo);
        } else {
            showUpdateViewPagerRefreshCompleted(topUpdateStateSuccess, false);

        }
        // The second argument false takes the pages out of the updating state set by
        // showUpdateViewPagerRefreshing.
        mWeatherPageAdapter.setWeatherCityList(cityArrayList, false);
        // Reselects without animation so the pager stays on the chosen city after the list is
        // replaced.
        viewPager2.setCurrentItem(mSelectIndex, false);

    }


    /**
     * Placeholder located row: id 0, type 1, city index -1 and the current language; its null JSON
     * makes preparationLocation start a location request.
     */
    private void initLocalWeahterData() {
        Locale locale = Locale.getDefault();
        BvWeatherCity weatherCity = new BvWeatherCity();
        weatherCity.set_id(0);//local 对应的数据库uid，一直为0
        weatherCity.setType(1);
        weatherCity.setCityIndex(-1L);//定位没有对应的城市ID
        weatherCity.setLanguage(locale.getLanguage() + "-" + locale.getCountry());
        weatherCity.setCityName(LOCAL);  //数据库没有城市时初始化定位城市，名称先设为 local
        weatherCity.setJsonCityWeather(null);//初始化需要显示刷新
        BvProvider.updateAndInsertWeatherCity(weatherCity);
    }

    /**
     * 刷新中
     */
    private void showUpdateViewPagerRefreshing(boolean updateAll) {
        // updateAll marks every page as updating, as startLocation does; a single-city refresh
        // changes only the title.
        if (updateAll) {
            // 当整个市列表都在刷新时
            // 重设置列表数据，并标记所有项为更新状态
            mWeatherPageAdapter.setWeatherCityList(mWeatherCitys, true);
        }
        // 显示更新状态标题，并设置最基础的状态文本为“刷新...”
        titleUpdateStatus.setVisibility(View.VISIBLE);
        titleUpdateStatus.setText(R.string.refreshing);
    }

    /**
     * 刷新完成
     */
    private void showUpdateViewPagerRefreshCompleted(boolean topUpdateStateSuccess, boolean vpGone) {
        if (topUpdateStateSuccess) {
            titleUpdateStatus.setText(R.string.update_completed);
        } else {
            titleUpdateStatus.setText(R.string.string_network_failed);
        }
        // Each caller here passes false, so the result text stays 1.5 s before the title is
        // hidden.
        long delayMills = vpGone ? 0 : 1500;
        applicationExecutors.mainThread().delayedExecute(delayMills, () -> titleUpdateStatus.setVisibility(View.GONE));
    }

    /**
     * 过期了
     */
    private void showUpdateViewPagerExpiredCompleted() {
        // Shows the out-of-date text and hides the title after the same 1.5 s delay.
        titleUpdateStatus.setText(R.string.data_out_of_date);
        applicationExecutors.mainThread().delayedExecute(1500, () -> titleUpdateStatus.setVisibility(View.GONE));
    }


    @OnClick({R.id.ib_title_about, R.id.ib_city_manager, R.id.iv_back, R.id.tv_add_city})
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon is shown only in preview mode, where it discards the previewed city.
            case R.id.iv_back:
                TLog.i(TAG, "main activity back icon clicked");
                deletePreviewAddCityEntry();
                break;
            case R.id.ib_city_manager:
                Intent intent = new Intent(mContext, CityManagerActivity.class);
                // The current position is passed to the city manager, which returns an index in
                // its "index" extra.
                intent.putExtra("index", mSelectIndex);
                startActivityLauncher.launch(intent, (resultCode, data) -> {
                    TLog.i(TAG, TAG + " launch activity for result, resultCode is " + resultCode);
                    switch (resultCode) {
                        // Both codes enter preview mode: back and add are shown, the other title
                        // controls hidden, and swiping locked until the city is added or
                        // discarded.
                        case WeatherInfoUtils.RESULT_CODE_SEARCH_WEATHER:
                        case WeatherInfoUtils.RESULT_CODE_ADD_CITY:
                            setSearchGlobWeatherView(View.VISIBLE);
                            viewPager2.setUserInputEnabled(false);
                            // The new city's id comes back in the extra, with 0 as the default,
                            // and getCityIndexInDb turns it into its position in the freshly read
                            // list.
                            long cityIndex = data.getLongExtra(WeatherInfoUtils.ATIVITY_INTENT_PARAM_ADDCITYINDEX, 0);
                            TLog.i(TAG, "RESULT_CODE_SEARCH_WEATHER", " add city index is " + cityIndex);
                            mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
                            mSelectIndex = BvProvider.getCityIndexInDb(cityIndex);
                            tempWeatherCity = mWeatherCitys.get(mSelectIndex);
                            selectTipView.setSelectTips(mWeatherCitys.size(), mSelectIndex);
                            TLog.i(TAG, "RESULT_CODE_SEARCH_WEATHER", " mWeatherCity size is " + mWeatherCitys.size());
                            TLog.i(TAG, "RESULT_CODE_SEARCH_WEATHER", " mSelectIndex is " + mSelectIndex);
                            TLog.i(TAG, "RESULT_CODE_SEARCH_WEATHER", " tempWeatherCity cityName is " + tempWeatherCity.getCityName(), " tempWeatherCity jsonCityWeather is " + tempWeatherCity.getJsonCityWeather(), " tempWeatherCity language is " + tempWeatherCity.getLanguage());
                            //刚添加的城市列表中没有该城市信息，需要请求网络
                            if (tempWeatherCity != null && tempWeatherCity.getJsonCityWeather() == null) {
                                refreshOneWeatherCity(tempWeatherCity, true);
                            } else {
                                TLog.i(TAG, "onActivityResult:" + " " + " mSelectIndex = " + mSelectIndex);
                                updateWeatherPagers(mWeatherCitys, true, true);
                            }
                            break;
                        case WeatherInfoUtils.RESULT_CODE_CITY_MANAGER:
                            mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
                            // Example: an index of 4 returned while three cities remain is reset
                            // to 0, the located city.
                            mSelectIndex = data.getIntExtra("index", 0);
                            if (mWeatherCitys.size() <= mSelectIndex) {
                                mSelectIndex = 0;
                            }
                            TLog.i(TAG, "RESULT_CODE_CITY_MANAGER", " mWeatherCity is " + mWeatherCitys);
                            TLog.i(TAG, "RESULT_CODE_CITY_MANAGER", " mSelectIndex is " + mSelectIndex);
                            selectTipView.setSelectTips(mWeatherCitys.size(), mSelectIndex);
                            TLog.i(TAG, "onActivityResult:" + " " + " mSelectIndex = " + mSelectIndex);
                            updateWeatherPagers(mWeatherCitys, true, true);
                            TLog.i(TAG, "onActivityResult:" + "viewPager2 select " + mSelectIndex);
                            viewPager2.setCurrentItem(mSelectIndex, false);
                            break;
                    }
                });
                break;
            case R.id.tv_add_city:
                // The compare is strict: with a maximum of 10, a count of 10 still passes and 11
                // is refused, leaving the preview open.
                int maxCityNumber = getResources().getInteger(R.integer.max_city_number);
                if (BvProvider.getWeatherCityCount() > maxCityNumber) {
                    Toast.makeText(mContext, getResources().getString(R.string.add_up_to_x_cities, maxCityNumber), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Keeping the city leaves preview mode; tempWeatherCity stays set, but the hidden
                // add button makes later deletePreviewAddCityEntry calls do nothing.
                setSearchGlobWeatherView(View.GONE);
                viewPager2.setUserInputEnabled(true);
                break;
            case R.id.ib_title_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * <pre>
     *      启动定位后，存在三种状态：
     *      1、定位失败 ;
     *      2、定位成功，网络失败 ；
     *      3、定位成功，网络成功 ；
     *
     * <pre/>
     */
    private void startLocation() {
        // Marks all pages updating, then asks for a fused location with 10000 as the time
        // argument; any failure ends by redrawing from the database.
        showUpdateViewPagerRefreshing(true);
        // Row 0 is captured before the asynchronous request; the response is written onto this
        // same object and then saved.
        BvWeatherCity localWeatherCity = mWeatherCitys.get(0);
        LocationUtils.startFusedLocation(getApplicationContext(), 10000, applicationExecutors, new IBvLocationRequestResult() {
            @Override
            public void onSuccess(Location location) {
                double curLat = location.getLatitude();
                double curLong = location.getLongitude();
                TLog.i(TAG, "startLocation onSuccess:  " + "curLat is " + curLat, "curLong is " + curLong);

                Locale locale = Locale.getDefault();
                // The language is taken when the location arrives and saved with the data, so
                // preparationLocation can later detect a language switch.
                String finalLanguage = locale.getLanguage() + "-" + locale.getCountry();

                WeatherInfoRequest weatherInfoRequest = new WeatherInfoRequest();
                weatherInfoRequest.setLat(curLat);
                weatherInfoRequest.setLon(curLong);
                weatherInfoRequest.setLanguage(finalLanguage);
                TLog.i(TAG, "start getWeatherInfo:  " + "WeatherInfoRequest is ：" + weatherInfoRequest);
                WeatherApiImp.getInstance()
                        .init(new MojiWeatherNetWorkInfo())
                        .getWeatherInfo(weatherInfoRequest, new NetworkObserver<WeatherInfoResponse>() {
                            @Override
                            public void onSuccess(WeatherInfoResponse response) {
                                // A null response is not returned early. The dereference below
                                // throws, the catch absorbs it, and the pages still redraw from
                                // the database, with the title reporting a failed update.
                                if (response == null) {
                                    TLog.e(TAG, "startLocation getWeatherInfo is null");
                                    //response为空时，下面的解析抛出的异常会被捕获
                                }
                                boolean saved = false;
                                try {
                                    TLog.i(TAG, "startLocation getWeatherInfo success current localWeatherCity :" + localWeatherCity.toString());
                                    TLog.i(TAG, "startLocation getWeatherInfo success weatherInfoResponse :" + response.getCity());

                                    localWeatherCity.setLat(response.getCity().getLatitude());
                                    localWeatherCity.setLon(response.getCity().getLongtitude());
                                    // The provider's city id replaces the -1 placeholder on the
                                    // located row.
                                    localWeatherCity.setCityIndex(response.getCity().getId().intValue());
                                    localWeatherCity.setCityName(response.getCity().getName());
                                    localWeatherCity.setLanguage(finalLanguage);
                                    Gson gson = new Gson();
                                    // The whole response is stored as JSON;
                                    // displayBackgroundByWeather later reads its "current" and
                                    // "hourly" fields.
                                    String weatherInfo = gson.toJson(response, WeatherInfoResponse.class);
                                    localWeatherCity.setJsonCityWeather(weatherInfo);
                                    int result = BvProvider.updateAndInsertWeatherCity(localWeatherCity);
                                    // Success in the title depends on the database write, not just
                                    // on the network reply.
                                    saved = result > 0;
                                    TLog.i(TAG, "getWeatherInfo success code is " + result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Reread so the pages show what was actually stored, even if
                                // parsing or saving failed.
                                mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
                                updateWeatherPagers(mWeatherCitys, saved, true);
                                displayBackgroundByWeather(mWeatherCitys.get(mSelectIndex).getJsonCityWeather());
                                TLog.i(TAG, "getWeatherInfo onSuccess:" + "current mSelectIndex = " + mSelectIndex);
                                viewPager2.setCurrentItem(mSelectIndex, false);
                            }

                            @Override
                            public void onFailure(int error, String reason) {

                                TLog.e(TAG, "getWeatherInfo onFailure,error code is " + error, "reason is " + reason);
                                // Only logged; the same redraw follows whether or not the network
                                // is up.
                                if (!NetworkUtils.isAvailable(mContext)) {
                                    TLog.e(TAG, "network is not Available");
                                }
                                updateWeatherPagers(BvProvider.getWeatherCityRecordListFromDB(), false, false);
                            }
                        });
            }

            @Override
            public void onFailed(int errCode, String failure) {
                // The redraw and the dialog touch views, so they are posted to the main-thread
                // executor.
                applicationExecutors.mainThread().execute(() -> {
                    TLog.e(TAG, "startLocation onFailed: location failed, reason is " + failure);
                    updateWeatherPagers(BvProvider.getWeatherCityRecordListFromDB(), false, false);
                    // The error code decides whether a settings dialog, a toast or nothing extra
                    // follows.
                    showTargetDialog(errCode, mActivity);
                });
            }
        });
    }

    /**
     * 获取当前选中的 index
     */
    private int getSelectedIndexByCityId(long cityId) {
        // With the located page selected the answer is 0; otherwise rows from 1 on are searched
        // for a matching city index, and -1 means no match.
        int index = -1;
        if (mSelectIndex == 0) {
            index = 0;
        } else {
            for (int i = 1; i < mWeatherCitys.size(); i++) {
                if (mWeatherCitys.get(i).getCityIndex() == cityId) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * 根据 纬度和经度获取当前选中的 index
     */
    private int getSelectedIndexByLacAndLon(double lat, double lon) {
        // The same search as above, matching latitude and longitude with exact double equality.
        int index = -1;
        if (mSelectIndex == 0) {
            index = 0;
        } else {
            for (int i = 1; i < mWeatherCitys.size(); i++) {
                if (mWeatherCitys.get(i).getLat() == lat && mWeatherCitys.get(i).getLon() == lon) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * 是否设置全球天气的控件
     */
    private void setSearchGlobWeatherView(int visibility) {
        // VISIBLE enters preview mode and GONE leaves it; any other value changes only the back
        // and add controls.
        TLog.i(TAG, "setSearchGlobWeatherView: " + "visibility = " + visibility);
        imageBack.setVisibility(visibility);
        addCityButtom.setVisibility(visibility);
        if (visibility == View.GONE) {
            cityManager.setVisibility(View.VISIBLE);
            aboutMunu.setVisibility(View.VISIBLE);
            selectTipLinearLayout.setVisibility(View.VISIBLE);
        } else if (visibility == View.VISIBLE) {
            cityManager.setVisibility(View.GONE);
            aboutMunu.setVisibility(View.GONE);
            selectTipLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        TLog.i(TAG, "main activity onBackPressed..");
        // In preview mode, back discards the previewed city instead of leaving the screen.
        if (addCityButtom.getVisibility() == View.VISIBLE && tempWeatherCity != null) {
            deletePreviewAddCityEntry();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 删除预览添加城市item，成功后恢复到城市选择界面
     */
    final void deletePreviewAddCityEntry() {
        // Runs only in preview mode; if the delete affects no row, nothing changes and the preview
        // stays open.
        if (addCityButtom.getVisibility() == View.VISIBLE && tempWeatherCity != null) {
            viewPager2.setUserInputEnabled(true);
            // The position is read before the row is deleted, because the lookup needs the row to
            // exist.
            int index = BvProvider.getCityIndexInDb(tempWeatherCity.getCityIndex());
            TLog.i(TAG, "deletePreviewAddCityEntry", "deleteIndex is " + index, "tempWeatherCity name is " + tempWeatherCity.getCityName());
            //删除预览城市记录
            int result = BvProvider.deleteWeatherRecordById(tempWeatherCity.get_id());
            if (result > 0) {
                TLog.i(TAG, "delete Search AddCity success ");
                setSearchGlobWeatherView(View.GONE);
                // Example: a preview at position 3 selects position 2 after deletion; a result
                // past the new list end falls back to 0.
                mSelectIndex = index - 1;
                //重新读取数据库数据
                mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
                if (mWeatherCitys.size() <= mSelectIndex) {
                    mSelectIndex = 0;
                }
                selectTipView.setSelectTips(mWeatherCitys.size(), mSelectIndex);
                updateWeatherPagers(mWeatherCitys, true, true);
            }

        }
    }

    /**
     * An ordinary refresh: a failure redraws the stored pages instead of deleting a preview.
     */
    private void refreshOneWeatherCity(BvWeatherCity weatherCity) {
        refreshOneWeatherCity(weatherCity, false);
    }

    private void refreshOneWeatherCity(BvWeatherCity weatherCity, boolean finishAfterCityManager) {
        // Runs 100 ms later on the main thread, requests weather for the stored coordinates in the
        // current language, and on success stores name, language and JSON before redrawing with
        // the success title.
        applicationExecutors.mainThread().delayedExecute(100, () -> {
            TLog.i(TAG, "refreshOneWeatherCity: " + "current select positon " + mSelectIndex, "current select city " + weatherCity.getCityName(), "current select Lat = " + weatherCity.getLat(), " current select  Lon = " + weatherCity.getLon());
            showUpdateViewPagerRefreshing(false);
            Locale locale = Locale.getDefault();
            String finalLanguage = locale.getLanguage() + "-" + locale.getCountry();
            WeatherInfoRequest weatherInfoRequest = new WeatherInfoRequest();
            weatherInfoRequest.setLat(weatherCity.getLat());
            weatherInfoRequest.setLon(weatherCity.getLon());
            weatherInfoRequest.setLanguage(finalLanguage);
            TLog.i(TAG, "start getWeatherInfo:  " + "WeatherInfoRequest is ：" + weatherInfoRequest);
            WeatherApiImp.getInstance()
                    .init(new MojiWeatherNetWorkInfo())
                    .getWeatherInfo(weatherInfoRequest, new NetworkObserver<WeatherInfoResponse>() {
                        @Override
                        public void onSuccess(WeatherInfoResponse response) {
                            TLog.i(TAG, "sendRequestWeatherDataMessage onSuccess: mSelectIndex = " + mSelectIndex, " itemcout = " + mWeatherPageAdapter.getItemCount() + " response is " + response);
                            // The response is used without a null check or try block here, unlike
                            // in startLocation.
                            weatherCity.setCityName(response.getCity().getName());
                            weatherCity.setLanguage(finalLanguage);
                            Gson gson = new Gson();
                            String weatherInfo = gson.toJson(response, WeatherInfoResponse.class);
                            weatherCity.setJsonCityWeather(weatherInfo);
                            BvProvider.updateAndInsertWeatherCity(weatherCity);
                            mWeatherCitys = BvProvider.getWeatherCityRecordListFromDB();
                            updateWeatherPagers(mWeatherCitys, true, true);

                        }

                        @Override
                        public void onFailure(int error, String reason) {
                            TLog.i(TAG, "requestWeatherData onFail: ");
                            // Cleared here too, because the preview branch reaches
                            // updateWeatherPagers only when the delete succeeds.
                            isSwipeRefreshing = false;
                            if (finishAfterCityManager) {
                                deletePreviewAddCityEntry();
                            } else {
                                updateWeatherPagers(BvProvider.getWeatherCityRecordListFromDB(), false, false);
                            }
                        }
                    });
        });
    }


    /**
     * Needs the statement accepted and no dialog already showing. A timeout gives only a toast; a
     * missing permission or location turned off opens a bottom dialog whose setting button opens
     * app settings or location settings.
     */
    private void showTargetDialog(int targetCode, Activity activity) {
        boolean isOkPressed = getSharedPreferences(STATEMENT, Context.MODE_PRIVATE).getBoolean(STATEMENT_STATE, false);
        //首先保证statement弹框已经完成
        if (!isOkPressed) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        //  对话框已显示时不再重复弹出
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }

        if (LocationUtils.ERROR_NO_PERMISSION == targetCode) {
            builder.append(activity.getString(R.string.location_failed)).append(":").append(activity.getString(R.string.location_failed_reason_location_permission));
        } else if (LocationUtils.ERROR_LOCATION_OFF == targetCode) {
            builder.append(activity.getString(R.string.local_setting_tips));
        } else if (LocationUtils.ERROR_TIMEOUT == targetCode) {
            builder.append(activity.getString(R.string.location_failed));
            Toast.makeText(mContext, builder.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        // Inflated without a parent, since the dialog supplies the window through setView.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_permisson_local_setting, null, false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setView(dialogView);
        gpsDialog = dialogBuilder.create();
        // Not cancelable, so only its two buttons close it and the GPS listener can dismiss it.
        gpsDialog.setCancelable(false);
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView setting = dialogView.findViewById(R.id.tv_setting);
        TextView title = dialogView.findViewById(R.id.tv_locaiton_dialog_title);
        title.setText(builder.toString());
        setting.setOnClickListener(v -> {
            if (LocationUtils.ERROR_NO_PERMISSION == targetCode) {
                //处理位置信息权限问题
                GpsUtil.openAppSettings(mContext);
            } else if (LocationUtils.ERROR_LOCATION_OFF == targetCode) {
                //处理gps信息问题
                GpsUtil.openGPS(mContext);
            }

            gpsDialog.dismiss();

        });
        cancel.setOnClickListener(v -> {

            gpsDialog.dismiss();

        });
        // Window attributes are changed after show, once the dialog window has been set up.
        gpsDialog.show();

        WindowManager.LayoutParams alp = gpsDialog.getWindow().getAttributes();
        alp.gravity = Gravity.BOTTOM;
        // Example: at 10 dp offset and a 1080-pixel-wide screen, the dialog is 10 dp above the
        // bottom and 993 pixels wide (1080 × 0.92 = 993.6, truncated).
        alp.y = DensityUtil.dip2px(activity, 10);
        alp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.92f);
        gpsDialog.getWindow().setAttributes(alp);
        gpsDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_button));
    }

    @Override
    protected boolean getIsLightStatusBar() {
        // Returns false for the base activity's status bar hook.
        return false;
    }

    /**
     * 获取添加城市按钮的可见性状态。
     *
     * @return 按钮为 GONE 时返回 true，否则返回 false；按钮未绑定时返回 false。
     */
    public boolean isAddCityButtonGone() {
        // Before ButterKnife binding the field is null, so false is returned instead of reading a
        // visibility.
        if (null == addCityButtom) {
            return false;
        } else {
            return addCityButtom.getVisibility() == View.GONE;
        }
    }


}
