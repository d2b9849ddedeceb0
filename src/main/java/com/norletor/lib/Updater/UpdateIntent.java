package com.norletor.lib.Updater;

import android.content.Intent;

import com.norletor.commonframework.SMARTPendingIntent;
import com.norletor.commonframework.SMARTUserHandle;

/**
 * Pending intents used to trigger the system updater's auto-update steps.
 */
public abstract class UpdateIntent {
    /**
     * Creates pending intent for triggering the auto-update download.
     */
    public static SMARTPendingIntent createAutoUpdateDownloadPendingIntent() {
        // Only the action is set on this intent, so the receiver identifies the step by the action
        // string alone.
        final Intent autoUpdateDownloadIntent = new Intent("com.norletor.kappsystemupdater.AUTO_UPDATE_DOWNLOAD_TRIGGER");
        // Request code 0, sent as the owner user; the install variant below uses the same request
        // code and differs only by action.
        return SMARTPendingIntent.getBroadcastAsUser(0, autoUpdateDownloadIntent, SMARTUserHandle.OWNER);
    }

    /**
     * Creates pending intent for triggering the auto-update installation.
     */
    public static SMARTPendingIntent createAutoUpdateInstallPendingIntent() {
        final Intent autoUpdateInstallIntent = new Intent("com.norletor.kappsystemupdater.AUTO_UPDATE_INSTALL_TRIGGER");
        return SMARTPendingIntent.getBroadcastAsUser(0, autoUpdateInstallIntent, SMARTUserHandle.OWNER);
    }
}
