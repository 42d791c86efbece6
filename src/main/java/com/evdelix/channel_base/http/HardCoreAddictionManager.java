/*
 * Reports the user's age to the server and, when the report succeeds, hands off to
 * AddictionManager's check. The four-argument reportUserAge stores the context, user, age and SDK
 * on this singleton, then calls the one-argument overload, which builds the request from those
 * fields. NewAccountHttpHelper retries the report every second until it succeeds. All time
 * tracking after that happens in AddictionManager.
 */
package com.evdelix.channel_base.http;

import android.content.Context;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class HardCoreAddictionManager {
    private int canPlayTime; //以秒为单位的时间
    private int onlineTime;
    private int startTime;

    public int getCanPlayTime() {
        return canPlayTime;
    }

    private Context mContext;
    private UnionUserInfo unionUserInfo;
    private IUnionSdk mUnionSdk;
    private boolean isSecondLoginSuccess;
    /**
     * Sent to the server as the "age" field.
     */
    private int userAge;

    public static final int NORMAL = 0;
    int authType = 0;
    private boolean isPreventing; //表示防沉迷中
    private static HardCoreAddictionManager sInstance;
    int user_anti_type; //用户防沉迷类型

    Timer timer = null;
    TimerTask task = null;
    private final String USER_ONLINE_TIME = "user_online_time"; //在线时间
    private final String USER_START_TIME = "user_start_time"; //开始时间
    private int timePeriod = 60; //间隔时长，单位秒
    private String antiMsg;
    private String wallowMsg;
    private HardCoreAddictionManager() {
    }

    public static HardCoreAddictionManager getInstance() {
        if (sInstance == null) {
            synchronized (HardCoreAddictionManager.class) {
                if (sInstance == null) {
                    sInstance = new HardCoreAddictionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 上传用户年龄
     */
    public void reportUserAge(Context context, UnionUserInfo unionUserInfo, int age, IUnionSdk unionSdk) {
        this.unionUserInfo = unionUserInfo;
        this.mUnionSdk = unionSdk;
        this.userAge = age;
        // The login flag is read once; the overload below receives it as its argument.
        this.isSecondLoginSuccess = unionSdk.isSecondLoginSuccess();
        user_anti_type = 0;
        mContext = context;
        // This overload must run first, since the other one reads the stored user and age.
        reportUserAge(isSecondLoginSuccess);
    }

    /**
     * 上传用户年龄，成功后检查用户防沉迷
     */
    public void reportUserAge(boolean isSecondLoginSuccess) {
        // Returns without reporting when the user is not logged in or not bound.
        if (!isSecondLoginSuccess || unionUserInfo == null) {
            LogUtil.d("防沉迷：未登录");
            return;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("access_token", unionUserInfo.getAccess_token());
        map.put("age", userAge);
        map.put("flag", 6);
        NewAccountHttpHelper.getInstance().reportUserAge(map, new UnionCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Starts the AddictionManager flow with the same context, user and SDK; that call
                // resets its type and reloads the stored times.
                AddictionManager.getInstance().checkIndulge(mContext, unionUserInfo, mUnionSdk);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
