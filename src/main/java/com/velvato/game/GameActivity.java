/*
 * Hosts the Unity player and exposes static helpers that Unity calls. Most of these helpers reach
 * the running activity through the static This field, so they need onCreate to have run. Results
 * go back to the Unity "driver" object through UnitySendMessage. Examples are battery level,
 * memory, carrier, version, push ids, running packages and SDK type. Every lifecycle, intent,
 * permission and activity-result callback is passed on to GameSDKManager. The image-saving path
 * may stop for a storage permission dialog and then resume from onRequestPermissionsResult, using
 * the name kept in imgNameUrl.
 */
package com.velvato.game;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.screen.ScreenManager;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GameActivity extends UnityPlayerActivity {
    /**
     * Assigned in onCreate after super.onCreate; the static helpers dereference it directly, so
     * calling them earlier throws NullPointerException.
     */
    public static GameActivity This;

    /**
     * Keeps the requested image name across the permission dialog, so the 1212 branch of
     * onRequestPermissionsResult can finish the save.
     */
    static String imgNameUrl = "";
    /**
     * Wall-clock millis taken at the start of onCreate; it stays 0 until then, and getOncreateTime
     * returns it as a decimal string.
     */
    private static long OncreateTimestamp = 0;
    public static String getOncreateTime(){
        return String.valueOf(OncreateTimestamp);
    }

    /**
     * 得到运营商
     */
    public static String getOperators() {
        // Matches the start of the SIM operator code against the listed prefixes; a null, empty or
        // unlisted code keeps the default label.
        TelephonyManager telephonyManager = (TelephonyManager) This
                .getSystemService(Context.TELEPHONY_SERVICE);
        String Operators = "未能识别";
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null ) {
            if (simOperator.equals("")) {
            } else {
                if (simOperator.startsWith("46000") || simOperator.startsWith("46002")) {
                    Operators = "中国移动";
                } else if (simOperator.startsWith("46001")) {
                    Operators = "中国联通";
                } else if (simOperator.startsWith("46003")) {
                    Operators = "中国电信";
                } //end if
            }//end if
        } //end if
        return Operators;
    }

    public static String getDLAppid(){
        // getMetaValue returns an empty string when the key is absent, so callers get "" rather
        // than null in that case.
        String dlappid = getMetaValue("DL_APPID");
        Log.e("Unity getDLAppid: ",dlappid);
        return dlappid;
    }

    private static String RecognizerResult = "";
    private static byte[] byteBuffer = new byte[16 * 1000 * 30];
    private static int byteBufferPosition = 0;
    private static boolean isRecognizerReturn = false;
    private static Boolean isSounding = false;
    private static boolean isStopSoundReturn = false;


    // 注册电池生命信息广播监听器
    public static void RegisterBattery() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // right after registering, and again on each change.
        This.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Called from onDestroy; the platform throws IllegalArgumentException for a receiver that was
     * never registered, and that is caught here, so calling it without RegisterBattery only logs.
     */
    public static void UnRegisterBattery() {
        if (This != null) {
            try {
                This.unregisterReceiver(mBatInfoReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("Unity", "battery receiver not registered");
            }
        }
    }

    //当这个activity的电池状态有改变的时候 Android OS就会广播这个消息 所以这个BroadcastReceiver需要处理这个intent
    private static BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras default to level 0 and scale 100; the raw pair is sent, not a
                // percentage, for example level 57 of 100 as "57-100".
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                This.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("driver", "SetBattery", level + "-" + scale);
                    }
                });
            }
        } // end onReceive()
    }; // end BroadcastReceiver

    private static Toast mToast;

    /**
     * Reuses the single toast built in onCreate, so it only works after onCreate has run.
     */
    private static void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    // 权限相关
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the timestamp marks the very start of activity creation.
        OncreateTimestamp = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        This = this;

        ScreenManager.Debug(true);
        ScreenManager.isUnity = true;
        ScreenManager.Create(this);

        // Replaces the default handler for all threads. Uncaught exceptions are logged here, then
        // handed to the previous handler, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Unity", "UncaughtException");
                Log.e("Unity", "" + ex.getLocalizedMessage());
                Log.e("Unity", "" + ex.getMessage());
                ex.printStackTrace();
                // With no earlier handler installed, the exception is only logged here.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
        // One toast instance, created with empty text, for showTip to refill.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The SDK type comes from the manifest meta-data key "sdk_type" (empty when absent) and is
        // set before init2, which receives the saved state.
        GameSDKManager.setSDKType(getMetaValue("sdk_type"));
        GameSDKManager.init2(savedInstanceState);
    }

    public static void qqInviteList() {
        try {
            Log.e("Unity", "qq now");
            // The target web address is percent-encoded so it can travel as the url parameter of
            // the custom-scheme URI.
            Uri uri = Uri.parse("tmast://webview?url="
                    + URLEncoder.encode("http://gameopt.qq.com/GetMyappInviteForApp?action=getInviteList&pkgname=com."
                    + "tencent.tmgp.dz", "UTF-8"));
            This.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (UnsupportedEncodingException e) {
            Log.e("Unity", "qq:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sends the SDK type, then the versionName; if the package lookup fails, only the first
     * message is sent.
     */
    public static void getSDKType() {
        UnityPlayer.UnitySendMessage("driver", "SetSDKType", GameSDKManager.getSDKType());
        try {
            UnityPlayer.UnitySendMessage("driver", "SetApkInfo", "" + This.getPackageManager().getPackageInfo(This.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 设置系统音量 */
    private static int _currentVolume;
    private static boolean _currentVolumeSetted;

    /**
     * Any nonzero V only means "boost to max", and its value is not used as a level. For example,
     * with current 7 and max 15, SetAudioVolume(1) saves 7 and sets 15. A later SetAudioVolume(5)
     * leaves the saved 7 alone. SetAudioVolume(0) then restores 7 and clears the flag.
     */
    public static void SetAudioVolume(int V) {
        AudioManager mAudioManager = (AudioManager) This.getSystemService(Context.AUDIO_SERVICE);
        // 获取系统媒体最大音量
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取系统当前音量
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (V == 0) {
            Log.e("Unity", "default:" + max + "   " + current);
            if (_currentVolumeSetted) {
                // Flag 0 changes the volume without showing the system volume UI.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _currentVolume, 0);
                _currentVolumeSetted = false;
            }

        } else {

            Log.e("Unity", "max:" + max + "   " + current);
            if (!_currentVolumeSetted) {
                _currentVolume = current;
                _currentVolumeSetted = true;

            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        }
    }

    /**
     * 得到push信息
     */
    public static String pushUserId = "";
    /**
     * Both start empty, so getPushInfo sends just "|" until they are filled in.
     */
    public static String pushChannelId = "";

    public static void getPushInfo() {
        UnityPlayer.UnitySendMessage("driver", "SetPushInfo", pushUserId + "|" + pushChannelId);
    }

    public static void GetProcessInfo(String pkgs, String separator) {
        try {
            // String.split treats separator as a regular expression, so a character such as "|"
            // must arrive escaped.
            String[] pkgNames = pkgs.split(separator);
            ActivityManager manage = (ActivityManager) This.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = manage.getRunningAppProcesses();
            // Scans every running process and its package list against the requested names,
            // reports the first match only, and returns; when nothing matches, no message is sent.
            for (int i = 0; i < procList.size(); i++) {
                ActivityManager.RunningAppProcessInfo pai = procList.get(i);
                for (int j = 0; j < pai.pkgList.length; j++) {
                    for (int k = 0; k < pkgNames.length; k++) {
                        if (pkgNames[k].equals(pai.pkgList[j])) {
                            UnityPlayer.UnitySendMessage(GameConfig.UnityDriver, "OnGetProcessInfo",pai.pkgList[j]);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Unity", "外挂检测失败：" + e.getMessage());
        }
    }

    public static void getSystemMemory() {
        ActivityManager manage = (ActivityManager) This.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo myMemoryInfo = new ActivityManager.MemoryInfo();
        manage.getMemoryInfo(myMemoryInfo);
        // Shifting by 20 turns bytes into whole MiB. For example, 3221225472 becomes 3072. The
        // message has the form "avail;lowFlag;threshold", such as "3072;0;216".
        String result = String.valueOf(myMemoryInfo.availMem >> 20);
        if (myMemoryInfo.lowMemory) {
            result += ";1";
        } else {
            result += ";0";
        }
        result += ";" + (myMemoryInfo.threshold >> 20);
        UnityPlayer.UnitySendMessage("driver", "SetMemoryInfo", result);
    }


    public static void getApkVersionAndName() {
        // Sends "v" plus versionName, for example "v1.2.3", or just "v" when the lookup fails.
        String result = "v";

        try {
            result += This.getPackageManager().getPackageInfo(This.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("driver", "SetVersion", result);
    }

    public static void CopyToClipboard(final String tempStr) {
        // The clipboard is written on the UI thread, with "playerId" as the clip label.
        This.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) This.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("playerId", tempStr);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static String getMetaValue(String metaKey) {
        Log.d(GameConfig.GAME_TAG, "get meta:" + metaKey);
        // Prefers the application held by GameSDKManager, falling back to the current Unity
        // activity's application context.
        Context context = GameSDKManager.MyApp;
        if(GameSDKManager.MyApp == null)
            context = UnityPlayer.currentActivity.getApplicationContext();
        String metaValue = null;
        if (context != null && metaKey != null) {
            Bundle metaData = null;
            try {
                ApplicationInfo ai = context
                        .getPackageManager()
                        .getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);

                if (null != ai) {
                    metaData = ai.metaData;
                }
                if (null != metaData) {
                    Object temp = metaData.get(metaKey);
                    // Values are turned into text with toString, so numeric meta-data comes back
                    // as its decimal string.
                    metaValue = temp == null ? null : temp.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(GameConfig.GAME_TAG, "get meta:" + metaKey + " error:");
            }
            if (metaValue != null) {
                Log.d(GameConfig.GAME_TAG, "get meta:" + metaKey + " :" + metaValue);
            }
            Log.d(GameConfig.GAME_TAG, "get meta:" + metaKey + " :" + metaValue);

            // Returns "" for a missing key or a failed lookup; only a null context or key makes
            // the method return null.
            return metaValue == null ? "" : metaValue;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDKManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        GameSDKManager.pause();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSDKManager.destroy();
        // Runs after the SDK teardown; unregistering tolerates a receiver that was never
        // registered.
        UnRegisterBattery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSDKManager.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("Unity", "onStart");
        // Besides the SDK hook, every start resumes the Unity player and marks its window focused.
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);
        GameSDKManager.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSDKManager.restart();
    }

    @Override
    public void finish() {
        super.finish();
        GameSDKManager.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSDKManager.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameSDKManager.configurationChanged(newConfig);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GameSDKManager.saveInstanceState(outState);
    }

    public GameSDKInterface GetSDKInstance(){
        Log.d(GameConfig.GAME_TAG,"common GetSDKInstance");
        return GameSDKManager.getSDK();
    }

    //调用拍照
    public static void TakePhoto(String type, String roleID, String path, int size, int quality) {
        Log.e("Unity", "TakePhoto "+type);


        // Hands the parameters to TakePhotoActivity as intent extras; size and quality travel as
        // ints.
        Intent intent = new Intent(This, TakePhotoActivity.class);

        intent.putExtra("type", type);
        intent.putExtra("size", size);
        intent.putExtra("roleID", roleID);
        intent.putExtra("path", path);
        intent.putExtra("quality", quality);
        This.startActivity(intent);
    }

    public static void SaveImage(String imgName){

        // Stored before the permission check because a permission request makes the save continue
        // later in onRequestPermissionsResult.
        imgNameUrl = imgName;
        Log.d(GameConfig.GAME_TAG,"---imgNameUrl--"+imgNameUrl);

        //版本判断。当手机系统大于等于23时，才有必要去判断权限是否获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (This.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                //用户已经同意该权限
                Log.d(GameConfig.GAME_TAG,"存储已授权");
                toSaveImg(imgName);
            } else {
                //用户拒绝过或者没有允许该权限，重新申请该权限
                Log.d(GameConfig.GAME_TAG,"存储需要授权");
                // Request code 1212 routes the result back to toSaveImg in
                // onRequestPermissionsResult.
                This.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1212);
            }
        } else {
            Log.d(GameConfig.GAME_TAG,"不需要授权");
            toSaveImg(imgName);
        }
    }

    //头像保存到本地
    public static void toSaveImg(String imgName){

        Log.i(GameConfig.GAME_TAG,"------toSaveImg-----");
        Bitmap bitmap = null;
        // The copy under the app-specific external "update" folder is tried first, and the bundled
        // assets only when that file is absent.
        String path = This.getExternalFilesDir("update")+File.separator+imgName;
        Log.d(GameConfig.GAME_TAG,"upFile--"+path);
        //第一步先从update中获取
        if(fileIsExists(path)){
            Log.d(GameConfig.GAME_TAG,"---update--");
            try {
                FileInputStream fis = new FileInputStream(new File(path));
                bitmap  = BitmapFactory.decodeStream(fis);
                fis.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }else{ //从assets中获取
            Log.d(GameConfig.GAME_TAG,"---assets--");
            try {
                //获取assets资源管理器
                AssetManager am = This.getResources().getAssets();
                //通过管理器打开文件并读取
                InputStream is = am.open(imgName);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Neither source gave a decodable image, so nothing is written.
        if (bitmap == null) {
            Log.e("Unity", "---保存失败---");
            return;
        }

        // The image is written into the top level of the shared DCIM folder, and mkdir creates
        // only that last folder.
        String dir_path = Environment.getExternalStorageDirectory().getPath()+File.separator+"DCIM"+ File.separator;
        File appDir = new File(dir_path);

        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Naming the file after the current millis gives each save a new file, for example
        // "<millis>.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {

            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 80; compress reports false on failure, and the file is still closed
            // and scanned below.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            bitmap.recycle();
            Uri uri = Uri.fromFile(file);
            // The media-scan broadcast makes the gallery pick up the new file.
            This.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if(isSuccess){
                Log.e("Unity", "---保存成功---");
            }else{
                Log.e("Unity", "---保存失败---");
            }
        } catch (IOException e) {
            Log.w("Unity", e.toString());
        }
    }

    public static void InitBaiDuBos(String ak, String sk) {
        // Must run before any BosController upload or download, since those use the client that
        // Init builds.
        BosController.Instance.Init(ak, sk);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDKManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameSDKManager.onWindowFocusChanged(hasFocus);
    }

    /**
     * 当用户按下返回键
     * */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 当用户操作对话框后，处理结果
     * @param grantResults 授权结果：0已授权   -1被拒绝
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],  int[] grantResults) {
        Log.e("Unity","---onRequestPermissionsResult---");
        // The SDK manager sees every result first, and only request codes 1111 and 1212 are
        // handled here.
        GameSDKManager.onRequestPermissionsResult(requestCode, permissions,grantResults);
        if(requestCode == 1111||requestCode == 1212) {
            // hasAllPermissionsGranted returns true for an empty grant array, so such a result
            // goes down the granted branch.
            if (!hasAllPermissionsGranted(grantResults)) {
                Log.i("Unity", "------onRequestPermissionsResult---弹窗未允许,用戶拒絕了權限");
                Toast.makeText(This, "用户拒绝了相关权限", Toast.LENGTH_SHORT).show();
            }else {
                Log.i("Unity", "------onRequestPermissionsResult---已授权");
                if(requestCode == 1111) {
                    // On the 1111 grant, this branch only clears isSounding.
                    if (isSounding) {
                        Log.e("Unity", "Sound is Starting now");
                        isSounding = false;
                    }
                }else if(requestCode == 1212){  //保存头像到本地
                    Log.e("Unity", "------toSaveImg1212-----");
                    // Finishes the save that SaveImage deferred, using the name stored before the
                    // request.
                    toSaveImg(imgNameUrl);
                }
            }
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile)
    {
        // A null path or a failing existence check is caught and reported as false, so the method
        // never throws.
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
}
