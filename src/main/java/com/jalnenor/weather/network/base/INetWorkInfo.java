package com.jalnenor.weather.network.base;

import android.app.Application;

/**
 * What the network layer needs to know about the app and the server it talks to.
 */
public interface INetWorkInfo {

    Application getApplicationContext();

    String getMac();

    String getImsi();

    String getSn();

    int getAppVersionCode();

    String getAppVersionName();

    String getApplicationId();

    /**
     * 签名密码，参与key的MD5计算，不随请求发送
     */
    String getPassword();

    String getRequestAgreement();

    String getToken();

    boolean isDebug();

    boolean isTokenExpired(int code);

    /**
     * true: 使用正式地址 getFormalUrl, false: 使用测试地址 getTestUrl
     */
    boolean isFormal();

    String getFormalUrl();

    String getTestUrl();
}
