/*
 * Checks ad behaviour under Robolectric: banners in the main, GIF details and search screens, the
 * consent check run at start, and the interstitial shown between item clicks.
 * CountingInterstitialAd is a shadow installed for every test in the class; it counts show() calls
 * in a static field that is never reset, so tests compare against the count read before they act.
 * OfflineConsentInformation is switched on for one test only, to make every consent update fail.
 * Tests set static AppConfig fields directly before building the activity that reads them.
 */
package com.bradavik.utils;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavik.AppTest;
import com.bradavik.animeamino.AboutActivity;
import com.bradavik.animeamino.AccountTest;
import com.bradavik.animeamino.GIFsDetailsActivity;
import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchGIFActivity;
import com.bradavik.animeamino.SearchWallActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Banners, the interstitial between item clicks, and the consent check at start. */
@Config(shadows = AdsTest.CountingInterstitialAd.class)
public class AdsTest extends AppTest {

    /** Counts the interstitials shown; the ad stand-in itself then runs as it is. */
    @Implements(InterstitialAd.class)
    public static class CountingInterstitialAd {
        /**
         * Static so one count covers every InterstitialAd the app creates; nothing resets it,
         * hence the before-and-after difference used below.
         */
        static int shown;
        /**
         * Robolectric fills this with the InterstitialAd being shadowed.
         */
        @RealObject
        InterstitialAd ad;

        @Implementation
        protected void show() {
            shown++;
            // Runs the class's own show() through the @Direct reflector; calling ad.show() here
            // would come back to this shadow and recurse.
            reflector(Shown.class, ad).show();
        }
    }

    @ForType(InterstitialAd.class)
    interface Shown {
        @Direct
        void show();
    }

    /** The device is offline: every consent update fails. */
    @Implements(ConsentInformation.class)
    public static class OfflineConsentInformation {
        @Implementation
        protected void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
            // Fails synchronously, so the listener has run before requestConsentInfoUpdate
            // returns.
            listener.onFailedToUpdateConsentInfo("offline");
        }
    }

    private static boolean holdsAd(ViewGroup container) {
        // True only for exactly one child that is an AdView; an empty container or one with extra
        // views fails.
        return container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView;
    }

    @Test
    public void bannersShowAndConsentCompletesAtStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the layout holding the first banner is in the view tree before checking its
        // contents.
        waitFor(() -> main.findViewById(R.id.ll_adView1) != null);
        assertTrue(holdsAd(main.findViewById(R.id.ll_adView1)));
        // checkConsent's answer is logged right before CompletionListener.onComplete() is called
        assertTrue(ShadowLog.getLogsForTag("consentStatus").stream().anyMatch(l -> l.msg.equals("NON_PERSONALIZED")));
        RecyclerView gifs = AccountTest.gifList(main);

        AccountTest.tapGif(gifs, 0);
        // getNextStartedActivity takes the intent the tap started, so the details screen is built
        // from what the app asked for.
        GIFsDetailsActivity gif = Robolectric.buildActivity(GIFsDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(holdsAd(gif.findViewById(R.id.ll_adView)));

        // The search screens are built with a query in AppConfig, so it is set first.
        AppConfig.searchQuery = "naruto";
        assertTrue(holdsAd(Robolectric.buildActivity(SearchGIFActivity.class).setup().get().findViewById(R.id.ll_ad_search)));
        assertTrue(holdsAd(Robolectric.buildActivity(SearchWallActivity.class).setup().get().findViewById(R.id.ll_ad_search)));
        // With showAds off, a search screen built afterwards leaves its ad container empty;
        // screens already built are not checked again.
        AppConfig.showAds = false;
        assertEquals(0, ((ViewGroup) Robolectric.buildActivity(SearchGIFActivity.class).setup().get()
                .findViewById(R.id.ll_ad_search)).getChildCount());
    }

    @Test
    @Config(shadows = OfflineConsentInformation.class)
    public void consentCheckCompletesWhenTheUpdateFails() {
        // A one-element array so the lambda can set it; the assertion follows checkConsent with no
        // wait, relying on the shadow failing synchronously.
        boolean[] completed = {false};
        new ConsentManager(RuntimeEnvironment.getApplication(), () -> completed[0] = true).checkConsent();
        assertTrue(completed[0]);
    }

    @Test
    public void interstitialEveryAdFrequencyClicksWhenSwitchedOnAndTheItemOpensEachTime() {
        // the about table gives isinter "true" and click 3; Home reads them back at start
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> ((TextView) about.findViewById(R.id.textView_about_appversion)).length() > 0); // saved with the details
        // Set to values other than those in the about table, so the checks after MainActivity
        // starts show it read the saved ones back.
        AppConfig.showInterstitial = false;
        AppConfig.adFrequency = 5;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView gifs = AccountTest.gifList(main);
        assertTrue(AppConfig.showInterstitial);
        assertEquals(3, AppConfig.adFrequency);

        int shownBefore = CountingInterstitialAd.shown;
        for (int click = 1; click <= 9; click++) {
            AccountTest.tapGif(gifs, 0);
            waitFor(() -> true);
            Intent opened = shadowOf(main).getNextStartedActivity();
            // Every click must still open the details screen whether or not an interstitial was
            // shown; a missing intent would fail at getComponent.
            assertEquals(GIFsDetailsActivity.class.getName(), opened.getComponent().getClassName());
            // Expected count is min(click / 3, 2) with integer division: clicks 1 and 2 give 0, 3
            // to 5 give 1, 6 to 8 give 2; click 9 would give 3, but interstitials are off after
            // click 6, so it stays 2.
            assertEquals(Math.min(click / 3, 2), CountingInterstitialAd.shown - shownBefore);
            if (click == 6) {
                AppConfig.showInterstitial = false; // switched off: click 9 shows none
            }
        }
    }
}
