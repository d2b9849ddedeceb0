/*
 * Lists the states of a download, and reads a stored name back through the shared lookup, so a
 * stale or missing name gives the caller's default instead of throwing.
 */
package com.norletor.lib.Updater;

/**
 * How the updater's current or last download stands.
 */
public enum DownloadStatus {
    IDLE,
    WAIT_FOR_CONNECTION,
    NO_INTERNET_CONNECTION,
    CANT_REACH_UPDATE_SERVICE,
    FILE_ERROR,
    INSUFFICIENT_SPACE,
    UNKNOWN_ERROR;

    /**
     * @return the status of that name, or defaultStatus for a null or unknown name
     */
    public static DownloadStatus fromString(String name, DownloadStatus defaultStatus) {
        return EnumNames.fromString(DownloadStatus.class, name, defaultStatus);
    }
}
