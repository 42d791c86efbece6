/*
 * Sets an Android activity to immersive full screen that draws into the cutout area, detects a
 * notch by manufacturer, and sends the notch size and landscape side changes to Unity. Create
 * applies the window flags and then runs ScreenAdapation. ScreenAdapation maps Build.MANUFACTURER
 * to a phone type and runs the matching adaptation, which fills the static fields hasNotch, width,
 * height and statusHeigth. ScreenSizeToUnity sends nothing unless an earlier Create found a notch,
 * and ScreenOrienToUnity separately installs a sensor listener that reports left or right
 * landscape. All state is static, so it is shared by every caller in the process.
 */
package com.velvato.game.screen;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ScreenManager {

    private static String TAG = "Unity";
    /**
     * Starts true, so showLog writes every message until Debug(false) is called.
     */
    private static boolean isDebug = true;
    private static boolean hasNotch = false;
    /**
     * When false, messages to Unity are skipped but logging and detection still run.
     */
    public static boolean isUnity = true;
    /**
     * Notch width and height in pixels as reported by the matched adaptation. They stay 0 for
     * types that set no size.
     */
    public static int width = 0;
    public static int height = 0;
    /**
     * Status bar height in pixels, plus 20 for some types. It serves as the floor for height
     * before the size is sent.
     */
    public static int statusHeigth = 0;

    public static void Debug(boolean isdebug) {
        isDebug = isdebug;
    }

    private static void showLog(String message) {
        if (isDebug) {
            Log.e(TAG, message);
        }
    }

    public static void Create(Activity activity) {
        // 沉浸式全屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Lays content out behind the status and navigation bars and hides both. With sticky
            // immersive mode, bars swiped in by the user hide again on their own.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        //针对9.0及以上机型-谷歌
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Lets the window extend into the cutout on the short screen edges. The attributes
            // only take effect once they are written back with setAttributes.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        ScreenAdapation(activity);
    }

    public static void ScreenSizeToUnity(Activity activity) {

        if (hasNotch) {
            // The sent height is the larger of the two values, with 0 replaced. For example, a
            // notch height of 0 with a status bar of 84 sends 84, and 80 against 84 also sends 84.
            if (height == 0 || statusHeigth > height) {
                height = statusHeigth;
            }
            showLog("width=" + width+"--height="+height+"--statusHeigth="+statusHeigth);
            //有刘海，发送给unity
            if (isUnity) {
                showLog("SizeToUnity");
                // Calls the method ScreenAdaptation on the Unity GameObject "driver" with a
                // payload such as "324_84".
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        }

    }

    /**
     * These latches make each side's message fire once per change. Both start true, so the first
     * landscape reading on either side is sent.
     */
    private static Boolean isLeft = true, isRight = true;

    private enum AndroidPhoneType {
        NONE,//不确定
        HuaWei,//华为
        XiaoMi,//小米
        OPPO,//oppo
        VIVO,//vivo
        MeiZu,//魅族
        Lenovo,//联想
        Samsung,//三星
        Lg,//lg
        Google//谷歌
    }

    //获取手机厂商
    private static String GetManufature() {
        return android.os.Build.MANUFACTURER;
    }

    //获取手机类型
    private static AndroidPhoneType GetAndroidPhoneType(String phoneModel) {
        AndroidPhoneType type = AndroidPhoneType.NONE;
        // The upper-cased name is matched by substring in this order, and the first match wins.
        // Names that match nothing stay NONE.
        String phoneUpperModel = phoneModel.toUpperCase();
        showLog("phoneUpperModel:" + phoneUpperModel);
        if (phoneUpperModel.contains("HUAWEI")) {
            type = AndroidPhoneType.HuaWei;
        } else if (phoneUpperModel.contains("XIAOMI")) {
            type = AndroidPhoneType.XiaoMi;
        } else if (phoneUpperModel.contains("OPPO")) {
            type = AndroidPhoneType.OPPO;
        } else if (phoneUpperModel.contains("VIVO")) {
            type = AndroidPhoneType.VIVO;
        } else if (phoneUpperModel.contains("MEIZU")) {
            type = AndroidPhoneType.MeiZu;
        } else if (phoneUpperModel.contains("LENOVO")) {
            type = AndroidPhoneType.Lenovo;
        } else if (phoneUpperModel.contains("SAMSUNG")) {
            type = AndroidPhoneType.Samsung;
        } else if (phoneUpperModel.contains("LGE")) {
            type = AndroidPhoneType.Lg;
        } else if (phoneUpperModel.contains("GOOGLE")) {
            type = AndroidPhoneType.Google;
        }
        showLog("type:" + type);
        return type;
    }

    //屏幕适配 判断是否为刘海屏或水滴屏
    private static void ScreenAdapation(Activity activity) {
        String phoneModel = GetManufature();
        AndroidPhoneType type = GetAndroidPhoneType(phoneModel);
        // NONE falls to default, so hasNotch and the sizes keep their earlier values.
        switch (type) {
            case HuaWei://华为
                huaWeiScreenAdaptation(activity);
                break;
            case XiaoMi://小米
                xiaomiScreenAdaptation(activity);
                break;
            case OPPO://OPPO
                oppoScreenAdaptation(activity);
                break;
            case VIVO://VIVO
                vivoScreenAdaptation(activity);
                break;
            case MeiZu://MeiZu
                meizuScreenAdaptation(activity);
                break;
            case Lenovo://Lenovo
                lenovoScreenAdaptation(activity);
                break;
            case Samsung://三星
                SamsungScreenAdaptation(activity);
                break;
            case Lg:
                lgScreenAdaptation(activity);
                break;
            case Google://Google
                GoogleScreenAdaptation(activity);
                break;
            default:
                break;
        }
    }

    //华为手机适配
    private static void huaWeiScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchHuawei(activity)) {
            showLog("huaWei-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            // If reflection fails this is {0, 0}, and ScreenSizeToUnity then replaces the 0 height
            // with statusHeigth.
            int[] iwh = NotchPhoneUtils.getNotchSizeHuawei(activity);
            width = iwh[0];
            height = iwh[1];
        } else {
            showLog("huaWei-不是刘海屏！");
        }
    }

    //小米手机适配
    private static void xiaomiScreenAdaptation(Activity activity) {

        if (NotchPhoneUtils.hasNotchXiaoMi(activity)) {
            showLog("xiaomi-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            // Both sizes read framework dimens and are 0 where those resources are absent.
            width = NotchPhoneUtils.getNotWidthXiaoMi(activity);
            height = NotchPhoneUtils.getNotHeightXiaoMi(activity);
        } else {
            showLog("xiaomi-不是刘海屏幕！");
        }
    }

    //OPPO手机适配
    private static void oppoScreenAdaptation(Activity activity) {

        if (NotchPhoneUtils.hasNotchOPPO(activity)) {
            showLog("oppo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotWidthOPPO(activity);
            height = NotchPhoneUtils.getNotHeightOPPO(activity);
        } else {
            showLog("oppo-不是刘海屏幕！");
        }
    }

    //vivo手机适配
    private static void vivoScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchVivo(activity)) {
            showLog("vivo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            // These come from fixed dp values converted for the current display density.
            width = NotchPhoneUtils.getNotWidthVivo(activity);
            height = NotchPhoneUtils.getNotHeightVivo(activity);
        } else {
            showLog("vivo-不是刘海屏幕！");
        }
    }

    //meizu手机适配
    private static void meizuScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchMeiZu(activity)) {
            showLog("meizu-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotWidthMeiZu(activity);
            height = NotchPhoneUtils.getNotHeightMeiZu(activity);
        } else {
            showLog("meizu-不是刘海屏幕！");
        }
    }

    //lenovo手机适配
    private static void lenovoScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchLenovo(activity)) {
            showLog("lenovo-刘海屏！");
            hasNotch = true;
            // No notch size is read here, so width and height keep their previous values, 0 on a
            // first run.
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
        } else {
            showLog("lenovo-不是刘海屏幕！");
        }
    }

    //三星手机适配
    private static void SamsungScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchSamsung(activity)) {
            showLog("Samsung-刘海屏！");
            hasNotch = true;
            // Adds a fixed 20 px on top of the status bar height.
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity) + 20;
        } else {
            showLog("Samsung-不是刘海屏幕！");
        }
    }

    //Lg手机适配
    private static void lgScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchLg(activity)) {
            showLog("lg-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity) + 20;
        } else {
            showLog("lg-不是刘海屏幕！");
        }
    }

    //Google手机适配
    private static void GoogleScreenAdaptation(Activity activity) {
        // From API 29 the display's cutout is read at once; on API 28 this sees the value stored by
        // the last insets dispatch, so a call before any dispatch gets false.
        if (NotchPhoneUtils.hasNotchGoogle(activity)) {
            showLog("Google-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity) + 20;
        } else {
            showLog("Google-不是刘海屏幕！");
        }
    }


    //屏幕方向监听，监听手机左右横屏并发送给Unity,左边为Home
    public static void ScreenOrienToUnity(Activity activity) {
        OrientationEventListener mOrientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // Rotation is given in degrees from 0 to 359. Readings from 261 to 279 report
                    // "left" and readings from 81 to 99 report "right", and all other angles
                    // change neither latch.
                    if (rotation > 260 && rotation < 280) {
                        if (isLeft) {
                            isLeft = false;
                            isRight = true;
                            showLog("home左边横屏");
                            if (isUnity) {
                                // Calls ScreenRotation on the Unity GameObject "driver" with
                                // "left" and arms the right side so the next right reading is
                                // sent.
                                UnityPlayer.UnitySendMessage("driver", "ScreenRotation", "left");
                            }
                        }
                    } else if (rotation > 80 && rotation < 100) {
                        if (isRight) {
                            isRight = false;
                            isLeft = true;
                            showLog("home右边横屏");
                            if (isUnity) {
                                UnityPlayer.UnitySendMessage("driver", "ScreenRotation", "right");
                            }
                        }
                    }
                }
            }
        };
        // The listener is kept in no field. When the device cannot detect orientation it is
        // disabled at once and never reports anything.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

}
