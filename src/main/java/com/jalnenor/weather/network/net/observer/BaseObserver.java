/*
 * Adapts an RxJava Observer to the two-callback NetworkObserver: each emitted item goes to
 * onSuccess, and an error becomes onFailure with a code and message. Subscription and completion
 * are ignored, so the Disposable is not kept.
 */
package com.jalnenor.weather.network.net.observer;

import com.jalnenor.weather.network.net.errorhandler.ExceptionHandle;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseObserver<T> implements Observer<T> {

    private static final String TAG = "RetrofitLog";

    NetworkObserver<T> networkObserver;

    public BaseObserver(NetworkObserver<T> networkObserver) {
        this.networkObserver = networkObserver;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        networkObserver.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // A ResponeThrowable supplies its own code; any other throwable is reported as -1 with its
        // message, which may be null.
        if (e instanceof ExceptionHandle.ResponeThrowable) {
            ExceptionHandle.ResponeThrowable th = (ExceptionHandle.ResponeThrowable) e;
            networkObserver.onFailure(th.getCode(), th.getMessage());
        } else {
            networkObserver.onFailure(-1, e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }
}
