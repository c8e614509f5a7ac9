/*
 * Drives the measurement engine's tasks through a TaskQueue, and a WebViewController, under
 * Robolectric. The first test shares one JsonSource among an EmptyTask, a RequestTask and two
 * CachedRequestTasks, and records what each ResponseListener hears. A final EmptyTask whose
 * handleJson counts down a latch shows when the queue has drained. The second test checks that a
 * script given to the controller is loaded as a javascript: URL.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.measurement.library.core.engine.tasks.CachedRequestTask;
import com.measurement.library.core.engine.tasks.EmptyTask;
import com.measurement.library.core.engine.tasks.JsonTask;
import com.measurement.library.core.engine.tasks.RequestTask;
import com.measurement.library.core.engine.tasks.TaskQueue;
import com.measurement.library.core.engine.webview.WebViewController;
import com.measurement.library.core.engine.data.AdRequestData;
import com.measurement.library.core.engine.events.listeners.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measurement tasks run in turn on a TaskQueue; WebViewController runs a script. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementExample {

    @Test
    public void taskQueueNotifiesListeners() throws Exception {
        final List<String> got = new ArrayList<>();
        // There are two listeners, viewability and other, but only viewability is in ids; the
        // size-2 assertion shows the other one hears nothing.
        AdRequestData request = new AdRequestData(listener("viewability", got), listener("other", got));
        HashSet<String> ids = new HashSet<>(Collections.singleton("viewability"));
        JSONObject ad = new JSONObject().put("adId", "banner-1").put("visiblePercent", 80);

        // Keeps the JSON the last cached task sent.
        JsonTask.JsonSource source = new JsonTask.JsonSource() {
            // last starts null, so fetchJson returns null until a task has called handleJson.
            private JSONObject last;

            @Override
            public JSONObject fetchJson() {
                return last;
            }

            @Override
            public void handleJson(JSONObject json) {
                last = json;
            }
        };
        final CountDownLatch queueDone = new CountDownLatch(1);

        TaskQueue queue = new TaskQueue();
        queue.enqueue(new EmptyTask(source));
        // The threshold 0.5 comes back in every listener line as "0.5", as the assertions below
        // expect.
        queue.enqueue(new RequestTask(source, request, ids, ad, 0.5));
        queue.enqueue(new CachedRequestTask(source, request, ids, ad, 0.5));
        queue.enqueue(new CachedRequestTask(source, request, ids, ad, 0.5)); // same JSON: sends nothing
        // Starts only after the tasks before it have completed.
        queue.enqueue(new EmptyTask(new JsonTask.JsonSource() {
            @Override
            public JSONObject fetchJson() {
                return null;
            }

            @Override
            public void handleJson(JSONObject json) {
                queueDone.countDown();
            }
        }));
        // Up to 200 rounds of 20 ms, about 4 seconds, idling the main looper so that tasks
        // reporting back through it can progress.
        for (int i = 0; i < 200 && queueDone.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(0, queueDone.getCount());
        // The two expected lines are one onResult and then one onUpdatedResult, both for
        // viewability, both carrying a received status.
        assertEquals(2, got.size());
        assertTrue(got.get(0).startsWith("viewability onResult 0.5 {\"status\":\"received\""));
        assertTrue(got.get(1).startsWith("viewability onUpdatedResult 0.5 {\"status\":\"received\""));
    }

    @Test
    public void webViewControllerRunsScript() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        new WebViewController(webView).executeJavascript("document.title = 'measured';");
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        // The loaded URL is the script with a "javascript: " prefix, space included.
        assertEquals("javascript: document.title = 'measured';", shadowOf(webView).getLastLoadedUrl());
        // Held for an Activity, which has no page, the controller loads nothing and does not throw.
        new WebViewController(Robolectric.buildActivity(Activity.class).get()).executeJavascript("1;");
    }

    /**
     * Each callback appends "id event threshold result" to got in call order and echoes it; for
     * example, viewability with 0.5 gives "viewability onResult 0.5 {...}".
     */
    private static ResponseListener listener(final String id, final List<String> got) {
        return new ResponseListener() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public void onResult(String result, double visibleAreaThreshold) {
                got.add(id + " onResult " + visibleAreaThreshold + " " + result);
                System.out.println(got.get(got.size() - 1));
            }

            @Override
            public void onUpdatedResult(String result, double visibleAreaThreshold) {
                got.add(id + " onUpdatedResult " + visibleAreaThreshold + " " + result);
                System.out.println(got.get(got.size() - 1));
            }
        };
    }
}
