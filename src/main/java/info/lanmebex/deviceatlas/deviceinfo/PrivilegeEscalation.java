/*
 * Holds the JSON key names used for root-detection results, kept in one class so each key is
 * defined once.
 */
package info.lanmebex.deviceatlas.deviceinfo;

final class PrivilegeEscalation {

    protected static final String IS_SUDO = "isSudo";
    protected static final String IS_SUPERUSER_APP = "isSuperuserApp";
    protected static final String IS_TEST_KEYS = "isTestKeys";
    protected static final String IS_ROOTED = "isRooted";
    protected static final String IS_JAILBREAK = "isJailbreak";
}
