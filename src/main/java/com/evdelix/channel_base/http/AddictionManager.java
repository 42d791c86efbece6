/*
 * Tracks a logged-in user's play time for the current day against an allowance returned by the
 * server, and enforces that allowance. checkIndulge binds the user and SDK to the shared singleton
 * and restores the day's start time and online seconds from preferences keyed by user id. It then
 * calls requestIndulge, which posts those values to the anti-addiction check. A positive allowance
 * starts a Timer that adds 60 seconds per tick, persists the total, and asks the server again once
 * the allowance is used up. An allowance of 0 shows the notice and logs out, and -1 stops the
 * timer; stop() must run before a new session can start the timer again.
 */
package com.evdelix.channel_base.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.PreferenceUtil;
import com.evdelix.channel_base.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

public class AddictionManager {
    public static final int NORMAL = 0;
    /**
     * Allowance from the server's "online_time" field: -1 means unlimited, 0 means no play, and
     * any other value is the seconds allowed, as the switch in requestIndulge reads it.
     */
    private int canPlayTime; //以秒为单位的时间
    /**
     * Seconds played today as counted locally; it is saved under user id plus USER_ONLINE_TIME,
     * sent as online_time, and set back to 0 after each successful check.
     */
    private int onlineTime;
    /**
     * Epoch seconds of the first session of the day; a stored value of 0 is read as no session
     * recorded yet.
     */
    private int startTime;

    public int getCanPlayTime() {
        return canPlayTime;
    }

    private Context mContext;
    private UnionUserInfo unionUserInfo;
    private IUnionSdk mUnionSdk;
    private boolean isSecondLoginSuccess;

    int authType = 0;
    private boolean isPreventing; //表示防沉迷中
    private static AddictionManager sInstance;
    /**
     * checkIndulge resets this to 0; a value of 2 from the server makes requestIndulge return
     * early until checkIndulge runs again.
     */
    int user_anti_type; //用户防沉迷类型：0限制游戏时间

    Timer timer = null;
    TimerTask task = null;
    private final String USER_ONLINE_TIME = "user_online_time"; //在线时间
    private final String USER_START_TIME = "user_start_time"; //开始时间
    /**
     * Used both as the timer period and as the seconds added per tick, so the counted time follows
     * the real interval.
     */
    private int timePeriod = 60; //间隔时长，单位秒
    public String antiMsg;
    public String wallowMsg;
    private AddictionManager() {
    }

    public boolean isPreventing() {
        return isPreventing;
    }

    public void setPreventing(boolean preventing) {
        isPreventing = preventing;
    }

