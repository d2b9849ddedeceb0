/*
 * Lists the updater's states, and reads a stored name back with a default for a null or unknown
 * name.
 */
package com.norletor.lib.Updater;

/**
 * States of the system updater.
 */
public enum UpdateState {
    IDLE,
    CHECK_FOR_UPDATE,
    DOWNLOADING,
    READY_TO_INSTALL,
    INSTALLING;

    /**
     * @return the state of that name, or defaultState for a null or unknown name
     */
    public static UpdateState fromString(String name, UpdateState defaultState) {
        return EnumNames.fromString(UpdateState.class, name, defaultState);
    }
}
