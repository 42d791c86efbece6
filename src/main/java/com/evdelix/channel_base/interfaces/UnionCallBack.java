package com.evdelix.channel_base.interfaces;

/**
 * Outcome of a union SDK request.
 */
public interface UnionCallBack {
    void onSuccess(Object object);

    void onFailure(int code, String msg);
}
