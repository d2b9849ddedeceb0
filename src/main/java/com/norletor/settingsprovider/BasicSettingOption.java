/*
 * Holds one option as an ordered two-entry row, "id" then "value", and hands out that same map
 * both as its key set and as its serialized form.
 */
package com.norletor.settingsprovider;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An option made of an id and a value.
 */
public class BasicSettingOption implements SettingsExtendedOption {

    /**
     * LinkedHashMap keeps id before value, so clients see the columns in that order; getKeySet and
     * serialize return views of this map, not copies.
     */
    private final Map<String, Object> row = new LinkedHashMap<>();

    public BasicSettingOption(String id, Object value) {
        row.put("id", id);
        row.put("value", value);
    }

    /**
     * The value is the text of the string resource valueResID.
     */
    public BasicSettingOption(Context context, String id, int valueResID) {
        this(id, context.getString(valueResID));
    }

    @Override
    public String getID() {
        // Casts the stored entry back, so the result is the id given to the constructor, null
        // included.
        return (String) row.get("id");
    }

    @Override
    public Set<String> getKeySet() {
        return row.keySet();
    }

    @Override
    public Map<String, Object> serialize() {
        return row;
    }
}
