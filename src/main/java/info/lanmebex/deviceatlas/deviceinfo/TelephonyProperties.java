/*
 * Collects network, SIM, capability and device-identifier details from TelephonyManager into one
 * flat JSON object. Network fields, the phone type and the three identifier keys are always
 * written. SIM fields are added only when the SIM is ready, and the MMS, voice, phone-count and
 * accessibility fields only on API levels that have them. Which identifiers are filled depends on
 * the radio type: GSM phones get tac and imei, CDMA phones get manufacturerId, and a key that does
 * not apply holds an empty string.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

class TelephonyProperties {

    private static final String MMS_UA = "mmsUa";
    private static final String MMS_UA_PROF_URL = "mmsUaProfUrl";
    private static final String PHONE_TYPE = "phoneType";
    private static final String NETWORK_MCC_MNC = "networkMccMnc";
    private static final String NETWORK_OPERATOR = "networkOperator";
    private static final String NETWORK_COUNTRY_ISO = "networkCountryIso";
    private static final String SIM_MCC_MNC = "simMccMnc";
    private static final String SIM_OPERATOR = "simOperator";
    private static final String SIM_COUNTRY_ISO = "simCountryIso";
    private static final String IS_ROAMING = "isRoaming";
    private static final String PHONE_COUNT = "phoneCount";
    private static final String IS_HEARING_AID_COMPATIBLE = "isHearingAidCompatibilitySupported";
    private static final String IS_TTY_MODE_SUPPORTED = "isTtyModeSupported";
    private static final String IS_VOICE_CAPABLE = "isVoiceCapable";
    private static final String TAC = "tac";
    private static final String MANUFACTURER_ID = "manufacturerId";
    private static final String IMEI = "imei";
    /**
     * Length of the device-id prefix kept as manufacturerId for CDMA phones; the TAC below uses
     * the same 8-character length for GSM.
     */
    private static final int MANUFACTURER_LEN = 8;
    private static final int TAC_LEN = 8;
    private static final String BLANK_STR = "";

    public static JSONObject getProperties(Context context) throws JSONException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject telephonyJsonObject = new JSONObject();

        telephonyJsonObject.put(IS_ROAMING, telephony.isNetworkRoaming());
        telephonyJsonObject.put(PHONE_TYPE, getPhoneType(telephony));
        telephonyJsonObject.put(NETWORK_MCC_MNC, telephony.getNetworkOperator());
        telephonyJsonObject.put(NETWORK_OPERATOR, telephony.getNetworkOperatorName());
        telephonyJsonObject.put(NETWORK_COUNTRY_ISO, telephony.getNetworkCountryIso());

        // With no SIM, or a SIM that is not ready, the three SIM keys are left out.
        if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            telephonyJsonObject.put(SIM_MCC_MNC, telephony.getSimOperator());
            telephonyJsonObject.put(SIM_OPERATOR, telephony.getSimOperatorName());
            telephonyJsonObject.put(SIM_COUNTRY_ISO, telephony.getSimCountryIso());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both calls share one try, so if the first throws, the user-agent key is skipped too
            // and the exception is ignored.
            try {
                telephonyJsonObject.put(MMS_UA_PROF_URL, telephony.getMmsUAProfUrl());
                telephonyJsonObject.put(MMS_UA, telephony.getMmsUserAgent());
            } catch (SecurityException se) { }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            telephonyJsonObject.put(IS_VOICE_CAPABLE, telephony.isVoiceCapable());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A SecurityException here drops whichever of the three keys had not yet been written,
            // without failing the whole collection.
            try {
                telephonyJsonObject.put(PHONE_COUNT, telephony.getPhoneCount());
                telephonyJsonObject.put(IS_HEARING_AID_COMPATIBLE, telephony.isHearingAidCompatibilitySupported());
                telephonyJsonObject.put(IS_TTY_MODE_SUPPORTED, telephony.isTtyModeSupported());
            } catch (SecurityException se) { }
        }

        telephonyJsonObject.put(TAC, getTac(telephony));
        telephonyJsonObject.put(MANUFACTURER_ID, getManufacturerId(telephony));
        telephonyJsonObject.put(IMEI, getImei(telephony));

        return telephonyJsonObject;
    }

    /**
     * Maps the radio type to a label; an unknown type is kept as "id=" plus its number.
     */
    private static String getPhoneType(TelephonyManager telephony) {
        int phoneTypeId = telephony.getPhoneType();
        switch (phoneTypeId) {
            case TelephonyManager.PHONE_TYPE_GSM: return "gsm";
            case TelephonyManager.PHONE_TYPE_CDMA: return "cdma";
            case TelephonyManager.PHONE_TYPE_NONE: return "none";
            case TelephonyManager.PHONE_TYPE_SIP: return "sip";
            default: return "id=" + phoneTypeId;
        }
    }

    /**
     * For GSM phones this is the leading part of the device id; every other phone type gets blank.
     */
    private static String getTac(TelephonyManager telephony) {
        return isPhoneTypeGsm(telephony) ? getStartOfDeviceId(telephony, TAC_LEN) : BLANK_STR;
    }

    private static String getManufacturerId(TelephonyManager telephony) {
        return telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? getStartOfDeviceId(telephony, MANUFACTURER_LEN) : BLANK_STR;
    }

    /**
     * Returns the first len characters, or blank when the id is null, empty or no longer than len.
     * With len 8, a 15-character id gives its first 8 characters, while an id of exactly 8
     * characters gives blank.
     */
    private static String getStartOfDeviceId(TelephonyManager telephony, int len) {
        String deviceId = getDeviceId(telephony);
        return deviceId == null || "".equals(deviceId) || deviceId.length() <= len ? BLANK_STR : deviceId.substring(0, len);
    }

    private static String getImei(TelephonyManager telephony) {
        return isPhoneTypeGsm(telephony) ? getDeviceId(telephony) : BLANK_STR;
    }

    /**
     * Falls back to blank when reading the id is not permitted; the platform call can still return
     * null, which getStartOfDeviceId guards against.
     */
    private static String getDeviceId(TelephonyManager telephony) {
        String deviceId = BLANK_STR;
        try {
            deviceId = telephony.getDeviceId();
        } catch (SecurityException se) {

        }
        return deviceId;
    }

    private static boolean isPhoneTypeGsm(TelephonyManager telephony) {
        return telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }
}
