package com.jalnenor.weather.network.net;

import android.text.TextUtils;

import com.jalnenor.weather.network.base.INetWorkInfo;
import com.jalnenor.weather.network.net.environment.IEnvironment;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class NetworkApi implements IEnvironment {

    private static final int TIMEOUT_SECONDS = 15;

    protected INetWorkInfo iNetworkRequiredInfo;
    protected boolean mIsFormal = true;

    private OkHttpClient mOkHttpClient;
    private final HashMap<String, Retrofit> retrofitHashMap = new HashMap<>();

    /**
     * url为空时按mIsFormal使用正式或测试地址；同一地址和接口的Retrofit会被复用
     */
    protected synchronized Retrofit getRetrofit(Class<?> service, String url) {
        String baseUrl = TextUtils.isEmpty(url) ? (mIsFormal ? getFormal() : getTest()) : url;
        String key = baseUrl + service.getName();
        Retrofit retrofit = retrofitHashMap.get(key);
        if (retrofit != null) {
            return retrofit;
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        retrofitHashMap.put(key, retrofit);
        return retrofit;
    }

    private OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            Interceptor interceptor = getInterceptor();
            if (interceptor != null) {
                builder.addInterceptor(interceptor);
            }
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    protected abstract Interceptor getInterceptor();

    protected abstract <T> Function<T, T> getAppErrorHandler();
}
