/*
 * Holds the user-agent data sent back by the loader: getProperties always writes the system
 * http.agent property and adds the WebView user-agent only once one has been set, so a fresh
 * instance yields just the system value.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class WebProperties implements Properties {

    private static final String SYSTEM_USER_AGENT = "systemUserAgent";
    private static final String WEBVIEW_USER_AGENT = "webviewUserAgent";
    private static final String TAG = WebProperties.class.getName();

    private String webviewUserAgent;

    public void setWebviewUserAgent(String webviewUserAgent) {
        this.webviewUserAgent = webviewUserAgent;
    }

    @Override
    public JSONObject getProperties() throws JSONException {
        JSONObject propertiesJsonObj = new JSONObject();
        propertiesJsonObj.put(SYSTEM_USER_AGENT, System.getProperty("http.agent"));

        if (webviewUserAgent != null) {
            propertiesJsonObj.put(WEBVIEW_USER_AGENT, webviewUserAgent);
        }
        return propertiesJsonObj;
    }
}
