/*
 * Looks up the ad session of the unit id passed in the intent extra "ralredex_unit_id". If it is
 * an InterstitialSession with an adapter, fills the layout's texts from that NativeAdAdapter and
 * registers the ad view for clicks. The screen ends on the close button or when the session
 * reports open or close; onDestroy then detaches the session and closes it.
 */
package com.ralredex.ads.we;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralredex.ads.R;
import com.ralredex.ads.adapter.NativeAdAdapter;
import com.ralredex.ads.we.session.AdSession;
import com.ralredex.ads.we.session.InterstitialSession;

import java.util.Arrays;

/**
 * Shows the ad of an interstitial session full screen. A click on the ad closes the screen, and
 * closing the screen closes the session.
 */
public class WeInterstitialAdActivity extends Activity {
    private InterstitialSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSession adSession = AdCache.getInstance().getAd(getIntent().getStringExtra("ralredex_unit_id"));
        // A missing session, a session of another kind, or one without an adapter ends the screen
        // at once, before any layout is set.
        if (!(adSession instanceof InterstitialSession)
                || ((InterstitialSession) adSession).getAdapter() == null) {
            finish();
            return;
        }
        session = (InterstitialSession) adSession;
        NativeAdAdapter ad = session.getAdapter();

        setContentView(R.layout.ralredex_interstitial);
        ((TextView) findViewById(R.id.ralredex_title)).setText(ad.getAdTitle());
        ((TextView) findViewById(R.id.ralredex_subtitle)).setText(ad.getAdSubtitle());
        ((TextView) findViewById(R.id.ralredex_body)).setText(ad.getAdBody());
        ((TextView) findViewById(R.id.ralredex_action)).setText(ad.getCallToAction());
        findViewById(R.id.ralredex_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both session events end the screen, and finishing it in turn leads to onDestroy.
        session.setCallback(new InterstitialSession.Callback2() {
            @Override
            public void onOpen() {
                finish();
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        // The action button takes its own taps, so it is registered beside the ad's container.
        View adView = findViewById(R.id.ralredex_ad_view);
        ad.registerViewForInteraction(adView, Arrays.asList(adView, findViewById(R.id.ralredex_action)));
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            // The callback is removed first, so nothing the session reports during close() reaches
            // this finishing activity.
            session.setCallback(null);
            session.close();
        }
        super.onDestroy();
    }
}
