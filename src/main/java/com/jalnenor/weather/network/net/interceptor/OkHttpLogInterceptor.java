/*
 * An OkHttp interceptor that logs each exchange as one error-level entry. The entry holds the
 * method, URL, request headers and body, elapsed time, response code, type, headers and body.
 * Text-like response bodies are read in full, and the response is rebuilt around the read string
 * so later readers still get the body. Other types pass through unread.
 */
package com.jalnenor.weather.network.net.interceptor;

import com.jalnenor.weather.network.util.log.TLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class OkHttpLogInterceptor implements Interceptor {

    private static final String TAG = "OkHttpLogInterceptor";
    private static final Charset UTF8 = Charset.forName("UTF-8");


    /**
     * 请求方式
     */
    public static final int METHOD = 0x0001;

    /**
     * 请求地址
     */
    public static final int PATH = 0x0002;

    /**
     * 请求头
     */
    public static final int REQUESTCONTENTTYPE = 0x0004;
    /**
     * 请求内容
     */
    public static final int REQUESTCONTENT = 0x0008;
    /**
     * 响应内容
     */
    public static final int RESPONSEONTENT = 0x0010;

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        Request.Builder requestBuilder = request.newBuilder();

        // Rebuilds the request unchanged; this copy is both sent and logged.
        Request build = requestBuilder.build();
        String requestContent = null;
        RequestBody requestBody = build.body();
        if (requestBody != null) {
            // The fallback charset when the body's content type names none.
            Charset utf8 = Charset.forName("UTF-8");
            MediaType contentType = requestBody.contentType();
            // A body without a content type is not read, so its log entry shows null.
            if (contentType != null) {
                // Returns the declared charset or the fallback. For example "application/json;
                // charset=GBK" decodes as GBK, while plain "application/json" decodes as UTF-8.
                utf8 = contentType.charset(utf8);
                // Multipart bodies can be large or binary, so only their type string is logged.
                if (contentType.type().equals("multipart")) {
                    requestContent = contentType.toString();
                } else {
                    // writeTo copies the body into a buffer; proceed writes the real body again
                    // when sending.
                    Buffer requestBuffer = new Buffer();
                    requestBody.writeTo(requestBuffer);
                    requestContent = requestBuffer.readString(utf8);
                }
            }
        } else {
            // Marks a request with no body, such as a GET, distinctly from a typed body that was
            // not read.
            requestContent = "NULL";
        }
        // nanoTime is monotonic, so the difference covers proceed: the network round trip plus any
        // later interceptors.
        long requestTime = System.nanoTime();
        Response response = chain.proceed(build);
        long responseTime = System.nanoTime();

        MediaType mediaType = null;
        String responseContent = null;
        if (response.body() != null) {
            mediaType = response.body().contentType();
            // A missing or non-text type counts as a file stream and is left unread.
            if (!isFileStreamMediaType(mediaType)) {

                // string() reads and closes the one-shot body, which is why a new body is built
                // below.
                responseContent = response.body().string();
            }
        }
        // Converts nanoseconds to milliseconds; for example 2,500,000 ns gives 2.5.
        double elapsedMillis = (responseTime - requestTime) / 1e6d;
        TLog.e(TAG, "请求方式:" + method + "\n"
                + "请求URL:" + build.url().url()
                + "\n" + "请求头:" + build.headers().toString()
                + "\n" + "请求体:" + requestContent
                + "\n" + "请求时间:" + elapsedMillis
                + "\n" + "响应码:" + response.code()
                + "\n" + "响应类型:" + mediaType
                + "\n" + "响应头:" + response.headers().toString()
                + "\n" + "响应体:" + responseContent);
        if (response.body() != null && !isFileStreamMediaType(mediaType)) {
            // OkHttp encodes the string with the type's charset, or UTF-8 when none is given,
            // replacing the consumed body.
            ResponseBody wrapperBody = ResponseBody.create(mediaType, responseContent);
            return response.newBuilder().body(wrapperBody).build();
        }


        // Non-text or bodiless responses are returned as received.
        return response;
    }

    private boolean isFileStreamMediaType(MediaType mediaType) {
        // String.valueOf turns a null type into "null", which matches no test below and so counts
        // as a file stream.
        String mediaTypeString = String.valueOf(mediaType);
        // A type counts as text if it contains "text/" or "/json", or equals the form type
        // exactly. "text/html; charset=utf-8" and "application/json" pass. "image/png" fails, and
        // so does "application/x-www-form-urlencoded; charset=UTF-8" because of its parameter.
        if (!mediaTypeString.contains("text/") && !mediaTypeString.contains("/json") && !mediaTypeString.equals("application/x-www-form-urlencoded")) {
            return true;
        }
        return false;
    }
}
