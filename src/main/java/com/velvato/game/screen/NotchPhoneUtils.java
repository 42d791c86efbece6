/*
 * Detects whether the device screen has a notch or cutout and reports its size in pixels, using
 * one check per manufacturer plus a stock Android path for API 28 and later. Most checks either
 * reach vendor-only classes, hidden system properties or static fields through reflection, or look
 * up framework resources by name. A failed lookup or a missing item falls back to false or 0
 * instead of throwing. Size getters read framework dimen resources, convert fixed dp values, or
 * return a fixed number, and getStatusBarHeight doubles as a height fallback. Only hasNotchGoogle
 * keeps state, a static flag written from an insets listener.
 */
package com.velvato.game.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotchPhoneUtils {

    private static final String TAG = "Unity";
    /**
     * Both feature ids are passed to the same isFeatureSupport query in hasNotchVivo, and either
     * one reporting true counts as a notch.
     */
    public static final int VIVO_NOTCH = 0x00000020;
    public static final int VIVO_NOTCHO = 0x00000008;
    //是否有刘海屏

    //1.华为手机
    public static boolean hasNotchHuawei(Context context) {
        // The result is true only when the invoked method's text is "true" in any letter case.
        // Every reflection failure is logged and swallowed, and the return in finally then hands
        // back ret while it is still false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is called as a static method, so the class object passed as
            // receiver is ignored by the reflection call.
            Object obj = get.invoke(HwNotchSizeUtil);
            Log.e(TAG, "Huawei obj:" + obj.toString());
            if (obj == null) {
                Log.e(TAG, "Huawei obj is null!");
            } else if (obj.toString().toUpperCase().equals("TRUE")) {
                ret = true;
            } else {
                ret = false;
            }
            Log.e(TAG, "hasNotchAtHuawei-ret:" + ret);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }
    //获取华为刘海屏尺寸
    public static int[] getNotchSizeHuawei(Context context) {
        // This {0, 0} pair is what comes back when loading the class or finding the method throws.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // ScreenManager reads index 0 as the notch width and index 1 as the height.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    //2.小米手机
    public static boolean hasNotchXiaoMi(Context context) {
        // Reads the system property through the hidden SystemProperties.get(String). Only the
        // exact value "1" means a notch, so an empty or any other value yields false.
        boolean result = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPro = classLoader.loadClass("android.os.SystemProperties");
            Method get = systemPro.getMethod("get", String.class);
            Object obj = get.invoke(systemPro, "ro.miui.notch");
            Log.e(TAG, "Xiaomi obj:" + obj.toString());
            if (obj != null) {
                if (obj.toString().equals("1")) {
                    result = true;
                }
            } else {
                Log.e(TAG, "Xiaomi obj is null!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "error hasNotchAtXiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error hasNotchAtXiaomi NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "error hasNotchAtXiaomi Exception:"+e.getMessage());
        } finally {
            return result;
        }
    }

    public static int getNotWidthXiaoMi(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the framework has no such dimen, so the width stays 0 on
        // devices without it.
        int resourceid = context.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceid > 0) {
            result = context.getResources().getDimensionPixelSize(resourceid);
        }
        return result;
    }

    public static int getNotHeightXiaoMi(Context context) {
        int result = 0;
        // Same lookup pattern as the width, so an absent resource gives a height of 0.
        int resourceid = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceid > 0) {
            result = context.getResources().getDimensionPixelSize(resourceid);
        }
        return result;
    }

    //3.OPPO手机
    public static boolean hasNotchOPPO(Context context) {
        // True only when the package manager lists this vendor feature string. No reflection is
        // involved, so nothing here is caught.
        return context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int getNotWidthOPPO(Context context) {
        // A fixed pixel width that ignores the context and the screen density.
        return 324;
    }

    public static int getNotHeightOPPO(Context context) {
        // The notch height is taken to be the status bar height, which is 0 if that resource is
        // missing.
        return getStatusBarHeight(context);
    }
    //4.vivo
    public static boolean hasNotchVivo(Context context) {
        // Queries two feature ids through the same reflected static method. A true from either one
        // is enough to report a notch.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            Object obj = method.invoke(FtFeature,
                    VIVO_NOTCH);
            Object obj1 = method.invoke(FtFeature,
                    VIVO_NOTCHO);
            Log.e(TAG, "Vivo obj:" + obj.toString() + "--obj1:" + obj1.toString());
            if (obj == null && obj1 == null) {
                Log.e(TAG, "Vivo obj is null!");
            } else if (obj.toString().toUpperCase().equals("TRUE") || obj1.toString().toUpperCase().equals("TRUE")) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }

    }

    public static int getNotWidthVivo(Context context) {
        // Fixed dp converted for the current density. For example, 100 dp at density 3.0 gives 300
        // px.
        return dp2px(context, 100);
    }

    public static int getNotHeightVivo(Context context) {
        return dp2px(context, 27);
    }

    //5.魅族手机
    public static boolean hasNotchMeiZu(Context context) {
        boolean ret = false;
        try {
            // Class.forName resolves through the caller's loader. The static boolean field is read
            // with a null receiver, and any failure, including a missing class or field, leaves
            // ret false.
            Class fw = Class.forName("flyme.config.FlymeFeature");
            Field is = fw.getDeclaredField("IS_FRINGE_DEVICE");
            ret = (Boolean) is.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ret;
        }
    }

    public static int getNotWidthMeiZu(Context context) {
        int result = 0;
        // The width comes from the framework dimen resource, and an id of 0 (resource absent)
        // leaves it at 0.
        int fwid = context.getResources().getIdentifier("fringe_width", "dimen", "android");
        if (fwid > 0) {
            result = context.getResources().getDimensionPixelSize(fwid);
        }
        return result;
    }

    public static int getNotHeightMeiZu(Context context) {
        int result = 0;
        // The height follows the width's pattern and gives 0 when the dimen is absent.
        int fhid = context.getResources().getIdentifier("fringe_height", "dimen", "android");
        if (fhid > 0) {
            result = context.getResources().getDimensionPixelSize(fhid);
        }
        return result;
    }

    //6.联想手机
    public static boolean hasNotchLenovo(Context context) {
        // Looks up the resource by name and treats any non-empty text read from it as a notch. An
        // absent id or any exception leaves false.
        boolean ret = false;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_screen_has_notch", "bool", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            ret = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ret;
        }
    }

    //7.三星
    public static boolean hasNotchSamsung(Context context){
        // A non-empty cutout spec string in the framework config counts as a notch, and an absent
        // resource or an exception gives false.
        boolean ret = false;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout","string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            ret = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            Log.e("Unity-Samsung", "Can not update hasDisplayCutout. " + e.toString());
            e.printStackTrace();
        } finally {
            return ret;
        }
    }
    //8.LG
    public static boolean hasNotchLg(Context context) {
        // Uses the same check and resource name as hasNotchSamsung and differs only in its log
        // tag.
        boolean ret = false;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            ret = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            Log.e("Unity-Lg", "Can not update hasDisplayCutout. " + e.toString());
            e.printStackTrace();
        } finally {
            return ret;
        }
    }
    //9.谷歌
    private static boolean googleHasNotch=false;
    /**
     * From API 29 the display's own cutout is read at once. On API 28 the listener writes the
     * static googleHasNotch only when the decor view dispatches insets, and this method returns the
     * value stored so far, which is false until a dispatch has run.
     * setOnApplyWindowInsetsListener replaces any listener set earlier on the decor view.
     */
    public static boolean hasNotchGoogle(Activity context) {
        // Below API 28 it returns false at once and leaves the static flag untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //安卓sdk在28及以上版本才有该方法
            context.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                    // The listener runs during a later insets dispatch, not during this call. It
                    // returns the insets unchanged so the normal dispatch continues.
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        Log.e(TAG, "cutout==null, is not notch screen");
                        googleHasNotch=false;
                    } else {
                        //获取刘海屏区域的方法；会有多个区域
                        List<Rect> rects = cutout.getBoundingRects();
                        // A cutout with no bounding rectangles is treated the same as no cutout.
                        if ( rects == null || rects.size() == 0) {
                            Log.e(TAG, "rects==null || rects.size()==0, is not notch screen");
                            googleHasNotch =  false;
                        } else {
                            Log.e(TAG, "rect size:" + rects.size());
                            googleHasNotch =  true;
                        }
                    }
                    return insets;
                }
            });
            // From API 29 the display is queried directly, and the result overwrites whatever the
            // listener stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DisplayCutout cutout = context.getWindowManager().getDefaultDisplay().getCutout();
                googleHasNotch = cutout != null && !cutout.getBoundingRects().isEmpty();
            }
            return googleHasNotch;
        } else {
            return false;
        }
    }

    private static int dp2px(Context context, int dpValue) {
        // The float result is truncated by the cast. For example, 27 dp at density 2.75 gives
        // 74.25, which becomes 74 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the framework's status bar height dimen, and gives 0 if the id is not found.
        int resourceid = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceid > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceid);
        }
        return statusBarHeight;
    }

}
