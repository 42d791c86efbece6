/*
 * Builds a JSON object from eight login fields and passes its text to Unity's SetLoginInfo method
 * on the GameConfig.UnityDriver object. If building fails, it logs the error and sends nothing.
 */
package com.velvato.game;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the channel's login result to Unity as one JSON object.
 */
public class HaoyueUtils {
    public static void unitySendLoginInfo(String uid, String session, String account, String gameId,
                                          String gameChannelId, String channelId, String gameName, String gameVersion) {
        JSONObject info = new JSONObject();
        try {
            // A null argument is not stored: JSONObject.put with a null value removes the key, so
            // that key is left out of what Unity gets.
            info.put("uid", uid);
            info.put("session", session);
            info.put("account", account);
            info.put("gameId", gameId);
            info.put("gameChannelId", gameChannelId);
            info.put("channelId", channelId);
            info.put("gameName", gameName);
            info.put("gameVersion", gameVersion);
        } catch (JSONException e) {
            Log.e(GameConfig.GAME_TAG, "login info:" + e.getMessage());
            return;
        }
        UnityPlayer.UnitySendMessage(GameConfig.UnityDriver, "SetLoginInfo", info.toString());
    }
}
