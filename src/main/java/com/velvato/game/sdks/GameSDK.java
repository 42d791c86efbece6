/*
 * Connects a Unity game to a channel SDK reached through ChannelInterface. Unity calls the
 * overridden methods, which forward to the channel and answer Unity with
 * UnityPlayer.UnitySendMessage to the "driver" object. Startup is a two-sided handshake: init2
 * runs the channel's onCreate and init on the UI thread while Unity calls init, and whichever
 * finishes second sends "1_success". Login and user-action reporting depend on isSDKInit, which
 * only a successful channel init sets. Role events from Unity (createRole, enterScene,
 * roleUpgrade, extFunc "changeName") parse JSON into shared role fields that uploadUserData
 * reports; every JSON handler posts its work with runOnUiThread, and the lifecycle hooks forward
 * to the matching ChannelInterface calls.
 */
package com.velvato.game.sdks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one activity and one set of role fields; every channel call in this class
 * passes that same activity.
 */
public class GameSDK extends GameSDKInterface{

    /**
     * Tag for every log line here, including those written through showLog.
     */
    private String  TAG   = "Unity";
    /**
     * Read once, when the object is constructed, so GameActivity.This must already be set by then;
     * a later change to it is not seen here.
     */
    private Activity activity  = GameActivity.This;
    /**
     * isChannelInit marks the channel init callback as done, and isUnityInit marks Unity's init()
     * as done. Whichever side finishes second sends "1_success" to Unity, and that side then clears
     * a flag.
     */
    private boolean isChannelInit = false;
    private boolean isUnityInit= false;

    /**
     * Kept apart from isChannelInit because isChannelInit is cleared once Unity has been told.
     * login() and uploadUserAction read this flag to know whether the channel is still usable.
     */
    private volatile boolean isSDKInit = false;
    /**
     * Set to true, and nothing in this class changes it, so showLog always writes to logcat.
     */
    private boolean isDebug = true;

    private String zoneId 	 	 = "";			//区服ID
    private String zoneName 	 = "";			//区服名称

    /**
     * Filled by setUid and read only by the "DLAuth" branch of extFunc; if setUid has not run yet,
     * the login response carries an empty uid.
     */
    private String user_id 	 	 = "";			//用户ID
    private String access_token	 = "";			//登陆token
    /**
     * The role fields hold the last role Unity reported; createRole, enterScene and roleUpgrade
     * overwrite them on the UI thread and uploadUserData reads them.
     */
    private String roleId 	     = "";			//角色id
    private String roleName 	 = "";			//角色名字
    private String roleLevel 	 = "";			//角色等级
    private String serverId 	 = "";			//服务器id
    private String serverName 	 = "";			//服务器名
    private String diamond 	 = "";			//元宝数量
    private String guildId 	     = "";			//公会id
    private String guildName 	 = "";			//公会名称
    private String vipLevel 	 = "";			//vip等级
    private String regTime 	 	 = "";			//注册时间
    /**
     * sex and job hold translated values ("male"/"female" and a job name), not the raw codes from
     * Unity, and only createRole and enterScene set them.
     */
    private String sex 			 = "";			//性别
    private String job 			 = "";			//职业
    /**
     * Only createRole and enterScene set power; roleUpgrade leaves the earlier value in place.
     */
    private String power 		 = "";			//战力


    /**
     * Synchronized on this instance, the same monitor the init callback takes, so the two sides
     * cannot both see the other's flag unset and leave Unity unnotified.
     */
    @Override
    public synchronized void init() {
        showLog("---init---");
        isUnityInit = true;
        if(isChannelInit){
            Log.d(TAG, "init to Unity");
            UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
            // Clearing isUnityInit keeps a later successful sdkInit, such as one started from a
            // retry button, from sending "1_success" a second time; if the channel is not ready
            // yet, isUnityInit stays true so the callback sends it instead.
            isUnityInit =false;
        }
    }

