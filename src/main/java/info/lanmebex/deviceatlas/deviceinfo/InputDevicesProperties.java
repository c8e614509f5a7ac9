package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;
import android.view.InputDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDevicesProperties {

    private static final int[] SOURCES = {
            InputDevice.SOURCE_KEYBOARD, InputDevice.SOURCE_DPAD, InputDevice.SOURCE_GAMEPAD,
            InputDevice.SOURCE_TOUCHSCREEN, InputDevice.SOURCE_MOUSE, InputDevice.SOURCE_STYLUS,
            InputDevice.SOURCE_TRACKBALL, InputDevice.SOURCE_TOUCHPAD, InputDevice.SOURCE_JOYSTICK,
    };
    private static final String[] SOURCE_NAMES = {
            "keyboard", "dpad", "gamepad", "touchscreen", "mouse", "stylus", "trackball", "touchpad", "joystick",
    };

    /**
     * One object per input device the system knows, with the names of the sources it supports.
     * Vendor and product ids are added from KitKat, where they exist.
     */
    public static JSONArray getProperties() throws JSONException {
        JSONArray devices = new JSONArray();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // A device removed since the ids were listed gives null.
            if (device == null) {
                continue;
            }
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("name", device.getName());
            deviceJson.put("isVirtual", device.isVirtual());
            deviceJson.put("keyboardType", device.getKeyboardType());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                deviceJson.put("vendorId", device.getVendorId());
                deviceJson.put("productId", device.getProductId());
            }
            JSONArray sources = new JSONArray();
            for (int i = 0; i < SOURCES.length; i++) {
                // Source values share class bits, so all of a source's bits must be present.
                if ((device.getSources() & SOURCES[i]) == SOURCES[i]) {
                    sources.put(SOURCE_NAMES[i]);
                }
            }
            deviceJson.put("sources", sources);
            devices.put(deviceJson);
        }
        return devices;
    }
}
