/*
 * Stand-in for the union channel SDK's result callback (the sign-in and billing service is not
 * rebuilt here).
 */
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int result, JSONObject data);
}
