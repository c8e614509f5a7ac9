/*
 * Runs every network adapter and ad adapter through init, consent, load, show and destroy, with
 * listeners that append one line per callback to heard, then compares the whole sequence. run
 * clears heard first, so each call returns only its own pass. banner and fullscreen idle the main
 * looper after each step, so callbacks posted there land before the next line. They turn a
 * RuntimeException into a "threw" line rather than failing the test.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.adapters.BannerAd;
import com.braleno.sdk.adapters.FullscreenAd;
import com.braleno.sdk.adapters.MediationAd;
import com.braleno.sdk.adapters.NetworkAdapter;
import com.braleno.sdk.mediation.facebook.FacebookAdapter;
import com.braleno.sdk.mediation.facebook.FacebookBannerAdapter;
import com.braleno.sdk.mediation.facebook.FacebookInterstitialAdapter;
import com.braleno.sdk.mediation.facebook.FacebookRewardedAdapter;
import com.braleno.sdk.mediation.inmobi.InMobiAdapter;
import com.braleno.sdk.mediation.inmobi.InMobiBannerAdapter;
import com.braleno.sdk.mediation.inmobi.InMobiInterstitialAdapter;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.InitResponse;
import com.inmobi.sdk.InMobiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mediation adapters: this plays the mediation SDK's part and no more. It builds the
 * Facebook and InMobi network adapters (info, SDK version, init, consent) and their ad adapters
 * with a MediationNetwork, loads, shows and destroys each, and prints the callbacks that came back
 * from the ad network stand-ins: once with a placement id, once with an empty one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediationExample {
    /**
     * Shared by run, banner, fullscreen and every listener, and cleared at the start of each run.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void adaptersReportTheirCallbacks() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With a non-empty id every ad loads, reports its impression, and each fullscreen ad
        // reports ready=true and closes; the rewarded ad also reports rewarded before closing.
        assertEquals(Arrays.asList(
                "FACEBOOK sdk 5.1.0", "INMOBI sdk 7.2.4",
                "facebook banner loaded", "facebook banner impression",
                "inmobi banner loaded", "inmobi banner impression",
                "facebook interstitial loaded", "facebook interstitial ready=true",
                "facebook interstitial impression", "facebook interstitial closed",
                "facebook rewarded loaded", "facebook rewarded ready=true",
                "facebook rewarded impression", "facebook rewarded rewarded", "facebook rewarded closed",
                "inmobi interstitial loaded", "inmobi interstitial ready=true",
                "inmobi interstitial impression", "inmobi interstitial closed"), run(activity, "1500000000001"));
        // The consent update reached the InMobi SDK.
        assertEquals(false, InMobiSdk.getConsent().getBoolean("gdpr_consent_available"));

        // With an empty id, one network's adapters report errors through the listener, then
        // ready=false and an "Ad not available" error from show. The other network's adapters
        // throw NumberFormatException on "", which the try block records in place of any ready
        // line.
        assertEquals(Arrays.asList(
                "FACEBOOK sdk 5.1.0", "INMOBI sdk 7.2.4",
                "facebook banner error: Placement id is empty",
                "inmobi banner threw java.lang.NumberFormatException: For input string: \"\"",
                "facebook interstitial error: Placement id is empty", "facebook interstitial ready=false",
                "facebook interstitial error: Ad not available",
                "facebook rewarded error: Placement id is empty", "facebook rewarded ready=false",
                "facebook rewarded error: Ad not available",
                "inmobi interstitial threw java.lang.NumberFormatException: For input string: \"\""),
                run(activity, ""));
    }

    private List<String> run(Activity activity, String id) throws Throwable {
        heard.clear();
        System.out.println("== placement id '" + id + "'");
        // The same id feeds both the NetworkConfig used for init and consent and the
        // MediationNetwork used by the ad adapters.
        InitResponse.NetworkConfig config = new InitResponse.NetworkConfig(id);
        for (NetworkAdapter adapter : new NetworkAdapter[] {new FacebookAdapter(), new InMobiAdapter()}) {
            System.out.println("info: " + adapter.getInfo());
            heard.add(adapter.getInfo().network + " sdk " + adapter.getSdkVersion());
            adapter.init(activity, config, true);
            // The false passed here is what the first assertion reads back from the SDK's consent
            // object after the first run.
            adapter.updateConsent(activity, config, false);
        }

        AdResponse.MediationNetwork network = new AdResponse.MediationNetwork(id);
        banner("facebook banner", new FacebookBannerAdapter(network, 30), activity);
        banner("inmobi banner", new InMobiBannerAdapter(network, 30), activity);
        fullscreen("facebook interstitial", new FacebookInterstitialAdapter(network), activity);
        fullscreen("facebook rewarded", new FacebookRewardedAdapter(network), activity);
        fullscreen("inmobi interstitial", new InMobiInterstitialAdapter(network), activity);
        for (String line : heard) {
            System.out.println(line);
        }
        // A copy is returned, so clearing heard in the next run leaves this result unchanged.
        return new ArrayList<>(heard);
    }

    private void banner(String name, BannerAd ad, Activity activity) {
        ad.setListener(listener(name));
        try {
            ad.load(activity, AMBannerSize.STANDARD);
            // Idling after load lets callbacks posted to the main looper run now, so they enter
            // heard before destroy.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            heard.add(name + " threw " + e);
        }
        // Outside the try, so destroy runs even after load threw.
        ad.destroy();
    }

    private void fullscreen(String name, FullscreenAd ad, Activity activity) {
        ad.setListener(listener(name));
        try {
            ad.loadAd(activity);
            shadowOf(Looper.getMainLooper()).idle();
            // Read after the load callbacks have run, which puts a ready line between the load
            // result and the show callbacks.
            heard.add(name + " ready=" + ad.isReady());
            // Show is called even when the ad is not ready; with an empty id, the "Ad not
            // available" error follows from here.
            ad.show(activity);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            heard.add(name + " threw " + e);
        }
        ad.destroy();
    }

    /**
     * One line per event, prefixed with the ad's name; clicked never appears in the expected lists
     * because nothing clicks an ad.
     */
    private MediationAd.Listener listener(final String name) {
        return new MediationAd.Listener() {
            @Override
            public void onLoaded() {
                heard.add(name + " loaded");
            }

            @Override
            public void onError(Exception error) {
                heard.add(name + " error: " + error.getMessage());
            }

            @Override
            public void onImpression() {
                heard.add(name + " impression");
            }

            @Override
            public void onClicked() {
                heard.add(name + " clicked");
            }

            @Override
            public void onClosed() {
                heard.add(name + " closed");
            }

            @Override
            public void onRewarded() {
                heard.add(name + " rewarded");
            }
        };
    }
}
