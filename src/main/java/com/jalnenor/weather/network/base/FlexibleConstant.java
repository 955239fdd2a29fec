/*
 * Constants meant to be used in pairs: Connection with CLOSE, and CONTEXT_TYPE with JSON_TYPE.
 */
package com.jalnenor.weather.network.base;

/**
 * Http头的名称和取值
 */
public class FlexibleConstant {

    public static final String Connection = "Connection";
    public static final String CLOSE = "close";
    public static final String CONTEXT_TYPE = "Content-Type";
    public static final String JSON_TYPE = "application/json; charset=UTF-8";
}
