/*
 * Serves one app's settings as a ContentProvider. onCreate reads the provider's manifest authority
 * into a base URI, registers nine URI patterns, and fills the column-to-retriever map. query then
 * dispatches on the matched code to build one-row or multi-row MatrixCursors, and update writes a
 * value or runs an action for a single field. Subclasses register fields with addField and supply
 * live values through getFieldValue and setFieldValue. Fields inside sections are addressed by a
 * combined key of the form "section:field". onCreate must succeed before any query or update,
 * because the matcher, retrievers and section map are only set up there.
 */
package com.norletor.settingsprovider.providers;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.ResourceID;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.ProviderContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Base class for settings content providers with a few utilities built in for recognizing URIs.  This should be subclassed for settings */
public abstract class BaseSMARTSettingProvider extends ContentProvider {

    /**
     * Produces one cursor cell for one column of one field. The section ID is passed so that the
     * "value" retriever can build the full key that getFieldValue expects.
     */
    interface FieldValueRetriever {
        public Object getValue(String sectionID, FieldInfoResource field);
    }

    /**
     * Keyed by column name and filled by initRetrievers during onCreate. A requested column with
     * no entry here yields a null cell rather than an error.
     */
    Map<String, FieldValueRetriever> fieldRetrievers = new HashMap<String, FieldValueRetriever>();

    private static final String LOG_TAG = "BaseSMARTSettingProv";

    /**
     * Holds one section's fields keyed by field ID. getField returns null for an unknown ID.
     */
    private static class NestedSettingProvider {
        private Map<String, FieldInfoResource> sectionFields;

        public Collection<FieldInfoResource> getFieldList() {
            return sectionFields.values();
        }

        public FieldInfoResource getField(String field) {
            return sectionFields.get(field);
        }


    }

    /**
     * Created as a LinkedHashMap in onCreate and keyed by section ID. An unknown section ID makes
     * getFieldInfo, buildSettingsList and getFieldOptions return null.
     */
    private Map<String, NestedSettingProvider> nestedSections;

    /**
     * Used whenever a client passes a null projection. "value" is not in the list, so a default
     * listing never calls getFieldValue.
     */
    private final static String[] DEFAULT_SETTINGS_COLUMN = new String[] {
        "id",
        "type",
        "name",
        "category",
        "flags",
        "displayType",
        "iconDrawable",
        "summary",
        "lockdownBehavior",
        "header",
        "footer",
    };

    /** base URI */
    private Uri baseURI;
    /**
     * initBaseUri must succeed before patterns are added, because addMatcher takes the authority
     * from baseURI. The codes added in onCreate are the same codes that query and update switch
     * on.
     */
    protected final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /** Provider implementations must override this     */
    public abstract Object getFieldValue(String fieldID);
    /** Provider implementations must override this */
    public abstract boolean setFieldValue(String fieldID, Object newValue);
    /** String resource holding the provider's display name */
    private final int displayNameRes;

    /**
     * Insertion order is kept, so top-level list rows come out in the order addField was called.
     * Keyed by field ID; addField rejects duplicate IDs.
     */
    private final Map<String, FieldInfoResource> providerFields = new LinkedHashMap<String, FieldInfoResource>();

    /**
     * Reported as ProviderLockdownBehavior by buildIdentifierInfo. Nothing in this class changes
     * it from Invisible.
     */
    private LockdownBehavior providerLockdownBehavior = LockdownBehavior.Invisible;

    /**
     * Only the resource ID is stored here; getProviderDisplayName turns it into text when the
     * provider info is queried.
     */
    protected BaseSMARTSettingProvider(int displayNameRes) {
        this.displayNameRes = displayNameRes;
    }

