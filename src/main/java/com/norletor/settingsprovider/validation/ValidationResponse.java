/*
 * Pairs a fixed response type with a string-keyed parameter map that subclasses fill through
 * setField. encode returns that same live map.
 */
package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

import java.util.HashMap;
import java.util.Map;

public class ValidationResponse {
    private final ValidationContract.ResponseType type;
    protected Map<String, Object> parms;

    public ValidationResponse(ValidationContract.ResponseType type) {
        this.parms = new HashMap<>();
        this.type = type;
    }
    
    public ValidationContract.ResponseType getResponse() {
        return this.type;
    }

    protected void setField(String key, Object value) {
        // A repeated key overwrites its earlier value.
        this.parms.put(key, value);
    }

    public Map<String, Object> encode() {
        return this.parms;
    }    
}
