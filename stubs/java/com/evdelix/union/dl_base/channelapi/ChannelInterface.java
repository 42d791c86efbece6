/*
 * Stand-in for the union channel SDK (a sign-in and billing service, not rebuilt here), with only
 * the members that GameSDK calls. It answers at once: init 0 when the app's DL_APPID meta-data is
 * set, else 1; login 0 with a guest uid kept in its preferences and a new session id; logout 22;
 * exit 26 (no exit UI of its own); buy unpaid. Reports and lifecycle calls are only logged, tag
 * "ChannelInterface".
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class ChannelInterface {
    private static final String TAG = "ChannelInterface";
    /** Result code of an unpaid purchase. */
    public static final int BUY_UNPAID = 11;
    private static Activity sActivity;

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    private static String meta(String key) {
        try {
            Bundle metaData = sActivity.getPackageManager()
                    .getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
        log("onCreate");
    }

    public static void init(Activity activity, boolean landscape, IDispatcherCb cb) {
        sActivity = activity;
        cb.onFinished(meta("DL_APPID").isEmpty() ? 1 : 0, new JSONObject());
    }

    public static void login(Activity activity, IDispatcherCb cb, ActionListenerAdapter listener) {
        SharedPreferences prefs = activity.getSharedPreferences("union_channel", Activity.MODE_PRIVATE);
        String uid = prefs.getString("guest_uid", null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString("guest_uid", uid).apply();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("uid", uid);
            data.put("session_id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cb.onFinished(0, data);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        cb.onFinished(22, new JSONObject());
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        cb.onFinished(26, new JSONObject());
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                           String serverId, String serverName, String productName, String productId,
                           String productDesc, int productNum, int amount, String notifyUrl, String extParam,
                           IDispatcherCb cb) {
        log("buy order=" + orderId + " product=" + productId + " name=" + productName + " num=" + productNum
                + " amount=" + amount + " extParam=" + extParam);
        cb.onFinished(BUY_UNPAID, new JSONObject());
    }

    public static void uploadUserData(Activity activity, Map<String, Object> data) {
        log("uploadUserData " + new JSONObject(data));
    }

    public static void onLoginRsp(String rsp) {
        log("onLoginRsp " + rsp);
    }

    public static String getChannelID() {
        return meta("DL_CHANNEL_ID");
    }

    public static String getGameChannelId() {
        return meta("DL_CHANNEL_ID");
    }

    public static String getGameId() {
        return meta("DL_APPID");
    }

    public static String getGameName() {
        return sActivity.getApplicationInfo().loadLabel(sActivity.getPackageManager()).toString();
    }

    public static String getGameVersion() {
        try {
            return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStart(Activity activity) {
        log("onStart");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onRestart(Activity activity) {
        log("onRestart");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        log("onWindowFocusChanged " + hasFocus);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode);
    }
}
