/*
 * Lets the user search cities by keyword and add a chosen one to the stored city list. A submitted
 * query goes to searchCity, which checks the network, blocks overlapping requests with
 * isSearching, and asks the weather API for up to 100 matches. Results are kept in weatherMap and
 * turned into display strings in mDataList at the same positions, so a tapped row maps straight
 * back to its response. Each outcome hides the spinner and shows either the filled list, the
 * no-match view or the no-network view. When started with a "SearchContent" extra, the search runs
 * at once and a different result code is returned.
 */
package com.jalnenor.weather.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.adapters.RecyclerCityAddAdapter;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.network.common.api.WeatherApiImp;
import com.jalnenor.weather.network.common.bean.request.SearchCityWeatherRequest;
import com.jalnenor.weather.network.common.bean.response.SearchWearthInfoResponse;
import com.jalnenor.weather.network.net.observer.NetworkObserver;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.NetworkUtils;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddCityActivity extends BaseActivity {

    private final String TAG = "AddCityActivity";
    SearchView mSearchButton;
    FrameLayout mViewNoNetwork;
    FrameLayout mViewNoMatch;
    LinearLayout mViewWaiting;
    RecyclerView mRecyclerCityAddView;
    RecyclerCityAddAdapter mRecyclerCityAddAdapter;
    /**
     * Display strings for the rows: entry i matches weatherMap entry i, which onItemClick relies
     * on. The list is passed to the adapter at construction and on each setDataList call.
     */
    ArrayList<String> mDataList = new ArrayList<>();
    // 是否有查询请求
    boolean isSearching = false;
    // Opened from the city manager's search box, with "SearchContent"
    boolean mISCitySearch = false;
    /**
     * Last submitted query; it starts as the "SearchContent" extra when one is given.
     */
    private String searchKeyWord = null;
    /**
     * Raw responses of the last successful non-empty search, indexed like the rows; stays null
     * until such a search completes.
     */
    private List<SearchWearthInfoResponse> weatherMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        initView();

        // Any non-null extra, even an empty string, switches the activity into search mode.
        searchKeyWord = getIntent().getStringExtra("SearchContent");
        TLog.i(TAG, "onCreate: searchContent = " + searchKeyWord);
        if (searchKeyWord != null) {
            mISCitySearch = true;
        }
        if (mISCitySearch) {
            ViewUtils.initMainTitle(this,getString(R.string.search_glob_weather),-1,null);
            // Passing true submits a non-empty keyword, so onQueryTextSubmit fires and the search
            // starts without user input.
            mSearchButton.setQuery(searchKeyWord, true);
        } else {
            ViewUtils.initMainTitle(this,getString(R.string.add_city),-1,null);
            // On the plain add-city path, focus goes to the search box so the user can type at
            // once.
            if (!mSearchButton.isFocused()) {
                TLog.i(TAG, "onCreate: ");
                mSearchButton.setFocusable(true);
                mSearchButton.requestFocus();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchKeyWord = null;
    }

    private void initView() {
        mSearchButton = findViewById(R.id.search_button);
        mViewWaiting = findViewById(R.id.view_waiting);
        mViewNoNetwork = findViewById(R.id.view_no_network);
        mViewNoMatch = findViewById(R.id.view_no_match);
        ImageView ivWaiting = findViewById(R.id.iv_waiting);
        mRecyclerCityAddView = findViewById(R.id.list_view_city_add);
        ViewUtils.rotateAnim(ivWaiting,2000L);

        mSearchButton.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                TLog.i(TAG, "SearchButton onQueryTextSubmit s = " + s,
                        " last searchKeyWord is " + searchKeyWord);

                searchKeyWord = s;
                // Empty submissions are ignored, so no request is sent for a blank box and the
                // spinner stays hidden.
                if (searchKeyWord != null && searchKeyWord.length() > 0) {
                    mViewWaiting.setVisibility(View.VISIBLE);
                    searchCity(searchKeyWord);
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                TLog.i(TAG, "SearchButton onQueryTextChange s = " + s);
                // Clearing the box only hides the spinner; the old rows and state views stay as
                // they were.
                if (s.length() == 0) {
                    mViewWaiting.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mRecyclerCityAddAdapter = new RecyclerCityAddAdapter(this, mDataList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerCityAddView.setLayoutManager(manager);
        mRecyclerCityAddAdapter.setOnListener(mBvRecyclerViewOperate);
        mRecyclerCityAddView.setAdapter(mRecyclerCityAddAdapter);

        ImageView mNoMatchBgIv = findViewById(R.id.iv_no_match_bg);
        // In night mode the no-match image is drawn at half opacity.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            mNoMatchBgIv.setAlpha(0.5f);
        } else {
            mNoMatchBgIv.setAlpha(1f);
        }

    }


    /**
     * Searches the cities matching the given name and shows them in the list.
     *
     * @param cityName the search keyword
     */
    private void searchCity(String cityName) {
        // Request language in the form "language-country"
        String lang;
        // For example, a locale of en_US gives "en-US", and a locale with no country gives "en-".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        lang = language + "-" + country;

        // The offline case returns before isSearching is set, so it never blocks a later search;
        // the view change is posted to the main thread.
        if (!NetworkUtils.isAvailable(this)) {
            applicationExecutors.mainThread().execute(() -> {
                TLog.e(TAG, "searchCity isSearching..,"
                        + " Network is not Available");
                networkError();
            });
            return;
        }
        // A submit while a request is in flight is dropped, not queued; the spinner shown by that
        // submit stays until the running request ends.
        if (isSearching) {
            TLog.e(TAG, "searchCity isSearching..,"
                    + " this time search will return");
            return;
        }

        // Set before the request and cleared first thing in both callbacks, so exactly one request
        // runs at a time.
        isSearching = true;
        SearchCityWeatherRequest cityWeatherRequest = new SearchCityWeatherRequest();
        cityWeatherRequest.setLanguage(lang);
        cityWeatherRequest.setKeywords(cityName);
        cityWeatherRequest.setSize(100);
        WeatherApiImp.getInstance().init(new MojiSearchCityNetWorkInfo())
                .searchCityWeather(cityWeatherRequest, new NetworkObserver<List<SearchWearthInfoResponse>>() {
            @Override
            public void onSuccess(List<SearchWearthInfoResponse> searchWearthInfoResponses) {
                // Cleared before the empty check so that an empty result still lets the next
                // search start.
                isSearching = false;
                weatherMap = searchWearthInfoResponses;
                if (weatherMap == null || weatherMap.size() == 0) {
                    TLog.e(TAG, "searchCity error：searchWearthInfoResponses is null or size == 0");
                    // As a failed search: the old rows go and the no-match view shows.
                    postWeatherCityDataFailed();
                    return;
                }
                // Old rows go before the rebuild, so the list only ever holds the latest search.
                mDataList.clear();
                if (weatherMap != null) {
                    for (SearchWearthInfoResponse response : weatherMap) {
                        // Each response keeps the request language, so onItemClick can store it on
                        // the new city.
                        response.setLanguage(lang);
                        // Non-empty parts are joined in the order country, parents, city, each
                        // followed by a comma. For example "France", "Ile-de-France", "Paris"
                        // gives "France,Ile-de-France,Paris"; if all three parts are empty the row
                        // is "".
                        StringBuffer name = new StringBuffer();
                        String countryName = response.getCountryName();
                        String parentNames = response.getParentNames();
                        String cityName = response.getName();
                        if (!TextUtils.isEmpty(countryName)) {
                            name.append(countryName).append(",");
                        }
                        if (!TextUtils.isEmpty(parentNames)) {
                            name.append(parentNames).append(",");
                        }
                        if (!TextUtils.isEmpty(cityName)) {
                            name.append(cityName).append(",");
                        }
                        String result = name.toString();
                        // Cuts the trailing comma left by the last appended part; with no parts
                        // there is no comma and the string is kept.
                        int index = result.lastIndexOf(",");
                        if (index != -1) result = result.substring(0, index);
                        mDataList.add(result);
                    }


                    TLog.i(TAG, "onSuccess: mDataList = " + mDataList.size());
                    postWeatherCityDataSuccess();
                }
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                // The failure path shows the no-match view, not the no-network view.
                isSearching = false;
                applicationExecutors.mainThread().execute(() -> {
                    postWeatherCityDataFailed();
                });
            }
        });
    }

    private void postWeatherCityDataSuccess() {
        mRecyclerCityAddAdapter.setDataList(mDataList);
        mViewWaiting.setVisibility(View.GONE);
        mViewNoMatch.setVisibility(View.GONE);
        mViewNoNetwork.setVisibility(View.GONE);
    }

    /**
     * Clears the rows so no stale results stay clickable, then shows the no-match view.
     */
    private void postWeatherCityDataFailed() {
        mDataList.clear();
        mRecyclerCityAddAdapter.setDataList(mDataList);
        mViewWaiting.setVisibility(View.GONE);
        mViewNoMatch.setVisibility(View.VISIBLE);
        mViewNoNetwork.setVisibility(View.GONE);
    }

    /**
     * Clears the rows as well, then shows the no-network view instead of no-match.
     */
    private void networkError() {
        mDataList.clear();
        mRecyclerCityAddAdapter.setDataList(mDataList);
        mViewWaiting.setVisibility(View.GONE);
        mViewNoMatch.setVisibility(View.GONE);
        mViewNoNetwork.setVisibility(View.VISIBLE);
    }

    /**
     * Only the single-argument onItemClick does any work; the other callbacks are empty.
     */
    IBvRecyclerViewOperate mBvRecyclerViewOperate = new IBvRecyclerViewOperate() {

        @Override
        public void updateDataList() {

        }

        @Override
        public void onItemLongClick(int positon) {

        }

        @Override
        public void onItemClick(int postion, boolean isOpen) {

        }

        @Override
        public void onItemClick(int postion) {
            // The row position indexes weatherMap directly, which holds because mDataList was
            // built from it in the same order.
            TLog.i(TAG, "onItemClick: jsonObject = " + weatherMap.get(postion).toString());
            SearchWearthInfoResponse response = weatherMap.get(postion);
            BvWeatherCity bvWeatherCity = new BvWeatherCity();
            // The response id, narrowed with intValue, becomes the city's key in BvProvider.
            bvWeatherCity.setCityIndex(response.getId().intValue());
            bvWeatherCity.setCityName(response.getName());
            bvWeatherCity.setLat(response.getLatitude());
            bvWeatherCity.setLon(response.getLongtitude());
            bvWeatherCity.setLanguage(response.getLanguage());
            TLog.i(TAG, "onItemClick: searchContent = " + searchKeyWord);
            // In search mode only the duplicate check applies; the city-count limit below is
            // checked only on the add-city path.
            if (mISCitySearch) {
                TLog.i(TAG, "mISCitySearch is TRUE");
                // A non-negative index from the provider means the city is already stored, so it
                // is not added again.
                if (BvProvider.getCityIndexInDb(bvWeatherCity.getCityIndex()) >= 0) {
                    Toast.makeText(AddCityActivity.this, getString(R.string.city_cannot_be_added_repeatedly), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    TLog.i(TAG, "RESULT_CODE_SEARCH_WEATHER 2001",
                            " bvWeatherCity is " + bvWeatherCity.getCityName() + " " + bvWeatherCity.getCityIndex());
                    // The city is stored before the result is set and the activity finishes, so
                    // the caller finds it in the provider.
                    BvProvider.updateAndInsertWeatherCity(bvWeatherCity);
                    // Return the added city's index to the caller
                    setResult(WeatherInfoUtils.RESULT_CODE_SEARCH_WEATHER, new Intent().putExtra(WeatherInfoUtils.ATIVITY_INTENT_PARAM_ADDCITYINDEX, bvWeatherCity.getCityIndex()));
                    finish();
                }
            } else {
                TLog.i(TAG, "mISCitySearch is FALSE");
                if (BvProvider.getCityIndexInDb(bvWeatherCity.getCityIndex()) >= 0) {
                    Toast.makeText(AddCityActivity.this, getString(R.string.city_cannot_be_added_repeatedly), Toast.LENGTH_SHORT).show();
                    return;
                }

                int maxNumber = getResources().getInteger(R.integer.max_city_number);
                // The check is count >= max: with max_city_number 10, a count of 10 is refused, so
                // at most 10 cities exist after an insert.
                if (BvProvider.getWeatherCityCount() > maxNumber - 1) {
                    String tip = getResources().getString(R.string.add_up_to_x_cities, maxNumber);
                    Toast.makeText(AddCityActivity.this, tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                BvProvider.updateAndInsertWeatherCity(bvWeatherCity);
                // Return the added city's index to the caller
                setResult(WeatherInfoUtils.RESULT_CODE_ADD_CITY, new Intent().putExtra(WeatherInfoUtils.ATIVITY_INTENT_PARAM_ADDCITYINDEX, bvWeatherCity.getCityIndex()));
                TLog.i(TAG, "RESULT_CODE_ADD_CITY 2002",
                        " bvWeatherCity is " + bvWeatherCity.getCityName() + " " + bvWeatherCity.getCityIndex());
                finish();
            }
        }

        @Override
        public void onItemSingleDelete(int postion) {

        }

        @Override
        public void onRecyclerViewMoved(List<Long> selectedCityIndexList) {

        }
    };

}
