package com.norletor.settingsprovider;

import android.net.Uri;

import com.norletor.settingsprovider.fields.VariableFieldAttr;

/**
 * This abstract class provides a set of utilities to build the Uris
 * of the settings provider contract.
 * 
 */
public abstract class SettingsProviderContract {

	/**
	 * Creates a Uri that can be used to query for SettingProvider meta
	 * information.
	 * 
	 * @param baseURI The base URI.
	 * @return The Uri that represents a request to retrieve the meta-data of a
	 *         SettingsProvider.
	 */
	public static Uri providerInfoEndpoint(Uri baseURI) {

		Uri.Builder builder = baseURI.buildUpon();
		// Gives base/SmartSettingProviderInfoField.
		builder.appendPath("SmartSettingProviderInfoField");
		return builder.build();
	}

	/**
	 * Creates a Uri that can be used to query for SettingProvider fields.
	 * 
	 * @param baseUri The base URI.
	 * @return The Uri that represents a request to retrieve a list of fields from the
	 *         SettingsProvider.
	 */
	public static Uri settingListUri(Uri baseUri) {
		return settingListUri(baseUri, null);
	}

	/**
	 * Creates a Uri that can be used to query for the SettingProvider fields
	 * from a specified section.
	 * 
	 * @param baseUri The base URI.
	 * @param section The id of the section of interest. Can be null if top level is
	 *            desired.
	 * @return The Uri that represents a request to retrieve a list of fields from the
	 *         SettingsProvider.
	 */
	public static Uri settingListUri(Uri baseUri, String section) {
		Uri.Builder builder = baseUri.buildUpon();
		// With section "s" this gives base/Nested/s/Settings; with null it gives base/Settings.
		if (section != null) {
			builder.appendPath("Nested");
			builder.appendPath(section);
		}

		builder.appendPath("Settings");
		return builder.build();
	}

	/**
	 * Creates a Uri that can be used to query for a single SettingProvider
	 * field.
	 * 
	 * @param baseUri The base URI.
	 * @param section The id of the section of interest. Can be null if top level
	 *            section is desired.
	 * @param fieldName The name of the field.
	 * @return The Uri that represents a request to retrieve a field from the
	 *         SettingsProvider.
	 */
	public static Uri fieldUri(Uri baseUri, String section, String fieldName) {
		Uri.Builder builder = baseUri.buildUpon();
		if (section != null) {
			builder.appendPath("Nested");
			builder.appendPath(section);
		}

		builder.appendPath("Settings");
		// appendPath encodes the field name, so a slash in it is escaped rather than starting a
		// new segment.
		builder.appendPath(fieldName);
		return builder.build();
	}

	/**
	 * Creates a Uri that represents a request to validate a value for a
	 * SettingsProvider field.
	 * 
	 * @param baseURI The base URI.
	 * @param sectionID The section ID to which the field belongs.  Can be null for top
	 *                  level fields.
	 * @return The Uri that represents a request to validate a value for a
	 *         SettingsProvider.
	 */
	public static Uri validationUri(Uri baseURI, String sectionID) {
		Uri.Builder builder = baseURI.buildUpon();
		// Unlike the field Uris there is no "Nested" segment: base/ValidateField/s, or
		// base/ValidateField when the section is null.
		builder.appendPath("ValidateField");
		if (sectionID != null) {
			builder.appendPath(sectionID);
		}

		return builder.build();
	}

	/**
	 * Creates a Uri that can be used to retrieve the options for a field.
	 * 
	 * @param baseURI The base URI.
	 * @param sectionID The section ID to which the field belongs.  Can be null for top
	 *                  level fields.
	 * @param fieldID The field for which the options are desired.
	 * @return The Uri that represents a request to retrieve the options of a variable.
	 */
	public static Uri fieldOptionsUri(Uri baseURI, String sectionID, String fieldID) {
		Uri fieldUri = fieldUri(baseURI, sectionID, fieldID);

		// Builds on the field Uri, e.g. base/Nested/s/Settings/f/options.
		return fieldUri.buildUpon().appendPath("options").build();
	}

	/**
	 * Creates a Uri that can be used to perform an operation on a field based
	 * on the specified attribute.
	 * 
	 * @param baseUri The base URI.
	 * @param sectionID The section ID to which the field belongs.  Can be null for top
	 *                  level fields.
	 * @param fieldID The field of interest.
	 * @param attr The attribute for which an attribute-specific operation should
	 *            be performed.
	 * @return Uri that represents an attribute operation on a field
	 */
	public static Uri fieldAttributeURI(Uri baseUri, String sectionID, String fieldID,
				VariableFieldAttr attr) {
		Uri fieldUri = fieldUri(baseUri, sectionID, fieldID);
		// A null attribute or an empty suffix returns the plain field Uri unchanged.
		String suffix = (attr != null) ? attr.getSuffix() : null;
		if (suffix != null && suffix.length() > 0) {
			// The suffix is appended as already encoded, so it may hold several segments or
			// escapes that are kept as they are.
			fieldUri = fieldUri.buildUpon().appendEncodedPath(suffix).build();
		}
		return fieldUri;
	}

}
