/*
 * Defines the answers a validation can give.
 */
package com.norletor.settingsprovider.contracts;

/**
 * Values that a settings provider and its clients share about validation.
 */
public abstract class ValidationContract {

    public enum ResponseType {
        Allowed,
        Disallowed,
        PromptForConfirmation;

        public int toInteger() {
            // The ordinal: Allowed 0, Disallowed 1, PromptForConfirmation 2.
            return ordinal();
        }
    }
}
