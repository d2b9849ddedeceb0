/*
 * Starts the update settings provider under Robolectric and prints each answer a settings screen
 * would ask for: the provider info row, the field list, and the option rows of every Choice or
 * Action field. The updater provider is registered first, so queries the settings provider sends
 * to the updater's authority are answered.
 */
package com.norletor.updatesettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;

import com.norletor.kappsystemupdater.UpdaterProvider;
import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start. Robolectric plays the host: it starts the provider from the manifest on the
 * first query, and this class queries it as the device's settings screen does and prints what it
 * answers. Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderStart {

    @Test
    public void start() {
        // The updater provider must be registered before the first settings query.
        Robolectric.setupContentProvider(UpdaterProvider.class, UpdaterProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This authority has to match the provider's manifest entry, because that entry is what
        // starts the provider.
        Uri base = Uri.parse("content://com.norletor.updatesettingsprovider");

        print("Provider info", resolver.query(SettingsProviderContract.providerInfoEndpoint(base), null, null, null, null));
        // Runs the work that the first query posted to the main looper before the field list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor fields = resolver.query(SettingsProviderContract.settingListUri(base),
                new String[] {"id", "type", "name", "category", "flags", "displayType", "summary", "value"}, null, null, null);
        print("Settings", fields);
        for (fields.moveToPosition(-1); fields.moveToNext(); ) {
            String type = fields.getString(1);
            // Only Choice and Action fields get their options printed; Boolean fields are skipped.
            if ("Choice".equals(type) || "Action".equals(type)) {
                String id = fields.getString(0);
                print("Options of " + id, resolver.query(SettingsProviderContract.fieldOptionsUri(base, null, id), null, null, null, null));
            }
        }
        fields.close();
    }

    private static void print(String title, Cursor cursor) {
        System.out.println("== " + title);
        System.out.println(DatabaseUtils.dumpCursorToString(cursor));
        // print closes each cursor it dumps, so a caller cannot read that cursor again afterwards.
        cursor.close();
    }
}
