/*
 * Finds an enum constant by its exact, case-sensitive name with a linear scan, returning a default
 * where Enum.valueOf would throw.
 */
package com.norletor.lib.Updater;

/**
 * Reads the updater's enums from the names the updater stores.
 */
final class EnumNames {

    private EnumNames() {
    }

    /**
     * @return the constant of that name, or defaultValue for a null or unknown name
     */
    static <E extends Enum<E>> E fromString(Class<E> type, String name, E defaultValue) {
        for (E value : type.getEnumConstants()) {
            // name() is never null, so a null name matches no constant and falls through to the
            // default.
            if (value.name().equals(name)) {
                return value;
            }
        }
        return defaultValue;
    }
}
