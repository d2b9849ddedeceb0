/*
 * Asks for a verdict on a proposed field value before it is written.
 */
package com.norletor.settingsprovider.validation;

/**
 * Decides whether a proposed value of a field may be set.
 */
public interface FieldValidationCallback {

    ValidationResponse validateField(String fieldName, Object proposedValue);
}
