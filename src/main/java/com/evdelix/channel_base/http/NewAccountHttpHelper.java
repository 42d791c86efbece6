/*
 * Wraps three JSON endpoints on the shared NetworkClient and turns their ret, msg and content
 * fields into UnionCallBack success or failure. A ret of 1 means success; other values, null
 * bodies and parse errors map to failures, mostly with code 10. checkIndulge passes the content
 * object on, and the real-name check passes content as an integer. reportUserAge passes true and
 * keeps resending every second after a rejection, parse error or network failure.
 */
package com.evdelix.channel_base.http;

import android.os.Handler;
import android.text.TextUtils;

import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountHttpHelper {
    public static final String ERROR_NET_EXCEPTION = "网络错误～";
    public static final String ERROR_NET_EXCEPTION_O = "网络异常";
    public static final String ERROR_DATA_ANALAYSIS = "数据解析失败";
    private static NewAccountHttpHelper mInstance;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance; that thread must
     * have a Looper, and the reportUserAge retries run on it.
     */
    private Handler mHandler = new Handler();

    public static NewAccountHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (NetworkClient.class) {
                if (mInstance == null) {
                    mInstance = new NewAccountHttpHelper();
                }
            }
        }
        return mInstance;
    }


    public void checkIndulge(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        NetworkClient.getInstance().requestJson("https://authorize.unionsdk.example/v1/userCenter/userAntiCheck", map, true, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        int ret = result.optInt("ret");
                        String msg = result.optString("msg");
                        // ret is read with optInt, so a missing ret counts as 0 and becomes a
                        // failure carrying the server msg, or the data-error text when msg is
                        // empty.
                        if (ret == 1) {
                            // getJSONObject throws when content is missing or not an object, which
                            // the catch turns into a failure.
                            JSONObject contentJson = result.getJSONObject("content");
                            unionCallBack.onSuccess(contentJson);
                        } else {
                            unionCallBack.onFailure(10, TextUtils.isEmpty(msg) ? "数据异常" : msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure(10, "数据异常");
                    }
                } else {
                    unionCallBack.onFailure(10, "数据异常");
                }
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d("request_order:onFailure");
                unionCallBack.onFailure(10, ERROR_NET_EXCEPTION_O);
            }
        });
    }

    /**
     * 上报用户年龄，失败后1秒重试
     */
    public void reportUserAge(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        NetworkClient.getInstance().requestJson("https://authorize.unionsdk.example/v1/userCenter/otherAntiAddiction", map, true, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        int ret = result.optInt("ret");
                        // Success passes Boolean true rather than the response body.
                        if (ret == 1) {
                            unionCallBack.onSuccess(true);
                        } else {
                            // getString throws when msg is missing; the catch then retries without
                            // calling onFailure.
                            String msg = result.getString("msg");
                            // A rejection is reported with the server's ret as the code, and then
                            // the same map and callback are resent after 1 second, with no limit
                            // on attempts.
                            unionCallBack.onFailure(ret, msg);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    reportUserAge(map, unionCallBack);
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d( "reportUserAge 数据解释错误～");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                reportUserAge(map, unionCallBack);
                            }
                        }, 1000);
                    }
                } else {
                    // A null body is the only failure that does not schedule a retry.
                    unionCallBack.onFailure(10, "数据异常");
                }
            }

            @Override
            public void onFail(int code, String error) {
                // Network failures retry after 1 second without calling onFailure.
                LogUtil.d("activate 网络错误～");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportUserAge(map, unionCallBack);
                    }
                }, 1000);
            }
        });
    }


    /**
     * Sends the open id and key with flag 6; unlike the other two requests, the callback may be
     * null, and every path checks it.
     */
    public void checkXiaomiRealName(String openId, String openKey, final UnionCallBack unionCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("open_key", openKey);
        params.put("flag", 6);

        NetworkClient.getInstance().requestJson("https://authorize.unionsdk.example/v1/OauthNew/xiaomiAdult"
                , params
                , false
                , new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            try {
                                LogUtil.d("authLogin " + "oppo result:" + result);
                                int ret = result.optInt("ret");
                                String msg = result.optString("msg");
                                if (ret == 1) {
                                    // content is read as an int, so a missing value gives 0.
                                    int realNameType = result.optInt("content");
                                    if (unionCallBack != null) {
                                        unionCallBack.onSuccess(realNameType);
                                    }
                                } else if (unionCallBack != null) {
                                    LogUtil.d("login验签失败2：ret = " + ret);
                                    unionCallBack.onFailure(10, TextUtils.isEmpty(msg) ? "数据异常" : msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (unionCallBack != null) {
                                    unionCallBack.onFailure(10, "数据异常");
                                }
                            }
                        } else {
                            if (unionCallBack != null) {
                                unionCallBack.onFailure(10, "数据异常");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        // Network failures keep the fixed code 10 and drop the client's code and
                        // error text.
                        if (unionCallBack != null) {
                            unionCallBack.onFailure(10, ERROR_NET_EXCEPTION_O);
                        }
                    }
                });
    }
}
