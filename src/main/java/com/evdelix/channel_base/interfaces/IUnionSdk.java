package com.evdelix.channel_base.interfaces;

import android.content.Context;

/**
 * What the anti-addiction managers ask of the union SDK that hands itself in.
 */
public interface IUnionSdk {
    boolean isSecondLoginSuccess();

    void showChannelRealNameUI();

    void logout(Context context, UnionCallBack callBack);
}
