/*
 * The Gson target for the weather envelope. Every field is read-only, set by reflection, and this
 * class makes no decision on any of them.
 */
package com.jalnenor.weather.network.net.beans;

/**
 * 天气接口的返回：rc为结果码(c为0且p为"success"时成功)，data为数据
 */
public class BaseCommonResponse<T> {

    private Rc rc;
    private T data;
    /**
     * code and msg sit beside rc and data; an absent code reads as 0.
     */
    private int code;
    private String msg;

    public Rc getRc() {
        return rc;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * c: 结果码，p: 结果描述
     */
    public static class Rc {
        private int c;
        private String p;

        public int getC() {
            return c;
        }

        public String getP() {
            return p;
        }
    }
}
