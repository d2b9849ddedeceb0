/*
 * Stand-in for the device's system property access (android.os.SysProperties is the device
 * framework's): Android's own system properties.
 */
package android.os;

public final class SysProperties {

    private SysProperties() {
    }

    /**
     * @return the property as a boolean, or defaultValue when it is unset
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }

    /**
     * @return false when the property could not be set
     */
    public static boolean setBoolean(String key, boolean value) {
        try {
            SystemProperties.set(key, Boolean.toString(value));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
