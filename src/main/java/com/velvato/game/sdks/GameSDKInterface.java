/*
 * Defines what a channel SDK must provide: abstract calls for setup, login, logout, payment and
 * role reports, most taking their data as one string, plus lifecycle hooks with empty bodies. A
 * subclass overrides only the hooks for the events it handles, and the rest stay no-ops.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What Unity calls on the SDK that GameActivity.GetSDKInstance returns, and the lifecycle hooks
 * that GameSDKManager forwards. The hooks do nothing here; a channel's SDK overrides them.
 */
public abstract class GameSDKInterface {
    public abstract void init();

    /**
     * Receives the activity's saved state. GameSDKManager.init2 calls it right after creating the
     * SDK.
     */
    public abstract void init2(Bundle savedInstanceState);

    public abstract String getSdkType();

    public abstract void setUid(String uid);

    /**
     * type chooses the action and data carries its arguments; GameActivityTest drives it with
     * types such as DLAuth and changeName, passing JSON or an empty string as data.
     */
    public abstract void extFunc(String type, String data);

    public abstract void login();

    public abstract void logout();

    public abstract void quitGame(String data);

    public abstract void pay(String data);

    public abstract void createRole(String data);

    public abstract void enterScene(String data);

    public abstract void roleUpgrade(String data);

    public void resume() {
    }

    public void pause() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void restart() {
    }

    public void destroy() {
    }

    public void finish() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void configurationChanged(Configuration config) {
    }

    public void saveInstanceState(Bundle outState) {
    }

    /**
     * Receives request codes the game itself started, so a subclass must ignore codes it does not
     * own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
