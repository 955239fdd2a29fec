/*
 * Declares the formal and test base addresses, which NetworkApiImp reads from its stored network
 * info.
 */
package com.jalnenor.weather.network.net.environment;

public interface IEnvironment {

    /**
     * 获取正式地址
     *
     * @return
     */
    public String getFormal();

    /**
     * 获取测试地址
     *
     * @return
     */
    public String getTest();
}
