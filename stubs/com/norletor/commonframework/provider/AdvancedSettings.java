/*
 * Stand-in for the device framework's advanced settings (com.norletor.commonframework is not to be
 * had): each field is the Settings.Global value "advanced_settings_<field>".
 */
package com.norletor.commonframework.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public final class AdvancedSettings {

    private static final String PREFIX = "advanced_settings_";

    private AdvancedSettings() {
    }

    /**
     * @return the Uri that is notified when the field changes
     */
    public static Uri buildFieldUri(String field) {
        return Settings.Global.getUriFor(PREFIX + field);
    }

    public static int getSelectedUpdateChannel(Context context, int defaultChannel) {
        return Settings.Global.getInt(context.getContentResolver(), PREFIX + "Channel", defaultChannel);
    }

    public static boolean setSelectedUpdateChannel(Context context, int channel) {
        return Settings.Global.putInt(context.getContentResolver(), PREFIX + "Channel", channel);
    }

    public static boolean isUpdateAlphaChannelEnabled(Context context, boolean defaultValue) {
        return Settings.Global.getInt(context.getContentResolver(), PREFIX + "UpdateAlphaChannelEnabled",
                defaultValue ? 1 : 0) == 1;
    }
}
