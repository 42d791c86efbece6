/*
 * Drives the avatar path from end to end: a launched GameActivity with BOS set up, a photo request
 * from the game, TakePhotoActivity fed a gallery result, and BosController uploading to and
 * downloading from a BosServer on port 443. Answers are read as the UnitySendMessage log lines
 * that GameActivityTest.unity collects, polled while the BOS thread works. Each test starts its
 * own server, or none, and the server is stopped afterwards.
 */
package com.velvato.game;

import static com.velvato.game.GameActivityTest.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import stubs.BosServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    private BosServer bos;
    private File dir;

    @Before
    public void launch() {
        // setup runs create, start and resume, which sets GameActivity.This used below.
        Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity.InitBaiDuBos("test-ak", "test-sk");
        // The picked image, the saved JPEG and the downloads all live under the activity's cache
        // directory.
        dir = GameActivity.This.getCacheDir();
    }

    @After
    public void stopServer() {
        if (bos != null) {
            bos.stop();
        }
    }

    /** Waits for the BOS thread's answer to reach Unity. */
    private static List<String> awaitUnity(String method) throws InterruptedException {
        // Polls up to 300 times at 100 ms intervals, about 30 s, stopping as soon as any message
        // for the method has appeared; unity idles the main looper on each call so posted sends
        // run.
        for (int i = 0; i < 300 && unity(method).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return unity(method);
    }

    /** Unity asks for a photo of its role; the gallery answers with a picked image or a cancel. */
    private TakePhotoActivity pick(int resultCode) throws Exception {
        // 40x20 is not square, so a 16x16 result shows the image was stretched to size x size.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xffcc3333);
        File picked = new File(dir, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "album" is not "camera", so TakePhotoActivity starts a gallery pick. The result should
        // be 16 px square at JPEG quality 90, saved in dir.
        GameActivity.TakePhoto("album", "role7", dir.getPath(), 16, 90);
        Intent started = shadowOf(GameActivity.This).getNextStartedActivity();
        // Built from the intent TakePhoto started, so its extras reach onCreate.
        TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, started).setup().get();
        Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The data intent is passed even for a cancel; TakePhotoActivity reads it only for
        // RESULT_OK.
        shadowOf(photo).receiveResult(gallery, resultCode, new Intent().setData(Uri.fromFile(picked)));
        // The activity finishes after every result, whether the pick succeeded or was cancelled.
        assertTrue(photo.isFinishing());
        return photo;
    }

    @Test
    public void pickedPhotoIsScaledUploadedAndDownloadedAgain() throws Exception {
        // Started before the pick so the upload has a server to reach.
        bos = new BosServer().start(443, "stubs/unionsdk.p12");
        pick(Activity.RESULT_OK);
        File saved = new File(dir, "role7.jpg");
        String etag = awaitUnity("OnUploadAvatarResult").get(0);
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // Unity gets the upload's ETag, which must equal the saved file's MD5 as 32 lowercase hex
        // digits; %032x keeps the leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(jpeg))), etag);
        Bitmap scaled = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(16, scaled.getWidth());
        assertEquals(16, scaled.getHeight());

        File downloads = new File(dir, "avatars");
        downloads.mkdirs();
        BosController.Instance.DownLoadImage("role7", downloads.getPath());
        // The download answer is roleID#etag. The file is saved as role7.png yet holds the
        // uploaded JPEG byte for byte.
        assertEquals(List.of("role7#" + etag), awaitUnity("OnDownloadAvatarResult"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(downloads, "role7.png").toPath()));

        BosController.Instance.DownLoadImage("nobody", downloads.getPath());
        // An unknown key ends with a NoSuchKey error logged under the Unity tag, so the test waits
        // for that line instead of a Unity message.
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("Unity").stream()
                .noneMatch(item -> item.msg.endsWith("ErrorCode: NoSuchKey")); i++) {
            Thread.sleep(100);
        }
        // No answer is sent for the failed download, and no file is created.
        assertEquals(1, unity("OnDownloadAvatarResult").size());
        assertFalse(new File(downloads, "nobody.png").exists());
    }

    @Test
    public void uploadGivesUpAfterThreeTriesWithoutAServer() throws Exception {
        pick(Activity.RESULT_OK);
        // With no server, Unity gets one empty answer once the upload has given up.
        assertEquals(List.of(""), awaitUnity("OnUploadAvatarResult"));
        // Each of the three tries logs one line for role7.
        assertEquals(3, ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.startsWith("上传图片 id:role7")).count());
    }

    @Test
    public void cancelledPickUploadsNothing() throws Exception {
        pick(Activity.RESULT_CANCELED);
        // A cancel writes no file and sends Unity nothing.
        assertFalse(new File(dir, "role7.jpg").exists());
        assertEquals(List.of(), unity("OnUploadAvatarResult"));
    }
}
