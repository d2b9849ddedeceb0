/*
 * Checks when the update settings provider gives a caller the default user's values: only for a
 * non-default user, only while the global lockdown setting is 1, and only where the field's
 * lockdown behaviour allows it.
 */
package com.norletor.settingsprovider.providers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;
import com.norletor.updatesettingsprovider.UpdateSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Job 12: a secondary user takes owner values while the shared lockdown state is on. */
@RunWith(RobolectricTestRunner.class)
public class LockdownTest {
    private ContentResolver resolver;
    private UpdateSettingsProvider provider;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        provider = Robolectric.setupContentProvider(UpdateSettingsProvider.class);
    }

    @Test
    public void secondaryUserTakesOwnerValuesOnlyWhileLocked() {
        // An Android uid is the user id times 100000 plus the app id, so this process runs as app
        // 1000 under user 10.
        ShadowProcess.setUid(10 * 100000 + 1000);
        assertFalse(LockdownSharedData.isLocked(RuntimeEnvironment.getApplication()));
        // The setting starts unset and isLocked reads it as 0, so a secondary user keeps its own
        // values.
        assertFalse(provider.shouldTakeDefaultUserValue(null));

        Settings.Global.putInt(resolver, LockdownSharedData.LOCKDOWN_SETTING, 1);
        // Once the setting is 1, a secondary user asking with no field takes the owner's values.
        assertTrue(provider.shouldTakeDefaultUserValue(null));
        // A field keeps the default lockdown behaviour, Disabled: never the owner's value.
        assertFalse(provider.shouldTakeDefaultUserValue(
                new FieldInfoResource(RuntimeEnvironment.getApplication(), "f", FieldInfo.Type.Boolean, 0)));
    }

    @Test
    public void defaultUserReadsItsOwnValuesEvenWhileLocked() {
        // No uid is set here, so the process runs as the default user, which keeps reading its own
        // values while locked.
        Settings.Global.putInt(resolver, LockdownSharedData.LOCKDOWN_SETTING, 1);
        assertFalse(provider.shouldTakeDefaultUserValue(null));
    }
}
