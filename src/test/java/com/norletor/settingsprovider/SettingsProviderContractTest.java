/*
 * Fixes the content Uri layout that the provider and its clients share: the top-level endpoints, a
 * Nested/<name> prefix for a named setting list, the field and options paths, the attribute
 * suffixes, and how a user is written into a Uri's authority.
 */
package com.norletor.settingsprovider;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.norletor.settingsprovider.fields.VariableFieldAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderContractTest {
    private static final Uri BASE = Uri.parse("content://auth");

    @Test
    public void buildsTopLevelAndNestedUris() {
        assertEquals("content://auth/SmartSettingProviderInfoField", SettingsProviderContract.providerInfoEndpoint(BASE).toString());
        assertEquals("content://auth/Settings", SettingsProviderContract.settingListUri(BASE).toString());
        assertEquals("content://auth/Nested/s/Settings", SettingsProviderContract.settingListUri(BASE, "s").toString());
        // The field id is encoded as a single segment, so its slash becomes %2F instead of adding
        // a path level.
        assertEquals("content://auth/Nested/s/Settings/a%2Fb", SettingsProviderContract.fieldUri(BASE, "s", "a/b").toString());
        // A null list name gives the top-level Settings path, the same one that the one-argument
        // settingListUri builds.
        assertEquals("content://auth/Settings/f/options", SettingsProviderContract.fieldOptionsUri(BASE, null, "f").toString());
        // A null name leaves the validation Uri bare, and a name adds it as one segment.
        assertEquals("content://auth/ValidateField", SettingsProviderContract.validationUri(BASE, null).toString());
        assertEquals("content://auth/ValidateField/s", SettingsProviderContract.validationUri(BASE, "s").toString());
    }

    @Test
    public void attributeUrisAddTheSuffixOnlyWhereThereIsOne() {
        // A null attribute and Value, whose suffix is empty, both give the plain field Uri with no
        // trailing slash.
        assertEquals("content://auth/Settings/f", SettingsProviderContract.fieldAttributeURI(BASE, null, "f", null).toString());
        assertEquals("content://auth/Settings/f",
                SettingsProviderContract.fieldAttributeURI(BASE, null, "f", VariableFieldAttr.Value).toString());
        // The Options attribute and fieldOptionsUri build equal Uris, so notifications sent on one
        // match observers of the other.
        assertEquals(SettingsProviderContract.fieldOptionsUri(BASE, "s", "f"),
                SettingsProviderContract.fieldAttributeURI(BASE, "s", "f", VariableFieldAttr.Options));
    }

    @Test
    public void updateUriForUserKeepsUserInfoAlreadyThere() {
        assertEquals("content://10@auth/Settings", SettingsProviderUtils.updateUriForUser(Uri.parse("content://auth/Settings"), 10).toString());
        // A Uri that already names user 3 keeps it; user 10 is only written in where the authority
        // has no user info.
        assertEquals("content://3@auth/Settings", SettingsProviderUtils.updateUriForUser(Uri.parse("content://3@auth/Settings"), 10).toString());
    }
}
