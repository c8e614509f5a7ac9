/*
 * Weak holder of a WebView, another View or an Activity that runs JavaScript by loading a
 * javascript: URL into the held WebView.
 */
package com.measurement.library.core.engine.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public class WebViewController extends WeakViewHolder {
    public WebViewController(final WebView webview) {
        // The cast selects the View constructor.
        this((View) webview);
    }

    public WebViewController(View view) {
        super(view);
    }

    public WebViewController(final Activity activity) {
        super(activity);
    }

    public void executeJavascript(String javascript) {
        loadUrl("javascript: " + javascript);
    }

    public void loadUrl(String url) {

        // Only a held WebView loads; an Activity has no page to load into.
        Object held = getReference();
        // Does nothing once the reference is collected, since instanceof is false for null.
        if (held instanceof WebView) {
            ((WebView) held).loadUrl(url);
        }
    }
}
