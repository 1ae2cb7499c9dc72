/*
 * Checks that the AdMob and Adx native binders bind a UnifiedNativeAd into a container alike, by
 * running each test body for both binders. The ad is an anonymous UnifiedNativeAd with a fixed
 * headline, body, call to action, icon and rating. Params supplies a ready root view, a root
 * layout id or a card style, plus the ids of the views to fill. assertBound is the shared check of
 * the result: the container is visible and holds a FrameLayout root whose first child is a
 * UnifiedNativeAdView, with the texts and icon set, the image cover hidden and one child in the
 * media cover.
 */
package com.ralveren.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralveren.adsdk.adloader.admob.AdmobBindNativeView;
import com.ralveren.adsdk.adloader.adx.AdxBindNativeView;
import com.ralveren.adsdk.framework.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBindTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Drawable icon = new ColorDrawable(0xFF3366CC);
    /**
     * Only these getters are overridden, and they feed the values assertBound expects.
     */
    private final UnifiedNativeAd ad = new UnifiedNativeAd() {
        public String getHeadline() { return "Headline"; }
        public String getBody() { return "Body text"; }
        public String getCallToAction() { return "Install"; }
        public NativeAd.Image getIcon() {
            return new NativeAd.Image() {
                public Drawable getDrawable() { return icon; }
            };
        }
        public Double getStarRating() { return 4.5; }
    };

    /**
     * Wraps both implementations behind one call so each test loops over them with the same body.
     */
    private interface Binder {
        void bind(Params params, FrameLayout container);
    }

    /** Both binders, AdMob's and Adx's, take every case. */
    private final Binder[] binders = {
            (params, container) -> new AdmobBindNativeView().bindNative(params, container, ad, null),
            (params, container) -> new AdxBindNativeView().bindNative(params, container, ad, null),
    };

    /**
     * Sets the view ids a binder looks up in a supplied root. The card-style cases do not call it,
     * yet assertBound finds the same ids, so the card layouts are expected to use them.
     */
    private static Params cardIds(Params params) {
        params.setAdTitle(R.id.native_title);
        params.setAdDetail(R.id.native_detail);
        params.setAdAction(R.id.native_action_btn);
        params.setAdIcon(R.id.native_icon);
        params.setAdCover(R.id.native_image_cover);
        params.setAdMediaView(R.id.native_media_cover);
        return params;
    }

    private void assertBound(FrameLayout container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        // The container's first child is the FrameLayout root, and the UnifiedNativeAdView is that
        // root's first child.
        FrameLayout root = (FrameLayout) container.getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof UnifiedNativeAdView);
        assertEquals("Headline", ((TextView) root.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Body text", ((TextView) root.findViewById(R.id.native_detail)).getText().toString());
        assertEquals("Install", ((Button) root.findViewById(R.id.native_action_btn)).getText().toString());
        ImageView iconView = root.findViewById(R.id.native_icon);
        assertSame(icon, iconView.getDrawable());
        assertEquals(View.VISIBLE, iconView.getVisibility());
        // With a media view id given, the image cover is hidden and the media cover receives one
        // child.
        assertEquals(View.GONE, root.findViewById(R.id.native_image_cover).getVisibility());
        assertEquals(1, ((FrameLayout) root.findViewById(R.id.native_media_cover)).getChildCount());
    }

    /**
     * Starting GONE lets assertBound prove that binding shows the container, and lets the null
     * test prove it stays hidden.
     */
    private FrameLayout hiddenContainer() {
        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.GONE);
        return container;
    }

    @Test
    public void bindsIntoRootViewLayoutOrCard() {
        for (Binder binder : binders) {
            Params rootView = cardIds(new Params());
            rootView.setNativeRootView(LayoutInflater.from(activity).inflate(R.layout.native_card_medium, null));
            FrameLayout container = hiddenContainer();
            binder.bind(rootView, container);
            assertBound(container);
            // A supplied root view is added to the container as the same instance.
            assertSame(rootView.getNativeRootView(), container.getChildAt(0));

            Params layout = cardIds(new Params());
            layout.setNativeRootLayout(R.layout.native_card_large);
            container = hiddenContainer();
            binder.bind(layout, container);
            assertBound(container);

            Params card = new Params();
            card.setNativeCardStyle(2);
            container = hiddenContainer();
            binder.bind(card, container);
            assertBound(container);
        }
    }

    @Test
    public void cardStyleChoosesTheCardAndOthersGetTheSmallOne() {
        // Pairs of card style and expected media cover height in dp. Styles 1 and 9 both give 0,
        // matching the test name: an unknown style gets the small card.
        int[][] styleToCoverHeight = {{1, 0}, {2, 120}, {3, 200}, {9, 0}};
        for (Binder binder : binders) {
            for (int[] pair : styleToCoverHeight) {
                Params card = new Params();
                card.setNativeCardStyle(pair[0]);
                FrameLayout container = hiddenContainer();
                binder.bind(card, container);
                float density = activity.getResources().getDisplayMetrics().density;
                // dp times density, truncated. For example, 120 dp at density 1.5 gives 180
                // pixels, and 0 stays 0.
                assertEquals((int) (pair[1] * density),
                        container.findViewById(R.id.native_media_cover).getLayoutParams().height);
            }
        }
    }

    @Test
    public void nullParamsOrContainerTouchNothingAndOtherRootsThrow() {
        for (Binder binder : binders) {
            FrameLayout container = hiddenContainer();
            // A null Params or a null container makes the call return without throwing and without
            // touching the container.
            binder.bind(null, container);
            binder.bind(cardIds(new Params()), null);
            assertEquals(0, container.getChildCount());
            assertEquals(View.GONE, container.getVisibility());

            Params notFrame = cardIds(new Params());
            // A LinearLayout root must make the bind throw AndroidRuntimeException, and the
            // container must still have no child.
            notFrame.setNativeRootView(new LinearLayout(activity));
            try {
                binder.bind(notFrame, container);
                fail("a root that is not a FrameLayout must throw");
            } catch (AndroidRuntimeException expected) {
                assertEquals(0, container.getChildCount());
            }
        }
    }
}
