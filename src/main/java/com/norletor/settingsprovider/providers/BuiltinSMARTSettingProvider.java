/*
 * Gives a built-in settings provider the label of its own manifest entry as its display name.
 */
package com.norletor.settingsprovider.providers;

import android.content.pm.ProviderInfo;

/**
 * A settings provider whose display name is the label of its own manifest entry.
 */
public abstract class BuiltinSMARTSettingProvider extends BaseSMARTSettingProvider {

    protected BuiltinSMARTSettingProvider() {
        super(0);
    }

    @Override
    protected String getProviderDisplayName() {
        ProviderInfo info = getProviderInfo();
        // Gives null when there is no provider info; otherwise loads the label through the package
        // manager and turns it into a String.
        return (info != null) ? info.loadLabel(getContext().getPackageManager()).toString() : null;
    }
}
