/*
 * Keeps process-wide static state: the SDK type string, a public application Context field, and
 * one GameSDKInterface. init2 must run before any forwarding call, because every forwarding method
 * calls through sdk, which is null until then. After that, each call passes its arguments through
 * unchanged.
 */
package com.velvato.game.sdks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Keeps the SDK type and the one GameSDK, which init2 creates once GameActivity.This is set, and
 * forwards the activity's lifecycle to it.
 */
public class GameSDKManager {
    public static Context MyApp;
    /**
     * Starts as "", so getSDKType returns an empty string rather than null before setSDKType runs.
     */
    private static String sdkType = "";
    private static GameSDKInterface sdk;

    public static void setSDKType(String type) {
        sdkType = type;
    }

    public static String getSDKType() {
        return sdkType;
    }

    public static GameSDKInterface getSDK() {
        return sdk;
    }

    /**
     * Each call builds a new GameSDK and replaces the old one, so a second init2 drops the earlier
     * SDK and any state it held.
     */
    public static void init2(Bundle savedInstanceState) {
        sdk = new GameSDK();
        sdk.init2(savedInstanceState);
    }

    public static void resume() {
        sdk.resume();
    }

    public static void pause() {
        sdk.pause();
    }

    public static void start() {
        sdk.start();
    }

    public static void stop() {
        sdk.stop();
    }

    public static void restart() {
        sdk.restart();
    }

    public static void destroy() {
        sdk.destroy();
    }

    public static void finish() {
        sdk.finish();
    }

    public static void onNewIntent(Intent intent) {
        sdk.onNewIntent(intent);
    }

    public static void configurationChanged(Configuration config) {
        sdk.configurationChanged(config);
    }

    public static void saveInstanceState(Bundle outState) {
        sdk.saveInstanceState(outState);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        sdk.onWindowFocusChanged(hasFocus);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
