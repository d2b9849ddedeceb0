/*
 * Describes an option as a row of named values: getKeySet names the columns, serialize gives the
 * values under those names, and getID reads the "id" entry directly.
 */
package com.norletor.settingsprovider;

import java.util.Map;
import java.util.Set;

/**
 * One option of a field: a row of named values, one of them the option's "id".
 */
public interface SettingsExtendedOption {

    String getID();

    /**
     * @return the names of the values in this option's row
     */
    Set<String> getKeySet();

    /**
     * @return the option's row, keyed by the names in getKeySet()
     */
    Map<String, Object> serialize();
}
