package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is responsible for sending device data to HTTP addresses given as url to
 * execute().  The data used in the request must be provided per setData() {@link #setData(JSONObject)}.
 * The data must be a JSONObject. 
 * If its set to null then mobile data is not sent and useful message saying the data is null is sent to
 * the callback set by the constructor.
 * The url can be a list of URLs represented as URL object. Skips the POST for any given URL which already
 * received this data (has got a 2xx HTTP response) by flagging a pair (url, data) as sent. The flag is kept 
 * over restarts(device reboot) of the application (using SharedPreferences) so the same data is not sent even
 * after restarting/rebooting. The pair (url, data)  would get POSTed again if a new data is received (based on
 * hash generated from data using keys specified in {@link #hashKeys} list of keys e.g. data.build.fingerprint)
 * or if the app's SharedPreferences are cleared (or app uninstalled). 
 * The data is sent in the background thread of the AsyncTask.
 */
public class DataSender extends AsyncTask<URL, String, Long> implements HandleDataCallback {

    private static final String TAG = DataSender.class.getName();
    public static final String PREFS_NAME = "DC_SETTINGS";
    public static final String URLS_SENT_TO = "URLS_SENT_TO_";
    /**
    * Defines the set of properties and their path within JSON data to be used to generate a
    * hash key for uniquely identifying the data. The value of the specified JSON path is appended
    * to a string. The generated string is then used as the hash key for the data. Note that
    * the path's part can equal to string keys only.
    */
    public static final List<String> hashKeys =
            Arrays.asList("info.version", "data.build.fingerprint");
    
	/**
	 * Null by default; doInBackground then POSTs nothing.
	 */
	private JSONObject data = null;

    private Context context;
    private DataSenderCallback callback;
    private String authUser = null;
    private String authPassword = null;
    private String dataCollectorEndpoint = "https://collector.example/collector/";

    /**
     *
     * @param context Current Android application context.
     */
    public DataSender(Context context) {
        this.context = context;
    }

    public DataSender(Context context, DataSenderCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Set data (as a JSONObject) to be used within the POSTs after execute() called.
     * If null is passed, then nothing is POSTed and a status message reports the null data.
     * @param data
     */
    public void setData(JSONObject data) {
    	this.data = data;
    }

    /**
     * Set username and password to be used for http authentication while sending POST
     * requests.
     * @param user
     * @param pass
     */
    public void setAuthentication(String user, String pass) {
        this.authUser = user;
        this.authPassword = pass;
    }

    public void setDataCollectorEndpoint(String dataCollectorEndpoint) {
        this.dataCollectorEndpoint = dataCollectorEndpoint;
    }

    private SharedPreferences getSharedPreferencesForDC() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean dataAlreadySentToUrl(String urlWithHash) {
        SharedPreferences settings = getSharedPreferencesForDC();
        return settings.getBoolean(URLS_SENT_TO + urlWithHash, false);
    }

    private boolean flagUrlAsDataAlreadySent(String urlWithHash) {
        SharedPreferences settings = getSharedPreferencesForDC();
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean(URLS_SENT_TO + urlWithHash, true);
        // commit() writes synchronously. Its result is ignored, so if the write fails the same
        // data is POSTed again on a later run.
        return settingsEditor.commit();
    }

    // uses hashKeys to generate hash
    private String generateHashFromData(JSONObject object) {
        // Concatenates the string values found at each hashKeys path, e.g. info.version "2" and
        // data.build.fingerprint "abc" give "2abc". A missing part leaves the walk at the parent
        // and non-string values add nothing, so data lacking these keys can hash to "" and share
        // one flag.
        try {
            String hashKey = "";
            for  (String key: hashKeys) {
                String[] keyParts = key.split("\\.");
                Object value = object;
                for (String k: keyParts) {
                    if (value instanceof JSONObject) {
                        JSONObject obj = (JSONObject)value;
                        if (obj.has(k)) {
                            value = obj.get(k);
                        }
                    }
                    if (value instanceof String) {
                        hashKey += value;
                    }
                }
            }
            return hashKey;
        } catch (JSONException e) {
            return "invalid_data_JSON";
        }
    }

    protected Long doInBackground(URL... urls) {
        // Null data still finishes normally: the callback gets this message, then taskComplete().
        if (data == null) {
            publishProgress("Data to send is null.");
            return 0L;
        }
        String hash = generateHashFromData(data);
        String stringData = data.toString();

        publishProgress("Sending data to: " + urls.length + " URLs");
        long totalsize = 0;
        // Each URL is tried independently. A failure for one does not stop the rest and leaves it
        // unflagged, so it is retried on the next run.
        for (URL url : urls) {
            String urlString = url.toString();
            if (dataAlreadySentToUrl(urlString + hash)) {
                publishProgress("Skipping as data already sent to url " + urlString);
                continue;
            }
            publishProgress("POST " + urlString);

            OutputStream out = null;
            HttpURLConnection conn = null;
            try {
                // Both credentials are required. Authenticator.setDefault applies to the whole
                // process, not just this connection.
                if (authUser != null && authPassword != null) {
                    Authenticator.setDefault(new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(authUser,
                                    authPassword.toCharArray());
                        }
                    });
                }
                byte[] send = stringData.getBytes("UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    if (conn instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(
                                DataSenderSSLSocketFactory.getSocketFactoryInstance());
                    }
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    out = conn.getOutputStream();
                    out.write(send);

                    // Counts bytes written even when the response turns out not to be 2xx.
                    totalsize += send.length;

                    out.close();
                    // Nulled so the finally block does not close it a second time.
                    out = null;
                    // Integer division keeps only 2xx codes, e.g. 204/100 = 2 while 302/100 = 3.
                    if (conn.getResponseCode() / 100 == 2) {
                        flagUrlAsDataAlreadySent(urlString + hash);
                    }
                    publishProgress(send.length + " bytes sent");
                    publishProgress("HTTP response code: " + conn.getResponseCode());
                    conn.disconnect();
                    conn = null;
                }
            } catch (IOException io) {
                publishProgress("Could not send data: " + io.getMessage());
                Log.e(TAG, "Could not send data : " + io.getMessage());
            } catch (DataSenderSSLSocketFactoryException sslf) {
                publishProgress("Could not send data https connection issue");
                Log.e(TAG, "Could not send data https connection issue");
            } finally {
                /* Free resources */
                try {
                    if (out != null)
                        out.close();
                    if (conn != null)
                        conn.disconnect();
                } catch (IOException io) {
                }
            }
        }

        return totalsize;
    }

    /**
     * Runs on the UI thread, as AsyncTask does for progress; without a callback the messages are
     * dropped.
     */
    protected void onProgressUpdate(String... values) {
        if (callback!=null) {
            for (String value: values) {
                callback.statusUpdate(value);
            }
        }
    }

    protected void onPostExecute(Long aLong) {
        if (callback!=null) {
            callback.taskComplete();
        }
    }

    /**
     * AsyncTask.execute() may run only once per instance, so each DataSender handles one device
     * object; a second call throws IllegalStateException.
     */
    public void handleData(JSONObject device) {
        try {
            URL[] urls = new URL[1];
            urls[0] = new URL(dataCollectorEndpoint);
            setData(device);
            this.execute(urls);
        } catch (MalformedURLException ex) {
            // An invalid endpoint is only logged; the task never starts, so the callback receives
            // nothing.
            Log.e(TAG, ex.getMessage());
        }
    }
}
