/*
 * Lists how an update check can end, and reads a stored name back through the shared lookup, so a
 * stale or misspelt name gives the caller's default instead of throwing.
 */
package com.norletor.lib.Updater;

/**
 * How the updater's last update check ended.
 */
public enum CheckUpdateStatus {
    IDLE,
    ALREADY_USING_LATEST_VERSION,
    NO_INTERNET_CONNECTION,
    CANT_REACH_UPDATE_SERVICE,
    DOWNGRADE_NOT_ALLOWED,
    NO_ENTITY_ON_SERVER,
    UNKNOWN_ERROR;

    /**
     * @return the status of that name, or defaultStatus for a null or unknown name
     */
    public static CheckUpdateStatus fromString(String name, CheckUpdateStatus defaultStatus) {
        return EnumNames.fromString(CheckUpdateStatus.class, name, defaultStatus);
    }
}
