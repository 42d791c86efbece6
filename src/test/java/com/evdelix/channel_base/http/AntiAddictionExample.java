/*
 * Walks one anti-addiction scenario and prints the results instead of asserting them. A
 * UnionAccountServer on port 443 answers the requests, and an anonymous IUnionSdk reports a
 * logged-in user and prints what it is asked. Between steps the main looper is pumped by hand, so
 * the callbacks posted by NetworkClient's background threads actually run.
 */
package com.evdelix.channel_base.http;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.UnionAccountServer;

/**
 * Plays the union SDK's part against the account server stand-in: a minor logs in, the age is
 * reported, the play-time check runs, then the Xiaomi real-name check.
 * Run: mvn -B test -Dtest=AntiAddictionExample
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionExample {
    /**
     * Each round sleeps 100 ms of real time so background HTTP threads can progress, then advances
     * the looper's clock by 100 ms so posted callbacks and due timers run. runMainLooper(2000)
     * thus gives about 20 rounds.
     */
    private static void runMainLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playTheUnionSdk() throws Exception {
        // Started before any request so there is a server to answer it; its key material is loaded
        // from stubs/unionsdk.p12.
        UnionAccountServer server = new UnionAccountServer().start(443, "stubs/unionsdk.p12");
        Context context = RuntimeEnvironment.getApplication();
        IUnionSdk unionSdk = new IUnionSdk() {
            @Override
            public boolean isSecondLoginSuccess() {
                // Answering true lets the managers send requests; AntiAddictionTest shows that a
                // false answer sends none.
                return true;
            }

            @Override
            public void showChannelRealNameUI() {
                System.out.println("union SDK asked: show the real-name UI");
            }

            @Override
            public void logout(Context context, UnionCallBack callBack) {
                System.out.println("union SDK asked: log out");
            }
        };
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id("example-user");
        user.setAccess_token("example-token");

        // Age 15 reports a minor, which leads to the play-time check; the following 2 s of pumping
        // let both answers arrive.
        HardCoreAddictionManager.getInstance().reportUserAge(context, user, 15, unionSdk);
        runMainLooper(2000);
        AddictionManager manager = AddictionManager.getInstance();
        System.out.println("allowance today: " + manager.getCanPlayTime() + " s; notice: " + ShadowToast.getTextOfLatestToast());
        // Stops the singleton's timer so it does not keep ticking through the next step.
        manager.stop();

        NewAccountHttpHelper.getInstance().checkXiaomiRealName("example-open-id", "example-open-key", new UnionCallBack() {
            @Override
            public void onSuccess(Object realNameType) {
                System.out.println("Xiaomi real name type: " + realNameType);
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println("Xiaomi real name failed: " + code + " " + msg);
            }
        });
        // Pumps again so the answer reaches the callback before the server stops.
        runMainLooper(1000);
        server.stop();
    }
}
