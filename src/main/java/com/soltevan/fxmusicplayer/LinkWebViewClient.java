/*
 * Keeps link navigation inside the same WebView: each requested URL is loaded into it, and
 * returning true marks the load as handled.
 */
package com.soltevan.fxmusicplayer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LinkWebViewClient extends WebViewClient{

	/**
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
	    view.loadUrl(url);
	    return true;
	}
}
