/*
 * Robolectric tests of the app's AdUtils helpers and the AdSdk singleton: per-screen banners,
 * interstitial preload and show, and handling of unknown units. Each test gets a fresh resumed
 * activity. parent() attaches new containers to its content view, and banner() reads what was
 * rendered. idle() drains the main looper so posted ad callbacks run before assertions.
 */
package com.ralveren.adsdk;

import static com.ralredex.ads.AdTestSupport.countLogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvolor.app.Utils.AdUtils;
import com.ralredex.ads.we.WeInterstitialAdActivity;
import com.ralveren.adsdk.listener.SimpleAdSdkListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The container is added to android.R.id.content so it sits in the shown window.
     */
    private FrameLayout parent() {
        FrameLayout parent = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(parent);
        return parent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks first children down to a leaf and returns its text if it is a TextView. A parent with
     * no children stops at itself, a FrameLayout, and gives null.
     */
    private static String banner(ViewGroup parent) {
        View view = parent;
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void bannersLoadTheUnitOfEachScreenIntoItsParent() {
        FrameLayout sounds = parent();
        FrameLayout habit = parent();
        // Hidden before loading; the assertion below expects loading to make it visible again.
        habit.setVisibility(View.GONE);
        FrameLayout setting = parent();
        FrameLayout other = parent();
        FrameLayout main = parent();
        AdUtils.loadBannerAd(activity, sounds, AdUtils.SOUNDS_INDEX);
        AdUtils.loadBannerAd(activity, habit, AdUtils.HABIT_INDEX);
        AdUtils.loadBannerAd(activity, setting, AdUtils.SETTING_INDEX);
        // Index 3 matches no screen unit, so this container stays empty.
        AdUtils.loadBannerAd(activity, other, 3);
        // Without an index, the main screen's unit is used, the one rendered as "BMob ad 1001".
        AdUtils.loadBannerAd(activity, main);
        idle();

        assertEquals("BMob ad 1002", banner(sounds));
        assertEquals("BMob ad 1003", banner(habit));
        assertEquals(View.VISIBLE, habit.getVisibility());
        assertEquals("BMob ad 1004", banner(setting));
        assertEquals(0, other.getChildCount());
        assertEquals("BMob ad 1001", banner(main));
    }

    @Test
    public void interstitialPreloadsAndShowsAtOnce() {
        AdUtils.loadAd(activity);
        idle();
        // A single idle is enough for the preload to finish.
        assertTrue(AdSdk.get(activity).isInterstitialLoaded("interstitial"));

        AdUtils.showAd(activity);
        // With the unit already loaded, showAd starts the screen at once, without idling.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WeInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("ralredex_unit_id"));
    }

    @Test
    public void showWithNothingLoadedLoadsThenShowsOnce() {
        AdUtils.loadAd(activity);
        AdUtils.showAd(activity);
        // show() before the load's callback has run starts nothing yet. After one idle exactly one
        // screen starts, and the second read returns null.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WeInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // A unit that is ready answers at once.
        final List<String> loaded = new ArrayList<>();
        // No idle before the assertion: a unit that is already loaded calls onLoaded
        // synchronously.
        AdSdk.get(activity).loadInterstitial("interstitial", new SimpleAdSdkListener() {
            @Override
            public void onLoaded(String unitId, String network, String ritId) {
                loaded.add(unitId);
            }
        });
        assertEquals(Arrays.asList("interstitial"), loaded);
    }

    @Test
    public void sdkStartsOnceAndIgnoresUnknownUnits() {
        // Clearing the log makes countLogs see only this test's lines.
        ShadowLog.clear();
        AdSdk sdk = AdSdk.get(activity);
        // The activity and its application yield the same instance.
        assertSame(sdk, AdSdk.get(activity.getApplication()));
        assertEquals(1, countLogs("init zone alvolor-voice-zone"));

        FrameLayout parent = parent();
        sdk.loadAdView("nothing", new AdParams.Builder().build(), null);
        sdk.loadInterstitial("nothing");
        // "interstitial" is a known unit but not a banner unit, so loadAdView logs it as unknown.
        sdk.loadAdView("interstitial", new AdParams.Builder().build(), null); // not a banner unit
        idle();
        sdk.showAdView("nothing", parent);
        assertEquals(0, parent.getChildCount());
        assertFalse(sdk.isInterstitialLoaded("nothing"));
        // "nothing" appears in four calls, but only two of them log it.
        assertEquals(2, countLogs("unknown unit nothing"));
        assertEquals(1, countLogs("unknown unit interstitial"));
    }
}