    @Override
    public void init2(Bundle savedInstanceState) {
        showLog("---OnCreate---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //SDK生命周期
                ChannelInterface.onCreate(activity);
                //SDK初始化
                sdkInit();
            }
        });
    }


    /**
     * SDK初始化
     */
    public void sdkInit() {
        // The result arrives only through the callback; the method returns before init has
        // finished.
        Log.d(TAG, "SDK start init");
        // Called from init2 and again from either "retry" button. Each success re-runs the Bugly
        // setup and may notify Unity again if isUnityInit is still true.
        ChannelInterface.init(activity, true, new IDispatcherCb() {
            @Override
            public void onFinished(final int result, JSONObject data) {
                // Only result 0 counts as success; every other value takes the failure branch.
                if (result == 0){
                    Log.d(TAG, "SDK init success");
                    // Unity calls init() on its own thread, so both sides check and set the flags
                    // under the same lock.
                    synchronized (GameSDK.this) {
                        isChannelInit = true;
                        isSDKInit = true;

                        //初始化bugly
                        CrashReport.initCrashReport(activity.getApplicationContext(), "YOUR_BUGLY_APP_ID",false);
                        // Unity's init() came first and is waiting. This clears isChannelInit
                        // rather than isUnityInit.
                        if(isUnityInit){
                            Log.d(TAG, "SDK initOk to Unity");
                            //回调U3D初始化接口
                            UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
                            isChannelInit =false;
                        }
                    }

                }else{
                    Log.d(TAG, "SDK init fail");

                    // Both flags are cleared so that login shows the failure dialog and
                    // uploadUserAction drops events until a retry succeeds.
                    isChannelInit = false;
                    isSDKInit = false;
                    // "Exit" finishes the activity and ends the process; "Retry" calls sdkInit
                    // again, which shows this same dialog again if that attempt also fails.
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage("初始化失败，请尝试退出游戏，重新进入")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    activity.finish();
                                    // Calling System.exit after finish ends the whole process
                                    // instead of only closing the activity.
                                    System.exit(0);
                                }
                            }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            sdkInit();
                        }
                    }).show();

                }
            }
        });
    }

    //SDK类型配置
    @Override
    public String getSdkType() {
        // The default comes from GameSDKManager; a channel ID mapped in hyconfig.properties
        // overrides it. For example, with ChannelId "1001" and a line "1001=abc" in the asset, the
        // method returns "abc"; with no such line it returns the default.
        String hychannel = GameSDKManager.getSDKType();

        String ChannelId = ChannelInterface.getChannelID();

        showLog("配置前hychannel:" + hychannel+",ChannelId:"+ChannelId);

        // The three checks together mean null or empty; either one falls back to the default.
        if (ChannelId == null || ChannelId.equals("") || ChannelId.isEmpty()){
            showLog("ChannelId空，默认hychannel--:" +hychannel);
            return hychannel;
        }

        // getHyConfig reads the asset again on every call; if the asset cannot be read, its
        // Properties is empty, getProperty returns null, and the default is used.
        String configChannel = getHyConfig().getProperty(ChannelId);
        if(configChannel == null || configChannel.equals("") || configChannel.isEmpty()){
            showLog("hyconfig未配置,默认hychannel:" +hychannel);
            return hychannel;
        }
        showLog("子包配置channel:" +configChannel);
        hychannel = configChannel;

        return hychannel;
    }

    /**
     * 为sdk传递用户登陆信息
     */
    @Override
    public void setUid(String uid) {
        showLog("---setUid---uid=" + uid);
        // Only stored here; the value reaches the channel later through the "DLAuth" branch of
        // extFunc.
        user_id = uid;
    }

    /**
     * 扩展功能函数
     * 统一接口
     */
    @Override
    public void extFunc(final String type, final String data) {
        // For "DLAuth" the data is logged as "***" because it carries the login token.
        showLog("---extFunc---type=" + type + "|data=" + ("DLAuth".equals(type) ? "***" : data));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (type.equals("DLAuth")) {
                        // data must be a JSON object with a "DLToken" key; if it is missing,
                        // JSONException is logged and onLoginRsp is never called. With uid "123"
                        // and token "t", the SDK receives
                        // {"code":0,"loginInfo":{"uid":"123","token":"t"}}.
                        JSONObject obj =  new JSONObject(data);
                        access_token = obj.getString("DLToken");
                        JSONObject result = new JSONObject();
                        JSONObject loginInfo = new JSONObject();
                        loginInfo.put("uid", user_id);
                        loginInfo.put("token", access_token);
                        result.put("code", 0);
                        result.put("loginInfo", loginInfo);
                        ChannelInterface.onLoginRsp(result.toString());
                    } else if (type.equals("splashStart") || type.equals("splashFinish")
                            || type.equals("loadingStart") || type.equals("loadingFinish")
                            || type.equals("SelectServer") || type.equals("animStart")|| type.equals("animEnd")) {
                        // These seven types are forwarded as user actions; "loginPage" is not
                        // among them and is reported only by login(). Types matching no branch are
                        // ignored.
                        uploadUserAction(type);
                    } else if (type.equals("changeName")) {
                        // Reports action 5 with the new name, but the roleName field is not
                        // changed, so later reports use the old name until a role event sets it
                        // again.
                        JSONObject obj =  new JSONObject(data);
                        String roleName = obj.getString("roleName");
                        uploadUserData(5, roleName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Maps type to an action code and reports it. For a type with no branch the map stays empty
     * and is still uploaded when isSDKInit is true. extFunc calls this on the UI thread; login
     * calls it on the caller's thread.
     */
    public  void uploadUserAction(String type) {
        if (type == null) {
            Log.e(TAG, "type == null");
        } else {
            //游戏角色行为上报
            HashMap<String, Object> object = new HashMap<String, Object>();

            if (type.equals("splashStart")) {
                object.put("action",6);
            }  else if (type.equals("splashFinish")) {
                object.put("action",7);
            }  else if (type.equals("loadingStart")) {
                object.put("action",8);
            }  else if (type.equals("loadingFinish")) {
                object.put("action",9);
            }  else if (type.equals("loginPage")) {
                object.put("action",10);
            }  else if (type.equals("SelectServer")) {
                object.put("action",16);
            }  else if (type.equals("animStart")) {
                object.put("action",14);
            }  else if (type.equals("animEnd")) {
                object.put("action",15);
            }
            Log.d(TAG,"uploadUserACTION params: "+object);
            // Before init succeeds, events are dropped here, not queued for later.
            if (activity != null && object != null && isSDKInit == true) {
                Log.e(TAG,"activity != null && params != null && isSDKInit == true");
                ChannelInterface.uploadUserData(activity, object);
            }
        }
    }

    /**
     * 登录SDK渠道
     */
    @Override
    public void login() {
        showLog("---login---");
        // The login page is reported only once the SDK is initialized; before that login is
        // refused below.
        uploadUserAction("loginPage");
        try {
            // Uses isSDKInit, not isChannelInit, because isChannelInit is cleared once Unity has
            // been told about init.
            if (isSDKInit) {
                Log.d(TAG, "SDK start login");

                // The result comes back through the first callback; the second listener handles
                // account logout raised by the channel itself.
                ChannelInterface.login(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(final int code, final JSONObject data) {
                        showLog("login"+code);
                        if (code == 0){

                            // optString returns "" for a missing key, so a success result without
                            // these fields still reaches Unity, with empty values.
                            String uid = data.optString("uid");
                            String session_id = data.optString("session_id");

                            // Channel and game identifiers are read at the time of login and
                            // passed to Unity along with the uid, which is sent twice.
                            String GameId = ChannelInterface.getGameId();
                            String GameChannelId = ChannelInterface.getGameChannelId();
                            String ChannelId = ChannelInterface.getChannelID();
                            String GameName = ChannelInterface.getGameName();
                            String GameVer = ChannelInterface.getGameVersion();

                            //调用U3D接口回调U3D登录结果
                            HaoyueUtils.unitySendLoginInfo(uid, session_id, uid, GameId, GameChannelId, ChannelId, GameName, GameVer);
                        }else{
                            // A failed login is only logged; Unity is not told.
                            Log.d(TAG, "SDK login fail");
                        }
                    }
                }, new ActionListenerAdapter() {

                    @Override
                    public void onAccountLogout() {
                        Log.d(TAG, "11-SDK logout success");
                        // Sends the same message as a successful logout(), so Unity reacts the
                        // same whether the logout began in the game or in the channel.
                        UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "true");
                    }
                });
            }else{
                Log.d(TAG, "please call init method first");

                // Same dialog as an sdkInit failure. "Retry" re-runs sdkInit only, not login, so
                // Unity has to call login again afterwards.
                new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage("初始化失败，请尝试退出游戏，重新进入")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                activity.finish();
                                System.exit(0);
                            }
                        }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sdkInit();
                    }
                }).show();
            }
        } catch (Exception e) {
            // Exceptions thrown directly by the channel login call or the dialog are logged and
            // swallowed; Unity gets no message.
            Log.e("Unity","LoginError"+e.getLocalizedMessage());
            Log.e("Unity","LoginError"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 注销SDK渠道
     */
    @Override
    public void logout() {
        showLog("---logout---");
        Log.d(TAG, "22-SDK start logout");
        try {
            ChannelInterface.logout(activity, new IDispatcherCb() {
                @Override
                public void onFinished(int i, JSONObject jsonObject) {
                    // 22 is the only code treated as success; any other code is just logged and
                    // Unity keeps its current view.
                    if (22 == i){
                        Log.d(TAG, "22-SDK logout success");
                        //通知U3D显示登录界面
                        UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "true");
                    }else{
                        Log.d(TAG, "SDK logout fail");
                    }

                }
            });
        } catch (Exception e) {
            Log.e("Unity","LogoutError"+e.getLocalizedMessage());
            Log.e("Unity","LogoutError"+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void quitGame(String data) {
        showLog("---quitGame---");
        Log.d(TAG, "SDK start exit");
        ChannelInterface.exit(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {

                // Return codes other than 25 and 26 match no case, so nothing happens and the game
                // keeps running.
                switch (retCode){
                    case 25://有退出界面
                        Log.d(TAG, "channel has exit ui");
                        // A missing "content" key defaults to 33, so the game continues unless the
                        // channel explicitly returns another value.
                        int result = data.optInt("content",33); // 33 继续游戏  否则为 退出游戏
                        if(result==33){
                            Log.d(TAG, "continue game");
                        }else{
                            Log.d(TAG, "quit game");
                            activity.finish();
                            System.exit(0);
                        }
                        break;
                    case 26://没有退出界面
                        Log.d(TAG, "channel has not exit ui");

                        // With no channel exit screen, Unity is asked to show its own quit dialog
                        // and handles the rest itself.
                        UnityPlayer.UnitySendMessage("driver", "ShowQuitView", "");
                        break;
                }
            }
        });
    }

    @Override
    public void pay(final String data) {
        showLog("---pay---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every key read below is required; a single missing key throws JSONException,
                    // which is logged, and buy is never called.
                    JSONObject json = new JSONObject(data);
                    String productId = json.getString("goodsCode");			//商品id
                    String orderId = json.getString("orderId");		    	//系统订单id
                    int amount = json.getInt("amount");					    //支付价格
                    String productNum  = json.getString("productNum");		//商品数量
                    String productName = json.getString("productName");	    //商品名称

                    String roleId = json.getString("roleId");	            // 角色ID
                    String roleName = json.getString("roleName");	        // 角色昵称
                    String roleLevel = json.getString("roleLevel");	        // 角色等级
                    String serverId = json.getString("serverId");	        // 服务器id
                    String serverName = json.getString("serverName");	        // 服务器名称
                    int itemType = json.getInt("itemType");	                // 商品类型
                    // Joins the SDK type and item type with an underscore; SDK type "abc" and
                    // itemType 2 give "abc_2".
                    String extParam = GameSDKManager.getSDKType()+"_"+itemType	;

                    if(productId.equals("")||productId==null){
                        Toast.makeText(activity,"商品编码为空",Toast.LENGTH_SHORT).show();
                    }

                    // Any name containing either word is replaced, so "60钻石" is sent as "彩贝".
                    if (productName.contains("彩贝") || productName.contains("钻石")){
                        productName = "彩贝";
                    }
                    Log.e(TAG,"支付参数->productId:" + productId + ",order:" + orderId+",amount:"+amount+",productNum:"+productNum+",productName:"+productName
                            +",roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",extParam:"+extParam);

                    Log.d(TAG, "SDK start buy");
                    //支付回调地址
                    String notifyUrl = "http://gateway.example/api/pay/pay_notify.php";

                    // productName is passed in two argument positions. The amount handed over is
                    // amount times 100, so 6 goes out as 600, and productNum must hold an integer
                    // string. The callback only logs, and Unity is not told the purchase result
                    // from here.
                    ChannelInterface.buy(activity,orderId,roleId,roleName,roleLevel,serverId,serverName,productName,productId,productName,Integer.valueOf(productNum),amount*100,notifyUrl,extParam, new IDispatcherCb() {
                        @Override
                        public void onFinished(final int result, JSONObject data) {
                            if (result == 0){
                                Log.d(TAG, "SDK buy success");

                            }else{
                                Log.d(TAG, "SDK buy fail");

                            }
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG,"支付数据解析异常->data:" + data);

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The roleName argument hides the field of the same name, so a caller can report a name other
     * than the stored one, as "changeName" does. The other values come from the role fields as
     * last set by a role event, and are "" if no event has run.
     */
    public void uploadUserData(int action, String roleName) {
        //用户角色数据上报
        HashMap<String, Object> params = new HashMap<>();

        //必传参数
        params.put("action", action);													//角色行为：1角色登入 ，2角色创建，3升级 5角色改名 6闪屏打开 7闪屏结束 8加载界面打开 9加载界面结束 10登录界面打开
        params.put("roleType", job); 												    //职业
        params.put("roleGender", sex);													//性别：male female
        params.put("rolePower", power);												    //战力
        // Camp ID and name are always sent as -1.
        params.put("roleCampId", -1);														    //阵营ID -1
        params.put("roleCampName", -1);													//阵营名称 -1
        // A guild ID of "0" or "" is sent as "-1"; an empty guild name is sent as "-1" too.
        params.put("roleAssociationId", (guildId.equals("0") ||guildId.equals("")) ? "-1" : guildId);				//公会或股份ID
        params.put("roleAssociationName", (guildName.equals("")) ? "-1" : guildName);							//公会或股份名称
        params.put("roleAssociationRank", -1);											//公会或股份段位
        params.put("roleAssociationPosition", -1);										//公会或股份职务
        params.put("roleID", roleId);												    //角色id
        params.put("roleName", roleName);											    //角色名称
        params.put("roleLevel", roleLevel);											    //角色等级
        params.put("serverID", serverId);												//服务器ID
        params.put("serverName", serverName);											//服务器名称
        params.put("balance", diamond);												    //钻石数量
        params.put("vipLevel", vipLevel);												//vip等级

        //可选参数
        params.put("zoneId", (zoneId.equals("0")||zoneId.equals("")) ? "-1" : zoneId);											//游戏分区 -1
        params.put("zoneName", (zoneName.equals("")) ? "-1" : zoneName);												//游戏分区名称 -1
        // Both creation and update time come from the same regTime value.
        params.put("role_create_time", regTime);									    //角色创建时间
        params.put("role_update_time", regTime);				                        //角色修改时间

        Log.d(TAG,"uploadUserData params: "+params);
        ChannelInterface.uploadUserData(activity, params);			                    //角色数据上报
    }

    @Override
    public void createRole(final String data) {
        showLog("---createRole---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every key is required; a missing key aborts after the fields before it have
                    // already been overwritten, and no report is sent.
                    JSONObject obj =  new JSONObject(data);
                    roleId = obj.getString("roleId");
                    roleName = obj.getString("roleName");
                    roleLevel = obj.getString("level");
                    serverId = obj.getString("serverId");
                    serverName = obj.getString("serverName");
                    diamond = obj.getString("diamond");
                    guildId = obj.getString("guildId");
                    guildName = obj.getString("guildName");
                    vipLevel = obj.getString("vipLevel");
                    regTime = obj.getString("regTime");
                    power = obj.getString("power");
					String roleSex = obj.getString("sex");
                    String roleJob = obj.getString("job");

                    // Only "1" maps to "male"; any other value, including an unexpected one, gives
                    // "female".
                    sex = roleSex.equals("1")?"male":"female";
					// "1" and "2" have their own job names; every other code, including unknown
					// ones, gets the third name.
					if(roleJob.equals("1")){
                        job = "剑士";
                    }else if(roleJob.equals("2")){
                        job = "法师";
                    }else{
                        job = "弓手";
                    }
                    showLog("createRole->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",job:"+job+",roleJob:"+roleJob+",sex:"+sex
                            +",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);

                    // Action 2 reports a role creation, using the name just parsed.
                    uploadUserData(2, roleName);
                } catch (JSONException e) {
                    Log.e(TAG,"创建角色异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void enterScene(final String data) {
        showLog("---enterScene---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parses the same keys as createRole and overwrites the same fields, so
                    // reports after this reflect the role that entered the game.
                    JSONObject obj =  new JSONObject(data);
                    roleId = obj.getString("roleId");
                    roleName = obj.getString("roleName");
                    roleLevel = obj.getString("level");
                    serverId = obj.getString("serverId");
                    serverName = obj.getString("serverName");
                    diamond = obj.getString("diamond");
                    guildId = obj.getString("guildId");
                    guildName = obj.getString("guildName");
                    vipLevel = obj.getString("vipLevel");
                    regTime = obj.getString("regTime");
                    power = obj.getString("power");
                    String roleSex = obj.getString("sex");
                    String roleJob = obj.getString("job");
                    sex = roleSex.equals("1")?"male":"female";
                    if(roleJob.equals("1")){
                        job = "剑士";
                    }else if(roleJob.equals("2")){
                        job = "法师";
                    }else{
                        job = "弓手";
                    }
                    showLog("enterScene->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",job:"+job+",roleJob:"+roleJob+",sex:"+sex
                            +",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);

                    // Action 1 reports the role logging in.
                    uploadUserData(1, roleName);
                } catch (JSONException e) {
                    Log.e(TAG,"进入游戏异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void roleUpgrade(final String data) {
        showLog("---roleUpgrade---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does not read guildId, power, sex or job, so the report reuses the values
                    // from the last createRole or enterScene.
                    JSONObject obj =  new JSONObject(data);
                    roleId = obj.getString("roleId");
                    roleName = obj.getString("roleName");
                    roleLevel = obj.getString("level");
                    serverId = obj.getString("serverId");
                    serverName = obj.getString("serverName");
                    diamond = obj.getString("diamond");
                    guildName = obj.getString("guildName");
                    vipLevel = obj.getString("vipLevel");
                    regTime = obj.getString("regTime");
                    showLog("roleUpgrade->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName
                            +",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);

                    // Action 3 reports a level-up.
                    uploadUserData(3, roleName);
                } catch (JSONException e) {
                    Log.e(TAG,"角色升级异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 打印日志
     */
    private void showLog(String msg){
        // Logging here depends only on isDebug, so turning it off silences every showLog call but
        // not the direct Log calls.
        if(isDebug){
            Log.d(TAG, msg);
        }
    }
    /**
     * ***************************************
     *
     * 生命周期回调
     *
     * ***************************************
     */

    @Override
    public void resume() {
        // Each lifecycle hook calls the superclass first and then forwards the event to the
        // channel with the stored activity.
        super.resume();
        ChannelInterface.onResume(activity);
    }

    @Override
    public void pause() {
        super.pause();
        ChannelInterface.onPause(activity);
    }

    @Override
    public void stop() {
        super.stop();
        ChannelInterface.onStop(activity);
    }

    @Override
    public void restart() {
        super.restart();
        ChannelInterface.onRestart(activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        ChannelInterface.onDestroy(activity);
    }

    @Override
    public void start() {
        super.start();
        ChannelInterface.onStart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is forwarded with the stored activity, not with any activity that may
        // come with the intent.
        ChannelInterface.onNewIntent(activity, intent);
    }

    @Override
    public void configurationChanged(Configuration config) {
        super.configurationChanged(config);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request and result codes unchanged, so the channel can match results to
        // activities it started itself.
        ChannelInterface.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(activity, hasFocus);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The log lines before and after the forward show whether the channel call returned.
        Log.e(TAG,"onRequestPermissionsResult");
        ChannelInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        Log.e(TAG,"ChannelInterface:onRequestPermissionsResult");
    }





    /**
     * Reads hyconfig.properties from the app assets on every call. The UTF-8 reader keeps
     * non-ASCII values intact, and the finally block closes the stream even when load throws. Any
     * failure is logged and leaves an empty or partly filled Properties, which callers treat as
     * "not configured".
     */
    public Properties getHyConfig() {
        Properties props = new Properties();
        try {
            String config_file = "hyconfig.properties";

            InputStream in = activity.getApplicationContext().getAssets().open(config_file);
            try {
                props.load(new InputStreamReader(in, "utf-8"));
            } finally {
                in.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return props;

    }
}
