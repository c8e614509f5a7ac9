package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class CustomerProperties {

    private static final String GETPROP_CMD = "getprop";
    // System property names holding the carrier's or reseller's customisation
    private static final String[] CUSTOMER_MARKERS = {".csc.", "carrier", "customer", "clientidbase"};

    /**
     * The customisation system properties, read from the "[name]: [value]" lines of getprop. Where
     * getprop cannot be run the object is empty.
     */
    public static JSONObject getProperties() throws JSONException {
        JSONObject customerProps = new JSONObject();
        for (String line : CommandUtil.getCommandOutput(GETPROP_CMD).split("\n")) {
            int sep = line.indexOf("]: [");
            if (!line.startsWith("[") || !line.endsWith("]") || sep < 0) {
                continue;
            }
            String name = line.substring(1, sep);
            for (String marker : CUSTOMER_MARKERS) {
                if (name.contains(marker)) {
                    customerProps.put(name, line.substring(sep + 4, line.length() - 1));
                    break;
                }
            }
        }
        return customerProps;
    }
}
