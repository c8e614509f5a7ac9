package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class UsbProperties {

    private static final String USB_GADGET_PATH = "/sys/class/android_usb/android0/";
    // JSON key, then the file under USB_GADGET_PATH it is read from
    private static final String[][] USB_FILES = {
            {"manufacturer", "iManufacturer"},
            {"product", "iProduct"},
            {"vendorId", "idVendor"},
            {"productId", "idProduct"},
            {"functions", "functions"},
            {"state", "state"},
    };

    /**
     * The USB gadget identity the kernel exposes. Files that are missing or unreadable, as on
     * devices without this driver, are left out, so the object can be empty.
     */
    public static JSONObject getProperties() throws JSONException {
        JSONObject usbProps = new JSONObject();
        for (String[] usbFile : USB_FILES) {
            String value = FileUtil.loadFirstLine(USB_GADGET_PATH + usbFile[1]);
            if (!value.isEmpty()) {
                usbProps.put(usbFile[0], value);
            }
        }
        return usbProps;
    }
}
