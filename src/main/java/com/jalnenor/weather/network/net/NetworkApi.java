/*
 * A base for API clients that builds and caches Retrofit instances. getRetrofit picks a base URL,
 * then looks up a cache keyed by URL, service class and headers. On a miss it builds a Retrofit
 * with Gson conversion and RxJava2 call adapters, over a client from getOkHttpClient. That client
 * is derived from one shared base client plus the subclass's interceptor. Subclasses supply the
 * interceptor, an error-handling function and the formal and test URLs.
 */
package com.jalnenor.weather.network.net;

import android.text.TextUtils;

import com.jalnenor.weather.network.base.INetWorkInfo;
import com.jalnenor.weather.network.net.environment.IEnvironment;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class NetworkApi implements IEnvironment {

    /**
     * Applied to connect, read and write separately, so each phase may take up to 15 seconds.
     */
    private static final int TIMEOUT_SECONDS = 15;

    protected INetWorkInfo iNetworkRequiredInfo;
    /**
     * Used only when getRetrofit gets an empty url. The default true selects getFormal over
     * getTest.
     */
    protected boolean mIsFormal = true;

    private OkHttpClient mOkHttpClient;
    /**
     * Entries are never removed, so each distinct key keeps its Retrofit for the life of this
     * object.
     */
    private final HashMap<String, Retrofit> retrofitHashMap = new HashMap<>();

    /**
     * url为空时按mIsFormal使用正式或测试地址；同一地址、接口和请求头的Retrofit会被复用
     */
    protected synchronized Retrofit getRetrofit(Class<?> service, String url, Map<String, String> headerMap) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the environment
        // URL.
        String baseUrl = TextUtils.isEmpty(url) ? (mIsFormal ? getFormal() : getTest()) : url;
        String key = baseUrl + service.getName() + headerMap;
        Retrofit retrofit = retrofitHashMap.get(key);
        if (retrofit != null) {
            return retrofit;
        }
        // Retrofit.Builder.baseUrl throws when the URL path does not end in '/'.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient(headerMap))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Stored only after build succeeds, so a rejected URL throws and leaves the cache
        // unchanged.
        retrofitHashMap.put(key, retrofit);
        return retrofit;
    }

    /** One client per header map, sharing the first client's connections and threads. */
    private OkHttpClient getOkHttpClient(Map<String, String> headerMap) {
        // Created lazily on first use. It is reached only from the synchronized getRetrofit, so
        // just one base client is ever made.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        // Each call derives a fresh client, so the base client itself never gains an interceptor.
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        Interceptor interceptor = getInterceptor(headerMap);
        // A subclass may return null to build a client with no extra interceptor.
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    /**
     * Receives the same map that formed the cache key; the result becomes an application
     * interceptor.
     */
    protected abstract Interceptor getInterceptor(Map<String, String> headerMap);

    /**
     * Declared but not called here. A Function from T to T keeps the item type, so it can sit in
     * an RxJava chain without changing it.
     */
    protected abstract <T> Function<T, T> getAppErrorHandler();
}
