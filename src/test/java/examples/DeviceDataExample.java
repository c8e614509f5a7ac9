/*
 * Runs the device-data path end to end against a local CollectorServer. DataCollector gathers
 * stats under a key and hands them to its registered DataSender, which posts them to the server
 * URL and then calls taskComplete on its callback. The test polls the main looper until that flag
 * is set, then parses the single body the server recorded.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import info.lanmebex.deviceatlas.CollectorServer;
import info.lanmebex.deviceatlas.deviceinfo.DataCollector;
import info.lanmebex.deviceatlas.deviceinfo.DataSender;
import info.lanmebex.deviceatlas.deviceinfo.DataSenderCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DataCollector gathers the device JSON and DataSender posts it to the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataExample {

    @Test
    public void collectsAndSendsDeviceData() throws Exception {
        CollectorServer server = CollectorServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A one-element array, so the anonymous callback can set the flag that the polling
            // loop reads.
            final boolean[] done = {false};
            DataSender sender = new DataSender(activity, new DataSenderCallback() {
                @Override
                public void taskComplete() {
                    done[0] = true;
                }

                @Override
                public void statusUpdate(String status) {
                    System.out.println("DataSender: " + status);
                }
            });
            // The endpoint is set before collecting, so the post goes to the local server.
            sender.setDataCollectorEndpoint(server.url());

            DataCollector collector = new DataCollector(activity, "example-key");
            // Registered before collectStats starts, so the sender is in place when the collector
            // reports.
            collector.registerCallback(sender);
            collector.collectStats();
            // The collector and sender work off the main thread and report back through its looper.
            for (int i = 0; i < 600 && !done[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertTrue("sender completed", done[0]);
            assertEquals(1, server.received().size());
            JSONObject device = new JSONObject(server.received().get(0));
            System.out.println("Collector received: " + device.toString(2));
            assertEquals("example-key", device.getJSONObject("info").getString("key"));
            assertTrue(device.getJSONObject("info").has("version"));
            assertTrue(device.getJSONObject("data").getJSONObject("build").has("fingerprint"));
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
    }
}
