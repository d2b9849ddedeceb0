package com.norletor.lib.Updater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SysProperties;
import android.util.Log;

import com.norletor.commonframework.provider.AdvancedSettings;

/**
 * Static accessors for updater settings held in the updater content provider, in AdvancedSettings
 * and in a system property. The protected constructor means callers only use the static members.
 */
public class UpdateSettings {

    public static final Uri UPDATER_PROVIDER_URI = Uri
            .parse("content://com.norletor.kappsystemupdater.updater_provider");

    /**
     * Unlike the other URIs here, the selected channel lives in AdvancedSettings rather than the
     * updater provider.
     */
    public static final Uri SELECTED_CHANNEL_URI = AdvancedSettings
            .buildFieldUri("Channel");

    public static final Uri AUTO_UPDATE_ENABLED_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "AutoUpdateEnabled");

    public static final Uri AUTO_UPDATE_DELAY_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "AutoUpdateDelay");

    public static final Uri SYSTEM_CHANNEL_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "SystemUpdateChannel");

    public static final Uri PART_NUMBER_HW_REV_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "PartNumberHwKey");

    public static final Uri UPDATER_STATE_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "UpdaterState");

    public static final Uri UPDATER_STATUS_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "UpdaterStatus");

    public static final Uri DAY_ONE_STATUS_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "DayOneUpdateStatus");

    public static final Uri FIRMWARE_LIST_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "FirmwareList");

    public static final Uri FIRMWARE_VERSIONS_URI = Uri.withAppendedPath(
            UPDATER_PROVIDER_URI, "FirmwareVersions");

    protected UpdateSettings() {
    }

    /**
     * Retrieves the selected update channel from settings
     *
     * @param context context
     * @return selected update channel, or the system channel if none is selected
     */
    public static Channel getSelectedChannel(Context context) {
        // The integer value of UNKNOWN is passed as the default so that an unset setting comes
        // back as UNKNOWN and takes the fallback below.
        Channel selectedChannel = Channel.fromInteger(AdvancedSettings.getSelectedUpdateChannel(
                context, Channel.UNKNOWN.getIntegerValue()));
        if (selectedChannel == Channel.UNKNOWN) {
            // No channel selected: fall back to the system channel
            Log.d("UpdateSettings", "Selected channel is UNKNOWN. Use system channel");
            // getSystemChannel never returns UNKNOWN, so the result here is always a concrete
            // channel.
            selectedChannel = getSystemChannel(context);
        }
        Log.d("UpdateSettings", "selectedChannel " + selectedChannel);
        return selectedChannel;
    }

    /**
     * Write selectedChannel to settings
     *
     * @param context        context
     * @param selectedChannel channel to write
     * @return false if the selectedChannel is Channel.UNKNOWN,
     * or it failed to write it to settings, else true
     */
    public static boolean setSelectedChannel(Context context,
                                               Channel selectedChannel) {
        // UNKNOWN means "nothing selected". Storing it would only make getSelectedChannel fall
        // back to the system channel.
        if (selectedChannel == Channel.UNKNOWN) {
            Log.w("UpdateSettings", "Can't set selected channel to UNKNOWN");
            return false;
        }
        return AdvancedSettings.setSelectedUpdateChannel(context,
                selectedChannel.getIntegerValue());
    }

    /**
     * @param context context
     * @return the system channel
     */
    public static Channel getSystemChannel(Context context) {
        Channel systemChannel = Channel.UNKNOWN;
        // A null cursor, an empty cursor and an unrecognised value all end in STABLE below. Unlike
        // the delay and enabled readers, exceptions from query are not caught here.
        Cursor c = context.getContentResolver().query(SYSTEM_CHANNEL_URI,
                null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Only the first column of the first row is read.
                    systemChannel = Channel.fromInteger(c.getInt(0));
                }
            } finally {
                c.close();
            }
        }
        if (systemChannel == Channel.UNKNOWN) {
            systemChannel = Channel.STABLE;
            Log.d("UpdateSettings", "System channel is UNKNOWN. Using STABLE");
        }
        Log.d("UpdateSettings", "systemChannel " + systemChannel);
        return systemChannel;
    }

    /**
     * Set the system channel
     *
     * @param context      context
     * @param systemChannel channel to set
     * @return false if the systemChannel is Channel.UNKNOWN, else true
     */
    public static boolean setSystemChannel(Context context,
                                             Channel systemChannel) {
        if (systemChannel == Channel.UNKNOWN) {
            Log.w("UpdateSettings", "Can't set system channnel to UNKNOWN");
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("SystemUpdateChannel", systemChannel.getIntegerValue());
        // The row count returned by update is ignored, so true only means the channel was not
        // UNKNOWN.
        context.getContentResolver().update(SYSTEM_CHANNEL_URI, values,
                null, null);
        Log.d("UpdateSettings", "setSystemChannel " + systemChannel);
        return true;
    }

    /**
     * Get the delay of auto-update install
     *
     * @param context      context
     * @param defaultDelay value returned if the delay can't be read
     * @return the delay, or defaultDelay if it can't be read
     */
    public static int getAutoUpdateDelay(Context context, int defaultDelay) {
        Cursor c = null;
        int delay = defaultDelay;
        try {
            // An IllegalArgumentException from the resolver is logged and defaultDelay is
            // returned. A missing row also leaves defaultDelay.
            c = context.getContentResolver().query(AUTO_UPDATE_DELAY_URI,
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                delay = c.getInt(0);
            }
        } catch (IllegalArgumentException e) {
            Log.e("UpdateSettings", "Failed read auto update delay: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return delay;
    }

    /**
     * Set the delay of auto-update install
     *
     * @param context context
     * @param days    delay in days
     * @return false if failed to write it to settings, else true
     */
    public static boolean setAutoUpdateDelay(Context context, int days) {
        try {
            ContentValues values = new ContentValues(1);
            // Days are stored as given, with no range check. Zero or negative values pass straight
            // through.
            values.put("AutoUpdateDelay", days);
            context.getContentResolver().update(AUTO_UPDATE_DELAY_URI,
                    values, null, null);
            // True is returned even if the provider updated no rows.
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("UpdateSettings", "Failed set enable auto update: ", e);
            return false;
        }
    }

    /**
     * Whether auto-update is enabled.
     *
     * @param context context
     * @return AutoUpdateEnabled state, true if it can't be read
     */
    public static boolean isEnableAutoUpdate(Context context) {
        // Auto-update counts as enabled when the provider gives no cursor, no row or throws
        // IllegalArgumentException.
        boolean isEnabled = true;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(AUTO_UPDATE_ENABLED_URI,
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // The value is read back as a string. Only "true", in any letter case, gives true.
                // Any other text, including null, gives false.
                isEnabled = Boolean.parseBoolean(c.getString(0));
            }
        } catch (IllegalArgumentException e) {
            Log.e("UpdateSettings", "Failed read enable auto update: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isEnabled;
    }

    /**
     * Enable/Disable auto-update.
     *
     * @param context context
     * @param enable  switch auto-update on/off
     * @return false if failed to write it to settings, else true
     */
    public static boolean setEnableAutoUpdate(Context context, boolean enable) {
        try {
            ContentValues values = new ContentValues(1);
            // Written as a Boolean but read back as a string by isEnableAutoUpdate.
            values.put("AutoUpdateEnabled", enable);
            context.getContentResolver().update(AUTO_UPDATE_ENABLED_URI,
                    values, null, null);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("UpdateSettings", "Failed set enable auto update: ", e);
            return false;
        }
    }

    /**
     * @return the updater state
     */
    public static UpdateState getUpdaterState(Context context, UpdateState defaultState) {
        // Exceptions from query propagate. With no cursor or no row, defaultState is returned, and
        // it is also passed to fromString for values it does not map.
        Cursor c = context.getContentResolver().query(UPDATER_STATE_URI,
                null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return UpdateState.fromString(c.getString(0), defaultState);
                }
            } finally {
                c.close();
            }
        }
        return defaultState;
    }

    /**
     * @return the updater status
     */
    public static UpdateStatus getUpdaterStatus(Context context) {
        Cursor c = context.getContentResolver().query(UPDATER_STATUS_URI,
                null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The builder picks columns by name from the current row, so column order in
                    // the provider does not matter.
                    return new UpdateStatus.Builder(c).build();
                }
            } finally {
                c.close();
            }
        }
        // With no row, the status carries only defaults: IDLE states, progress 0, null versions,
        // time 0.
        return new UpdateStatus.Builder().build();
    }

    public static boolean isEnableAutoFirmwareRecovery(Context context) {
        // This is a persistent system property that defaults to true when unset. The context
        // argument is not used.
        return SysProperties.getBoolean("persist.auto.fw.recovery", true);
    }

    public static boolean setEnableAutoFirmwareRecovery(Context context, boolean enable) {
        return SysProperties.setBoolean("persist.auto.fw.recovery", enable);
    }

}
