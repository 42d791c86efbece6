/*
 * Launches GameActivity under Robolectric and checks what reaches Unity and the channel SDK. Both
 * are read back from ShadowLog: Unity messages under the UnitySendMessage tag as "driver.method:
 * payload", and channel calls under the ChannelInterface tag as a prefix followed by the payload.
 * Most tests launch, drive the returned GameSDKInterface or a static GameActivity method, then
 * compare the parsed log lines. Manifest meta-data is changed in place through metaData to steer
 * the game between calls.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;

import com.velvato.game.screen.NotchPhoneUtils;
import com.velvato.game.screen.ScreenManager;
import com.velvato.game.sdks.GameSDKInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * One role as Unity sends it, with every value a string: sex 1, job 2, guild id 0 with an
     * empty name. Tests derive variants from it by replacing text.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"level\":\"3\",\"serverId\":\"s1\","
            + "\"serverName\":\"One\",\"diamond\":\"9\",\"guildId\":\"0\",\"guildName\":\"\",\"vipLevel\":\"1\","
            + "\"regTime\":\"100\",\"power\":\"50\",\"sex\":\"1\",\"job\":\"2\"}";

    /** What Unity got from the game: the messages for driver.method, in order. */
    static List<String> unity(String method) {
        // Idles the main looper first, so sends that were posted to it have been logged.
        shadowOf(Looper.getMainLooper()).idle();
        return logged("UnitySendMessage", "driver." + method + ": ");
    }

    /** What the channel SDK stand-in logged after the given prefix. */
    static List<String> channel(String prefix) {
        return logged("ChannelInterface", prefix);
    }

    /**
     * Returns, in log order, the text after prefix on each line of tag that starts with it.
     * Example: "driver.SetBattery: 45-100" with prefix "driver.SetBattery: " gives "45-100".
     */
    private static List<String> logged(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /**
     * Each uploadUserData line holds one report as JSON after its prefix.
     */
    private static List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (String json : channel("uploadUserData ")) {
            reports.add(new JSONObject(json));
        }
        return reports;
    }

    private static JSONObject lastReport() throws Exception {
        List<JSONObject> reports = reports();
        // Needs at least one report; with none, get(-1) throws.
        return reports.get(reports.size() - 1);
    }

    /**
     * The package manager's own Bundle, not a copy, so a key removed or changed here is seen by
     * the game on its next read.
     */
    private static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private static GameSDKInterface launch() {
        // setup runs create, start and resume before the SDK instance is fetched.
        return Robolectric.buildActivity(GameActivity.class).setup().get().GetSDKInstance();
    }

    @Test
    public void launchSetsFullScreenAndInitsTheChannelBeforeUnityAsks() {
        // Restored in finally so the handlers set in this test do not reach other tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> ended = new ArrayList<>();
        // Records the exception instead of ending the process; the handler the game installs at
        // launch is expected to pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> ended.add(ex));
        try {
            GameSDKInterface sdk = launch();
            int flags = GameActivity.This.getWindow().getDecorView().getSystemUiVisibility();
            // Launch turns on immersive sticky full screen.
            assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Nothing is sent before init is called.
            assertEquals(List.of(), unity("SDKKitOnResponse"));
            sdk.init();
            assertEquals(List.of("1_success"), unity("SDKKitOnResponse"));

            // A crash without a message is logged, then still ends the process through the system's handler.
            RuntimeException crash = new RuntimeException();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The same exception object arrived, so the game's handler passed it on unchanged.
            assertEquals(List.of(crash), ended);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void failedInitShowsTheDialogRefusesLoginAndRetryAnswersWaitingUnity() throws Exception {
        // Without DL_APPID the channel fails to init at launch, and a dialog is shown.
        metaData().remove("DL_APPID");
        GameSDKInterface sdk = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        sdk.init();
        // While init has failed, Unity gets no answer.
        assertEquals(List.of(), unity("SDKKitOnResponse"));

        sdk.login();
        assertEquals(List.of(), unity("SetLoginInfo"));
        // Login is refused: no login info and no report, and a second dialog appears instead.
        assertTrue(reports().isEmpty());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused != dialog && refused.isShowing());

        // The key is restored before the negative button is pressed, so the retry succeeds and
        // answers the init Unity asked for earlier.
        metaData().putString("DL_APPID", "10086");
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("1_success"), unity("SDKKitOnResponse"));
    }

    @Test
    public void loginReportsTheLoginPageAndSendsTheLoginInfo() throws Exception {
        GameSDKInterface sdk = launch();
        sdk.login();
        // Login sends a report with action 10 before the login info.
        assertEquals(10, lastReport().getInt("action"));
        JSONObject info = new JSONObject(unity("SetLoginInfo").get(0));
        // A guest uid starts with guest_ and doubles as the account.
        assertTrue(info.getString("uid").startsWith("guest_"));
        assertEquals(info.getString("uid"), info.getString("account"));
        assertTrue(!info.getString("session").isEmpty());
        // gameId matches the DL_APPID meta-data, which getDLAppid also returns.
        assertEquals("10086", info.getString("gameId"));
        assertEquals("2001", info.getString("channelId"));
        assertEquals("1.0.0", info.getString("gameVersion"));
    }

    @Test
    public void dlAuthHandsTheTokenBackAndNeedsOne() throws Exception {
        GameSDKInterface sdk = launch();
        sdk.setUid("u1");
        // The token is read from the DLToken key and sent back with the uid set just before, with
        // code 0.
        sdk.extFunc("DLAuth", "{\"DLToken\":\"t9\"}");
        JSONObject rsp = new JSONObject(channel("onLoginRsp ").get(0));
        assertEquals(0, rsp.getInt("code"));
        assertEquals("u1", rsp.getJSONObject("loginInfo").getString("uid"));
        assertEquals("t9", rsp.getJSONObject("loginInfo").getString("token"));

        // Without a DLToken key nothing more is sent, so the count stays at 1.
        sdk.extFunc("DLAuth", "{\"token\":\"t9\"}");
        assertEquals(1, channel("onLoginRsp ").size());
    }

    @Test
    public void playerActionsAndRenameReportTheirCodes() throws Exception {
        GameSDKInterface sdk = launch();
        // Each type maps to the action at the same index, for example "animStart" to 14.
        String[] types = {"splashStart", "splashFinish", "loadingStart", "loadingFinish", "animStart", "animEnd", "SelectServer"};
        int[] actions = {6, 7, 8, 9, 14, 15, 16};
        for (int i = 0; i < types.length; i++) {
            sdk.extFunc(types[i], "");
            // The type doubles as the failure message, naming which mapping broke.
            assertEquals(types[i], actions[i], lastReport().getInt("action"));
        }
        // A rename is reported as action 5 with the new role name.
        sdk.extFunc("changeName", "{\"roleName\":\"Bea\"}");
        assertEquals(5, lastReport().getInt("action"));
        assertEquals("Bea", lastReport().getString("roleName"));
    }

    @Test
    public void roleReportsMapSexJobAndGuildAndNeedEveryKey() throws Exception {
        GameSDKInterface sdk = launch();
        sdk.createRole(ROLE);
        JSONObject created = lastReport();
        assertEquals(2, created.getInt("action"));
        // sex 1 maps to male and job 2 to the role type checked below; guild id 0 and an empty
        // guild name both become "-1".
        assertEquals("male", created.getString("roleGender"));
        assertEquals("法师", created.getString("roleType"));
        assertEquals("-1", created.getString("roleAssociationId"));
        assertEquals("-1", created.getString("roleAssociationName"));

        // enterScene reports action 1; sex 2 maps to female, and job 1 to another type.
        sdk.enterScene(ROLE.replace("\"sex\":\"1\"", "\"sex\":\"2\"").replace("\"job\":\"2\"", "\"job\":\"1\""));
        assertEquals(1, lastReport().getInt("action"));
        assertEquals("female", lastReport().getString("roleGender"));
        assertEquals("剑士", lastReport().getString("roleType"));

        // roleUpgrade reports action 3 with the new level; job 7 does not stop the report.
        sdk.roleUpgrade(ROLE.replace("\"job\":\"2\"", "\"job\":\"7\"").replace("\"level\":\"3\"", "\"level\":\"4\""));
        assertEquals(3, lastReport().getInt("action"));
        assertEquals("4", lastReport().getString("roleLevel"));

        // Dropping the power key makes enterScene report nothing, so the count stays at 3.
        sdk.enterScene(ROLE.replace("\"job\":\"2\"", "\"job\":\"3\"").replace("\"power\":\"50\",", ""));
        assertEquals(3, reports().size());
    }

    @Test
    public void payAsksTheChannelInCentsAndWarnsOfAnEmptyGoodsCode() {
        GameSDKInterface sdk = launch();
        String order = "{\"goodsCode\":\"g60\",\"orderId\":\"o1\",\"amount\":6,\"productNum\":\"1\",\"productName\":\"60钻石\","
                + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"One\",\"itemType\":2}";
        // amount 6 is sent as 600, in cents. The name sent is not the order's productName, and
        // extParam ends with the itemType 2.
        sdk.pay(order);
        assertEquals(List.of("order=o1 product=g60 name=彩贝 num=1 amount=600 extParam=velvato_2"), channel("buy "));
        // The channel's answer to this buy is a failure, logged under the Unity tag.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals("SDK buy fail")));

        // An empty goodsCode sends nothing and shows a toast.
        sdk.pay(order.replace("g60", ""));
        assertEquals("商品编码为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutShowsTheLoginView() {
        launch().logout();
        // Logout sends the login-view message with "true".
        assertEquals(List.of("true"), unity("ShowTencentLoginView"));
    }

    @Test
    public void quitWithoutChannelExitUiShowsTheGamesQuitView() {
        // With no exit UI of the channel's own, the game's quit view is shown, with an empty
        // payload.
        launch().quitGame("");
        assertEquals(List.of(""), unity("ShowQuitView"));
    }

    @Test
    public void sdkTypeComesFromHyconfigElseTheManifest() {
        GameSDKInterface sdk = launch();
        // The default type is velvato_union; once DL_CHANNEL_ID is 3003 it reads as velvato, so
        // the type is worked out on each call.
        assertEquals("velvato_union", sdk.getSdkType());
        metaData().putString("DL_CHANNEL_ID", "3003");
        assertEquals("velvato", sdk.getSdkType());

        // Sends the SDK type, then the APK version, to Unity.
        GameActivity.getSDKType();
        assertEquals(List.of("velvato"), unity("SetSDKType"));
        assertEquals(List.of("1.0.0"), unity("SetApkInfo"));
    }

    @Test
    public void lifecycleReachesTheChannel() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // Each lifecycle event is expected to reach the channel as one log line starting "on".
        controller.pause().stop().restart().resume().newIntent(new Intent()).windowFocusChanged(true);
        // Called directly, since the controller has no step for these two events.
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        controller.pause().stop().destroy();
        // The list includes the second Start and Resume that follow Restart, so the order of the
        // forwarding is checked as well.
        assertEquals(Arrays.asList("Create", "Start", "Resume", "Pause", "Stop", "Restart", "Start", "Resume",
                "NewIntent", "WindowFocusChanged true", "ActivityResult 7", "RequestPermissionsResult 9",
                "Pause", "Stop", "Destroy"), channel("on"));
    }

    @Test
    public void operatorsByNetworkCode() {
        launch();
        TelephonyManager telephony = (TelephonyManager) GameActivity.This.getSystemService(Context.TELEPHONY_SERVICE);
        // Three known network codes map to their operator names; any other code, or an empty one,
        // gives the fallback text.
        String[][] cases = {{"46002", "中国移动"}, {"46001", "中国联通"}, {"46003", "中国电信"}, {"310260", "未能识别"}, {"", "未能识别"}};
        for (String[] c : cases) {
            shadowOf(telephony).setSimOperator(c[0]);
            // The code is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], GameActivity.getOperators());
        }
    }

    @Test
    public void deviceInfoReachesUnity() {
        long before = System.currentTimeMillis();
        launch();
        // The creation time is epoch milliseconds taken at launch, so it is not earlier than
        // before.
        assertTrue(Long.parseLong(GameActivity.getOncreateTime()) >= before);
        assertEquals("10086", GameActivity.getDLAppid());
        // A missing key gives "" rather than null.
        assertEquals("", GameActivity.getMetaValue("NO_SUCH_KEY"));

        GameActivity.getApkVersionAndName();
        assertEquals(List.of("v1.0.0"), unity("SetVersion"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 makes 3072 MiB in bytes. The message is availMem in MiB, lowMemory as 1,
        // and threshold in MiB: "3072;1;216".
        memory.availMem = 3072L << 20;
        memory.lowMemory = true;
        memory.threshold = 216L << 20;
        shadowOf((ActivityManager) GameActivity.This.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        GameActivity.getSystemMemory();
        assertEquals(List.of("3072;1;216"), unity("SetMemoryInfo"));

        GameActivity.pushUserId = "p1";
        GameActivity.pushChannelId = "c1";
        GameActivity.getPushInfo();
        // Sent as user id and channel id joined by '|'.
        assertEquals(List.of("p1|c1"), unity("SetPushInfo"));
    }

    @Test
    public void batteryBroadcastsReachUnityOnceRegistered() {
        launch();
        GameActivity.RegisterBattery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100));
        // Sent as level and scale joined by '-'.
        assertEquals(List.of("45-100"), unity("SetBattery"));
    }

    @Test
    public void processCheckReportsTheFirstRunningMatchOnly() {
        launch();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pkgList = new String[]{"com.other"};
        ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo();
        // The process lists com.cheat.two before com.cheat.one.
        cheat.pkgList = new String[]{"com.cheat.two", "com.cheat.one"};
        shadowOf((ActivityManager) GameActivity.This.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(other, cheat));

        // The separator is used as a regex, so '|' must be escaped; a list with no running match
        // sends nothing.
        GameActivity.GetProcessInfo("com.nothing|com.none", "\\|");
        assertEquals(List.of(), unity("OnGetProcessInfo"));
        GameActivity.GetProcessInfo("com.cheat.one,com.cheat.two", ",");
        // Only one match is sent, and it is the first matching name in the process's own list:
        // com.cheat.two, though it is named second in the request.
        assertEquals(List.of("com.cheat.two"), unity("OnGetProcessInfo"));
    }

    @Test
    public void volumeGoesToMaximumAndBackOnce() {
        launch();
        AudioManager audio = (AudioManager) GameActivity.This.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // 1 saves the current level, 5, and sets the maximum.
        GameActivity.SetAudioVolume(1);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // A second 1 while the volume is raised does not overwrite the saved 5.
        GameActivity.SetAudioVolume(1);
        // 0 restores the saved level once.
        GameActivity.SetAudioVolume(0);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // With nothing saved, 0 leaves the current level, 2, as it is.
        GameActivity.SetAudioVolume(0);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void copyToClipboardSetsThePrimaryClip() {
        launch();
        GameActivity.CopyToClipboard("player-42");
        ClipboardManager clipboard = (ClipboardManager) GameActivity.This.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qqInviteOpensTheEncodedWebview() {
        launch();
        GameActivity.qqInviteList();
        Intent view = shadowOf(GameActivity.This).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tmast", view.getData().getScheme());
        // The target URL travels encoded in the url query parameter, and getQueryParameter decodes
        // it.
        assertEquals("http://gameopt.qq.com/GetMyappInviteForApp?action=getInviteList&pkgname=com.tencent.tmgp.dz",
                view.getData().getQueryParameter("url"));
    }

    @Test
    public void saveImageAsksForStorageAndSavesOnceGranted() throws Exception {
        launch();
        GameActivity activity = GameActivity.This;
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        // card.png goes in the external "update" directory, where SaveImage finds it.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir("update"), "card.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        GameActivity.SaveImage("card.png");
        // SaveImage first asks for the storage permission with request code 1212.
        assertEquals(1212, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1, denied, shows the refusal toast and saves nothing.
        activity.onRequestPermissionsResult(1212, storage, new int[]{-1});
        assertEquals("用户拒绝了相关权限", ShadowToast.getTextOfLatestToast());

        // 0, granted, saves a JPEG with a numeric name into DCIM and broadcasts a media scan for
        // that path.
        activity.onRequestPermissionsResult(1212, storage, new int[]{0});
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+\\.jpg") && saved[0].length() > 0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(saved[0].getPath(), scan.getData().getPath());

        // An image that is neither in "update" nor in the assets saves nothing.
        GameActivity.SaveImage("missing.png");
        activity.onRequestPermissionsResult(1212, storage, new int[]{0});
        // Still only the one earlier file.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles().length);
    }

    @Test
    public void screenReportsANotchOnlyWhenTheMakersProbeFindsOneAndEachSideOnce() {
        launch();
        // With no cutout, no ScreenAdaptation message is sent.
        ScreenManager.ScreenSizeToUnity(GameActivity.This);
        assertEquals(List.of(), unity("ScreenAdaptation"));

        // A Google phone's cutout is seen at launch, before any insets reach the window.
        int bar = NotchPhoneUtils.getStatusBarHeight(GameActivity.This);
        // With this manufacturer the display cutout is read at launch. unity returns every message
        // since the test began, so each relaunch adds one entry to the expected list.
        ShadowBuild.setManufacturer("Google");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null));
        launch();
        ScreenManager.ScreenSizeToUnity(GameActivity.This);
        assertEquals(List.of("0_" + (bar + 20)), unity("ScreenAdaptation"));

        ShadowBuild.setManufacturer("OPPO");
        // Another manufacturer answers through a system feature flag; its message is the second
        // entry, 324 and the status bar height.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        launch();
        ScreenManager.ScreenSizeToUnity(GameActivity.This);
        assertEquals(List.of("0_" + (bar + 20), "324_" + bar), unity("ScreenAdaptation"));

        SensorManager sensors = (SensorManager) GameActivity.This.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Starts listening to the accelerometer.
        ScreenManager.ScreenOrienToUnity(GameActivity.This);
        for (float x : new float[]{9.8f, 9.8f, 0f, -9.8f, -9.8f, 9.8f}) {
            // x > 0 with the device on its side reads as 270 degrees, x < 0 as 90, x = 0 as portrait.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, x == 0 ? 9.8f : 0f, 0f}).setTimestamp(1).build());
        }
        // Six readings give three messages: repeating a side, or turning to portrait, sends
        // nothing, so only a change to a new side is reported.
        assertEquals(Arrays.asList("left", "right", "left"), unity("ScreenRotation"));
    }
}
