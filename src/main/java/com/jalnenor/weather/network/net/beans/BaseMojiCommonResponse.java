/*
 * Same rc as BaseCommonResponse, but the payload arrives under the JSON name re.
 */
package com.jalnenor.weather.network.net.beans;

/**
 * 城市搜索接口的返回：rc为结果码，re为数据
 */
public class BaseMojiCommonResponse<T> {

    private BaseCommonResponse.Rc rc;
    private T re;

    public BaseCommonResponse.Rc getRc() {
        return rc;
    }

    public T getRe() {
        return re;
    }

}
