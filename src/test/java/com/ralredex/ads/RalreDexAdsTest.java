/*
 * Robolectric tests that drive the in-house native and interstitial ad adapters from load to
 * click. Each test configures units with initSdk, builds an adapter on a picker for one unit name,
 * and drains the main looper with idle or idleFor so posted callbacks run before any assertion.
 * Events records each listener callback as a string such as "loaded", "failed:N" or "clicked", so
 * most checks compare that ordered list. Clicks are checked by taking the next activity intent the
 * shadow application recorded. The server field is used only by the download test and is shut down
 * after each test.
 */
package com.ralredex.ads;

import static com.ralredex.ads.AdTestSupport.idle;
import static com.ralredex.ads.AdTestSupport.idleFor;
import static com.ralredex.ads.AdTestSupport.initSdk;
import static com.ralredex.ads.AdTestSupport.picker;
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
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralredex.ads.adapter.interstitial.RalreDexInterstitialAdAdapter;
import com.ralredex.ads.adapter.nativead.BMobNativeAdAdapter;
import com.ralredex.ads.adapter.nativead.RalreDexNativeAdAdapter;
import com.ralredex.ads.core.RandomPicker;
import com.ralredex.ads.device.AdvertisingIdUtils;
import com.ralredex.ads.we.AdCache;
import com.ralredex.ads.we.WeInterstitialAdActivity;
import com.ralredex.ads.we.session.InterstitialSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RalreDexAdsTest {
    /**
     * Units keyed by the name a picker is built on. The "open" entry's openUrl holds {gaid} and
     * {geo}, which the click test expects filled with the advertising id and US. Its clickUrl and
     * landingUrl values come back as the interstitial's body and action texts. The "installed"
     * entry names a package that one test installs, and "skip" uses the package name SKIP; both
     * are expected to fail to load.
     */
    private static final String UNITS = "{"
            + "\"open\":{\"packageName\":\"com.example.open\",\"title\":\"Open app\","
            + "\"description\":\"sub\",\"clickUrl\":\"body\",\"landingUrl\":\"Get it\",\"openType\":0,"
            + "\"openUrl\":\"https://example.com/o?id={gaid}&c={geo}\",\"fallbackUrl\":\"https://example.com/f\"},"
            + "\"fallback\":{\"packageName\":\"com.example.fb\",\"openType\":0,\"fallbackUrl\":\"https://example.com/f\"},"
            + "\"store\":{\"packageName\":\"com.example.store\",\"openType\":1,\"referrer\":\"r1\"},"
            + "\"skip\":{\"packageName\":\"SKIP\"},"
            + "\"installed\":{\"packageName\":\"com.example.installed\"}}";

    /**
     * Assigned only in downloadClickFallsBackAndOpensTheApk, so it is null in every other test.
     */
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sharing one Events across calls gives one ordered list for several loads. The idle before
     * returning makes each load's callback land in events.seen before the next load starts.
     */
    private static RalreDexNativeAdAdapter loadNative(String unit, AdTestSupport.Events events) {
        RalreDexNativeAdAdapter ad = new RalreDexNativeAdAdapter(app(), picker(unit));
        ad.setAdListener(events);
        ad.loadAd();
        idle();
        return ad;
    }

    /** A view on screen in an activity. */
    private static FrameLayout hostView() {
        // setup() takes the activity through create, start and resume, so the container is
        // attached to a shown window. A container that is never laid out has no size and is not
        // counted as seen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout view = new FrameLayout(activity);
        activity.setContentView(view);
        return view;
    }

    /**
     * Each call consumes the recorded intent and returns the next one, or null when none is
     * queued, which is how tests assert that nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void inHouseAdLoadsUnlessInstalledSkippedOrUnknown() throws Exception {
        initSdk(UNITS);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // With this package present, the "installed" unit fails with the same code 3 as the SKIP
        // unit. The "nothing" unit, which is absent from UNITS, fails with code 1.
        shadowOf(app().getPackageManager()).installPackage(installed);
        AdTestSupport.Events events = new AdTestSupport.Events();
        RalreDexNativeAdAdapter ad = loadNative("open", events);
        assertEquals("Open app", ad.getAdTitle());
        assertEquals("sub", ad.getAdSubtitle());
        // 4 is the value the adapter reports as its source type; the test only pins it.
        assertEquals(4, ad.getAdSourceType());
        loadNative("installed", events);
        loadNative("skip", events);
        loadNative("nothing", events);
        // The order matches the four loads because loadNative idles after each one.
        assertEquals(Arrays.asList("loaded", "failed:3", "failed:3", "failed:1"), events.seen);
    }

    @Test
    public void clickOpensUrlOrStoreByOpenType() throws Exception {
        initSdk(UNITS);
        FrameLayout view = hostView();
        AdTestSupport.Events events = new AdTestSupport.Events();

        RalreDexNativeAdAdapter open = loadNative("open", events);
        open.registerViewForInteraction(view);
        view.performClick();
        idle();
        // The expected URL is built from the same AdvertisingIdUtils call the adapter uses, so it
        // matches whatever id the device yields.
        assertEquals("https://example.com/o?id=" + AdvertisingIdUtils.getAdvertisingId(app())
                + "&c=US", nextStarted().getDataString());
        assertTrue(events.seen.contains("clicked"));

        RalreDexNativeAdAdapter fallback = loadNative("fallback", events);
        fallback.registerViewForInteraction(view);
        view.performClick();
        // The "fallback" unit has no openUrl, so its click opens fallbackUrl. No idle is needed
        // before reading, so the start happens during performClick.
        assertEquals("https://example.com/f", nextStarted().getDataString());

        // Without a store app the click opens the store's web page, and is still reported.
        RalreDexNativeAdAdapter web = loadNative("store", events);
        web.registerViewForInteraction(view);
        // Clearing leaves "clicked" able to come only from this store click.
        events.seen.clear();
        view.performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.store&referrer=r1",
                nextStarted().getDataString());
        assertTrue(events.seen.contains("clicked"));

        shadowOf(app().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.vending", "Store"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.vending", "Store"), new IntentFilter(Intent.ACTION_MAIN) {{
                    addCategory(Intent.CATEGORY_LAUNCHER);
                }});
        RalreDexNativeAdAdapter store = loadNative("store", events);
        store.registerViewForInteraction(view);
        view.performClick();
        Intent market = nextStarted();
        assertEquals("market://details?id=com.example.store&referrer=r1", market.getDataString());
        assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity",
                market.getComponent().getClassName());
    }

    @Test
    public void downloadClickFallsBackAndOpensTheApk() throws Exception {
        server = new MockWebServer();
        // Port 0 binds a free loopback port. The responses are served in queue order: the 404
        // answers downloadUrl and the bytes answer fallbackUrl.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("APK-BYTES"));
        initSdk("{\"dl\":{\"packageName\":\"com.example.dl\",\"openType\":2,"
                + "\"downloadUrl\":\"" + server.url("/missing.apk") + "\","
                + "\"fallbackUrl\":\"" + server.url("/app.apk") + "\"}}");
        FrameLayout view = hostView();
        RalreDexNativeAdAdapter ad = loadNative("dl", new AdTestSupport.Events());
        ad.registerViewForInteraction(view);
        view.performClick();

        Intent install = null;
        // The download finishes off the main thread, so the loop polls up to 100 times with 50 ms
        // sleeps, about 5 seconds, idling each time until an install intent appears. If none
        // appears, install stays null and getType below throws.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            idle();
            install = nextStarted();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name comes from the fallback URL's last path segment, which proves the 404
        // download was not the one saved.
        File apk = new File(install.getData().getPath());
        assertEquals("app.apk", apk.getName());
        assertEquals("APK-BYTES", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Two requests: the failed download and the fallback.
        assertEquals(2, server.getRequestCount());
    }

    private static RalreDexInterstitialAdAdapter interstitial(String unit, int limit,
                                                              AdTestSupport.Events events) {
        RandomPicker picker = picker(unit);
        // limit is set before the adapter is built on the picker. Tests pass -1 where they do not
        // check the cap, and the cap test passes 1.
        picker.limit = limit;
        RalreDexInterstitialAdAdapter ad = new RalreDexInterstitialAdAdapter(app(), picker);
        ad.setAdListener(events);
        ad.loadAd();
        idle();
        return ad;
    }

    @Test
    public void interstitialShowsScreenThatClosesOnClick() throws Exception {
        initSdk(UNITS);
        AdTestSupport.Events events = new AdTestSupport.Events();
        // The unit name's shape matters: the rules test shows "we-nowhere-open", "ads-app-open"
        // and "we-app" each failing with code 1.
        RalreDexInterstitialAdAdapter ad = interstitial("we-app-open", -1, events);
        assertTrue(ad.isLoaded());
        // Loading a loaded ad makes no request, so no timeout follows.
        ad.loadAd();
        // Eleven idleFor units is long enough for a timeout to report if a second load had been
        // started, so the list would gain a failure.
        idleFor(11);
        assertEquals(Arrays.asList("loaded"), events.seen);

        ad.show();
        // show() only starts the screen by intent. Building the activity from that same intent
        // hands it the ralredex_unit_id extra that it uses to find the session.
        Intent intent = nextStarted();
        ActivityController<WeInterstitialAdActivity> screen =
                Robolectric.buildActivity(WeInterstitialAdActivity.class, intent).setup();
        idleFor(2);
        WeInterstitialAdActivity activity = screen.get();
        assertEquals("Open app", ((TextView) activity.findViewById(R.id.ralredex_title)).getText().toString());
        assertEquals("body", ((TextView) activity.findViewById(R.id.ralredex_body)).getText().toString());
        assertEquals("Get it", ((TextView) activity.findViewById(R.id.ralredex_action)).getText().toString());

        // Clicking the action reports clicked and finishes the screen. The list is read only after
        // pause, stop and destroy, by which point closed follows clicked.
        activity.findViewById(R.id.ralredex_action).performClick();
        idle();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "closed"), events.seen);

        // The extra is the key under which the session sits in AdCache.
        String uniqueId = intent.getStringExtra("ralredex_unit_id");
        // A click opens the ad for the session; it reports no close.
        InterstitialSession session = (InterstitialSession) AdCache.getInstance().getAd(uniqueId);
        final List<String> calls = new ArrayList<>();
        session.setCallback(new InterstitialSession.Callback2() {
            public void onOpen() { calls.add("open"); }
            public void onClose() { calls.add("close"); }
        });
        FrameLayout view = hostView();
        // The session's own adapter can also be registered on an ordinary view, and its click
        // reaches Callback2.onOpen.
        session.getAdapter().registerViewForInteraction(view);
        view.performClick();
        idle();
        assertEquals(Arrays.asList("open"), calls);

        // destroy removes the cached session and unloads the adapter. A later load then fails with
        // code 1, the same code as an unknown unit.
        ad.destroy();
        assertNull(AdCache.getInstance().getAd(uniqueId));
        assertFalse(ad.isLoaded());
        ad.loadAd();
        idle();
        assertEquals("failed:1", events.last());
    }

    @Test
    public void interstitialRulesUnitIdsFrequencyCapAndNetwork() throws Exception {
        initSdk(UNITS);
        AdTestSupport.Events events = new AdTestSupport.Events();
        interstitial("we-nowhere-open", -1, events);
        interstitial("ads-app-open", -1, events);
        interstitial("we-app", -1, events).show();
        // Each malformed unit fails with code 1. show() on the failed "we-app" ad then starts
        // nothing, as the null below confirms.
        assertEquals(Arrays.asList("failed:1", "failed:1", "failed:1"), events.seen);
        assertNull(nextStarted());

        // Platform 0 is shown at most limit times a day.
        RalreDexInterstitialAdAdapter capped = interstitial("we-app-open", 1, events);
        capped.show();
        assertTrue(nextStarted() != null);
        capped.show();
        assertNull(nextStarted());

        // Platform 11 loads through the BMob native adapter.
        RalreDexInterstitialAdAdapter bmob = interstitial("we-bmob-5001", -1, events);
        // last() is used because events collects every load in this test.
        assertEquals("loaded", events.last());
        bmob.show();
        WeInterstitialAdActivity screen =
                Robolectric.buildActivity(WeInterstitialAdActivity.class, nextStarted()).setup().get();
        // For the BMob-backed screen as well, the action click reports clicked and finishes it.
        screen.findViewById(R.id.ralredex_action).performClick();
        idle();
        assertEquals("clicked", events.last());
        assertTrue(screen.isFinishing());

        // With no network, the same unit that loaded above fails with code 2.
        AdTestSupport.offline();
        interstitial("we-app-open", -1, events);
        assertEquals("failed:2", events.last());
    }

    @Test
    public void registeredViewReportsShownOnceAndSilentLoadTimesOut() throws Exception {
        initSdk(UNITS);
        FrameLayout view = hostView();
        AdTestSupport.Events events = new AdTestSupport.Events();
        RalreDexNativeAdAdapter ad = loadNative("open", events);
        ad.registerViewForInteraction(view);
        // idleFor(5) leaves time for the visibility check to report the impression once.
        idleFor(5);
        assertEquals(Arrays.asList("loaded", "shown"), events.seen);
        // Registering again keeps one watcher in the container and reports no second impression.
        ad.registerViewForInteraction(view);
        idleFor(2);
        assertEquals(1, view.getChildCount());
        assertEquals(Arrays.asList("loaded", "shown"), events.seen);

        // A container not laid out yet has no size, so it is not seen.
        FrameLayout unlaid = new FrameLayout(app());
        new FrameLayout(app()).addView(unlaid);
        AdTestSupport.Events hidden = new AdTestSupport.Events();
        loadNative("open", hidden).registerViewForInteraction(unlaid);
        idleFor(3);
        assertEquals(Arrays.asList("loaded"), hidden.seen);

        // Without a placement BMob asks nothing, so only the timeout answers.
        BMobNativeAdAdapter silent = new BMobNativeAdAdapter(app(), picker());
        AdTestSupport.Events silentEvents = new AdTestSupport.Events();
        silent.setAdListener(silentEvents);
        silent.loadAd();
        idleFor(9);
        assertTrue(silentEvents.seen.isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("failed:4"), silentEvents.seen);
    }
}
