/*
 * Checks a server for newer agreement documents and caches them as HTML files in the app's files
 * directory. checkNewStatement posts the stored agreement version as JSON on a single background
 * thread. When the reply's code is "200", it downloads the privacy page and then the user
 * agreement through saveToLocalHtml, and stores the server's version number only if both succeed.
 * The shared isRequesting flag keeps a new check from starting while one is running. SaveFileUtil
 * reads the same file names back.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();
    private static final String HTML_SERVER_URL =  "https://agreement.vendor.example/update/agreement";
    /**
     * There is one worker thread, so queued downloads and checks run strictly one after another.
     */
    private static final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Set on the worker thread when a check starts and cleared when it ends; read on the calling
     * thread to skip new checks.
     */
    private static boolean isRequesting  =false;
    public interface HttpRequestCallback{
        void onSuccess(String response);
        void onFail(int code,String err);
    }


    /**
     * Returns at once with no callback; results show up only as files and as the saved agreement
     * version.
     */
    public static void checkNewStatement(Context context){
        // Because the flag is set inside the task, calls made before the task starts still pass
        // this test and queue behind it.
        if(isRequesting)return;
        if(!isNetConnected(context))return;//无网络连接
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    isRequesting = true;
                    int version = StatementDialogUtil.getAgreementVer(context);
                    Log.d("Yun", "statement ver:"+version);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("agreementVersion",version);
                    URL url = new URL(HTML_SERVER_URL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("accept", "application/json");
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(jsonObject.toString().getBytes());
                    outputStream.flush();
                    outputStream.close();
                    Log.d(TAG, "html request json:"+jsonObject.toString());
                    int code = urlConnection.getResponseCode();
                    // Any HTTP status other than 200, or a body code other than "200", ends the
                    // check without changes, so the next check sends the same version.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        String resultStr = readInputStreamToString(inputStream);
                        JSONObject responseJson = new JSONObject(resultStr);
                        Log.d(TAG, "html request response:" + resultStr);
                        // getString throws if the key is missing, and so do the data, consentUrl,
                        // url and version lookups below; the catch then ends the check with the
                        // version unchanged.
                        String status = responseJson.getString("code");
                        if("200".equals(status)){//状态码200 为成功
                            JSONObject data = responseJson.getJSONObject("data");
                            String consentUrl = data.getString("consentUrl");//User policy html 地址
                            String privacyUrl = data.getString("url");//privacy html 地址
                            int newVer = data.getInt("version");//新版本号
                            //下载到本地，隐私页失败时不再下载用户协议
                            if(saveToLocalHtml(context, privacyUrl, false)
                                    && saveToLocalHtml(context, consentUrl, true)){
                                // For example, with stored version 3 and server version 4, the
                                // value 4 is saved only after both files are written. If the
                                // agreement download fails after the privacy page succeeded, 3
                                // stays and the next check fetches both again.
                                StatementDialogUtil.saveAgreementVer(context,newVer);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // This sits outside the try, after the finally, so it is reached after success and
                // after any caught exception.
                isRequesting = false;
            }
        });
    }

    /**
     * 保存服务端下载到本地
     */
    private static boolean saveToLocalHtml(Context context, String serverHtmlPath, boolean isUser) {
        // Downloads one page with GET and returns true only after the HTTP 200 body is fully
        // written. The target is privacy.html or user_agreement.html. If that file already exists,
        // the body goes to a name ending in 1, and the old file is deleted and replaced by a
        // rename only after the copy, so a failed download leaves the previous file in place.
        HttpURLConnection urlConnection = null;
        try {
            URL serverUrl = new URL(serverHtmlPath);
            Log.d("Yun", "saveToLocalHtml isUser:"+isUser+" path:"+serverHtmlPath);
            urlConnection = (HttpURLConnection) serverUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("accept", "application/json");
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                File htmlFile = new File(context.getFilesDir(),"privacy.html");
                if(isUser){
                    htmlFile = new File(context.getFilesDir(),"user_agreement.html");
                }
                if(htmlFile.exists()){
                    if(isUser){
                        htmlFile = new File(context.getFilesDir(),"user_agreement1.html");
                    }else {
                        htmlFile = new File(context.getFilesDir(),"privacy1.html");
                    }
                }
                Log.d("Yun", "htmlFile:"+htmlFile.getName());
                htmlFile.createNewFile();
                // try-with-resources closes both streams even when the copy fails partway through.
                try (InputStream in = inputStream; FileOutputStream outputStream = new FileOutputStream(htmlFile)) {
                    byte[] bytes = new byte[1024];
                    int len =0;
                    while ((len = in.read(bytes))!=-1){
                        outputStream.write(bytes,0,len);
                    }
                    outputStream.flush();
                }
                if(isUser){
                    File file = new File(context.getFilesDir(),"user_agreement.html");
                    // True only when the temporary name was chosen above, that is, when a previous
                    // file existed.
                    if(htmlFile.getName().contains("user_agreement1.html")){
                        file.delete();
                        htmlFile.renameTo(file);
                    }
                }else {
                    File file = new File(context.getFilesDir(),"privacy.html");
                    if(htmlFile.getName().contains("privacy1.html")){
                        file.delete();
                        htmlFile.renameTo(file);
                    }
                }
                return true;
            }else {
                // Non-200 responses are logged and fall through to return false.
                Log.d("Yun", "code:"+code);
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Runs the same download on the worker thread and discards the result.
     */
    private static void saveHtml(Context context, String serverHtmlPath,boolean isUser) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                saveToLocalHtml(context,serverHtmlPath,isUser);
            }
        });
    }

    /**
     * Reads in 1024-byte chunks until the end of the stream, closes the input, and decodes with
     * the platform default charset. On IOException it returns the literal "error", which the
     * caller's JSON parse then rejects, ending the check in its catch.
     */
    private static String readInputStreamToString(InputStream inputStream) {
        byte[] data;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            inputStream.close();
            outputStream.close();
            data = outputStream.toByteArray();
        }catch (IOException e){
            e.printStackTrace();
            return "error";
        }
        return new String(data);
    }

    private static boolean isNetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which gives false.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
