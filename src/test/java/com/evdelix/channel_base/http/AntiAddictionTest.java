/*
 * Checks the anti-addiction flow of HardCoreAddictionManager, AddictionManager and
 * NewAccountHttpHelper under Robolectric, against a UnionAccountServer on port 443. Each test
 * seeds a user's stored start time and online seconds through PreferenceUtil, starts an age report
 * or a check, then pumps the main looper until the UnionSdk counters, the UnionSdk log tag or an
 * Outcome shows the answer. AddictionManager is a process-wide singleton, so its timer is stopped
 * after every test, and the server is stopped too when one was started.
 */
package com.evdelix.channel_base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.PreferenceUtil;
import com.evdelix.channel_base.utils.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stubs.UnionAccountServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * The Robolectric application, used as the context for preferences and the managers.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that start no server, which is why stop checks it.
     */
    private UnionAccountServer server;

    /** The union SDK's part: it says whether the user is logged in and counts what it is asked. */
    static class UnionSdk implements IUnionSdk {
        /**
         * true by default; a test sets it false to play a logged-out user.
         */
        boolean loggedIn = true;
        /**
         * Counts the calls to showChannelRealNameUI; tests wait on this counter to know an answer
         * arrived.
         */
        int realNameShown;
        /**
         * Counts the logout calls; a used-up day is detected by this counter going to 1.
         */
        int logouts;

        @Override
        public boolean isSecondLoginSuccess() {
            return loggedIn;
        }

        @Override
        public void showChannelRealNameUI() {
            realNameShown++;
        }

        @Override
        public void logout(Context context, UnionCallBack callBack) {
            logouts++;
        }
    }

    /** Records one request's outcome. */
    static class Outcome implements UnionCallBack {
        /**
         * Each callback adds one line, such as "success 1" or "failure 10 msg", so comparing the
         * whole list also catches a second call.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onSuccess(Object object) {
            seen.add("success " + object);
        }

        @Override
        public void onFailure(int code, String msg) {
            seen.add("failure " + code + " " + msg);
        }
    }

    private void startServer() throws Exception {
        server = new UnionAccountServer().start(443, "stubs/unionsdk.p12");
    }

    @After
    public void stop() {
        // Keeps one test's timer from ticking into the next, since every test shares the same
        // manager.
        AddictionManager.getInstance().stop();
        if (server != null) {
            server.stop();
        }
    }

    private static UnionUserInfo user(String id) {
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id(id);
        // nanoTime makes the token differ on every call, even for the same id.
        user.setAccess_token("token-" + id + "-" + System.nanoTime());
        return user;
    }

    /** Runs the main looper, with its clock, until the condition holds or 15 s have passed. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 100 ms so background threads can progress, then advances the looper's
        // clock 100 ms; 150 rounds give both clocks about 15 s.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String msg) {
        // Matches by prefix over every UnionSdk-tag line logged since the test began.
        return ShadowLog.getLogsForTag("UnionSdk").stream().anyMatch(item -> item.msg.startsWith(msg));
    }

    private void playedToday(String id, int seconds) {
        // Keys are the id followed by a fixed suffix, such as "u1user_start_time". A start time of
        // now, in epoch seconds, makes the stored seconds count as played today.
        PreferenceUtil.putInt(context, id + "user_start_time", (int) (System.currentTimeMillis() / 1000));
        PreferenceUtil.putInt(context, id + "user_online_time", seconds);
    }

    @Test
    public void minorsAgeReportStartsTheCheckAndTheTimerAsksAgainWhenTimeIsUp() throws Exception {
        startServer();
        UnionSdk sdk = new UnionSdk();
        // Leaves u1 exactly 50 s of MINOR_SECONDS_A_DAY.
        playedToday("u1", UnionAccountServer.MINOR_SECONDS_A_DAY - 50);
        HardCoreAddictionManager.getInstance().reportUserAge(context, user("u1"), 12, sdk);
        // Age 12 with a logged-in SDK runs the check, and the single request for the real-name UI
        // marks that the answer arrived.
        await(() -> sdk.realNameShown == 1);
        AddictionManager manager = AddictionManager.getInstance();
        // The allowance is the day's limit minus the seeded seconds: MINOR_SECONDS_A_DAY -
        // (MINOR_SECONDS_A_DAY - 50) = 50.
        assertEquals(50, manager.getCanPlayTime());
        // The manager's notice is shown as a toast.
        assertEquals(manager.antiMsg, ShadowToast.getTextOfLatestToast());
        assertNotNull(manager.timer);

        // The first tick, 3 s on, counts 60 s, which uses up the 50 s left: the check runs again.
        await(() -> sdk.logouts == 1);
        // Time used up leaves an allowance of 0 and a null timer.
        assertEquals(0, manager.getCanPlayTime());
        assertNull(manager.timer);
    }

    @Test
    public void usedUpDayLogsOutAndAdultIsNotLimited() throws Exception {
        startServer();
        UnionSdk minor = new UnionSdk();
        // u2 has already played the whole day's limit.
        playedToday("u2", UnionAccountServer.MINOR_SECONDS_A_DAY);
        // Calling checkIndulge directly skips the age report.
        AddictionManager.getInstance().checkIndulge(context, user("u2"), minor);
        await(() -> minor.logouts == 1);
        // An exhausted day leads straight to logout, without asking for the real-name UI.
        assertEquals(0, minor.realNameShown);
        assertNull(AddictionManager.getInstance().timer);

        UnionSdk adult = new UnionSdk();
        // Age 20 reports an adult.
        HardCoreAddictionManager.getInstance().reportUserAge(context, user("u3"), 20, adult);
        // The -1 allowance in the log stands for no limit: the SDK is asked nothing, and no timer
        // starts.
        await(() -> logged("防沉迷 canPlayTime = -1"));
        assertEquals(0, adult.logouts + adult.realNameShown);
        assertNull(AddictionManager.getInstance().timer);
    }

    @Test
    public void anotherDayStartsAfresh() throws Exception {
        startServer();
        // Earlier in this process another user's time was read, while logged out.
        UnionSdk loggedOut = new UnionSdk();
        loggedOut.loggedIn = false;
        playedToday("u7", 600);
        AddictionManager manager = AddictionManager.getInstance();
        // Runs before u4's check, so the singleton has already handled another user when u4 is
        // checked.
        manager.checkIndulge(context, user("u7"), loggedOut);

        UnionSdk sdk = new UnionSdk();
        // Exactly 24 h before now, in epoch seconds, so the stored start is on the previous day.
        int yesterday = (int) (System.currentTimeMillis() / 1000) - 24 * 3600;
        PreferenceUtil.putInt(context, "u4user_start_time", yesterday);
        // Yesterday's full limit must not count against today.
        PreferenceUtil.putInt(context, "u4user_online_time", UnionAccountServer.MINOR_SECONDS_A_DAY);
        manager.checkIndulge(context, user("u4"), sdk);
        await(() -> sdk.realNameShown == 1);
        assertEquals(0, sdk.logouts);
        // The whole limit is available again.
        assertEquals(UnionAccountServer.MINOR_SECONDS_A_DAY, manager.getCanPlayTime());
        // The stored start time has been rewritten to a moment today; only the date part of
        // "yyyy-MM-dd HH:mm:ss" is compared.
        assertEquals(TimeUtil.nowDay(), TimeUtil.dateChange(PreferenceUtil.getInt(context, "u4user_start_time")).split(" ")[0]);

        // The timer counts ten minutes, then the day turns: its next tick starts the count afresh.
        manager.timer.cancel();
        // Running the task directly makes each tick happen at once and in order, without waiting
        // out the timer's period.
        for (int i = 0; i < 10; i++) {
            manager.task.run();
        }
        // Reflection moves the private startTime back a day, so the next tick sees a new day.
        Field startTime = AddictionManager.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setInt(manager, yesterday);
        manager.task.run();
        // Asks the server again; the second canPlayTime log line awaited below marks its answer.
        manager.requestIndulge(true);
        await(() -> ShadowLog.getLogsForTag("UnionSdk").stream().filter(item -> item.msg.startsWith("防沉迷 canPlayTime")).count() == 2);
        // Once the day has turned, the counted minutes are dropped and the full limit is back.
        assertEquals(UnionAccountServer.MINOR_SECONDS_A_DAY, manager.getCanPlayTime());
    }

    @Test
    public void notLoggedInSendsNothing() throws Exception {
        UnionSdk sdk = new UnionSdk();
        sdk.loggedIn = false;
        // Both calls go down the logged-out path, and each logs its line once.
        HardCoreAddictionManager.getInstance().reportUserAge(context, user("u5"), 12, sdk);
        AddictionManager.getInstance().checkIndulge(context, user("u5"), sdk);
        // The sleep and the 2 s of looper time give any request that was sent a chance to be
        // logged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly two lines: one from the age report and one from the check.
        assertEquals(2, ShadowLog.getLogsForTag("UnionSdk").stream().filter(item -> item.msg.equals("防沉迷：未登录")).count());
        // NetworkClient logs every request it finishes with a line starting "http ", so none means
        // nothing was sent.
        assertTrue(!logged("http "));
    }

    @Test
    public void xiaomiRealNameNeedsIdAndKey() throws Exception {
        startServer();
        Outcome adult = new Outcome();
        // With both id and key present, the answer is real-name type 1.
        NewAccountHttpHelper.getInstance().checkXiaomiRealName("open-1", "key-1", adult);
        await(() -> !adult.seen.isEmpty());
        assertEquals(List.of("success 1"), adult.seen);

        Outcome refused = new Outcome();
        // An empty key is refused with code 10 and that message.
        NewAccountHttpHelper.getInstance().checkXiaomiRealName("open-1", "", refused);
        await(() -> !refused.seen.isEmpty());
        assertEquals(List.of("failure 10 open_id and open_key are required"), refused.seen);
    }

    @Test
    public void networkFailureFailsTheCheckAndResendsTheAgeReport() throws Exception {
        Outcome check = new Outcome();
        // TreeMap iterates in key order, so the pairs always come out in the same order.
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("access_token", "token-u6");
        map.put("online_time", 0);
        // No server is listening yet: the check fails once with code 10 and does not retry.
        NewAccountHttpHelper.getInstance().checkIndulge(map, check);
        await(() -> !check.seen.isEmpty());
        assertEquals(List.of("failure 10 网络异常"), check.seen);

        Outcome report = new Outcome();
        map.put("age", 12);
        // The age report instead retries after network errors. The test waits for at least two
        // error lines, then starts the server, and a later try succeeds with true.
        NewAccountHttpHelper.getInstance().reportUserAge(map, report);
        await(() -> ShadowLog.getLogsForTag("UnionSdk").stream().filter(item -> item.msg.equals("activate 网络错误～")).count() >= 2);
        startServer();
        await(() -> !report.seen.isEmpty());
        assertEquals(List.of("success true"), report.seen);
    }
}
