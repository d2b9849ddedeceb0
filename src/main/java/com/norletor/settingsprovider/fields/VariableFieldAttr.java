/*
 * Names each changing attribute of a field together with the path suffix that marks its change
 * notifications.
 */
package com.norletor.settingsprovider.fields;

/**
 * The attributes of a field that change, each notified on the field's Uri plus its suffix.
 */
public enum VariableFieldAttr {
    /**
     * Value has an empty suffix, so a value change is notified on the plain field Uri.
     */
    Value(""),
    Name("name"),
    Flags("flags"),
    Options("options");

    private final String suffix;

    VariableFieldAttr(String suffix) {
        this.suffix = suffix;
    }

    /**
     * @return the path appended to the field's Uri; empty for the value, which is the field's Uri
     */
    public String getSuffix() {
        return suffix;
    }
}
