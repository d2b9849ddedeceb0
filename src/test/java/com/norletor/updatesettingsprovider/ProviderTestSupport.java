/*
 * Gives the provider tests one way of working: each test registers the updater provider, then
 * drives the settings provider only through a ContentResolver on the Uris from
 * SettingsProviderContract. Helpers read one column of a field, write a field or the updater's
 * state, collect option rows, run validation, drain the main looper and read the newest broadcast.
 * Tests therefore assert only on what a client of the provider would see.
 */
package com.norletor.updatesettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.norletor.kappsystemupdater.UpdaterProvider;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the provider through a ContentResolver as the settings screen does, with the updater
 * provider stand-in registered under its authority.
 */
public abstract class ProviderTestSupport {
    /**
     * The settings provider's authority; every field, options and validation Uri in the tests is
     * built on it.
     */
    static final Uri BASE = Uri.parse("content://com.norletor.updatesettingsprovider");

    Application app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with a newly registered updater provider.
        Robolectric.setupContentProvider(UpdaterProvider.class, UpdaterProvider.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    Cursor query(Uri uri, String... columns) {
        // An empty projection is sent as null, which asks the provider for its default columns.
        Cursor cursor = resolver.query(uri, columns.length == 0 ? null : columns, null, null, null);
        // Moves onto the first row so a single-row answer can be read at once; the cursor is
        // returned even when it has no rows.
        cursor.moveToFirst();
        return cursor;
    }

    String get(String field, String column) {
        try (Cursor cursor = query(SettingsProviderContract.fieldUri(BASE, null, field), column)) {
            // The projection holds only the requested column, so it is column 0.
            return cursor.getString(0);
        }
    }

    int flags(String field) {
        // Flags come back as text and are parsed here; the tests then mask 1 for Disabled and 4
        // for Invisible.
        return Integer.parseInt(get(field, "flags"));
    }

    int set(String field, String key, Object value) {
        ContentValues values = new ContentValues();
        // Every value is sent as a string, so set(field, "value", 14) sends "14" and false sends
        // "false".
        values.put(key, value.toString());
        // Returns the provider's row count: the tests expect 1 when a write is accepted and 0 when
        // it is refused or the field is unknown.
        return resolver.update(SettingsProviderContract.fieldUri(BASE, null, field), values, null, null);
    }

    void writeUpdater(String path, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate between key and value; with an odd count the last key has no value
        // and the array read fails.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            String key = (String) keysAndValues[i];
            // Floats and Longs keep their type because the updater's status is read by type;
            // everything else, Integers included, is sent as text. For example progress 42.5f
            // stays a float, and channel 1 is sent as "1".
            if (value instanceof Float) values.put(key, (Float) value);
            else if (value instanceof Long) values.put(key, (Long) value);
            else values.put(key, value.toString());
        }
        // The path under the updater's Uri chooses what is written; the tests use UpdaterStatus,
        // UpdaterState and SystemUpdateChannel.
        resolver.update(Uri.withAppendedPath(UpdateSettings.UPDATER_PROVIDER_URI, path), values, null, null);
    }

    List<String> column(Cursor cursor, String column) {
        List<String> out = new ArrayList<>();
        // Starts before the first row so every row is read, then closes the cursor once the column
        // is collected.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            out.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return out;
    }

    List<String> options(String field, String column) {
        return column(query(SettingsProviderContract.fieldOptionsUri(BASE, null, field)), column);
    }

    /**
     * Gives the value of the option row with that id, or null when no row has it, as with the
     * button text while idle.
     */
    String option(String field, String id) {
        try (Cursor cursor = query(SettingsProviderContract.fieldOptionsUri(BASE, null, field))) {
            for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
                if (id.equals(cursor.getString(cursor.getColumnIndexOrThrow("id")))) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("value"));
                }
            }
            return null;
        }
    }

    Cursor validate(String field, String value) {
        // Validation is a query: the field name is sent as the selection and the proposed value as
        // its only argument.
        Cursor cursor = resolver.query(SettingsProviderContract.validationUri(BASE, null), null, field, new String[] {value}, null);
        // A null answer, which the provider gives for an unknown field, is passed back without
        // being moved.
        if (cursor != null) cursor.moveToFirst();
        return cursor;
    }

    static void idle() {
        // Runs the messages waiting on the main looper, so work the provider posted, such as
        // reacting to a settings change, is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Gives the action of the newest broadcast; it throws when nothing has been broadcast yet.
        return sent.get(sent.size() - 1).getAction();
    }
}
