/*
 * Shows the saved weather cities in a vertical list and lets the user return one of them to the
 * caller, select and delete cities, or open AddCityActivity to add or search for one. Each change
 * reloads mCityList through BvProvider.getWeatherCityRecordListFromDB and hands the fresh list to
 * RecyclerCityManagerAdapter. The adapter reports taps, checks, single deletes and moves back
 * through mIBvRecyclerViewOperate. The title and bottom bar switch between a normal mode (add
 * button, back icon) and an edit mode ("selected x" title, delete button, and a cancel icon that
 * leaves edit mode). When the locale changes, cities are refetched in the new language.
 */
package com.jalnenor.weather.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnenor.weather.R;
import com.jalnenor.weather.adapters.RecyclerCityManagerAdapter;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.network.common.api.WeatherApiImp;
import com.jalnenor.weather.network.common.bean.request.WeatherInfoRequest;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.observer.NetworkObserver;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.NetworkUtils;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;
import com.dylanc.activityresult.launcher.StartActivityLauncher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityManagerActivity extends BaseActivity{
    private final String TAG = CityManagerActivity.class.getSimpleName();
    RecyclerCityManagerAdapter mCityManagerAdapter;
    ArrayList<BvWeatherCity> mCityList;
    /**
     * Created as a field so it exists before onCreate runs; launcherAddCityActivity uses it for
     * every AddCityActivity start and its result.
     */
    StartActivityLauncher startActivityLauncher = new StartActivityLauncher(this);
    /**
     * Number of cities whose selected flag is true; shown in the edit-mode title and used by
     * setBottomTips to pick the active or gray delete colour.
     */
    private int mCount = 0;
    /**
     * cityIndex of the city the screen was opened for, set in onCreate; onBackPressed looks it up
     * again so the caller gets that city's current position even after deletes or moves.
     */
    private long mCityIndex = 0;
    @BindView(R.id.recyclerview_city_manager)
    RecyclerView recyclerview_city_manager;
    @BindView(R.id.layout_city_bottom)
    LinearLayout  layout_city_bottom;
    @BindView(R.id.iv_city_bottom)
    ImageView iv_city_bottom;
    @BindView(R.id.tv_city_bottom)
    TextView tv_city_bottom;
    @BindView(R.id.search_button)
    SearchView search_button;

    IBvRecyclerViewOperate mIBvRecyclerViewOperate =  new IBvRecyclerViewOperate() {
        @Override
        public void onItemClick(int postion) {
            Intent intent = new Intent();
            intent.putExtra("index", postion);
            setResult(WeatherInfoUtils.RESULT_CODE_CITY_MANAGER, intent);
            finish();
        }

        @Override
        public void onItemClick(int postion, boolean ischeck) {
            mCityList.get(postion).selected = ischeck;
            mCount = 0;
            for(BvWeatherCity city : mCityList){
                if(city.selected){
                    mCount++;
                }
            }
            setBottomTips(2,mCount);

            String title = getResources().getString(R.string.selected_x,mCount);
            // The cancel icon ends edit mode, clears every selected flag so the next edit starts
            // empty, and restores the normal title; setBottomTips(1, …) ignores the count.
            ViewUtils.initMainTitle(CityManagerActivity.this,title, R.drawable.icon_cancle, view -> {
                mCityManagerAdapter.setEditStatus(false);
                setBottomTips(1,mCount);
                //设置需要修改的数据源集
                for (final BvWeatherCity city : mCityList) {
                    city.selected = false;
                }
                ViewUtils.initMainTitle(CityManagerActivity.this,
                        getResources().getString(R.string.city_manager),R.mipmap.ic_bv_back,null);
            });
        }

        @Override
        public void onItemSingleDelete(int postion) {
            TLog.i(TAG, "onItemSingleDelete: postion = " + postion);
            // Deletes by the record id, then reloads the whole list so adapter positions match
            // storage again; edit mode and mCount are left as they are.
            BvProvider.deleteWeatherRecordById(mCityList.get(postion).get_id());
            mCityList = BvProvider.getWeatherCityRecordListFromDB();
            mCityManagerAdapter.setDataList(mCityList);
        }

        @Override
        public void onItemLongClick(int postion) {

            mCount = 0;
            for(int i =0 ;i<mCityList.size();i++){
                if(postion!=0 && postion == i){
                    mCityList.get(i).selected = true;
                    mCount ++;
                }else {
                    mCityList.get(i).selected = false;
                }
            }

            setBottomTips(2,mCount);

            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, view -> {

                mCityManagerAdapter.setEditStatus(false);
                setBottomTips(1,0);
                ViewUtils.initMainTitle(CityManagerActivity.this,
                        getResources().getString(R.string.city_manager),R.mipmap.ic_bv_back,null);

            });
        }

        @Override
        public void updateDataList() {
            TLog.i(TAG, "updateDataList");
            mCityList = BvProvider.getWeatherCityRecordListFromDB();
            for(BvWeatherCity city : mCityList){
                if (city.selected){
                    city.selected = false;
                }
            }

            mCityManagerAdapter.setDataList(mCityList);
            mCount = 0;
            setBottomTips(2,mCount);

            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, view -> {

                mCityManagerAdapter.setEditStatus(false);
                setBottomTips(1,0);
                ViewUtils.initMainTitle(CityManagerActivity.this,
                        getResources().getString(R.string.city_manager),R.mipmap.ic_bv_back,null);

            });
        }

        @Override
        public void onRecyclerViewMoved(List<Long> selectCityIndexList) {
            // After a move the positions change, so the reloaded list is re-marked by cityIndex,
            // which stays with each city. For example, with cities whose indexes are 5, 7 and 9
            // and selectCityIndexList [7], only the city with index 7 is selected and the count is
            // 1.
            mCityList = BvProvider.getWeatherCityRecordListFromDB();
            mCount = 0;
            for(long indexs : selectCityIndexList){
                TLog.d(TAG, "onRecyclerViewMoved: cityindex = "+indexs);
                for(BvWeatherCity city : mCityList){
                    if(city.getCityIndex() == indexs ){
                        city.selected = true;
                        mCount++;
                    }
                }
            }
            mCityManagerAdapter.setDataList(mCityList);

            setBottomTips(2,mCount);

            String title = getResources().getString(R.string.selected_x, mCount);
            ViewUtils.initMainTitle(CityManagerActivity.this, title, R.drawable.icon_cancle, view -> {

                mCityManagerAdapter.setEditStatus(false);
                setBottomTips(1,0);
                ViewUtils.initMainTitle(CityManagerActivity.this,
                        getResources().getString(R.string.city_manager),R.mipmap.ic_bv_back,null);

            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);
        // Binding has to come before initView, which uses the bound views and fills mCityList.
        ButterKnife.bind(this);
        initView();
        final Intent intent = getIntent();
        // The "index" extra defaults to 0 and falls back to 0 when it is past the end of the list,
        // before its cityIndex is remembered.
        int index = intent.getIntExtra("index",0);
         if(mCityList.size()<=index){
             index = 0;
         }
        mCityIndex = mCityList.get(index).getCityIndex();
    }

    private void initView() {
        ViewUtils.initMainTitle(this,getString(R.string.city_manager),-1, null);

        //从数据库获取城市列表，用来显示已添加的城市
        mCityList = BvProvider.getWeatherCityRecordListFromDB();

        mCityManagerAdapter = new RecyclerCityManagerAdapter(this, mCityList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerview_city_manager.setLayoutManager(linearLayoutManager);
        //列表操作事件监听
        mCityManagerAdapter.setOnListener(mIBvRecyclerViewOperate);
        // Attaches the adapter's ItemTouchHelper so its touch handling acts on this RecyclerView.
        mCityManagerAdapter.mItemTouchHelper.attachToRecyclerView(recyclerview_city_manager);
        TLog.i(TAG,"RecyclerCityManagerAdapter initView: mCityList.size() = " + mCityList.size());
        recyclerview_city_manager.setAdapter(mCityManagerAdapter);

        // In edit mode the bottom bar deletes every selected city, reloads, and stays in edit mode
        // with a count of 0. Otherwise it opens AddCityActivity.
        layout_city_bottom.setOnClickListener(view -> {
            if(mCityManagerAdapter.getEditStatus()){
                for(BvWeatherCity city : mCityList){
                    if(city.selected){
                        BvProvider.deleteWeatherRecordById(city.get_id());
                    }
                }

                mCityList = BvProvider.getWeatherCityRecordListFromDB();
                mCityManagerAdapter.setDataList(mCityList);

                String title = getResources().getString(R.string.selected_x, 0);
                setBottomTips(2,0);
                ViewUtils.initMainTitle(CityManagerActivity.this,title, R.drawable.icon_cancle, view1 -> {
                    mCityManagerAdapter.setEditStatus(false);
                    setBottomTips(1,0);
                    ViewUtils.initMainTitle(CityManagerActivity.this,
                            getResources().getString(R.string.city_manager),R.mipmap.ic_bv_back,null);

                });

            }else {
                final Intent intent = new Intent(CityManagerActivity.this,
                        AddCityActivity.class);
                search_button.clearFocus();
                launcherAddCityActivity(intent);
            }
        });

        search_button.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                final Intent intent = new Intent(CityManagerActivity.this,
                        AddCityActivity.class);
                intent.putExtra("SearchContent",s);
                // Clearing the box with submit=false does not fire this listener again; returning
                // false lets SearchView also run its default submit action.
                search_button.setQuery(null,false);
                search_button.clearFocus();
                launcherAddCityActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                TLog.i(TAG, "onQueryTextChange: s = " + s);
                return false;
            }
        });

    }
    /**
     * RESULT_CANCELED reloads the list so it matches storage and hides the soft keyboard. The
     * search and add-city codes are passed through unchanged to this screen's caller, and the
     * screen finishes. Any other code is ignored.
     */
    private void launcherAddCityActivity(Intent intent) {
        startActivityLauncher.launch(intent,(resultCode, data) -> {
            TLog.i(TAG, "CityManagerActivity launch activity for result, resultCode is " + resultCode);
            switch (resultCode){
                case RESULT_CANCELED:
                    mCityList = BvProvider.getWeatherCityRecordListFromDB();
                    mCityManagerAdapter.setDataList(mCityList);
                    TLog.i(TAG, "mCityList is " + mCityList);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if(inputMethodManager.isActive()&&null!=search_button){
                        inputMethodManager.hideSoftInputFromWindow(
                                search_button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                case WeatherInfoUtils.RESULT_CODE_SEARCH_WEATHER:
                case WeatherInfoUtils.RESULT_CODE_ADD_CITY:
                    setResult(resultCode,data);
                    finish();
                    break;
                default:
            }

        });
    }



    /**
     * num 2 shows the delete button and anything else shows the add button; count is read only in
     * delete mode, where a count above 0 gives the active colour and 0 gives gray.
     */
    private void setBottomTips(int num,int count){
        if(num==2){
            // mutate() gives this drawable its own state, so tinting it does not recolour other
            // uses of icon_delete.
            Drawable wrappedDrawable = DrawableCompat.wrap(getDrawable(R.drawable.icon_delete).mutate());
            iv_city_bottom.setImageDrawable(wrappedDrawable);
            tv_city_bottom.setText(R.string.delete);
            if(count > 0){
                DrawableCompat.setTint(wrappedDrawable,getColor(R.color.city_manager_operate_text_color));
                tv_city_bottom.setTextColor(getColor(R.color.city_manager_operate_text_color));
            }else {
                DrawableCompat.setTint(wrappedDrawable,getColor(R.color.city_manager_operate_text_color_gray));
                tv_city_bottom.setTextColor(getColor(R.color.city_manager_operate_text_color_gray));
            }

        }else{
            iv_city_bottom.setImageResource(R.drawable.icon_add);
            tv_city_bottom.setText(R.string.add);
            tv_city_bottom.setTextColor(getColor(R.color.city_manager_operate_text_color));
        }
    }

    @Override
    public void onBackPressed() {
        // The list is reloaded because cities may have been deleted or moved. If mCityIndex is no
        // longer found, index stays 0. For example, a city opened with cityIndex 7 that now sits
        // at position 2 returns "index" 2.
        mCityList = BvProvider.getWeatherCityRecordListFromDB();
        int index = 0;
        for (int i = 0; i < mCityList.size(); i++) {
            if (mCityIndex == mCityList.get(i).getCityIndex()){
                index = i;
                break;
            }
        }
        Intent intent = new Intent();
        TLog.i(TAG,"onBackPressed index = " + index);
        intent.putExtra("index", index);
        setResult(WeatherInfoUtils.RESULT_CODE_CITY_MANAGER, intent);
        finish();
        TLog.i(TAG,"onBackPressed: ");

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Locale locale = Locale.getDefault();
        // Builds a tag such as "en-US" from the current default locale.
        final String displayLanguage = locale.getLanguage() + "-" + locale.getCountry();
        TLog.i(TAG, "onResume: mCurrentDisplayLanguage = " + displayLanguage);
        //更新各城市的数据对应的语言
        boolean isReUpdate = false;
        // Only the first city's stored language is compared; on a mismatch every city is
        // refetched. An empty list triggers nothing.
        if (mCityList.size() > 0) {
            String updatedLanguage = mCityList.get(0).getLanguage();
            if (!updatedLanguage.equals(displayLanguage)) {
                isReUpdate = true;
            }
        }
        if (isReUpdate) {
            for (BvWeatherCity city : mCityList) {
                // Every city with a position is refetched; one without (latitude and longitude 0) is skipped.
                if (city.getLat() != 0 || city.getLon() != 0) {
                    requestWeatherData(city.getCityIndex(), displayLanguage);
                }
            }
        }
    }

    /**
     * Fetches weather for the city's stored latitude and longitude in the given language. On
     * success the response is stored on the city as Gson JSON together with the language and saved
     * through BvProvider. update() is then posted to the main thread, so the adapter is changed
     * only there. Any exception while saving is caught and printed. A failure is only logged, with
     * an extra line when no network is available.
     */
    private void requestWeatherData(long cityIndex, String language) {
        final WeatherApiImp api = WeatherApiImp.getInstance();
        BvWeatherCity bvWeatherCity = BvProvider.getWeatherCityByIndex(cityIndex);
        WeatherInfoRequest weatherInfoRequest = new WeatherInfoRequest();
        weatherInfoRequest.setLat(bvWeatherCity.getLat());
        weatherInfoRequest.setLon(bvWeatherCity.getLon());
        weatherInfoRequest.setLanguage(language);
        TLog.i(TAG, "start getWeatherInfo:  WeatherInfoRequest is ：" + weatherInfoRequest);
        api.init(new MojiWeatherNetWorkInfo()).getWeatherInfo(weatherInfoRequest, new NetworkObserver<WeatherInfoResponse>() {
            @Override
            public void onSuccess(WeatherInfoResponse response) {
                TLog.i(TAG, "requestWeatherData onSuccess: ");
                try {
                    bvWeatherCity.setLanguage(language);
                    Gson gson = new Gson();
                    String result = gson.toJson(response, WeatherInfoResponse.class);
                    bvWeatherCity.setJsonCityWeather(result);
                    bvWeatherCity.setLanguage(language);
                    BvProvider.updateAndInsertWeatherCity(bvWeatherCity);
                    applicationExecutors.mainThread().execute(() -> update());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final int errorCode, final String errorMsg) {
                TLog.e(TAG, "getWeatherInfo onFailure,error code is " + errorCode, "reason is " + errorMsg);
                if (!NetworkUtils.isAvailable(mContext)) {
                    TLog.e(TAG, "network is not Available");
                }

            }

        });
    }


    /**
     * Reloads the list and pushes it to the adapter so refetched cities show their new data.
     */
    private void update() {

        mCityList = BvProvider.getWeatherCityRecordListFromDB();
        mCityManagerAdapter.setDataList(mCityList);
    }

}
