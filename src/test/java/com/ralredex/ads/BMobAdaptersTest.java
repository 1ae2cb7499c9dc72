/*
 * Exercises the BMob adapters under Robolectric: the init adapter and the banner, interstitial and
 * native ad adapters. setUp initialises AdSdk2 with no in-house units and provides an activity
 * whose content is an empty FrameLayout that banners show into. Each adapter gets a single-id
 * picker, AdTestSupport.Events records its callbacks as strings, and idle or idleFor drive the
 * main looper so asynchronous results arrive before each assertion. The checks cover hut switching
 * and the package receiver, the event order of each ad kind, and how SDK errors map to library
 * codes.
 */
package com.ralredex.ads;

import static com.ralredex.ads.AdTestSupport.countLogs;
import static com.ralredex.ads.AdTestSupport.idle;
import static com.ralredex.ads.AdTestSupport.idleFor;
import static com.ralredex.ads.AdTestSupport.initSdk;
import static com.ralredex.ads.AdTestSupport.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bmob.adsdk.PackageAddedReceiver;
import com.ralredex.ads.adapter.AdAdapter;
import com.ralredex.ads.adapter.banner.BMobBannerAdAdapter;
import com.ralredex.ads.adapter.init.BMobInitAdapter;
import com.ralredex.ads.adapter.interstitial.BMobInterstitialAdAdapter;
import com.ralredex.ads.adapter.nativead.BMobNativeAdAdapter;
import com.ralredex.ads.core.AdSdk2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BMobAdaptersTest {
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        initSdk("{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        idle();
    }

    /**
     * Counts registered receivers that are PackageAddedReceiver instances, so tests compare before
     * and after rather than assume zero.
     */
    private static int pkgReceivers(Application application) {
        int count = 0;
        for (Object wrapper : shadowOf(application).getRegisteredReceivers()) {
            if (((org.robolectric.shadows.ShadowApplication.Wrapper) wrapper).broadcastReceiver
                    instanceof PackageAddedReceiver) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void initStartsHutRegistersReceiverAndFollowsSdkLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int receivers = pkgReceivers(app);
        BMobInitAdapter init = new BMobInitAdapter();
        ShadowLog.clear();
        // One init logs the zone once, starts the hut once and registers exactly one more package
        // receiver.
        init.init(app);
        assertEquals(1, countLogs("init zone alvolor-voice-zone"));
        assertEquals(1, countLogs("hut started"));
        assertEquals(receivers + 1, pkgReceivers(app));

        // Each load of AdSdk2 re-applies the hut, through AdSdk2's own adapter and this one.
        AdSdk2.getInstance().init(app, new JSONObject("{\"hut\":false}"));
        ShadowLog.clear();
        idle();
        // Two adapters react, so each message appears twice.
        assertEquals(2, countLogs("turn off hut after init"));
        assertEquals(2, countLogs("hut stopped"));

        receivers = pkgReceivers(app);
        init.deInit();
        // deInit removes the one receiver that init added.
        assertEquals(receivers - 1, pkgReceivers(app));
        AdSdk2.getInstance().init(app, new JSONObject("{\"hut\":true}"));
        ShadowLog.clear();
        idle();
        // With this adapter de-initialised, the turn-on message is expected once instead of twice.
        assertEquals(1, countLogs("turn on hut after init"));

        // A context reporting a package name the SDK does not recognise makes init log a failure.
        Context unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.unknown";
            }
        };
        ShadowLog.clear();
        new BMobInitAdapter().init(unknown);
        assertEquals(1, countLogs("bmob init failed."));
    }

    @Test
    public void bannerLoadsShowsInContainerAndReportsShownAndClicked() {
        BMobBannerAdAdapter banner = new BMobBannerAdAdapter(container, picker("3001"));
        AdTestSupport.Events events = new AdTestSupport.Events();
        banner.setAdListener(events);
        banner.loadAd();
        idle();
        assertEquals(Arrays.asList("loaded"), events.seen);

        banner.show();
        idle();
        View bannerView = container.getChildAt(0);
        // The banner view is a TextView whose text names the slot id.
        assertEquals("BMob ad 3001", ((TextView) bannerView).getText().toString());
        bannerView.performClick();
        idle();
        idleFor(20); // a result cancels the load timeout
        assertEquals(Arrays.asList("loaded", "shown", "clicked"), events.seen);

        // A picker with no ids fails at once with code 0.
        BMobBannerAdAdapter empty = new BMobBannerAdAdapter(container, picker());
        AdTestSupport.Events emptyEvents = new AdTestSupport.Events();
        empty.setAdListener(emptyEvents);
        empty.loadAd();
        idleFor(20); // failed before super.loadAd(): no timeout follows
        assertEquals(Arrays.asList("failed:0"), emptyEvents.seen);
    }

    @Test
    public void interstitialLoadsShowsAndTracksItsFlags() {
        BMobInterstitialAdAdapter ad = new BMobInterstitialAdAdapter(activity, picker("3002"));
        AdTestSupport.Events events = new AdTestSupport.Events();
        ad.setAdListener(events);
        ad.loadAd();
        idle();
        assertTrue(ad.isLoaded());

        ad.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ad.isShown());
        // Showing consumes the ad: it is shown but no longer loaded.
        assertFalse(ad.isLoaded());
        ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
        assertFalse(ad.isShown());
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), events.seen);
    }

    @Test
    public void nativeAdGivesItsAssetsAndForwardsClicksAndShown() {
        BMobNativeAdAdapter ad = new BMobNativeAdAdapter(activity, picker("3003"));
        AdTestSupport.Events events = new AdTestSupport.Events();
        ad.setAdListener(events);
        ad.loadAd();
        idle();
        assertEquals("loaded", events.last());
        // The assets carry the slot id; the title ends in #1 and the cover URL uses the bmob
        // scheme.
        assertEquals("BMob ad 3003 #1", ad.getAdTitle());
        assertEquals("640x320 native ad of slot 3003", ad.getAdBody());
        assertEquals("Open", ad.getCallToAction());
        assertNotNull(ad.getIconUrl());
        assertEquals("bmob://3003/0/image", ad.getCoverUrl());
        assertEquals(9, ad.getAdSourceType());

        TextView title = new TextView(activity);
        TextView action = new TextView(activity);
        container.addView(title);
        container.addView(action);
        // Only action is passed as clickable, so only its click counts; registering fires shown
        // once.
        ad.registerViewForInteraction(container, Arrays.asList(action));
        idle();
        action.performClick();
        title.performClick(); // not one of the clickables
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "clicked"), events.seen);

        // Registering again, now with title, fires a second shown and makes title clickable.
        ad.registerViewForInteraction(title);
        title.performClick();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "shown", "clicked"), events.seen);
    }

    @Test
    public void sdkErrorsMapToLibraryCodes() {
        // Each adapter maps the SDK's errors on its own: too frequent 1, no fill 3, network 2,
        // not initialised 0.
        List<String> expected = new ArrayList<>();
        for (int kind = 0; kind < 3; kind++) {
            AdTestSupport.Events events = new AdTestSupport.Events();
            // Each kind gets its own slot, "400" to "402".
            String slot = "40" + kind;
            // Six loads three seconds apart: the first five load and the sixth gets no fill, code
            // 3.
            for (int i = 0; i < 6; i++) {
                load(activity, kind, slot, events);
                idleFor(3);
            }
            // Two more loads with no idling between them: the first is again no fill, and the
            // second, too soon after, is too frequent, code 1.
            load(activity, kind, slot, events);
            load(activity, kind, slot, events);
            idle();
            assertEquals(Arrays.asList("loaded", "loaded", "loaded", "loaded", "loaded", "failed:3",
                    "failed:3", "failed:1"), events.seen);
        }
        // With every network down, a fresh slot of each kind fails with code 2.
        AdTestSupport.offline();
        for (int kind = 0; kind < 3; kind++) {
            AdTestSupport.Events events = new AdTestSupport.Events();
            load(activity, kind, "41" + kind, events);
            idle();
            assertEquals("failed:2", events.last());
        }
    }

    @Test
    public void loadsFailWithCodeZeroBeforeTheSdkIsInitialised() {
        // setUp initialised the SDK for the application, which this context does not belong to.
        Context other = new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return new Application();
            }
        };
        for (int kind = 0; kind < 3; kind++) {
            AdTestSupport.Events events = new AdTestSupport.Events();
            load(other, kind, "42" + kind, events);
            idle();
            assertEquals("failed:0", events.last());
        }
    }

    private static void load(Context context, int kind, String slot, AdTestSupport.Events events) {
        // Kind 0 is a banner in its own new FrameLayout, 1 an interstitial and 2 a native ad, each
        // with a single-id picker for the slot.
        AdAdapter ad = kind == 0 ? new BMobBannerAdAdapter(new FrameLayout(context), picker(slot))
                : kind == 1 ? new BMobInterstitialAdAdapter(context, picker(slot))
                : new BMobNativeAdAdapter(context, picker(slot));
        ad.setAdListener(events);
        ad.loadAd();
    }
}
