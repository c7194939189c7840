/*
 * RxJava Observer that turns one request's outcome into SubscriberOnListener callbacks and can
 * show a progress dialog meanwhile. onSubscribe shows the dialog, and each item goes to onSucceed
 * without closing it. Only onComplete or onError closes the dialog. A Retrofit HttpException
 * reports its HTTP status, and any other failure reports -1, each with the exception message.
 */
package com.dorsaza.eproject.https;

import android.app.ProgressDialog;
import android.content.Context;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import retrofit2.HttpException;

public class HttpSubscriber<T> implements Observer<T> {

    private final SubscriberOnListener<T> listener;
    private final ProgressDialog dialog;

    public HttpSubscriber(SubscriberOnListener<T> listener, Context context) {
        this(listener, context, true);
    }

    public HttpSubscriber(SubscriberOnListener<T> listener, Context context, boolean showLoading) {
        this.listener = listener;
        // With showLoading false there is no dialog, so every later use of it is guarded by a null
        // check.
        dialog = showLoading ? new ProgressDialog(context) : null;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (dialog != null) {
            dialog.setMessage("加载中...");
            dialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        listener.onSucceed(t);
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        if (e instanceof HttpException) {
            listener.onError(((HttpException) e).code(), e.getMessage());
        } else {
            listener.onError(-1, e.getMessage()); // 无法连接服务器等非 HTTP 错误
        }
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
