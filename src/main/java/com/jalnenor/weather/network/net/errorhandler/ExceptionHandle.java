/*
 * Groups two error types: an unchecked one for server business errors, and a checked one that
 * carries a code to observers.
 */
package com.jalnenor.weather.network.net.errorhandler;

public class ExceptionHandle {

    /**
     * 服务端返回的业务错误
     */
    public static class ServerException extends RuntimeException {
        public int code;
        /**
         * getMessage returns this field instead of the superclass message, so it stays null until
         * assigned.
         */
        public String message;

        @Override
        public String getMessage() {
            return message;
        }
    }

    /**
     * 交给观察者的错误：错误码和描述
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        /**
         * Keeps the cause and the code; message stays null until the caller sets it.
         */
        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
