/*
 * Holds the shared log tag and the name of the Unity receiver object.
 */
package com.velvato.game;

public class GameConfig {
    public static final String GAME_TAG = "Unity";
    public static String UnityDriver = "driver";
}
