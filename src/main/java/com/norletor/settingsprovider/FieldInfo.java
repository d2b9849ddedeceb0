package com.norletor.settingsprovider;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for fields in a SettingsProvider
 *
 */

public abstract class FieldInfo {
	
    /**
     * Enumeration of possible data types associated with fields that can be
     * read/set.
     */
    public enum Type {
        /**
         * The field represents string data
         */
        String,
        /**
         * The field represents a boolean value (true/false)
         */
        Boolean,
        /**
         * The field represents a numerical value.
         */
        Number,
        /**
         * The field represents a value that can assume one of a specific number
         * of values.
         */
        Choice,
        /**
         * This value represents a field that when accessed will invoke some
         * kind of method that will perform a specific action.
         */
        Action;

		/**
		 * Only Action carries no value; every other type has one that can be read or set.
		 */
		public boolean hasValue() {
			return this != Action;
		}
    }

	/**
	 * Gets parameter name for arguments in the order that they are passed to the method
	 * @param i The position of the parameter, starting with 0
	 * @return The parameter name
	 */
	public static String getActionParamName(int i) {
		// No range check: 0 gives "arg0", 3 gives "arg3", and a negative position gives "arg-1".
		return "arg" + i;
	}
    
    /**
     * A set, so duplicate flags passed to the constructor collapse into one entry.
     */
    private final Set<SettingsContract.FieldFlag> flags = new HashSet<>();
    
    private final String id;
    
    protected final FieldInfo.Type type;
    
	private String displayType;
    
    protected LockdownBehavior lockdownBehavior = LockdownBehavior.Disabled;
    
    protected Map<String,Object> choices;
    
    protected FieldInfo(String identifier, FieldInfo.Type valueType, SettingsContract.FieldFlag...fieldFlags) {
    	id = identifier;
    	type = valueType;
    	
    	// An empty flag list is allowed; a null array makes addAll throw.
    	Collections.addAll(flags, fieldFlags);
    }

	public boolean isDisabled() {
		return flags.contains(SettingsContract.FieldFlag.Disabled);
	}
	
	/**
	 * This mutates the flag set: once an override requires validation, RequiresValidation stays
	 * set even if the override later returns false, until setFlag clears it.
	 */
	public int getFlags() {
		
		if(isOverrideValidationRequired()) {
			// The FieldInfo indicates it requires validation.  Make sure to add the flag
			// so that clients will know validation is required
			flags.add(SettingsContract.FieldFlag.RequiresValidation);
		}
		
		return SettingsContract.FieldFlag.encode(flags);
	}

	/**
	 * Allows subclasses to override the default validation behavior
	 * @return true if validation is required, otherwise false
	 */
	protected boolean isOverrideValidationRequired() {
		return false;
	}

	/**
	 * An explicit RequiresValidation flag wins; otherwise the subclass override decides on each
	 * call.
	 */
	public boolean isValidationRequired() {
		
		boolean result;
		
		if(flags.contains(SettingsContract.FieldFlag.RequiresValidation)) {
			// Clearly, if this flag is set then no more questions...
			result = true;
		}
		else {
			// Defer to internal mechanisms
			result = isOverrideValidationRequired();
		}
		
		return result;
	}

	protected void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	
    public boolean hasFlag(SettingsContract.FieldFlag flag) {
    	return flags.contains(flag);
    }

    public void setFlag(SettingsContract.FieldFlag flag, boolean set) {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public abstract String getCategory();

    public Map<String, Object> getChoices() {
        // Returns the stored map itself, which may be null if no choices were assigned.
        return choices;
    }

    public String getID() {
        return id;
    }

    public Type getType() {
        return type;
    }

	public String getDisplayType() {
		return displayType;
	}

	public LockdownBehavior getLockdownBehavior() {
		return lockdownBehavior;
	}

    @Override
    public String toString() {
        return "Field: " + id + " (Category: " + getCategory() + ") "
                + type + " " + (isDisabled() ? "Disabled" : "Enabled");
    }
}
