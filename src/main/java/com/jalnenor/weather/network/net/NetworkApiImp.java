/*
 * Provides the app's single Retrofit entry point: every getService variant funnels into
 * getRetrofit with an optional base URL and header map. The interceptor it supplies adds headers,
 * logs the request, timing and response, and rebuilds text response bodies so they can still be
 * read downstream. Parsed responses pass through an error handler that turns a non-zero
 * BaseCommonResponse code into a ServerException. init must run first, since the formal flag and
 * both base URLs come from the INetWorkInfo it stores.
 */
package com.jalnenor.weather.network.net;

import com.jalnenor.weather.network.base.FlexibleConstant;
import com.jalnenor.weather.network.base.INetWorkInfo;
import com.jalnenor.weather.network.net.beans.BaseCommonResponse;
import com.jalnenor.weather.network.net.errorhandler.ExceptionHandle;
import com.jalnenor.weather.network.util.log.TLog;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class NetworkApiImp extends NetworkApi {

    private static volatile NetworkApiImp sInstance = null;

    public static NetworkApiImp getInstance() {
        // Double-checked locking: the second null test inside the lock stops two threads that both
        // saw null from each creating an instance, and volatile publishes the finished object.
        if (sInstance == null) {
            synchronized (NetworkApiImp.class) {
                if (sInstance == null) {
                    sInstance = new NetworkApiImp();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取接口
     *
     * @param service
     * @param <T>
     * @return
     */
    public <T> T getService(Class<T> service) {
        return getService(service, null, null);

    }

    /**
     * 自定义URL
     *
     * @param service
     * @param <T>
     * @return
     */
    public <T> T getServiceURL(Class<T> service, String url) {
        return getService(service, url, null);
    }

    public <T> T getServiceMap(Class<T> service, Map<String, String> headerMap) {
        return getService(service, null, headerMap);
    }

    /**
     * Goes through getInstance() rather than this, so the singleton's getRetrofit is used; the
     * shorter overloads pass null for the URL or header map they do not take.
     */
    public <T> T getService(Class<T> service, String strUrl, Map<String, String> headerMap) {
        return getInstance().getRetrofit(service, strUrl, headerMap).create(service);
    }

    /**
     * Must run before getFormal or getTest, which dereference the stored info without a null
     * check; isFormal is copied once here.
     */
    public void init(INetWorkInfo networkRequiredInfo) {
        iNetworkRequiredInfo = networkRequiredInfo;
        mIsFormal = iNetworkRequiredInfo.isFormal();
    }

    @Override
    protected Interceptor getInterceptor(final Map<String, String> headerMap) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String method = request.method();
                Request.Builder requestBuilder = request.newBuilder();

                // Headers are added before build(), so both the logged headers and the sent
                // request include them.
                addHeader(requestBuilder, headerMap);

                Request build = requestBuilder.build();
                String requestContent = null;
                RequestBody requestBody = build.body();
                // Only typed bodies are captured: multipart is logged as its content type string,
                // other types are copied into a buffer while the original body is still sent, and
                // an untyped body leaves the log value null.
                if (requestBody != null) {
                    Charset utf8 = Charset.forName("UTF-8");
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        utf8 = contentType.charset(utf8);
                        if (contentType.type().equals("multipart")) {
                            requestContent = contentType.toString();
                        } else {
                            Buffer requestBuffer = new Buffer();
                            requestBody.writeTo(requestBuffer);
                            requestContent = requestBuffer.readString(utf8);
                        }
                    }
                } else {
                    requestContent = "NULL";
                }
                // The timestamps bracket only chain.proceed, so the logging work is not counted.
                long requestTime = System.nanoTime();
                Response response = chain.proceed(build);
                long responseTime = System.nanoTime();

                MediaType mediaType = null;
                String responseContent = null;
                if (response.body() != null) {
                    mediaType = response.body().contentType();
                    // string() consumes the one-shot body, which is why it is replaced below;
                    // streamed types are left unread and returned untouched.
                    if (!isFileStreamMediaType(mediaType)) {
                        responseContent = response.body().string();
                    }
                }
                // Nanoseconds to milliseconds: a gap of 2,500,000 ns logs as 2.5.
                double elapsedMillis = (responseTime - requestTime) / 1e6d;
                TLog.e("RetrofitLog", "请求方式:" + method + "\n" + "请求URL:" + build.url().url().toString() + "\n" + "请求头:" + build.headers().toString() + "\n" + "请求体:" + requestContent + "\n"
                        + "请求时间:" + elapsedMillis + "\n" + "响应码:" + response.code() + "\n" + "响应类型:" + mediaType + "\n" + "响应头:" + response.headers().toString() + "\n" + "响应体:" + responseContent);
                if (response.body() != null && !isFileStreamMediaType(mediaType)) {
                    // The original body was consumed by string(), so a new body is built from the
                    // same text and media type; without this the caller would get an exhausted
                    // body.
                    ResponseBody wrapperBody = ResponseBody.create(mediaType, responseContent);
                    return response.newBuilder().body(wrapperBody).build();
                }
                return response;
            }
        };
    }

    /**
     * 添加http头
     */
    private void addHeader(Request.Builder requestBuilder, Map<String, String> headerMap) {
        requestBuilder.addHeader(FlexibleConstant.Connection, FlexibleConstant.CLOSE);

        if (headerMap != null && !headerMap.isEmpty()) {
            List<String> headers = new ArrayList<>(headerMap.keySet());
            // Keys are sorted so headers are added in a stable lexicographic order; addHeader
            // appends, so a name already on the request gains a second value.
            Collections.sort(headers);

            for (String header : headers) {
                requestBuilder.addHeader(header, headerMap.get(header));
            }
        } else {
            // The default JSON content type is added only when no headers are supplied; a
            // non-empty map replaces it, so callers needing it must include it.
            requestBuilder.addHeader(FlexibleConstant.CONTEXT_TYPE, FlexibleConstant.JSON_TYPE);
        }

    }

    @Override
    protected <T> Function<T, T> getAppErrorHandler() {
        return new Function<T, T>() {
            @Override
            public T apply(T response) throws Exception {
                // Other response types pass through unchecked; for a BaseCommonResponse, code 0
                // means success and any other code ends the stream through the thrown exception.
                if (response instanceof BaseCommonResponse) {
                    BaseCommonResponse base = (BaseCommonResponse) response;
                    if (base.getCode() != 0) {
                        ExceptionHandle.ServerException exception = new ExceptionHandle.ServerException();
                        exception.code = base.getCode();
                        exception.message = base.getMsg() != null ? base.getMsg() : "";
                        throw exception;
                    }
                }
                return response;
            }
        };
    }


    @Override
    public String getFormal() {
        return iNetworkRequiredInfo.getFormalUrl();
    }

    @Override
    public String getTest() {
        return iNetworkRequiredInfo.getTestUrl();
    }

    // 文本类响应不是文件流；其余类型（图片、二进制流、表单上传、压缩包等）及无类型的body视为文件流，不读取body
    private boolean isFileStreamMediaType(MediaType mediaType) {
        // String.valueOf turns a null media type into the text null, which matches none of the
        // tests below and so counts as a stream.
        String mediaTypeString = String.valueOf(mediaType);

        // Text is recognized by substring: application/json; charset=utf-8 contains /json and
        // returns false, image/png matches nothing and returns true; the form type must match
        // exactly.
        if (!mediaTypeString.contains("text/") && !mediaTypeString.contains("/json") && !mediaTypeString.equals("application/x-www-form-urlencoded")) {
            return true;
        }
        return false;
    }
}
