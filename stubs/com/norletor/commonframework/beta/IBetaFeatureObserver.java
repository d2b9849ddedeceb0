/*
 * Stand-in for the device framework's beta feature observer (com.norletor.commonframework is not
 * to be had).
 */
package com.norletor.commonframework.beta;

public interface IBetaFeatureObserver {

    /**
     * @param isDefault true when the feature's state was never set, so isEnabled is its default
     */
    void onBetaFeatureState(String feature, boolean isEnabled, boolean isDefault);
}
