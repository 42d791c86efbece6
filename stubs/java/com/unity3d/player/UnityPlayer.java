/*
 * Stand-in for Unity's player (the engine is not rebuilt here). It keeps the activity that made it
 * and writes each message the game sends to Unity as one log line, tag "UnitySendMessage":
 * "<object>.<method>: <message>".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("UnitySendMessage", object + "." + method + ": " + message);
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
