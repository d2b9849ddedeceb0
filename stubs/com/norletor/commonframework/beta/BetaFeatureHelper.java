/*
 * Stand-in for the device framework's beta features (com.norletor.commonframework is not to be
 * had): each feature is the Settings.Global value "beta_feature_<name>", 1 for on; unset is off.
 */
package com.norletor.commonframework.beta;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public final class BetaFeatureHelper {

    private BetaFeatureHelper() {
    }

    /**
     * Reports the feature's state to the observer on the handler at once, and again each time the
     * setting changes.
     */
    public static void observeFeature(Context context, final String feature, Handler handler,
                                      final IBetaFeatureObserver observer) {
        final ContentResolver resolver = context.getContentResolver();
        final String key = "beta_feature_" + feature;
        final Runnable report = new Runnable() {
            @Override
            public void run() {
                String value = Settings.Global.getString(resolver, key);
                observer.onBetaFeatureState(feature, "1".equals(value), value == null);
            }
        };
        resolver.registerContentObserver(Settings.Global.getUriFor(key), false, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                report.run();
            }
        });
        handler.post(report);
    }
}
