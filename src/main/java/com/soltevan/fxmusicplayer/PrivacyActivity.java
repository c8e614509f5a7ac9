/*
 * Shows the privacy policy page in a WebView. When the user accepts, it enables the data SDK
 * through PrivacyConsent and MainActivity and records that the terms were accepted. The accept
 * handler also dismisses MainActivity's consent dialog if it is showing. When the
 * TERMS_OF_SERVICE_INITED preference is already true, the terms container is hidden.
 */
package com.soltevan.fxmusicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class PrivacyActivity extends Activity {

    private WebView webView;
    private LinearLayout termsLayout;
    private Button acceptButton;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        //Inicializar Webview
        this.webView = this.findViewById(R.id.terms_of_service);
        // JavaScript, overview mode and a wide viewport let the page scale to the screen width;
        // navigation callbacks go to LinkWebViewClient.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setWebViewClient(new LinkWebViewClient());
        this.webView.loadUrl("https://www.studioapps.example/app-privacy-policy.html");

        acceptButton  = this.findViewById(R.id.save_button);
        this.termsLayout = this.findViewById(R.id.terms_of_service_container);
        
        //Comprobar si Términos ya aceptados
        if (termsLayout != null) {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	if (prefs != null ) {
                // The default is false, so a first launch with no stored value keeps the terms
                // container visible.
                if (prefs.getBoolean("TERMS_OF_SERVICE_INITED", false)) {
                    if (this.termsLayout != null) {
                    	this.termsLayout.setVisibility(View.GONE);
                    }
                }
        	}
        }

        final PrivacyActivity activity = this;

        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Consent is stored and the SDK started before the terms flag is set, all against
                // MainActivity.instance, which must exist.
                PrivacyConsent.INSTANCE.setDataSdkEnabled(true, MainActivity.instance);
                MainActivity.instance.enableDataSdk();
                PrivacyConsent.INSTANCE.setTermsInited(MainActivity.instance, true);
                MainActivity mainActivity = MainActivity.instance;
                // Any exception from the dialog check or dismiss is swallowed, so the activity
                // still finishes.
                try {
                    if (mainActivity.consentDialog != null && mainActivity.consentDialog.isShowing()) {
                        mainActivity.consentDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                activity.finish();
            }
        });
    }
}