    public static AddictionManager getInstance() {
        if (sInstance == null) {
            synchronized (AddictionManager.class) {
                if (sInstance == null) {
                    sInstance = new AddictionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化检查用户防沉迷
     */
    public void checkIndulge(Context context, UnionUserInfo unionUserInfo, IUnionSdk unionSdk) {
        this.unionUserInfo = unionUserInfo;
        this.mUnionSdk = unionSdk;
        // The login flag is read once here; timer-driven rechecks reuse this cached value.
        this.isSecondLoginSuccess = unionSdk.isSecondLoginSuccess();
        user_anti_type = 0;
        mContext = context;
        // Must run before requestIndulge, because the request sends startTime and onlineTime.
        initOnline_Start_Time();
        requestIndulge(isSecondLoginSuccess);
    }

    public boolean isPreventLogin; //防沉迷阻止登录中
    /**
     * 网络请求用户防沉迷
     */
    public void requestIndulge(boolean isSecondLoginSuccess) {
        // Returns without a request when the login flag is false, the type is 2, or no user is
        // bound; none of these cases start or stop the timer.
        if (!isSecondLoginSuccess || user_anti_type == 2 || unionUserInfo == null) {
            LogUtil.d("防沉迷：未登录");
            return;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("start_time", startTime);
        map.put("access_token", unionUserInfo.getAccess_token());
        map.put("online_time", onlineTime);
        map.put("flag", 6);
        NewAccountHttpHelper.getInstance().checkIndulge(map, new UnionCallBack() {
            @Override
            public void onSuccess(Object object) {
                AddictionManager.this.isPreventLogin = false;
                JSONObject contentJson = (JSONObject) object;
                // optInt returns 0 when the field is missing, so a reply without it falls into the
                // no-play case.
                AddictionManager.this.canPlayTime = contentJson.optInt("online_time");
                AddictionManager.this.user_anti_type = contentJson.optInt("user_anti_type");
                unionUserInfo.setUnion_realname_type(user_anti_type);
                AddictionManager.this.antiMsg = contentJson.optString("anti_notify");
                AddictionManager.this.wallowMsg = contentJson.optString("wallow_notify");
                // The seconds just reported are cleared and the cleared value is saved, so the
                // next report counts only time since this check.
                AddictionManager.this.onlineTime = 0;

                PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, onlineTime);
                LogUtil.d("防沉迷 canPlayTime = " + canPlayTime + "user_anti_type = " + user_anti_type);
                // Example: online_time 3600 takes the default branch; the timer then adds 60 per
                // tick, and after 60 ticks onlineTime reaches 3600 and triggers another check.
                switch (canPlayTime) {
                    case -1://无限制
                        isPreventing = false;
                        isPreventLogin = false;
                        stopHeartTimer();
                        break;
                    case 0://限制，不允许游戏
                        AddictionManager.this.prevent(true);
                        break;
                    default://可以游戏一段时间
                        // Only the first positive answer since the last stop() starts the timer;
                        // answers from timer-driven rechecks only refresh canPlayTime and leave
                        // the running timer as it is.
                        if (isFirstCheck) {
                            if (user_anti_type == 0) { //只有user_anti_type为0时才弹提示
                                showPreventPage();
                            }
                            // Cancelling first keeps at most one timer running.
                            stopHeartTimer();
                            startHeartTimer();
                            isFirstCheck = false;
                        }
                        break;
                }
            }

            // A failed check changes nothing, so a running timer keeps counting.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private boolean isFirstCheck = true;

    /**
     * Timer ticks on its own background thread, first after 3 seconds and then every timePeriod
     * seconds; each tick adds the full period, including the first one.
     */
    private void startHeartTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // When the stored start is no longer today, the day restarts: startTime is reset
                // and the count is set to 0, in memory and saved.
                if (isSameDay(startTime)) {
                    onlineTime = onlineTime + timePeriod;
                    LogUtil.d("防沉迷：当前在线时长：" + onlineTime + " 可玩时长："+canPlayTime);
                    PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, onlineTime);
                    // A successful check sets onlineTime back to 0, which ends the rechecks; while
                    // checks fail, the count stays at or above the allowance and every tick asks
                    // the server again.
                    if (onlineTime >= canPlayTime) {//超时
                        LogUtil.d("防沉迷：超时");
                        requestIndulge(isSecondLoginSuccess);
                    }
                }else{
                    onlineTime = 0;
                    resetStartTime();
                    PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, 0);
                }
            }
        };
        timer.schedule(task, 3 * 1000, timePeriod * 1000);
    }

    private void resetStartTime() {
        // Epoch milliseconds divided down to seconds and cast to int, matching the preference
        // stored alongside.
        startTime = (int) (System.currentTimeMillis() / 1000);
        PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_START_TIME, startTime);
    }

    /**
     * Resetting isFirstCheck lets the next positive allowance start the timer again.
     */
    public void stop() {
        isFirstCheck = true;
        stopHeartTimer();
    }

    /**
     * Both references are nulled, so a repeated call does nothing.
     */
    private void stopHeartTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * Chooses the notice by user_anti_type and shows it, then logs out when the allowance is 0, or
     * opens the channel real-name UI for type 0.
     */
    private void showPreventPage() {
        String msg;
        if (user_anti_type == 0) {
            msg = antiMsg;
        } else {
            msg = wallowMsg;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        // From requestIndulge this page is reached only through prevent() with an allowance of 0,
        // or for type 0 with a positive allowance, which opens the real-name UI instead.
        if (canPlayTime == 0) { //不允许游戏时退出登录
            isPreventLogin = true;
            LogUtil.d("防沉迷退出登录add");
            AddictionManager.getInstance().logout();
        }
        else if (user_anti_type == 0) {
            mUnionSdk.showChannelRealNameUI();
        }
    }

    /**
     * 处理防沉迷页面
     * @param logout 未使用
     */
    public void prevent(boolean logout) {
        // Set before showing the page, so the flag is already raised when logout starts.
        isPreventLogin = true;
        showPreventPage();
        stopHeartTimer();
    }

    private void initOnline_Start_Time() {
        startTime = PreferenceUtil.getInt(mContext, unionUserInfo.getUnion_user_id() + USER_START_TIME);
        // A stored start of 0 means nothing was saved for this user, so both counters start fresh.
        if (startTime == 0) {//第一次登录
            onlineTime = 0;
            resetStartTime();
        } else {
            // Only the first space-separated token, the date part, is logged here.
            String[] dateTimes = TimeUtil.dateChange(startTime).split(" ");
            if (isSameDay(startTime)) {//同一天: 读取本地在线时长
                onlineTime = PreferenceUtil.getInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME);
                LogUtil.d("在线时长：" + onlineTime + "开始时间：" + dateTimes[0]);
            } else {
                //不是同一天
                onlineTime = 0;
                PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, 0);
                resetStartTime();
            }
        }
    }

    /**
     * True only when startTime is nonzero and the date part of its formatted form equals
     * TimeUtil.nowDay().
     */
    private boolean isSameDay(int startTime) {
        boolean isSame = false;
        if (startTime != 0) {
            String date = TimeUtil.dateChange(startTime);
            String[] dateTimes = date.split(" ");
            if (!TextUtils.isEmpty(date)) {
                String now = TimeUtil.nowDay();
                if (now.equals(dateTimes[0])) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

    public UnionUserInfo getUnionUserInfo(){
        return unionUserInfo;
    }
    /**
     * 主动触发logout方法，防沉迷通过这种方式退出登录
     */
    public void logout() {
        // The outcome of the logout is ignored in both callbacks.
        mUnionSdk.logout(mContext, new UnionCallBack() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
