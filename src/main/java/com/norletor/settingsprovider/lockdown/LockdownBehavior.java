/*
 * Lists the lockdown behaviours, each sent as its ordinal.
 */
package com.norletor.settingsprovider.lockdown;

/**
 * How a field or provider behaves for other users while the device is locked down.
 */
public enum LockdownBehavior {
    Disabled,
    Invisible,
    OwnerValue;

    public int toInteger() {
        // Disabled 0, Invisible 1, OwnerValue 2.
        return ordinal();
    }
}
