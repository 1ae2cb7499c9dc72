/*
 * Serves one app-promotion ad whose data load() fetches from AdUnitConfigManager by unit ID,
 * rejecting it when the target package is missing, "SKIP" or already installed and enabled. The
 * getters read that cached adData until clear(). onClick() acts on adData.openType: open a
 * templated URL, open the store page for the package, or download an APK and hand it to the
 * package installer, reusing one Toast and a main-looper Handler for feedback.
 */
package com.ralredex.ads.we;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralredex.ads.core.AdUnitConfigManager;
import com.ralredex.ads.core.WnuAdUnit;
import com.ralredex.ads.device.AdvertisingIdUtils;
import com.ralredex.ads.download.ApkDownloader;
import com.ralredex.ads.download.DownloadListener;
import com.ralredex.ads.util.DeviceUtils;
import com.ralredex.ads.util.Log2;

public class WeAppDownloadAd extends BaseAd {
    private final String logTag = this.getClass().getSimpleName();
    /**
     * isLoaded() is overridden to return this flag, so the base loaded flag plays no part here.
     */
    private boolean loaded2 = false;
    private Toast toast;
    /**
     * Bound to the main looper, so toast re-shows posted from download callbacks run on the UI
     * thread.
     */
    private Handler mainHandler;
    /**
     * Null before a config lookup and after clear(); every getter then returns null, or 0 for the
     * rating.
     */
    private WnuAdUnit adData;

    public WeAppDownloadAd(Context context) {
        super(context);

        mainHandler = new Handler(Looper.getMainLooper());
        // One toast serves every download, so the callbacks can cancel and re-show the same
        // instance.
        toast = Toast.makeText(context, "Downloading...", Toast.LENGTH_LONG);
    }

    public void load() {
        // A missing unit ID fails with code 1 before any config lookup.
        if ((unitId == null) || unitId.isEmpty()) {
            loaded2 = false;
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }

            return;
        }

        adData = AdUnitConfigManager.getInstance().getWnuAdUnit(unitId);
        // With no listener, load stops here with loaded2 false even though adData is already
        // assigned, so setListener() must come first.
        if ((adData == null) || (listener == null)) {
            loaded2 = false;
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }

