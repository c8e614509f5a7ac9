/*
 * Robolectric tests that drive the music player from launch through the consent dialog, the
 * settings screen, ads and the pro upgrade paths. Each test starts MainActivity with AppStarter
 * over the sample music folder and clicks real views. It pumps the main looper with
 * AppStarter.idle and polls with short sleeps wherever work runs off the main thread. The private
 * helpers find the social bar and settings view by walking the view tree, and drain Robolectric's
 * queue of started intents. They also turn a click into the data URI of the ACTION_VIEW intent it
 * launches.
 */
package com.soltevan.fxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.braleno.sdk.AMBanner;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMSDK;
import com.opensignal.datacollection.OpenSignalNdcSdk;
import com.plusive.Propaganda;
import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;

import info.lanmebex.deviceatlas.CollectorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Consent, settings, and ads and upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class ConsentSettingsAdsTest {

    @Test
    public void consentSendsTheDeviceDataOnce() throws Exception {
        // The collector endpoint is stored before the app starts, so the device data post goes to
        // this local server, where received bodies can be counted.
        final CollectorServer server = CollectorServer.start();
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            prefs.edit().putString("PrefDataCollectorEndpoint", server.url()).commit();
            final MainActivity activity = AppStarter.start(new File("samples/music")).get();
            // The data SDKs are stopped first, so the asserts after the consent click show that
            // the consent path started them again.
            OpenSignalNdcSdk.stopDataCollection(activity);
            Propaganda.stop(activity);
            com.mobknowsdk.d.a_2.a(activity, "false");

            ShadowDialog.getLatestDialog().findViewById(R.id.give_consent).performClick();
            // Polls up to 200 times, 50 ms apart (about 10 s), until exactly one post has arrived
            // and the sent flag is stored. Collection and sending run off the main thread, so the
            // looper is idled on each round.
            for (int i = 0; i < 200 && !(server.received().size() == 1 && prefs.getBoolean("PrefHasDeviceDataSent", false)); i++) {
                AppStarter.idle();
                Thread.sleep(50);
            }
            assertEquals(1, server.received().size());
            // Checks that the body carries the fingerprint key, without parsing the JSON.
            assertTrue(server.received().get(0).contains("\"fingerprint\""));
            assertTrue(prefs.getBoolean("PrefHasDeviceDataSent", false));
            assertTrue(PrivacyConsent.INSTANCE.isDataSdkEnabled(activity));
            assertTrue(OpenSignalNdcSdk.isCollecting() && Propaganda.isStarted() && com.mobknowsdk.d.a_2.isEnabled());
            assertEquals(AMSDK.GdprConsent.AGREE, AMSDK.getGdprConsent());

            // Settings: data off, then on again asks anew; the dialog's privacy link opens
            // PrivacyActivity, whose accept is the second consent.
            final SettingsActivity settings = openSettings(activity);
            // Child 1 of the settings view is the data toggle. The first click withdraws consent
            // and stops the SDKs. The second click asks for consent again through a dialog.
            final PrefToggleView data = (PrefToggleView) settingsView(settings).getChildAt(1);
            data.toggle.performClick();
            assertFalse(Propaganda.isStarted());
            data.toggle.performClick();
            final TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
            final Spanned text = (Spanned) message.getText();
            // Drains intents queued by earlier clicks, so the next started activity is the one the
            // privacy link opens.
            clearStarted(activity);
            // The first clickable span in the dialog's message is taken as the privacy link.
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
            final Intent privacy = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
            final PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
            page.findViewById(R.id.save_button).performClick();
            // Gives the accept a fixed 20 rounds of 50 ms, about 1 s, to finish and restart the
            // SDKs.
            for (int i = 0; i < 20; i++) {
                AppStarter.idle();
                Thread.sleep(50);
            }
            assertTrue(page.isFinishing());
            assertTrue(Propaganda.isStarted());
            // Still one post, because accepting again must not send the device data a second time
            // once PrefHasDeviceDataSent is set.
            assertEquals(1, server.received().size());
        } finally {
            // Stopped in finally, so a failed assert does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void settingsStoreTheTogglesAndOpenThePages() throws Exception {
        final MainActivity activity = AppStarter.start(new File("samples/music")).get();
        com.tiendeo.geotracking.a_2.b(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.give_consent).performClick();
        // Waits up to 100 rounds of 50 ms after the consent click for a_2 to report started.
        for (int i = 0; i < 100 && !com.tiendeo.geotracking.a_2.isStarted(); i++) {
            AppStarter.idle();
            Thread.sleep(50);
        }
        assertTrue(com.tiendeo.geotracking.a_2.isStarted());
        final SocialMediaButtons bar = socialBar(activity);
        // The expected data URIs of the social bar's first six children, in child order.
        final String[] pages = { "https://www.facebook.com/studioapps.net", "https://twitter.com/studio_apps",
                "http://instagram.com/_u/studioapps", "https://www.youtube.com/c/STUDIOAPPS1",
                "http://www.studioapps.example", "market://details?id=com.soltevan.fxmusicplayer" };
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], clickOpens(activity, bar.getChildAt(i)));
        }

        final SettingsActivity settings = openSettings(activity);
        final SettingsView view = settingsView(settings);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Children 0 and 1 of the settings view are the bandwidth and data toggles. Children 2 to
        // 4 are item rows used further down.
        final PrefToggleView bandwidth = (PrefToggleView) view.getChildAt(0);
        final PrefToggleView data = (PrefToggleView) view.getChildAt(1);
        assertTrue(data.toggle.isChecked());
        // The rating row opens the store page and turns nothing on.
        assertEquals("market://details?id=com.soltevan.fxmusicplayer",
                clickOpens(activity, ((SettingsItemView) view.getChildAt(3)).button));
        // Bandwidth sharing starts off, with neither its pref nor its toggle set.
        assertFalse(prefs.getBoolean("LUMINATI_SDK_ENABLED", false) || bandwidth.toggle.isChecked());
        bandwidth.toggle.performClick();
        data.toggle.performClick();
        assertTrue(prefs.getBoolean("LUMINATI_SDK_ENABLED", false));
        // The default of true in this read means a missing key would fail the assert, so the pref
        // must really be written as false.
        assertFalse(prefs.getBoolean("DATA_SDK_ENABLED", true));
        // Turning data off stops every data SDK and sets the ad consent to DISAGREE.
        assertFalse(OpenSignalNdcSdk.isCollecting() || Propaganda.isStarted() || com.mobknowsdk.d.a_2.isEnabled()
                || com.tiendeo.geotracking.a_2.isStarted());
        assertEquals(AMSDK.GdprConsent.DISAGREE, AMSDK.getGdprConsent());

        assertEquals("http://www.studioapps.example", clickOpens(activity, ((SettingsItemView) view.getChildAt(2)).button));
        assertEquals("market://details?id=com.soltevan.portablepianounlocker",
                clickOpens(activity, ((SettingsItemView) view.getChildAt(4)).button));
    }

    @Test
    public void unlicensedShowsAdsAndBackOpensTheInHouseAd() {
        // Load counters carry over between tests, so they are compared against values taken before
        // the app starts rather than against zero.
        final int banners = AMBanner.getLoadCount();
        final int interstitials = AMInterstitial.getLoadCount();
        final MainActivity activity = AppStarter.start(new File("samples/music")).get();
        assertFalse(AppSettings.getInstance().licensed);
        assertTrue(AMBanner.getLoadCount() > banners && AMInterstitial.getLoadCount() > interstitials);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adBanner).getVisibility());

        final String pro = "market://details?id=com.soltevan.fxmusicplayerpro";
        // The upgrade button opens a web store link for another app. The promo button and the menu
        // open the pro package's market URI.
        assertEquals("https://play.google.com/store/apps/details?id=com.soltevan.speech2mathcalculator",
                clickOpens(activity, activity.findViewById(R.id.upgradeButton)));
        assertEquals(pro, clickOpens(activity, activity.findViewById(R.id.promoButton)));
        final Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Item id 1 is the Pro Version entry that onCreateOptionsMenu adds.
        final MenuItem proVersion = menu.findItem(1);
        assertEquals("Pro Version", proVersion.getTitle());
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, proVersion));
        assertEquals(pro, shadowOf(activity).getNextStartedActivity().getDataString());

        // Cancel only closes the question; OK goes back, and with no interstitial ready the
        // in-house ad screen opens.
        activity.onBackPressed();
        // Cancel must leave the activity running and start nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        AppStarter.idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        // A second back shows the exit question again, and it must be a ConfirmDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppStarter.idle();
        assertTrue(activity.isFinishing());
        final Intent adIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FSMAdsActivity.class.getName(), adIntent.getComponent().getClassName());
        final FSMAdsActivity ads = Robolectric.buildActivity(FSMAdsActivity.class, adIntent).setup().get();
        assertEquals("https://play.google.com/store/apps/details?id=com.soltevan.speech2mathcalculator",
                clickOpens(ads, ads.findViewById(R.id.adsImageView)));
    }

    @Test
    public void proSignedWithTheSameKeyShowsNoAds() {
        // Installs a pro package and gives this app the same signature array, which is the
        // condition under which isPro is expected to be true.
        final android.content.pm.Signature key = new android.content.pm.Signature("0a1b2c3d");
        final android.content.pm.PackageInfo pro = new android.content.pm.PackageInfo();
        pro.packageName = "com.soltevan.fxmusicplayerpro";
        pro.signatures = new android.content.pm.Signature[] { key };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = pro.signatures;
        final int banners = AMBanner.getLoadCount();
        final MainActivity activity = AppStarter.start(new File("samples/music")).get();
        assertTrue(activity.isPro());
        // No banner load took place, and the banner view is gone.
        assertEquals(banners, AMBanner.getLoadCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adBanner).getVisibility());
        // With pro, confirming exit finishes the activity and opens no in-house ad screen.
        clearStarted(activity);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppStarter.idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static SettingsActivity openSettings(MainActivity activity) {
        final SocialMediaButtons bar = socialBar(activity);
        clearStarted(activity);
        // Child 7 of the social bar opens SettingsActivity, which is built here from the queued
        // intent.
        bar.getChildAt(7).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static SocialMediaButtons socialBar(Activity activity) {
        final java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first walk from the decor view. The loop stops once a SocialMediaButtons is at
        // the head of the queue.
        while (!(views.peek() instanceof SocialMediaButtons)) {
            final View v = views.poll();
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return (SocialMediaButtons) views.peek();
    }

    private static SettingsView settingsView(SettingsActivity settings) {
        // The settings screen's root view is the first child of the content frame.
        return (SettingsView) settings.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
    }

    private static void clearStarted(Activity activity) {
        // Each getNextStartedActivity call removes one intent from the queue, so looping until
        // null empties it.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** Clicks the view and gives the page (data) of the activity it starts. */
    private static String clickOpens(Activity activity, View view) {
        clearStarted(activity);
        view.performClick();
        AppStarter.idle();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        // Every page link must open as ACTION_VIEW with the URL as its data.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
