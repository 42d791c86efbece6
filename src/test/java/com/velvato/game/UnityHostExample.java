/*
 * Drives GameActivity under Robolectric the way Unity would. The activity is built and set up, and
 * then its SDK object and static helpers are called in game order. After each stage,
 * printUnityMessages pumps the main looper and prints the log lines tagged UnitySendMessage that
 * have not been printed yet. The static counter it shares across calls means each message is
 * printed once, in order. The photo stage depends on call order: TakePhoto must start
 * TakePhotoActivity, and that activity's gallery request is answered with a PNG written to the
 * cache directory, before the timed waits.
 */
package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.velvato.game.sdks.GameSDKInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays Unity's part: Android launches GameActivity, then Unity calls the SDK and the statics as the
 * game does, and every message sent back to Unity is printed. Run: mvn -B test -Dtest=UnityHostExample
 * The avatar calls need the BOS stand-in running (see the README); without it the upload answers "".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Index of the first UnitySendMessage line not printed yet. It only grows, so each call prints
     * just the lines logged since the previous call.
     */
    private static int printed;

    private static void printUnityMessages(long waitMillis) throws InterruptedException {
        // Sleeps in 100 ms steps and idles the main looper after each, so work posted to it runs
        // during the wait. A 3000 ms wait gives about 30 rounds, and with waitMillis 0 the body
        // never runs.
        for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This last idle runs anything posted after the final sleep. When waitMillis is 0, it is
        // the only idle.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnitySendMessage");
        // The loop starts from printed rather than 0. With five logged messages and printed at 3,
        // it prints only items 3 and 4 and leaves printed at 5.
        for (; printed < sent.size(); printed++) {
            System.out.println("Unity <- " + sent.get(printed).msg);
        }
    }

    @Test
    public void playUnity() throws Exception {
        // setup() takes the activity through create, start and resume before GetSDKInstance is
        // asked for the SDK.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameSDKInterface sdk = activity.GetSDKInstance();
        sdk.init();
        sdk.login();
        sdk.setUid("10001");
        sdk.extFunc("DLAuth", "{\"DLToken\":\"token-from-game-server\"}");
        sdk.createRole("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"level\":\"1\",\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"diamond\":\"0\",\"guildId\":\"0\",\"guildName\":\"\",\"vipLevel\":\"0\",\"regTime\":\"1700000000\","
                + "\"power\":\"10\",\"sex\":\"1\",\"job\":\"1\"}");
        sdk.pay("{\"goodsCode\":\"g60\",\"orderId\":\"o1\",\"amount\":6,\"productNum\":\"1\",\"productName\":\"60钻石\","
                + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"1\",\"serverId\":\"s1\",\"serverName\":\"One\",\"itemType\":1}");
        // Prints what the channel SDK logged under its own tag, apart from the messages sent to
        // Unity.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelInterface")) {
            System.out.println("channel SDK: " + item.msg);
        }
        // The return values are ignored, so anything these calls send to Unity is seen only
        // through the print that follows.
        GameActivity.getSDKType();
        GameActivity.getApkVersionAndName();
        GameActivity.getSystemMemory();
        System.out.println("operator: " + GameActivity.getOperators() + ", DL_APPID: " + GameActivity.getDLAppid());
        printUnityMessages(0);

        GameActivity.InitBaiDuBos("example-ak", "example-sk");
        File dir = activity.getCacheDir();
        // A 64 by 64 single-colour PNG in the cache directory plays the picked gallery image. Its
        // file Uri is the result the gallery returns below.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2288ee);
        File picked = new File(dir, "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GameActivity.TakePhoto("album", "r1", dir.getPath(), 32, 80);
        // The intent that TakePhoto started is taken from the activity's shadow and used to build
        // TakePhotoActivity, so it runs with the extras it was given.
        TakePhotoActivity taker = Robolectric.buildActivity(TakePhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The gallery answers with the picked image.
        shadowOf(taker).receiveResult(shadowOf(taker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The wait lets the pick's outcome reach Unity. Without it, those messages would only be
        // printed by a later call.
        printUnityMessages(3000);
        BosController.Instance.DownLoadImage("r1", dir.getPath());
        printUnityMessages(2000);

        sdk.quitGame("");
        printUnityMessages(0);
    }
}
