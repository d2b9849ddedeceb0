/*
 * A settings field whose display texts come either from Android string resources or from stored
 * strings. For name, summary, header and footer, a nonzero resource ID takes precedence over the
 * stored string. The with* methods return this so calls can be chained. Setting a validation
 * callback makes the base class report the field as needing validation.
 */
package com.norletor.settingsprovider;

import android.content.Context;
import android.content.res.Resources;

import com.norletor.settingsprovider.validation.FieldValidationCallback;

public class FieldInfoResource extends FieldInfo {
	private final Resources res;
	
	private final int catResID;
	private int resID;
	private String nameString;
	
	private int summaryResID;
	private String summaryString;
	private int headerResID;
	private String headerString;
	private int footerResID;
	private String footerString;
	private Object defaultValue;
	
	private FieldValidationCallback validationCallback;
	
	private ResourceID iconID;
	
	private boolean queryDefaultUser;
	
	/**
	 * Passes category resource 0, so getCategory returns null for fields built this way.
	 */
	public FieldInfoResource(Context ctxt, String id, Type type, int nameResID) {
		this(ctxt, id, type, nameResID, 0);
	}

	public FieldInfoResource(Context ctxt, String id, Type type, int nameResID, int catResID) {
		this(ctxt.getResources(), id, type, nameResID, catResID);
	}

	public FieldInfoResource(Resources res, String id, Type type, int nameResID, int catResID) {
		super(id, type);
		
		this.res = res;
		resID = nameResID;
		this.catResID = catResID;
	}
    
    /**
     * A non-null callback is enough for the base getFlags to add RequiresValidation and for
     * isValidationRequired to return true.
     */
    @Override
    protected boolean isOverrideValidationRequired() {
        return validationCallback != null;
    }

	/**
	 * Falls back in order: the name resource, then the stored name, then the field ID. For
	 * example, after setName("Volume") resID is 0, so "Volume" is returned.
	 */
	public String getName() {
    	String result;
    	if(resID != 0)
    		result = res.getString(resID);
    	else if(nameString != null)
    		result = nameString;
    	else
    		result = getID();
    	return result;
	}

	public FieldInfoResource withDisplayType(String tag) {
		
		setDisplayType(tag);
		return this;
	}

	@Override
	public String getCategory() {
		String result = null;
		if(catResID != 0) {
			result = res.getString(catResID);
		}
		return result;
	}

    public String getSummary() {
        return getStringValue(summaryResID, summaryString);
    }

    public String getHeader() {
        return getStringValue(headerResID, headerString);
    }

    public String getFooter() {
        return getStringValue(footerResID, footerString);
    }

	/**
	 * A resource ID of 0 means no resource, so the stored string is returned, which may be null.
	 */
	private String getStringValue(int resourceID, String stringValue) {
		String result;
        if (resourceID != 0) {
            result = res.getString(resourceID);
        } else {
            result = stringValue;
        }
		return result;
	}
	
    public Object getDefaultValue() {
    	return defaultValue;
    }
    
    public ResourceID getIconResource() {
    	return iconID;
    }

	/**
	 * Returns false only when the given name equals the stored one. Otherwise it stores the name
	 * and zeroes resID so getName stops reading the resource. Passing null clears the name, and
	 * getName then falls back to the ID.
	 */
	public boolean setName(String name) {
    	boolean result = true;

    	// Nothing changes if the name is already set to this value
    	if(nameString != null && nameString.equals(name)) {
    		result = false;
    	}
    	else {
    		nameString = name;
    		resID = 0;
    	}
    	
    	return result;
	}
	
	public FieldInfoResource withValidation(FieldValidationCallback callback) {
		
		validationCallback = callback;
		return this;
	}
	
	public FieldValidationCallback getValidationCallback() {
		return validationCallback;
	}
	
	/**
	 * Clears the stored summary, so passing 0 makes getSummary return null.
	 */
	public FieldInfoResource withSummary(int summaryID) {
		summaryResID = summaryID;
		summaryString = null;
		return this;
	}

	/**
	 * Indicates that the field being queried does not take into account the current user.
	 * @return {@code true} if the operation should assume the default user,
	 * otherwise {@code false}.
	 */
	public final boolean isQueryDefaultUser() {
		return queryDefaultUser;
	}
}
