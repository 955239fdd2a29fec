/*
 * Implements WeatherApi as a lazily created singleton that turns request beans into signed form
 * parameters, sends them through the shared NetworkApiImp service and unwraps the reply for the
 * caller. init must run first, because it stores the INetWorkInfo whose token and password both
 * calls read, and it configures NetworkApiImp with the same object. Each call runs its request on
 * an IO thread and delivers results on the Android main thread. A reply counts as success only
 * when its status code is 0 and its message is "success"; any other reply, like a transport error,
 * reaches the caller's onFailure.
 */
package com.jalnenor.weather.network.common.api;

import com.jalnenor.weather.network.base.INetWorkInfo;
import com.jalnenor.weather.network.common.bean.request.SearchCityWeatherRequest;
import com.jalnenor.weather.network.common.bean.request.WeatherInfoRequest;
import com.jalnenor.weather.network.common.bean.response.SearchWearthInfoResponse;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.NetworkApiImp;
import com.jalnenor.weather.network.net.beans.BaseCommonResponse;
import com.jalnenor.weather.network.net.beans.BaseMojiCommonResponse;
import com.jalnenor.weather.network.net.observer.BaseObserver;
import com.jalnenor.weather.network.net.observer.NetworkObserver;
import com.jalnenor.weather.network.util.EncodeUitls;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherApiImp implements WeatherApi {

    /**
     * Set by init and null before it, so calling either request method first throws a
     * NullPointerException.
     */
    private INetWorkInfo mINetWorkInfo;
    private static WeatherApiImp instance;
    private WeatherApiImp() {//私有，不允许外部new
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static WeatherApiImp getInstance(){
        if (instance == null){
            synchronized (WeatherApiImp.class){
                if (instance == null){
                    instance = new WeatherApiImp();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the singleton so setup can be chained, as in
     * getInstance().init(info).getWeatherInfo(...).
     */
    public WeatherApiImp init(INetWorkInfo iNetWorkInfo){
        mINetWorkInfo = iNetWorkInfo;
        NetworkApiImp.getInstance().init(iNetWorkInfo);
        return instance;
    }

    @Override
    public void getWeatherInfo(WeatherInfoRequest request, NetworkObserver<WeatherInfoResponse> observer) {
        Map<String, String> map = new HashMap<>();

        long timestamp = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(timestamp));
        map.put("lat", String.valueOf(request.getLat()));
        map.put("lon", String.valueOf(request.getLon()));
        map.put("token", String.valueOf(mINetWorkInfo.getToken()));

        // The hash input is the password, timestamp, latitude and longitude concatenated in that
        // order with no separators, and it reuses the timestamp already put in the map; for lat
        // 31.2 and lon 121.5 the string ends with the timestamp followed by 31.2121.5.
        String key = EncodeUitls.EncodeMd5(mINetWorkInfo.getPassword() + timestamp + request.getLat()  + request.getLon());
        map.put("key", key);
        map.put("language", request.getLanguage());

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        header.put("Charset", "UTF-8");
        header.put("accept", "application/json");
        // Subscribes on the IO scheduler and observes on the main thread, so the observer's
        // callbacks may touch the UI.
        NetworkApiImp.getInstance().getServiceMap(MojiApiInterface.class, header).getWeatherInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(new NetworkObserver<BaseCommonResponse<WeatherInfoResponse>>() {
                    @Override
                    public void onSuccess(BaseCommonResponse<WeatherInfoResponse> response) {
                        // Unwraps getData only when the code is 0 and the message is exactly
                        // "success"; otherwise the server's code and message go to onFailure.
                        if(response.getRc().getC() == 0 && response.getRc().getP().equals("success")){
                            observer.onSuccess(response.getData());
                        }else{
                            observer.onFailure(response.getRc().getC(), response.getRc().getP());
                        }
                    }
                    @Override
                    public void onFailure(int errorcode, String msg) {
                        // Failures reported through BaseObserver are forwarded to the caller
                        // unchanged.
                        observer.onFailure(errorcode, msg);
                    }
                }));
    }

    @Override
    public void searchCityWeather(SearchCityWeatherRequest weatherRequest, NetworkObserver<List<SearchWearthInfoResponse>> networkObserver) {

        Map<String, String> map = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(timestamp));
        map.put("token", String.valueOf(mINetWorkInfo.getToken()));
        map.put("keywords", weatherRequest.getKeywords());
        map.put("language", weatherRequest.getLanguage());
        map.put("size", String.valueOf(weatherRequest.getSize()));

        // This hash covers the password, timestamp, keywords, language and size in that order; the
        // token is sent in the map but is not hashed.
        String key = EncodeUitls.EncodeMd5(mINetWorkInfo.getPassword() + timestamp + weatherRequest.getKeywords() + weatherRequest.getLanguage() + weatherRequest.getSize());
        map.put("key", key);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        header.put("Charset", "UTF-8");
        header.put("accept", "application/json");
        header.put("Connection", "Keep-Alive");
        NetworkApiImp.getInstance().getServiceMap(MojiApiInterface.class, header).searchCityWeatherInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(new NetworkObserver<BaseMojiCommonResponse<List<SearchWearthInfoResponse>>>() {
                    @Override
                    public void onSuccess(BaseMojiCommonResponse<List<SearchWearthInfoResponse>> response) {
                        // Uses the same success test as getWeatherInfo, but here the list is read
                        // from getRe rather than getData.
                        if(response.getRc().getC() == 0 && response.getRc().getP().equals("success")){
                            networkObserver.onSuccess(response.getRe());
                        }else{
                            networkObserver.onFailure(response.getRc().getC(), response.getRc().getP());
                        }
                    }
                    @Override
                    public void onFailure(int errorcode, String msg) {
                        networkObserver.onFailure(errorcode, msg);
                    }
                }));
    }
}
