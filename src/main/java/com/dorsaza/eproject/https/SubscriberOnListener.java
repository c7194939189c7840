/*
 * Receives HttpSubscriber's outcome: the parsed reply, or an error code (-1 when not HTTP) with a
 * message.
 */
package com.dorsaza.eproject.https;

public interface SubscriberOnListener<T> {

    void onSucceed(T response);

    void onError(int code, String msg);
}
