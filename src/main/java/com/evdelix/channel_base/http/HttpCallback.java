package com.evdelix.channel_base.http;

/**
 * Result of a NetworkClient request, delivered on the main thread.
 */
public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String error);
}
