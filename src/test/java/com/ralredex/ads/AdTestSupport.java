/*
 * Shared helpers for the ad library tests: they initialise AdSdk2 from JSON, build RandomPickers,
 * take the network down, drive Robolectric's main looper and count log lines. Events turns
 * listener callbacks into strings that tests compare in order.
 */
package com.ralredex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralredex.ads.core.AdEventListener;
import com.ralredex.ads.core.AdSdk2;
import com.ralredex.ads.core.RandomPicker;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared set-up of the ad library tests: the config, pickers and a recording listener. */
public class AdTestSupport {

    /** Gives AdSdk2 the config: hut on, and the in-house units given as JSON text. */
    public static void initSdk(String wnuJson) throws Exception {
        // The text is spliced into the JSON unparsed, so wnuJson must itself be a valid JSON value
        // such as "{}".
        AdSdk2.getInstance().init(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"hut\":true,\"wnu\":" + wnuJson + "}"));
    }

    /**
     * Sets the picker's fields directly: index 7, limit -1 and delay 10, with the ids copied into
     * a new mutable list; no ids gives an empty list.
     */
    public static RandomPicker picker(String... ids) {
        RandomPicker picker = new RandomPicker();
        picker.index = 7;
        picker.items = new ArrayList<>(Arrays.asList(ids));
        picker.limit = -1;
        picker.delay = 10;
        return picker;
    }

    /** Takes every network down. */
    public static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network alone is not enough: mobile and Wi-Fi are each also marked
        // disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by whole seconds, running tasks that fall due, such as
     * timeouts.
     */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** How many log lines say exactly this. */
    public static int countLogs(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Exact, case-sensitive match on the message; the tag is ignored.
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    /** Records each event as text, such as "loaded", "failed:3" or "shown". */
    public static class Events implements AdEventListener {
        public final List<String> seen = new ArrayList<>();

        public void onLoaded(int id) { seen.add("loaded"); }
        public void onLoadFailed(int id, AdError error) { seen.add("failed:" + error.errorCode); }
        public void onClosed(int id) { seen.add("closed"); }
        public void onShown(int id) { seen.add("shown"); }
        public void onClicked(int id) { seen.add("clicked"); }

        /**
         * Returns null when no event has been seen.
         */
        public String last() {
            return seen.isEmpty() ? null : seen.get(seen.size() - 1);
        }
    }
}
