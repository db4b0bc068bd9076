package com.android.sns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.android.sns.sdk.ab.entry.StrategyEntry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickAppLauncherTest {
    private static final String ITEMS = "[{itemInfo:'hap://app/com.a.b',itemLimit:1,itemApn:0},{itemInfo:'hap://app/com.c.d',itemLimit:1,itemApn:113}]";
    private static final String REPORT = "sdk_fun_sdk2quick 0_0_1001_%s_[0-9a-f]{32}_0_http://a.b/%s\n";
    private Application app;
    private QuickAppLauncher launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkInstance.getInstance().init(app);
        Robolectric.buildActivity(Activity.class).setup();
        launcher = new QuickAppLauncher();
    }

    private static StrategyEntry strategy(String id, boolean enable, String items) throws Exception {
        return new StrategyEntry(new JSONObject("{strategyID:'" + id + "',strategyEnable:" + enable + ",strategyInterval:5,itemList:" + items + "}"));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Applies the strategy with a new launcher, as a new run of the app does, and returns what it opens. */
    private Intent launch(StrategyEntry strategy) {
        launcher = new QuickAppLauncher();
        apply(strategy);
        idle(5);
        return nextStarted();
    }

    private StrategyEntry apply(StrategyEntry strategy) {
        launcher.setStrategy(strategy);
        launcher.applyStrategy(strategy);
        return strategy;
    }

    private String reports() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProgressReport")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void applyStrategyOpensFirstItemAfterIntervalCountsItAndMovesOnAtLimit() throws Exception {
        StrategyEntry strategy = apply(strategy("1001", true, ITEMS));
        idle(4);
        assertNull(nextStarted());
        idle(1);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("hap://app/com.a.b?avid="));
        assertEquals(new ComponentName("com.miui.hybrid", "com.miui.hybrid.VendorDispatcherActivity"), intent.getComponent());
        assertEquals(1, LaunchCounterStore.getCount(app, "dpquick", DigestUtil.encode("hap://app/com.a.b"), 0));

        SdkInstance.getInstance().init(app); // the app starts again on the same day
        assertEquals("hap://app/com.c.d", launch(strategy("1001", true, ITEMS)).getDataString());
    }

    @Test
    public void launchIsAllowedOnceAStrategyIsSetUntilSomethingIsOpened() throws Exception {
        assertFalse(launcher.isLaunchAllowed());
        apply(strategy("1001", true, "[]"));
        idle(5);
        assertTrue(launcher.isLaunchAllowed()); // nothing was opened, so the launch is not counted
        apply(strategy("1001", true, ITEMS));
        idle(5);
        assertFalse(launcher.isLaunchAllowed());
    }

    @Test
    public void requestLaunchIsDroppedWhileRunningAndRefusedForDisabledStrategy() throws Exception {
        StrategyEntry strategy = apply(strategy("1001", true, ITEMS));
        idle(3);
        launcher.requestLaunch(strategy); // dropped: it would have put the launch 5 s from now
        idle(2);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        launcher = new QuickAppLauncher();
        apply(strategy);
        launcher.stop();
        launcher.requestLaunch(strategy("1001", false, ITEMS));
        idle(10);
        assertNull(nextStarted());
    }

    @Test
    public void stopCancelsThePendingLaunch() throws Exception {
        StrategyEntry strategy = apply(strategy("1001", true, ITEMS));
        launcher.stop();
        idle(10);
        assertNull(nextStarted());
        assertTrue(launcher.isLaunchAllowed());
    }

    @Test
    public void listenerHearsOnFinishedUntilCleared() throws Exception {
        final int[] finished = {0};
        launcher.setListener(new QuickAppLauncher.LaunchListener() {
            @Override
            public void onFinished() {
                finished[0]++;
            }
        });
        StrategyEntry strategy = apply(strategy("1001", true, ITEMS));
        idle(5);
        assertEquals(1, finished[0]);
        launcher.clearListener();
        launcher.requestLaunch(strategy);
        idle(5);
        assertEquals(1, finished[0]);
    }

    @Test
    public void linksAreSignedUnlessApnIs113() throws Exception {
        // apn 113: opened as it is.
        assertEquals("hap://app/com.c.d?q=1&r=2", launch(strategy("1001", true,
                "[{itemInfo:'hap://app/com.c.d?q=1&r=2',itemLimit:1,itemApn:113}]")).getDataString());
        // Other apns: signed, close is 0 but for strategy 2002.
        assertEquals("0", launch(strategy("1001", true, ITEMS)).getData().getQueryParameter("close"));
        // A parameter with two "=" makes a revise link, which replaces the original.
        String url = launch(strategy("2002", true, "[{itemInfo:'hap://app/com.e.f?q=7_3&u=x=y',itemLimit:1,itemApn:0}]")).getDataString();
        assertTrue(url, url.startsWith("hap://app/com.e.f?q=7_3&u=xy&avid="));
        Uri uri = Uri.parse(url);
        assertEquals("APP_ID_PLACEHOLDER", uri.getQueryParameter("avid"));
        assertEquals("COMPANY_ID_PLACEHOLDER", uri.getQueryParameter("cid"));
        assertEquals("", uri.getQueryParameter("oaid"));
        assertEquals(IdentifierProvider.getUuid(app), uri.getQueryParameter("uuid"));
        assertEquals("0.1.94", uri.getQueryParameter("ve"));
        assertEquals("1", uri.getQueryParameter("close"));
        assertTrue(uri.getQueryParameter("trackcode").matches("[0-9a-f]{32}"));
        assertTrue(uri.getQueryParameter("ts").matches("[0-9]+"));
        String signed = url.substring(url.indexOf("avid="), url.indexOf("&sc="));
        assertEquals(DigestUtil.sign(signed + "&key=SIGN_KEY_PLACEHOLDER"), uri.getQueryParameter("sc"));
    }

    @Test
    public void reportsTellWhetherTheLinkResolvedOrFailed() throws Exception {
        ComponentName hybrid = new ComponentName("com.miui.hybrid", "com.miui.hybrid.VendorDispatcherActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(hybrid);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("hap");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(hybrid, filter);
        launch(strategy("1001", true, "[{itemInfo:'hap://app/com.a.b?q=7_3&r=1',itemLimit:1,itemApn:0}]"));
        assertTrue(reports(), reports().matches("sdk_fun_sdk2quick 7_3_1001_dp_[0-9a-f]{32}_1_q:7@3@r:1@avid:.*\n"));

        ShadowLog.clear();
        assertEquals(Intent.ACTION_VIEW, launch(strategy("1001", true, "[{itemInfo:'http://a.b/c',itemLimit:1,itemApn:113}]")).getAction());
        assertTrue(reports(), reports().matches(String.format(REPORT, "eq", "c") + String.format(REPORT, "dp", "c")));

        ShadowLog.clear();
        shadowOf(app).checkActivities(true);
        launch(strategy("1001", true, "[{itemInfo:'http://a.b/d',itemLimit:1,itemApn:113}]"));
        assertTrue(reports(), reports().matches(String.format(REPORT, "eq", "d") + String.format(REPORT, "dp", "d") + String.format(REPORT, "ex", "d")));
    }

    @Test
    public void countersAreClearedOnANewDay() throws Exception {
        launch(strategy("1001", true, ITEMS));
        app.getSharedPreferences("timer", 0).edit().putString("day", "20000101").commit();
        SdkInstance.getInstance().init(app);
        assertTrue(launch(strategy("1001", true, ITEMS)).getDataString().startsWith("hap://app/com.a.b?"));
    }
}
