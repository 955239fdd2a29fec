package com.jalnenor.weather.network.net.observer;

public interface NetworkObserver<T> {
    /**
     * 返回成功
     *
     * @param data
     */
    void onSuccess(T data);

    /**
     * 返回失败
     *
     * @param code
     * @param errMsg
     */
    void onFailure(int code, String errMsg);
}