    /**
     * Adds one retriever for each DEFAULT_SETTINGS_COLUMN name, plus "value". Calling it again
     * replaces entries that share a key.
     */
    protected void initRetrievers() {
        fieldRetrievers.put("id", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getID();
            }
        });
        fieldRetrievers.put("type", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getType();
            }
        });

        fieldRetrievers.put("name", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getName();
            }
        });

        fieldRetrievers.put("category", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getCategory();
            }
        });
        fieldRetrievers.put("flags", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getFlags();
            }
        });
        fieldRetrievers.put("displayType", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getDisplayType();
            }
        });
        fieldRetrievers.put("iconDrawable", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getIconResource();
            }
        });
        fieldRetrievers.put("summary", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getSummary();
            }
        });
        fieldRetrievers.put("header", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getHeader();
            }
        });
        fieldRetrievers.put("footer", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                return field.getFooter();
            }
        });
        fieldRetrievers.put("lockdownBehavior", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                // The enum is stored as an integer because cursor cells hold primitives and
                // strings.
                return field.getLockdownBehavior().toInteger();
            }
        });

        // Reads the live value through getFieldValue using the full key, e.g. section "net" and
        // field "wifi" give "net:wifi". A null result falls back to the field's default value.
        fieldRetrievers.put("value", new FieldValueRetriever() {
            @Override public Object getValue(String sectionID, FieldInfoResource field) {
                String fieldID = getFullFieldID(sectionID, field.getID());
                Object value = getFieldValue(fieldID);
                if( value == null ) {
                    value = field.getDefaultValue();
                }

                return value;
            }
        });
    }


    /**
     * Looks up the manifest entry of this provider
     * @return the provider info, or null if it cannot be found
     */
    protected ProviderInfo getProviderInfo() {
        // The component uses the app's package name and the runtime subclass's canonical name, so
        // the lookup only finds a manifest entry declared under exactly that class name.
        String clazz = this.getClass().getCanonicalName();
        ComponentName component = new ComponentName(getContext().getPackageName(), clazz);

        try {
            return getContext().getPackageManager().getProviderInfo(component, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(LOG_TAG, "Unable to get provider info: " + clazz);
            return null;
        }
    }

    /**
     * Returns false when no manifest entry is found, and onCreate then fails.
     */
    protected boolean initBaseUri() {
        ProviderInfo info = getProviderInfo();
        if( info == null ) {
            return false;
        }

        return initBaseUriWithAuthority(info.authority);
    }

    /** Will set base uri to the passed in value */
    protected final boolean initBaseUriWithAuthority(String authority) {
        // Any exception while parsing reports false and leaves baseURI as it was.
        try {
            baseURI = Uri.parse( "content://" + authority );
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null until a base URI has been set, so matcher registration and notifications depend
     * on initBaseUri succeeding first.
     */
    protected String getBaseAuthority() {
        return (baseURI != null) ? baseURI.getAuthority() : null;
    }


    /** Override this with a custom category name
     *  by default will be "application".
     */
    protected String getCategoryID() {
        return "application";
    }


    /**
     * Override and set a custom category for this provider.   This can
     * be a hard-coded string, or remote resource.
     * @return the category for this provider
     */
    protected String getCategoryDisplayName() {
        return null;
    }


    /**
     * Steps run in a fixed order. The base URI comes first because addMatcher needs its authority,
     * then the retrievers and section map that queries read. An early false return leaves the
     * matcher empty, so every later query returns null.
     */
    @Override
    public boolean onCreate() {
        if( !initBaseUri() ) {
            Log.e(LOG_TAG, "Failed to init base URI for settings provider");
            return false;
        }

        initRetrievers();
        nestedSections = new LinkedHashMap<String, NestedSettingProvider>();

        Log.d(LOG_TAG, "Base Authority: " + getBaseAuthority());

        // Code 1 is provider info, 2 and 5 are field lists, 3 and 6 are single fields, 4 and 7 are
        // field options, and 8 and 9 are validation. Each first code of a pair has no section, and
        // the second takes "*" as the section segment.
        addMatcher(SettingsProviderContract.providerInfoEndpoint(baseURI), 1);
        addMatcher(SettingsProviderContract.settingListUri(baseURI), 2);
        addMatcher(SettingsProviderContract.fieldOptionsUri(baseURI, null, "*"), 4);
        addMatcher(SettingsProviderContract.fieldUri(baseURI, null, "*"), 3);
        addMatcher(SettingsProviderContract.settingListUri(baseURI, "*"), 5);
        addMatcher(SettingsProviderContract.fieldOptionsUri(baseURI, "*", "*"), 7);
        addMatcher(SettingsProviderContract.fieldUri(baseURI, "*", "*"), 6);
        addMatcher(SettingsProviderContract.validationUri(baseURI, null), 8);
        addMatcher(SettingsProviderContract.validationUri(baseURI, "*"), 9);

        return true;
    }

    /**
     * UriMatcher takes the authority and the path separately, and the path without its leading
     * slash.
     */
    private void addMatcher(Uri uri, int code) {
        String matchPath = matcherPath(uri);
        matcher.addURI(getBaseAuthority(), matchPath, code);
    }

    private String matcherPath(Uri uri) {
        // matches UriMatcher implementation
        String path = uri.getPath();
        // For example "/a/b" becomes "a/b"; an empty path is returned unchanged.
        if( path.length() > 0 && path.startsWith( "/" ) ) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Counts from the end, where nth 1 is the last segment. With segments [a, b, c] and nth 2, the
     * index is 1 and the result is "b". An nth larger than the segment count gives null, and nth
     * must be at least 1 or the index runs past the end.
     */
    public static String getNthLastSegment(Uri uri, int nth) {
        List<String> segments = uri.getPathSegments();
        if( nth > segments.size() ) {
            return null;
        }
        int index = segments.size() - nth;
        return segments.get(index);
    }

    /** Responds to queries for provider info, field lists, single fields, field options and validation
     * @param uri       should contain field ID for listed setting
     * @param columns   list of table columns that client would like, if not supported we return nulls
     * @return Cursor containing the result, or null for unsupported uris
     */
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        // Codes 3 and 6 break out of the switch to the shared single-field handling below. Every
        // other code returns from inside the switch.
        final int code = matcher.match(uri);
        String sectionID = null;

        switch (code) {
            case UriMatcher.NO_MATCH:
                return null;
            case 1:
                return buildIdentifierInfo();
            case 2:
                return buildSettingsList(null, providerFields.values(), columns);

            // For validation, selection carries the field ID and selectionArgs carries the
            // proposed value.
            case 8:
                return validateField(null, selection, selectionArgs);
            case 9:
                // In the sectioned validation pattern the section ID is the last path segment.
                sectionID = getNthLastSegment(uri, 1);
                return validateField(sectionID, selection, selectionArgs);
            case 3:
                break;
            case 4:
                // The field ID is the segment just before the last one in the options pattern.
                String providerFieldID = getNthLastSegment(uri, 2);
                return buildFieldOptions(null, providerFieldID);

            case 5:
                sectionID = getNthLastSegment(uri, 2);
                Log.d(LOG_TAG, "Query nested settings: " + sectionID);
                return buildSettingsList(sectionID, columns);
            case 6:
                // Section positions differ per pattern: third from last for a single field and
                // fourth from last for options.
                sectionID = getNthLastSegment(uri, 3);
                break;

            case 7:
                sectionID = getNthLastSegment(uri, 4);
                String fieldID = getNthLastSegment(uri, 2);
                return buildFieldOptions(sectionID, fieldID);
            default:
                Log.d(LOG_TAG, "Unmatched: " + uri);
                return null;
        }

        // For both single-field codes the field ID is the last path segment.
        FieldInfoResource field = getFieldById(sectionID, uri);
        if( field == null ) {
            return null;
        }

        // When the device is locked for a non-default user, the whole query is re-run against the
        // default user instead of reading this user's value.
        if( shouldTakeDefaultUserValue(field) ) {
            return queryValueFromDefaultUser(uri, columns, selection, selectionArgs, sortOrder);
        }

        return buildSettingCursor(sectionID, field, columns);
    }

    /**
     * A null section looks up the top-level fields; a section that is not registered gives null.
     */
    private FieldInfoResource getFieldInfo(String sectionID, String fieldID) {
        if( sectionID == null ) {
            return providerFields.get(fieldID);
        } else {
            NestedSettingProvider provider = nestedSections.get(sectionID);
            if( provider == null ) {
                return null;
            }

            return provider.getField(fieldID);
        }
    }

    private FieldInfoResource getFieldById(String sectionID, Uri uri) {
        String fieldID = uri.getLastPathSegment();
        FieldInfoResource field = getFieldInfo(sectionID, fieldID);

        if( field == null ) {
            Log.e(LOG_TAG, "Feild not found: " + fieldID);
        }

        return field;
    }


    /**
     * A null projection means every default column.
     */
    private Cursor buildSettingCursor(String sectionID, FieldInfoResource field, String[] columns) {
        if( field == null ) {
            return null;
        }

        if( columns == null ) {
            columns = DEFAULT_SETTINGS_COLUMN;
        }

        MatrixCursor cursor = new MatrixCursor(columns);

        FieldValueRetriever[] retrievers = buildRetrieverList(columns);
        addRowForField(cursor, retrievers, sectionID, field);

        return cursor;
    }

    /** Constructs a list of method instances to cue off which column is being called for */
    private FieldValueRetriever[] buildRetrieverList(String[] columns) {
        // The array lines up with columns, so retrievers[x] fills column x. An unknown column name
        // leaves its slot null.
        FieldValueRetriever[] retrievers = new FieldValueRetriever[columns.length];

        for( int x = 0; x < columns.length; x++ ) {
            retrievers[x] = fieldRetrievers.get(columns[x]);
        }

        return retrievers;
    }

    private void addRowForField(MatrixCursor cursor, FieldValueRetriever[] retrievers, String sectionID, FieldInfoResource field) {
        Object[] row = new Object[retrievers.length];

        for( int x = 0; x < retrievers.length; x++ ) {
            // A null retriever produces a null cell, so unsupported columns come back empty
            // instead of failing the query.
            row[x] = (retrievers[x] != null) ? retrievers[x].getValue(sectionID, field) : null;
        }

        cursor.addRow(row);
    }

    /**
     * @param info provides a hint as to how the argument should be parsed / encoded
     * @param parms arguments whose first element holds the proposed value
     * @return returns object containing single element from parms which is parsed from string into an object depending on field type
     */
    protected Object getProposedFromArgs(FieldInfo info, String[] parms) {
        // Only parms[0] is read. A null first element means the value is being cleared and yields
        // null.
        if( parms == null || parms.length == 0 ) {
            // A null array or an empty array both mean no proposed value.
            return null;
        }

        String proposedValue = parms[0];
        if( proposedValue == null) {
            // assume that user is clearing the value
            return null;
        }

        // For Boolean, any string other than "true" (in any case) becomes false. For Number, a
        // non-numeric string such as "12a" throws NumberFormatException out of the caller. Other
        // types keep the raw string.
        switch (info.getType()) {
            case Boolean:
                return Boolean.valueOf("true".equalsIgnoreCase(proposedValue));
            case Number:
                return Long.parseLong(proposedValue);
            default:
                return proposedValue;
        }
    }

    /**
     * The value is parsed before any check, so a malformed number fails even for disabled fields.
     * A disabled field that holds a value is Disallowed. A field that needs no validation, or has
     * no callback, is Allowed. Otherwise the callback decides.
     */
    private Cursor validateField(String sectionID, String field, String[] parms) {
        FieldInfoResource fieldInfo = getFieldInfo(sectionID, field);
        if( fieldInfo == null ) {
            Log.e(LOG_TAG, "Unable to verify field: " + field + " as it's not known.");
            return null;
        }
        Object proposedValue = getProposedFromArgs(fieldInfo, parms);
        ValidationResponse response;
        if( fieldInfo.getType().hasValue() && fieldInfo.isDisabled() ) {
            response = new ValidationResponse(ValidationContract.ResponseType.Disallowed);
        } else if( !fieldInfo.isValidationRequired() ) {
            response = new ValidationResponse(ValidationContract.ResponseType.Allowed);
        } else {
            FieldValidationCallback callback = fieldInfo.getValidationCallback();
            if( callback == null ) {
                response = new ValidationResponse(ValidationContract.ResponseType.Allowed);
            } else {
                // The callback receives the field ID exactly as given in selection, without a
                // section prefix.
                response = callback.validateField(field, proposedValue);
            }
        }


        return buildValidationResponse(response);
    }

    /**
     * Builds a one-row cursor whose columns are the encode() keys followed by a final "Response"
     * column. For example, two detail entries give three columns, with Response at index 2.
     */
    private Cursor buildValidationResponse(ValidationResponse response) {
        Map<String, Object> detailMap = response.encode();

        int offset = 0;
        // The extra slot holds the Response code after the detail entries.
        String[] keys = new String[detailMap.size() + 1];
        Object[] values = new Object[detailMap.size() + 1];

        for( Iterator<Map.Entry<String, Object> > entryIter = detailMap.entrySet().iterator(); entryIter.hasNext(); ) {
            Map.Entry<String, Object> entry = entryIter.next();
            keys[offset] = entry.getKey();
            values[offset] = entry.getValue();
            offset++;
        }

        keys[offset] = "Response";
        values[offset] = response.getResponse().toInteger();

        MatrixCursor mx = new MatrixCursor(keys);
        mx.addRow(values);
        return mx;
    }



    /**
     * The columns are the union of keys across all options; options lacking a key get null in that
     * column. When there are no options, the result is an empty cursor with a lone "id" column.
     */
    private Cursor buildFieldOptions(String sectionID, String fieldID) {
        // columns come from the keys of the extended option classes
        fieldID = getFullFieldID(sectionID, fieldID);
        // getFieldOptions is public and can be overridden, so it takes the full "section:field"
        // key rather than separate IDs.
        List<SettingsExtendedOption> choices = getFieldOptions(fieldID);
        if( choices == null ) {
            return new MatrixCursor(new String[] { "id" });
        }
        Set<String> columns = new HashSet<String>();

        for( Iterator<SettingsExtendedOption> childIter = choices.iterator(); childIter.hasNext(); ) {
            SettingsExtendedOption choice = childIter.next();
            Set<String> keySet = choice.getKeySet();
            columns.addAll(keySet);
        }

        // HashSet order sets the column order, and that order is unspecified.
        MatrixCursor cursor = new MatrixCursor( columns.toArray( new String[ columns.size() ] ));
        for( Iterator<SettingsExtendedOption> childIter = choices.iterator(); childIter.hasNext(); ) {
            SettingsExtendedOption ext = childIter.next();
            Map<String, Object> row = ext.serialize();
            int column = 0;
            Object[] cols = new Object[columns.size()];

            // Every row iterates the same unchanged set, so cell order matches the cursor's header
            // order.
            for( Iterator<String> colIter = columns.iterator(); colIter.hasNext(); ) {
                String colKey = colIter.next();
                cols[column++] = row.get(colKey);
            }

            cursor.addRow(cols);
        }

        return cursor;
    }

    /** Returns 1-row cursor with information about this provider */
    private Cursor buildIdentifierInfo() {
        // Row entries below must match these names one to one and in the same order.
        String[] columns = new String[] {
            "SMARTSettingsProviderIdentifier",
            "ProviderDescription",
            "CategoryID",
            "CategoryDisplayName",
            "PriorityInCategory",
            "KnifeSwitchSetting",
            "ProviderIconResource",
            "ProviderFlags",
            "ProviderDisplayFragment",
            "ProviderLockdownBehavior",
        };

        String providerId = getBaseAuthority();
        String displayName = getProviderDisplayName();
        String categoryId = getCategoryID();
        String categoryName = getCategoryDisplayName();
        String knifeSwitch = getKnifeSwitchField();
        String fragment = getDisplayFragment();
        int priority = getPriorityInCategory();

        // A knife-switch ID is reported only when it names a registered top-level field; otherwise
        // the cell is null.
        if( knifeSwitch != null && !providerFields.containsKey(knifeSwitch)) {
            knifeSwitch = null;
        }

        ArrayList<ProviderContract.ProviderFlag> flags = new ArrayList<ProviderContract.ProviderFlag>();
        if( isHiddenSection() ) {
            flags.add(ProviderContract.ProviderFlag.Hidden);
        }

        if( isDisabledSection() ) {
            flags.add(ProviderContract.ProviderFlag.Disabled);
        }

        // Hidden and Disabled are packed into a single integer cell.
        int encodedFlags = ProviderContract.ProviderFlag.encode(flags);

        Object[] row = new Object[] {
            providerId,
            displayName,
            categoryId,
            categoryName,
            priority,
            knifeSwitch,
            iconResource,
            encodedFlags,
            fragment,
            providerLockdownBehavior.toInteger(),
        };

        MatrixCursor info = new MatrixCursor(columns);
        info.addRow(row);
        return info;
    }

    /**
     * Returns null for an unknown section, which query passes straight to the client.
     */
    private Cursor buildSettingsList(String sectionID, String[] columns) {
        NestedSettingProvider sectionProvider = nestedSections.get(sectionID);
        if( sectionProvider == null ) {
            return null;
        }

        return buildSettingsList(sectionID, sectionProvider.getFieldList(), columns);
    }

    /**
     * A null field collection still yields a cursor with headers and no rows.
     */
    private Cursor buildSettingsList(String sectionID, Collection<FieldInfoResource> fields, String[] columns) {
        if( columns == null ) {
            columns = DEFAULT_SETTINGS_COLUMN;
        }

        FieldValueRetriever[] retrievers = buildRetrieverList(columns);
        MatrixCursor mx = new MatrixCursor( columns );

        if( fields != null ) {
            for( Iterator<FieldInfoResource> fieldIter = fields.iterator(); fieldIter.hasNext(); ) {
                FieldInfoResource field = fieldIter.next();

                addRowForField(mx, retrievers, sectionID, field);
            }
        }
        return mx;
    }

    /**
     * The key may be "section:field". It is split to build the attribute URI that observers
     * registered on that field receive. If onCreate never set a base URI, nothing is sent.
     */
    public void notifyFieldChanged(String key, VariableFieldAttr variableAttr) {
        if( baseURI == null ) {
            Log.e(LOG_TAG, "notifyFieldValueChanged(): " + key + " skipped");
            return;
        }
        String sectionID = sectionIDFromFullKey(key);
        String fieldID = fieldIDFromFullKey(key);
        Uri contentUri = SettingsProviderContract.fieldAttributeURI(baseURI, sectionID, fieldID, variableAttr);
        getContext().getContentResolver().notifyChange(contentUri, null);
    }

    /**
     * Value changes use the Value attribute of the same notification URI.
     */
    public void notifyFieldValueChanged(String key) {
        notifyFieldChanged(key, VariableFieldAttr.Value);
    }


    //-------------------------------------------------------------

    /**
     * Will display in settings as the provider name
     * @return the display name from the resource passed to the constructor
     */
    protected String getProviderDisplayName() {
        return getContext().getString(displayNameRes);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting is not supported, and null is returned for every URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is not supported; every call reports zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the two single-field codes are accepted. The return value is 1 for a handled update
        // and 0 for anything rejected.
        int code = matcher.match(uri);
        String sectionID = null;
        switch (code) {
            case 3:
                break;
            case 6:
                sectionID = getNthLastSegment(uri, 3);
                break;
            default:
                return 0;
        }

        String fieldID = uri.getLastPathSegment();
        FieldInfoResource field = getFieldInfo(sectionID, fieldID);

        if( field == null ){
            Log.w(LOG_TAG, "Update unknown field with uri: " + uri);
            return 0;
        }

        // The disabled check applies only to types that carry a value; other types skip it.
        if( field.getType().hasValue() && field.isDisabled() ) {
            Log.w(LOG_TAG, "Update disabled field with uri: " + uri);
            return 0;
        }

        String fullKey = getFullFieldID(sectionID, fieldID);

        // An action hands the whole ContentValues to executeAction and always reports 1. It does
        // not call setFieldValue or send a change notification.
        if( field.getType() == FieldInfo.Type.Action ) {
            // -----------------------
            // Execute action callback
             executeAction(fullKey, values);
             return 1;
        }

        // A missing "value" key yields null, which is passed on to setFieldValue as is.
        Object answer = values.get( "value" );

        // Observers are notified only when the subclass reports that the write succeeded.
        if( setFieldValue(fullKey, answer) ) {
            notifyFieldValueChanged(fullKey);
            return 1;
        } else {
            return 0;
        }
    }

    // ---------------
    // Value overrides

    protected boolean shouldTakeDefaultUserValue(FieldInfoResource field) {
        // When the current user is the default user, its own values are always used.
        boolean canChangeField = SettingsProviderUtils.isCurrentUser(SettingsProviderUtils.DEFAULT_USER_ID);
        if( canChangeField ) {
            return false;
        }

        // A null field is treated like an OwnerValue field. Either way, the default user's value
        // is used only while the shared lockdown state is locked.
        if( field == null || LockdownBehavior.OwnerValue == field.getLockdownBehavior() ) {
            if( LockdownSharedData.isLocked(getContext()) ) {
                return true;
            }
        }

        return false;
    }

    /** For overriding, by default runs the same query against the default user */
    protected Cursor queryValueFromDefaultUser(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        try {
            ContentResolver res = getContext().getContentResolver();
            // The URI is rewritten to target the default user and re-queried through the resolver.
            // Any exception is logged and turns into a null cursor.
            uri = SettingsProviderUtils.updateUriForUser(uri, SettingsProviderUtils.DEFAULT_USER_ID);
            return res.query(uri, columns, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Default user settings fetch failed: " + e.toString());
            return null;
        }
    }



    //-----------------------
    //-----------------------
    // Methods for subclasses

    /** Sometimes settings values have restricted valid ranges.  For example, a
     * free-formed String may be restricted to, "yes" or "no" for the resource.
     * Return null for no over-riding options.
     *
     * @param key   may be nested, in which case key follows the path/format "nested_key:field_key"
     */
    public List<SettingsExtendedOption> getFieldOptions(String key) {
        // Splitting on ":" decides whether the key names a section field or a top-level field.
        String sectionID = sectionIDFromFullKey(key);
        String fieldID = fieldIDFromFullKey(key);

        FieldInfoResource fieldInfo = null;

        if( sectionID != null ) {
            NestedSettingProvider provider = nestedSections.get(sectionID);
            if( provider == null ) {
                return null;
            }

            fieldInfo = provider.getField(fieldID);
        } else {
            // Without a section, the whole key is the top-level field ID.
            fieldInfo = providerFields.get(key);
        }

        if( fieldInfo == null ) {
            return null;
        }

        Map<String, Object> choices = fieldInfo.getChoices();

        if( choices == null || choices.size() == 0 ) {
            return null;
        }

        ArrayList<SettingsExtendedOption> options = new ArrayList<SettingsExtendedOption>();


        // Entries with null values are skipped. Option order follows the iteration order of the
        // field's choices map.
        for( Iterator<Map.Entry<String, Object>> keyIter = choices.entrySet().iterator(); keyIter.hasNext(); ) {
            Map.Entry<String, Object> choice = keyIter.next();
            if (choice.getValue() != null) {
                options.add( new BasicSettingOption(choice.getKey(), choice.getValue()));
            }
        }

        return options;
    }

    private String sectionIDFromFullKey(String fullKey) {
        // A key with no ":" gives a null section. "a:b" gives "a", and "a:b:c" also gives "a". A
        // key like "a:" splits to one part, so it also gives a null section.
        String[] activeField = fullKey.split(":");
        if( activeField.length == 1 ) {
            return null;
        }
        return activeField[0];
    }

    private String fieldIDFromFullKey(String fullKey) {
        // Mirrors sectionIDFromFullKey: "a" gives "a", "a:b" and "a:b:c" give "b", and "a:" gives
        // "a".
        String[] activeField = fullKey.split(":");
        if( activeField.length == 1 ) {
            return activeField[0];
        }
        return activeField[1];
    }


    /** Called when user requests action to take place for this provider */
    protected void executeAction(String actionID, ContentValues values) {
        // This default only logs, and update still reports success for the action.
        Log.w(LOG_TAG, "Action called for field: " + actionID + ", but provider did not implement method " + values);
    }

    /**
     * A second field with an existing ID throws a RuntimeException instead of replacing the first.
     * The field is returned so the caller can keep configuring it.
     */
    public FieldInfoResource addField(FieldInfoResource field) {
        FieldInfoResource oldField = providerFields.get(field.getID());
        if( oldField != null ) {
            throw new RuntimeException("Field " + field.getID() + " --> " + oldField + ", tried to replace with: " + field);
        }

        providerFields.put(field.getID(), field);
        return field;
    }


    public FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameID) {
        // Builds the field with the provider's context, so it has to be called once getContext
        // returns the attached context.
        return addField(new FieldInfoResource(getContext(), fieldID, type, nameID));
    }

    public FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameID, int categoryID) {
        return addField(new FieldInfoResource(getContext(), fieldID, type, nameID, categoryID));
    }

    /**
     * Produces the "section:field" form that sectionIDFromFullKey and fieldIDFromFullKey split
     * apart. A null section returns the bare field ID.
     */
    public static String getFullFieldID(String sectionID, String fieldID) {
        if( sectionID == null) {
            return fieldID;
        }

        return sectionID + ":" + fieldID;
    }

    /** when not null, may use this package to display a view-holder fragment rather than opening up the individual settings */
    protected String getDisplayFragment() {
        return null;
    }

    /**
     * @return null or a field ID representing the active field that will enable/disable the provider's contents
     */
    protected String getKnifeSwitchField() {
        return null;
    }

    protected int getPriorityInCategory() {
        // Reported as PriorityInCategory in the provider info row.
        return 1000;
    }

    /**
     *
     * @return returns true if this provider cannot be controlled; by default when it has no fields
     */
    protected boolean isDisabledSection() {
        // A provider with no registered fields reports the Disabled flag.
        return providerFields.isEmpty();
    }

    /**
     * Derived classes override this when the top section of fields in provider should be hidden
     * @return true to hide the section
     */
    protected boolean isHiddenSection() {
        return false;
    }

    /**
     * Stays null until setIconResource is called and is reported as ProviderIconResource.
     */
    private ResourceID iconResource;


    protected void setIconResource(ResourceID resId) {
        iconResource = resId;
    }


    /** Sets the provider icon from a resource id, stored as its package and entry name
     * @param resID the icon resource id
     */
    protected void setIconResource(int resID) {
        // pack holds the package, name the entry name
        String pack = getContext().getResources().getResourcePackageName(resID);
        // Both lookups throw Resources.NotFoundException for an ID that does not exist.
        String name = getContext().getResources().getResourceEntryName(resID);
        setIconResource(new ResourceID(pack, name));
    }

}
