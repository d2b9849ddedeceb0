/*
 * Reads the device-wide lockdown switch from Settings.Global, where every user sees the same
 * value.
 */
package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.provider.Settings;

/**
 * The lockdown state, shared by all users in Settings.Global.
 */
public abstract class LockdownSharedData {

    public static final String LOCKDOWN_SETTING = "smart_settings_lockdown";

    /**
     * @return true while the lockdown setting is 1; unset means not locked
     */
    public static boolean isLocked(Context context) {
        // Only 1 counts as locked; 0, 2, or an absent setting, which reads as the default 0, count
        // as unlocked.
        return Settings.Global.getInt(context.getContentResolver(), LOCKDOWN_SETTING, 0) == 1;
    }
}
