package com.soltevan.fxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;
import com.opensignal.datacollection.OpenSignalNdcSdk;
import com.plusive.Propaganda;

import info.lanmebex.deviceatlas.CollectorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class ConsentSettingsAdsTest {

    @Test
    public void consentSendsDeviceDataOnce() throws Exception {
        CollectorServer server = CollectorServer.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("PrefDataCollectorEndpoint", server.url()).commit();
            MainActivity activity = AppStarter.start(new File("samples/music")).get();
            ConsentDialog dialog = (ConsentDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.give_consent).performClick();
            for (int i = 0; i < 200 && server.received().size() < 1; i++) {
                AppStarter.idle();
                Thread.sleep(50);
            }
            System.out.println("H17 received=" + server.received().size() + " os=" + OpenSignalNdcSdk.isCollecting()
                + " prop=" + Propaganda.isStarted());
            for (int i = 0; i < 40; i++) { AppStarter.idle(); Thread.sleep(50); }
            System.out.println("H17 sent=" + PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PrefHasDeviceDataSent", false));
            if (server.received().size() > 0) System.out.println("H17 body=" + server.received().get(0).substring(0, Math.min(400, server.received().get(0).length())));
        } finally {
            server.stop();
        }
    }
}
