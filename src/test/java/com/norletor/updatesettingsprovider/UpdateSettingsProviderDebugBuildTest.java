/*
 * Checks what a userdebug build adds to the field list: the system update channel, automatic
 * firmware recovery, and the two scheduled alarm times, which go under a Debug category. It writes
 * the system channel and the recovery property through the provider, shows that a busy updater
 * disables the system channel, and shows that firmware without a known label keeps its raw number.
 */
package com.norletor.updatesettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemProperties;

import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.lib.Updater.UpdateIntent;
import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.text.DateFormat;
import java.util.Arrays;

/**
 * Job 11, on a userdebug build of model iQV811. Runs in a JVM of its own (see pom.xml), so that
 * Build.TYPE is set before the provider class loads.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateSettingsProviderDebugBuildTest extends ProviderTestSupport {

    @Before
    public void debugBuild() {
        ShadowBuild.setType("userdebug");
        ShadowBuild.setModel("iQV811");
    }

    @Test
    public void listsTheDebugFields() {
        // The debug fields join the usual four: SystemUpdateChannel and AutoFirmwareRecovery come
        // after UpdateChannel, and the two alarm times come last.
        assertEquals(Arrays.asList("UpdateChannel", "SystemUpdateChannel", "AutoFirmwareRecovery", "AutoUpdateEnabled",
                        "AutoUpdateDelay", "CheckForUpdates", "AutoInstallTime", "AutoDownloadTime"),
                column(query(SettingsProviderContract.settingListUri(BASE), "id"), "id"));
        assertEquals("Debug", get("AutoInstallTime", "category"));
        assertEquals("Debug", get("AutoDownloadTime", "category"));
    }

    @Test
    public void readsAndWritesTheSystemChannel() {
        // With nothing stored, the system channel reads 0, the stable channel.
        assertEquals("0", get("SystemUpdateChannel", "value"));
        assertEquals(1, set("SystemUpdateChannel", "value", 2));
        assertEquals("2", get("SystemUpdateChannel", "value"));
        assertEquals(Arrays.asList("0", "1", "2"), options("SystemUpdateChannel", "id"));
        // The system channel offers all three channels, while UpdateChannel still offers two
        // because the alpha switch is off.
        assertEquals(Arrays.asList("0", "1"), options("UpdateChannel", "id"));

        writeUpdater("UpdaterStatus", "state", "INSTALLING");
        get("CheckForUpdates", "value");
        // Bit 1 is Disabled: while the updater is installing, the system channel is disabled, so
        // the write returns 0 rows.
        assertEquals(1, flags("SystemUpdateChannel") & 1);
        assertEquals(0, set("SystemUpdateChannel", "value", 1));
    }

    @Test
    public void readsAndWritesAutoFirmwareRecovery() {
        // Recovery reads true when its property is unset.
        assertEquals("true", get("AutoFirmwareRecovery", "value"));
        assertEquals(app.getString(R.string.auto_firmware_recovery_summary), get("AutoFirmwareRecovery", "summary"));
        assertEquals(1, set("AutoFirmwareRecovery", "value", false));
        // Reading with a default of true shows the property was set to false, not left unset.
        assertFalse(SystemProperties.getBoolean("persist.auto.fw.recovery", true));
        assertEquals("false", get("AutoFirmwareRecovery", "value"));
    }

    @Test
    public void showsTheScheduledAlarmTimesOrNone() {
        // With no alarm scheduled, the install time reads None.
        assertEquals("None", get("AutoInstallTime", "value"));
        long time = 1767225600000L;
        // Scheduling the auto-update download alarm fills AutoInstallTime, formatted as a medium
        // date and time in the default locale.
        SMARTUpdateService.create(app).setAlarm(UpdateIntent.createAutoUpdateDownloadPendingIntent(), time);
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(time),
                get("AutoInstallTime", "value"));
        // AutoDownloadTime still reads None after that alarm.
        assertEquals("None", get("AutoDownloadTime", "value"));
    }

    @Test
    public void namesUnlabelledFirmwareByNumber() {
        writeUpdater("UpdaterStatus", "state", "DOWNLOADING", "progress", 42.5f,
                "system_version", "2.0", "firmware_versions", "3:1.1, 7:9");
        get("CheckForUpdates", "value");
        // On this build, entry 3 still reads Scaler:1.1, but entry 7 keeps its raw 7:9, where the
        // ordinary build labels it Firmware.
        assertEquals("Downloading (2.0, Scaler:1.1, 7:9: 42.5%)", get("CheckForUpdates", "name"));
    }
}
