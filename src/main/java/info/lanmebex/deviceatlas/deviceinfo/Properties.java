package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data source's result as handed over by the async loaders.
 */
interface Properties {
    JSONObject getProperties() throws JSONException;
}
