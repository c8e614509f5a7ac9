/*
 * Runs three independent root indicators and reports each one, plus their combination, as booleans
 * in one JSON object. getProperties calls every check before combining them, so all four keys are
 * always filled and no check is skipped after an earlier one returns true.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class PrivilegeEscalationProperties {

    private static final String ANDROID_TEST_KEYS = "test-keys";
    private static final String SUPERUSER_APP = "/system/app/Superuser.apk";
    private static final String TAG = PrivilegeEscalationProperties.class.getName();
    private static final String WHICH_SU_CMD = "which su";

    protected static JSONObject getProperties() throws JSONException {

        JSONObject privilegeEscalationProperties = new JSONObject();

        boolean isSudo = isSudo();
        boolean isSuperuserApp = isSuperuserAppPresent();
        boolean isTestKeys = isTestKeysPresent();
        // True when any single indicator is true, e.g. a device whose only sign is test-keys in
        // its build tags is still reported as rooted.
        boolean isRooted = isSudo
                || isSuperuserApp
                || isTestKeys;

        privilegeEscalationProperties.put(PrivilegeEscalation.IS_SUDO, isSudo);
        privilegeEscalationProperties.put(PrivilegeEscalation.IS_SUPERUSER_APP, isSuperuserApp);
        privilegeEscalationProperties.put(PrivilegeEscalation.IS_TEST_KEYS, isTestKeys);
        privilegeEscalationProperties.put(PrivilegeEscalation.IS_ROOTED, isRooted);

        return privilegeEscalationProperties;
    }

    private static boolean isSudo() {
        // Any non-empty output from the su lookup counts as su being present; empty output counts
        // as absent.
        return !CommandUtil.getCommandOutput(WHICH_SU_CMD).isEmpty();
    }

    private static boolean isSuperuserAppPresent() {
        try {
            if (new File(SUPERUSER_APP).exists()) {
                return true;
            }
        } catch (Exception e) {
            // Any failure while checking the file, such as a security error, is logged and treated
            // as the app being absent.
            Log.d(TAG, e.toString());
        }

        return false;
    }

    private static boolean isTestKeysPresent() {
        String buildTags = Build.TAGS;
        // A null Build.TAGS counts as no test keys; the substring match means tags such as
        // "release-keys" do not count.
        return buildTags != null && buildTags.contains(ANDROID_TEST_KEYS);
    }
}
