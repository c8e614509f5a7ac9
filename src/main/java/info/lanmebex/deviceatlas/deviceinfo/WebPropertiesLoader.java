/*
 * Obtains the WebView user-agent for an activity and reports it through an AsyncResponse in two
 * steps. A partial result holding only the system user-agent is delivered first. completed is then
 * called once, either directly from load when a settings-based lookup gives a value, or from a
 * runnable posted to the UI thread. That runnable builds a throwaway WebView, reads its
 * user-agent, tears the view down and reports whatever it got, even null.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

class WebPropertiesLoader {

    private static final String TAG = WebPropertiesLoader.class.getName();
    /**
     * The activity serves as the context for WebSettings and WebView and is also used to post work
     * onto its UI thread.
     */
    private final Activity activityContext;

    WebPropertiesLoader(Activity context) {
        this.activityContext = context;
    }

    /**
     * Fetch the webview user-agent. A partial result holding only the system user-agent is sent first.
     * The user-agent is then read from WebSettings; if that fails, a WebView is created on the UI thread
     * to read it.
     */
    void load(final DataCollectorTask.AsyncResponse response) {
        response.partial(new WebProperties());
        String ua = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A null value returned here still leads to the WebView fallback below.
            ua = WebSettings.getDefaultUserAgent(activityContext);
            Log.d(TAG, "User-Agent obtained from normal WebSettings call.");
        } else {
            Constructor<WebSettings> cons = null;
            try {
                // Before Jelly Bean MR1 there is no public static accessor, so the hidden
                // (Context, WebView) constructor is called with a null WebView just to read the
                // default string.
                cons = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                cons.setAccessible(true);
                WebSettings settings = cons.newInstance(activityContext, null);
                ua = settings.getUserAgentString();
                Log.d(TAG, "User-Agent obtained from WebSettings via reflection.");
            } catch (Exception e) {
                Log.d(TAG, "Problem using reflection, fall back to WebView... "+e.toString());
            } finally {
                // Accessibility is reset even when construction fails, as long as the constructor
                // was found.
                if (cons != null) {
                    cons.setAccessible(false);
                }
            }
        }

        // If we've got a ua, skip the WebView
        if (ua != null) {
            WebProperties webProperties = new WebProperties();
            webProperties.setWebviewUserAgent(ua);
            response.completed(webProperties);
        } else {
            createWebViewForUa(response);
        }
    }

    private void createWebViewForUa(final DataCollectorTask.AsyncResponse response) {

        final Runnable makeWebView = new Runnable() {
            @Override
            public void run() {
                String ua = null;
                try {
                    WebView webview = new WebView(activityContext);
                    ua = webview.getSettings().getUserAgentString();
                    // This try is separate so that a cleanup failure does not lose the user-agent
                    // already read.
                    try {
                        // Standard cleanup.
                        webview.clearHistory();
                        webview.clearCache(true);
                        // onPause pauses this WebView only; pauseTimers would pause every
                        // WebView of the process.
                        webview.onPause();
                        webview.destroy();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webview.freeMemory();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Problem creating/destroying Webview. "+e.toString());
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Problem creating/destroying Webview. "+e.toString());
                } finally {
                    // Running in finally makes sure completed is called even when the WebView
                    // could not be created; the user-agent is then null and WebProperties leaves
                    // that key out.
                    if (ua != null) {
                        Log.d(TAG, "User-Agent obtained from Webview");
                    }
                    WebProperties webProperties = new WebProperties();
                    webProperties.setWebviewUserAgent(ua);
                    response.completed(webProperties);
                }
            }
        };

        // WebView must be created on the UI thread; if load was already called on that thread,
        // runOnUiThread runs the runnable at once, otherwise it is queued.
        activityContext.runOnUiThread(makeWebView);
    }

}