            return;
        }

        String targetPkg = adData.packageName;
        // Code 3 covers a null or empty package, the literal "SKIP" and an installed, enabled app;
        // only when isAppInstalled() returns false does the ad load.
        if ((targetPkg == null) ||
                targetPkg.isEmpty() ||
                "SKIP".equals(targetPkg) ||
                isAppInstalled(targetPkg)) {
            loaded2 = false;
            listener.onAdFailedToLoad(3);
        } else {
            loaded2 = true;
            listener.onAdLoaded();
        }
    }

    /**
     * Only load state and adData are reset; the listener and toast stay.
     */
    public void clear() {
        this.loaded2 = false;
        adData = null;
    }

    @Override
    public boolean isLoaded() {
        return loaded2;
    }

    public String getTitle() {
        return (adData != null ? adData.title : null);
    }

    public String getDescription() {
        return (adData != null ? adData.description : null);
    }

    public String getImageUrl() {
        return (adData != null ? adData.imageUrl : null);
    }

    public String getCoverUrl() {
        return (adData != null ? adData.coverUrl : null);
    }

    public double getRating() {
        return (adData != null ? adData.rating : 0);
    }

    public String getLandingUrl() {
        return (adData != null ? adData.landingUrl : null);
    }

    public String getClickUrl() {
        if (adData != null) {
            // A localized URL is used only when the map has an exact entry for
            // DeviceUtils.getLocaleKey(); with entries for key K only, a device whose key is K
            // gets that entry and any other device gets clickUrl, as does an empty or null map.
            if (adData.localizedClickUrls != null && !adData.localizedClickUrls.isEmpty()) {
                String localeKey = DeviceUtils.getLocaleKey(context);
                if (adData.localizedClickUrls.containsKey(localeKey)) {
                    return adData.localizedClickUrls.get(localeKey);
                }
            }
            return adData.clickUrl;
        }
        return null;
    }

    public String getFallbackUrl() {
        return (adData != null ? adData.fallbackUrl : null);
    }

    public void onClick() {
        if (adData != null) {
            // Values other than 0, 1 and 2 do nothing, yet onAdClicked still fires below.
            switch (adData.openType) {
                case 0: {
                    Log2.debug(logTag, "OT: 0");
                    // This first holds openUrl; only when that is null or empty is fallbackUrl
                    // used, and it is opened as is, without placeholder substitution.
                    String fallbackUrl = adData.openUrl;
                    if ((fallbackUrl == null) || "".equals(fallbackUrl)) {
                        fallbackUrl = adData.fallbackUrl;
                    } else {
                        // replace() swaps every occurrence, so "?id={gaid}&c={geo}" gets the
                        // advertising ID and country code in place of both tokens.
                        if (fallbackUrl.contains("{gaid}")) {
                            fallbackUrl = fallbackUrl.replace(
                                    "{gaid}",
                                    AdvertisingIdUtils.getAdvertisingId(context));
                        }
                        if (fallbackUrl.contains("{geo}")) {
                            fallbackUrl = fallbackUrl.replace(
                                    "{geo}",
                                    DeviceUtils.getCountryCode(context));
                        }
                    }

                    // open the resolved URL
                    if (fallbackUrl != null) {
                        try {
                            Log2.debug(logTag, "click: " + fallbackUrl);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(fallbackUrl));
                            // NEW_TASK allows starting from a non-Activity context; any launch
                            // failure is swallowed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {}
                    }

                    break;
                }

                case 1: {
                    Log2.debug(logTag, "OT: 1");
                    try
                    {
                        // A null launch intent means the store app is absent; throwing sends that
                        // case into the same web fallback as a failed launch.
                        Intent localIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                        if (localIntent == null) {
                            throw new ActivityNotFoundException("no store app");
                        }
                        localIntent.setComponent(
                                new ComponentName(
                                        "com.android.vending",
                                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                        // Both this URI and the web fallback carry the package name and
                        // adData.referrer as query parameters.
                        String marketUrl = "market://details?id=" + adData.packageName + "&referrer=" + adData.referrer;
                        Log2.debug(logTag, "market: " + marketUrl);
                        localIntent.setData(Uri.parse(marketUrl));
                        context.startActivity(localIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        // Reached when the store app is missing or its activity cannot start; the
                        // web details page is opened instead.
                        String storeUrl = "https://play.google.com/store/apps/details?id=" + adData.packageName + "&referrer=" + adData.referrer;
                        Log2.debug(logTag, "click: " + storeUrl);
                        try {
                            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(localIntent);
                        } catch (Exception e) {}
                    }

                    break;
                }

                case 2: {
                    Log2.debug(logTag, "OT: 2");
                    // download url
                    String downloadUrl = adData.downloadUrl;
                    // Nothing is downloaded for a null or empty downloadUrl; adData.fallbackUrl is
                    // passed to the downloader alongside it.
                    if ((downloadUrl != null) && !downloadUrl.isEmpty()) {
                        ApkDownloader.getInstance().download(
                                downloadUrl,
                                adData.fallbackUrl,
                                new DownloadListener() {
                                    @Override
                                    public void onStart(String name) {
                                        // re-show the downloading toast
                                        if (toast != null) {
                                            // Cancelling and then showing after 100 ms displays
                                            // the toast anew when a download starts; onResume does
                                            // the same.
                                            toast.cancel();

                                            if (mainHandler != null) {
                                                mainHandler.postDelayed(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (toast != null) {
                                                                    toast.show();
                                                                }
                                                            }
                                                        },
                                                        100

                                                );
                                            }
                                        }
                                    }

                                    @Override
                                    public void onResume(String name) {
                                        // re-show the downloading toast
                                        if (toast != null) {
                                            toast.cancel();

                                            if (mainHandler != null) {
                                                mainHandler.postDelayed(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (toast != null) {
                                                                    toast.show();
                                                                }
                                                            }
                                                        },
                                                        100

                                                );
                                            }
                                        }
                                    }

                                    @Override
                                    public void onComplete(Uri uri) {
                                        if (context == null) {
                                            return;
                                        }

                                        // The toast is dismissed before the installer opens, so it
                                        // doesn't cover the install screen.
                                        if (toast != null) {
                                            toast.cancel();
                                        }

                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // The APK MIME type makes the system route the
                                            // downloaded file to the package installer; a launch
                                            // failure is swallowed.
                                            intent.setDataAndType(
                                                    uri,
                                                    "application/vnd.android.package-archive");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onError(int error, String msg) {
                                        // On failure only the toast is dismissed; the ad listener
                                        // is not told.
                                        if (toast != null) {
                                            toast.cancel();
                                        }
                                    }

                                    @Override
                                    public void onProgress(long loaded, long total, int progress) {}

                                    @Override
                                    public void onPause(String name) {}
                                });
                    }

                    break;
                }

                default:
                    break;
            }
        }

        // Fires on every call, including a null adData, an unknown openType or a launch whose
        // failure was caught.
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * True only when getPackageInfo() finds the package and its enabled setting is not
     * COMPONENT_ENABLED_STATE_DISABLED; an unknown package throws, leaving info null and giving
     * false.
     */
    private boolean isAppInstalled(String packageName)
    {
        // Without a context the app counts as absent, which lets load() succeed.
        if (context == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {}

        if (info != null) {
            return (packageManager.getApplicationEnabledSetting(packageName) !=
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }

        return false;
    }
}
