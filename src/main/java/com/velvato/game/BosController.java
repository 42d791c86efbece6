/*
 * Uploads and downloads avatar images in a Baidu BOS bucket, each object stored under the player's
 * role id, and reports results to the Unity "driver" object. Init must run first because it builds
 * the shared client that both transfer methods use. UploadImage and DownLoadImage each start their
 * own background thread, so the network work stays off the caller's thread. Results go back to
 * Unity through GameActivity.This.runOnUiThread, so the activity must already exist.
 */
package com.velvato.game;

import android.util.Log;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class BosController {
    /**
     * One shared instance, created when the class loads; GameActivity.InitBaiDuBos calls Init on
     * it.
     */
    public static BosController Instance = new BosController();
    /**
     * Stays null until Init succeeds; a transfer started before that throws inside its worker
     * thread, and the catch blocks there handle it.
     */
    private BosClient client;
    private BosClientConfiguration config;
    /**
     * Fixed bucket for every transfer; the object key is always the role id passed in.
     */
    private String BucketName = "mwygz";
    private String accessKeyID;
    private String secretAccessKey;

    /**
     * Builds the configuration from the given key pair and the fixed endpoint, then creates the
     * client; any exception is only logged, and the previous client (null on the first call) stays
     * in place.
     */
    public void Init(String ak, String sk) {
        try {
            this.accessKeyID = ak;
            this.secretAccessKey = sk;

            config = new BosClientConfiguration();
            config.setCredentials(new DefaultBceCredentials(accessKeyID, secretAccessKey));
            config.setEndpoint("https://gz.bcebos.com");

            client = new BosClient(config);
            Log.e(GameConfig.GAME_TAG, "BOS初始化完毕");
        } catch (Exception e) {
            Log.e(GameConfig.GAME_TAG, "初始化失败   \n" + Log.getStackTraceString(e));

        }
    }

    /**
     * Tries the upload up to three times on a new thread, sending the ETag to Unity on success or
     * an empty string after every attempt has thrown.
     */
    public void UploadImage(final String roleId, final String filePath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int uploadNum = -1;
                // uploadNum starts at -1, so the pre-increment gives 0, 1 and 2 for the attempts
                // and stops the loop when it reaches 3.
                while (++uploadNum != 3) {
                    try {
                        Log.e(GameConfig.GAME_TAG, "上传图片 id:" + roleId + " path:" + filePath + " uploadNum" + uploadNum);
                        //直接上传文件
                        final String ETag = client.putObject(BucketName, roleId, new File(filePath)).getETag();

                        //表示上传成功
                        if (!"".equals(ETag)) {
                            // UnitySendMessage is posted to the UI thread, and ETag is final so
                            // the inner Runnable can capture it.
                            GameActivity.This.runOnUiThread((new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage("driver", "OnUploadAvatarResult", ETag);
                                }
                            }));
                        }
                        // Returning here skips the failure report below; only an exception moves
                        // the loop on to another attempt.
                        return;
                    } catch (BceServiceException e) {
                        Log.e(GameConfig.GAME_TAG, "百度云存储 Error ErrorCode: " + e.getErrorCode());
                        Log.e(GameConfig.GAME_TAG, "百度云存储 Error RequestId: " + e.getRequestId());
                        Log.e(GameConfig.GAME_TAG, "百度云存储 Error StatusCode: " + e.getStatusCode());
                        Log.e(GameConfig.GAME_TAG, "百度云存储 Error Message: " + e.getMessage());
                        Log.e(GameConfig.GAME_TAG, "百度云存储 Error ErrorType: " + e.getErrorType());
                        continue;
                    } catch (BceClientException e) {
                        Log.e(GameConfig.GAME_TAG, "百度云存储 Error Message: " + e.getMessage());
                        continue;
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(GameConfig.GAME_TAG, "百度云存储 "+e.getMessage());
                        continue;
                    }
                }
                // Reached only when all three attempts threw; an empty string in place of an ETag
                // is the failure result.
                GameActivity.This.runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("driver", "OnUploadAvatarResult", "");
                    }
                }));
            }
        });
        t.start();
    }

    /**
     * Makes a single download attempt on a new thread and writes the object to imgPath/roleID.png.
     */
    public void DownLoadImage(final String roleID, final String imgPath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(GameConfig.GAME_TAG, "下载图片 id:" + roleID + " path:" + imgPath);
                    // For example, imgPath "/data/x" with roleID "42" gives the file
                    // "/data/x/42.png".
                    final String ETag = client.getObject(new GetObjectRequest(BucketName, roleID), new File(imgPath, roleID + ".png")).getETag();

                    if (!"".equals(ETag)) {
                        GameActivity.This.runOnUiThread((new Runnable() {
                            @Override
                            public void run() {
                                // The role id is sent with the ETag so the receiver knows which
                                // avatar arrived; for example, "42" and "e1" give "42#e1".
                                String msg = roleID + "#" + ETag;
                                UnityPlayer.UnitySendMessage("driver", "OnDownloadAvatarResult", msg);
                            }
                        }));

                    }
                } catch (BceServiceException e) {
                    Log.e(GameConfig.GAME_TAG, "百度云存储 Error ErrorCode: " + e.getErrorCode());
                    Log.e(GameConfig.GAME_TAG, "百度云存储 Error RequestId: " + e.getRequestId());
                    Log.e(GameConfig.GAME_TAG, "百度云存储 Error StatusCode: " + e.getStatusCode());
                    Log.e(GameConfig.GAME_TAG, "百度云存储 Error Message: " + e.getMessage());
                    Log.e(GameConfig.GAME_TAG, "百度云存储 Error ErrorType: " + e.getErrorType());
                } catch (BceClientException ex) {
                    Log.e(GameConfig.GAME_TAG, "百度云存储ClientException：" + ex.getMessage());
                } catch (Exception exx) {
                    Log.e(GameConfig.GAME_TAG, "百度云存储Exception：" + exx.getMessage());
                }
            }
        });
        t.start();

    }

}
