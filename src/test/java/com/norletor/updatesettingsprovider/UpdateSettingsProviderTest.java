/*
 * Runs the update settings provider's work end to end through a ContentResolver. It covers the
 * provider info row, the field list and its columns, which fields each user sees, and the update
 * channel: its stored, system and default values, the alpha rules and the validation prompts. It
 * also covers the automatic update fields and the CheckForUpdates action, whose name, value,
 * options and broadcasts follow the updater's status. Updater state is changed by writing to the
 * updater provider, and the channel and feature switches by writing Settings.Global directly.
 */
package com.norletor.updatesettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The provider's jobs, driven through a ContentResolver as the settings screen drives them. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSettingsProviderTest extends ProviderTestSupport {

    @Test
    public void startsFromManifestAndAnswersProviderInfo() {
        // query has already moved onto the single info row, so the columns below are read from it.
        Cursor info = query(SettingsProviderContract.providerInfoEndpoint(BASE));
        assertEquals(1, info.getCount());
        assertEquals("com.norletor.updatesettingsprovider", info.getString(info.getColumnIndex("SMARTSettingsProviderIdentifier")));
        assertEquals("System updates", info.getString(info.getColumnIndex("ProviderDescription")));
        assertEquals("application", info.getString(info.getColumnIndex("CategoryID")));
        assertEquals(1000, info.getInt(info.getColumnIndex("PriorityInCategory")));
        // Flags 0 means the provider is neither Hidden nor Disabled.
        assertEquals(0, info.getInt(info.getColumnIndex("ProviderFlags")));
        // Lockdown behaviour 1 is Invisible, by the LockdownBehavior ordinals.
        assertEquals(1, info.getInt(info.getColumnIndex("ProviderLockdownBehavior")));
    }

    @Test
    public void listsTheFieldsWithNullForColumnsNothingProvides() {
        // The unknown column is kept and filled with null instead of being rejected.
        Cursor list = query(SettingsProviderContract.settingListUri(BASE), "id", "type", "name", "flags", "displayType", "unknown");
        assertEquals(Arrays.asList("UpdateChannel", "AutoUpdateEnabled", "AutoUpdateDelay", "CheckForUpdates"), column(list, "id"));
        assertEquals(Arrays.asList("Choice", "Boolean", "Choice", "Action"), column(list, "type"));
        assertEquals(Arrays.asList("Update channel", "Automatic updates", "Install automatic updates", "Check for updates"),
                column(list, "name"));
        // UpdateChannel's flags are 2, which is RequiresValidation alone; it is not Disabled while
        // the updater is idle.
        assertEquals("2", column(list, "flags").get(0));
        // CheckForUpdates, the fourth field, is shown with the updateControl display type.
        assertEquals("updateControl", column(list, "displayType").get(3));
        assertEquals(Arrays.asList(null, null, null, null), column(list, "unknown"));

        // With no projection the provider answers this default column set in this order; value is
        // not among the columns.
        Cursor defaults = query(SettingsProviderContract.settingListUri(BASE));
        assertEquals(Arrays.asList("id", "type", "name", "category", "flags", "displayType", "iconDrawable", "summary",
                "lockdownBehavior", "header", "footer"), Arrays.asList(defaults.getColumnNames()));
    }

    @Test
    public void secondaryUserGetsNoAutoUpdateFields() {
        // A caller under user 10 loses AutoUpdateEnabled and AutoUpdateDelay, and the remaining
        // fields keep their order.
        ShadowBinder.setCallingUid(10 * 100000 + 1000);
        Cursor list = query(SettingsProviderContract.settingListUri(BASE), "id");
        assertEquals(Arrays.asList("UpdateChannel", "CheckForUpdates"), column(list, "id"));
    }

    @Test
    public void readsTheSelectedChannelThenTheSystemChannelThenStable() {
        // The value comes from advanced_settings_Channel, then the updater's system channel, then
        // stable (0); here neither is set.
        assertEquals("0", get("UpdateChannel", "value"));
        writeUpdater("SystemUpdateChannel", "SystemUpdateChannel", 1);
        // A system channel of 1 becomes the value while no channel is stored.
        assertEquals("1", get("UpdateChannel", "value"));
        Settings.Global.putInt(resolver, "advanced_settings_Channel", 0);
        // A stored channel wins over the system channel, even when the stored channel is 0.
        assertEquals("0", get("UpdateChannel", "value"));
    }

    @Test
    public void storedAlphaChannelIsResetToStableWhileAlphaIsOff() {
        Settings.Global.putInt(resolver, "advanced_settings_Channel", 2);
        // A stored alpha (2) reads as stable while alpha is off, and the stored setting is
        // rewritten to 0, not just hidden.
        assertEquals("0", get("UpdateChannel", "value"));
        assertEquals(0, Settings.Global.getInt(resolver, "advanced_settings_Channel", -1));

        Settings.Global.putInt(resolver, "advanced_settings_UpdateAlphaChannelEnabled", 1);
        Settings.Global.putInt(resolver, "advanced_settings_Channel", 2);
        // Once advanced_settings_UpdateAlphaChannelEnabled is 1, a stored 2 is kept.
        assertEquals("2", get("UpdateChannel", "value"));
    }

    @Test
    public void writesTheChannelAndNotifiesItsUri() {
        // An accepted write returns 1, lands in advanced_settings_Channel, and is notified on the
        // field's own Uri, since Value has no suffix.
        assertEquals(1, set("UpdateChannel", "value", 1));
        assertEquals(1, Settings.Global.getInt(resolver, "advanced_settings_Channel", -1));
        assertEquals("1", get("UpdateChannel", "value"));
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(SettingsProviderContract.fieldUri(BASE, null, "UpdateChannel"))));

        // An unknown field answers 0 rows instead of throwing.
        assertEquals(0, set("NoSuchField", "value", 1));
    }

    @Test
    public void busyUpdaterDisablesTheChannelForUpdatesAndValidation() {
        // CHECK_FOR_UPDATE counts as busy, and a busy updater sets the Disabled bit 1 on the
        // channel.
        writeUpdater("UpdaterStatus", "state", "CHECK_FOR_UPDATE");
        assertEquals(1, flags("UpdateChannel") & 1);
        // The refused write returns 0 and leaves the Global setting unset, which reads here as the
        // -1 default.
        assertEquals(0, set("UpdateChannel", "value", 1));
        assertEquals(-1, Settings.Global.getInt(resolver, "advanced_settings_Channel", -1));
        // Validation answers 1, Disallowed, for the same change.
        assertEquals(1, validate("UpdateChannel", "1").getInt(0));
    }

    @Test
    public void validatesChannelChangesAgainstTheSystemChannel() {
        // Choosing the current channel is Allowed (0), with no prompt.
        assertEquals(0, validate("UpdateChannel", "0").getInt(0));

        // Going from stable, the value by default, to beta asks for confirmation (2), with a
        // prompt named after the channel being left.
        Cursor prompt = validate("UpdateChannel", "1");
        assertEquals(2, prompt.getInt(prompt.getColumnIndex("Response")));
        assertEquals("Leaving the stable channel", prompt.getString(prompt.getColumnIndex("promptTitle")));
        assertEquals(app.getString(R.string.leaving_stable_release), prompt.getString(prompt.getColumnIndex("promptMessage")));
        assertEquals("OK", prompt.getString(prompt.getColumnIndex("promptOK")));
        assertEquals("Cancel", prompt.getString(prompt.getColumnIndex("promptCancel")));

        // With the system channel at beta the current value is 1, so returning to stable prompts
        // about leaving beta.
        writeUpdater("SystemUpdateChannel", "SystemUpdateChannel", 1);
        prompt = validate("UpdateChannel", "0");
        assertEquals(2, prompt.getInt(prompt.getColumnIndex("Response")));
        assertEquals("Leaving the beta channel", prompt.getString(prompt.getColumnIndex("promptTitle")));
        assertEquals(app.getString(R.string.leaving_beta_release), prompt.getString(prompt.getColumnIndex("promptMessage")));
    }

    @Test
    public void offersAlphaOnlyWhenAdvancedSettingsEnableIt() {
        // Without the alpha switch only stable and beta are offered; the ids are the channel
        // integers and the values are their labels.
        assertEquals(Arrays.asList("0", "1"), options("UpdateChannel", "id"));
        assertEquals(Arrays.asList("Stable", "Beta"), options("UpdateChannel", "value"));
        Settings.Global.putInt(resolver, "advanced_settings_UpdateAlphaChannelEnabled", 1);
        assertEquals(Arrays.asList("0", "1", "2"), options("UpdateChannel", "id"));
        assertEquals("Alpha", option("UpdateChannel", "2"));
    }

    @Test
    public void readsAndWritesAutoUpdateEnabled() {
        // Automatic updates default to on.
        assertEquals("true", get("AutoUpdateEnabled", "value"));
        assertEquals(1, set("AutoUpdateEnabled", "value", false));
        assertEquals("false", get("AutoUpdateEnabled", "value"));
        assertEquals(1, set("AutoUpdateEnabled", "value", true));
        assertEquals("true", get("AutoUpdateEnabled", "value"));
    }

    @Test
    public void autoUpdateFieldsAreInvisibleWhileTheBetaFeatureIsOff() {
        get("AutoUpdateEnabled", "flags");
        idle();
        assertEquals(4, flags("AutoUpdateEnabled") & 4);
        assertEquals(4, flags("AutoUpdateDelay") & 4);

        // Setting the beta feature to 1 clears bit 4 on both fields once the posted work has run.
        Settings.Global.putInt(resolver, "beta_feature_auto_update_settings", 1);
        idle();
        assertEquals(0, flags("AutoUpdateEnabled") & 4);
        assertEquals(0, flags("AutoUpdateDelay") & 4);
    }

    @Test
    public void readsAndWritesTheAutoUpdateDelayWithACustomOption() {
        // The delay defaults to 0; the preset options are -1, 0, 7 and 30 days, with -1 labelled
        // Manually.
        assertEquals("0", get("AutoUpdateDelay", "value"));
        assertEquals(Arrays.asList("-1", "0", "7", "30"), options("AutoUpdateDelay", "id"));
        assertEquals("Manually", option("AutoUpdateDelay", "-1"));

        // Storing 14, which is not a preset, adds it as an option in numeric order between 7 and
        // 30, labelled with its day count.
        assertEquals(1, set("AutoUpdateDelay", "value", 14));
        assertEquals("14", get("AutoUpdateDelay", "value"));
        assertEquals(Arrays.asList("-1", "0", "7", "14", "30"), options("AutoUpdateDelay", "id"));
        assertEquals("14 days after release", option("AutoUpdateDelay", "14"));
    }

    @Test
    public void showsTheDownloadInNameAndOptionsAndDisablesTheChannel() {
        // Progress goes in as a float and the versions as text; entries 3:1.1 and 7:9 show up as
        // Scaler:1.1 and Firmware in the name.
        writeUpdater("UpdaterStatus", "state", "DOWNLOADING", "progress", 42.5f,
                "system_version", "2.0", "firmware_versions", "3:1.1, 7:9");
        // While downloading the value is null and the state is shown in the name instead.
        assertNull(get("CheckForUpdates", "value"));
        assertEquals("Downloading (2.0, Scaler:1.1, Firmware: 42.5%)", get("CheckForUpdates", "name"));
        assertEquals("Cancel", option("CheckForUpdates", "buttonText"));
        assertEquals("true", option("CheckForUpdates", "buttonVisible"));
        // Options give progress as a fraction: 42.5 / 100 = 0.425.
        assertEquals(0.425f, Float.parseFloat(option("CheckForUpdates", "progress")), 1e-6);
        assertEquals("true", option("CheckForUpdates", "progressVisible"));
        // A download also sets Disabled on the channel.
        assertEquals(1, flags("UpdateChannel") & 1);

        // This write carries no versions or progress, and the earlier ones do not carry over, so
        // the name shows an empty version list and 0.0%.
        writeUpdater("UpdaterStatus", "state", "DOWNLOADING", "download_status", "WAIT_FOR_CONNECTION");
        get("CheckForUpdates", "value");
        assertEquals("Waiting for connection (: 0.0%)", get("CheckForUpdates", "name"));

        // Back to idle: the channel is enabled again, the name is the plain label, and the button
        // is hidden and has no text.
        writeUpdater("UpdaterStatus", "state", "IDLE");
        get("CheckForUpdates", "value");
        assertEquals(0, flags("UpdateChannel") & 1);
        assertEquals("Check for updates", get("CheckForUpdates", "name"));
        assertEquals("false", option("CheckForUpdates", "buttonVisible"));
        assertNull(option("CheckForUpdates", "buttonText"));
    }

    @Test
    public void namesTheOtherUpdaterStates() {
        // Ready to install: the value asks for a tap, the name lists the versions without
        // progress, the button reads Clear, and the channel stays enabled.
        writeUpdater("UpdaterStatus", "state", "READY_TO_INSTALL", "system_version", "2.0", "firmware_versions", "7:9");
        assertEquals("Tap here to install the update", get("CheckForUpdates", "value"));
        assertEquals("Ready to install (2.0, Firmware)", get("CheckForUpdates", "name"));
        assertEquals("Clear", option("CheckForUpdates", "buttonText"));
        assertEquals(0, flags("UpdateChannel") & 1);

        // Installing disables the channel, just as a download does.
        writeUpdater("UpdaterStatus", "state", "INSTALLING");
        get("CheckForUpdates", "value");
        assertEquals("Installing…", get("CheckForUpdates", "name"));
        assertEquals(1, flags("UpdateChannel") & 1);

        writeUpdater("UpdaterStatus", "state", "CHECK_FOR_UPDATE");
        get("CheckForUpdates", "value");
        assertEquals("Checking for updates…", get("CheckForUpdates", "name"));
    }

    @Test
    public void idleSummaryTellsTheLastCheckOrTheError() {
        long time = 1767225600000L;
        // The last check is shown as a long date in the default locale.
        String day = DateFormat.getDateInstance(DateFormat.LONG).format(time);
        // Idle with no earlier state: the value says the system is up to date and gives the day of
        // the check.
        writeUpdater("UpdaterStatus", "state", "IDLE", "check_update_time", time);
        assertEquals("Your system is up to date. Last checked: " + day, get("CheckForUpdates", "value"));

        // Idle after a check shows that check's result; DOWNGRADE_NOT_ALLOWED puts the day into
        // its message.
        writeUpdater("UpdaterStatus", "state", "IDLE", "prev_state", "CHECK_FOR_UPDATE",
                "check_update_status", "DOWNGRADE_NOT_ALLOWED", "check_update_time", time);
        assertEquals(app.getString(R.string.downgrade_not_allowed, day), get("CheckForUpdates", "value"));
        writeUpdater("UpdaterStatus", "state", "IDLE", "prev_state", "CHECK_FOR_UPDATE", "check_update_status", "NO_INTERNET_CONNECTION");
        assertEquals("No network connection", get("CheckForUpdates", "value"));
        // Idle after a download shows the download's status instead of the check's.
        writeUpdater("UpdaterStatus", "state", "IDLE", "prev_state", "DOWNLOADING", "download_status", "FILE_ERROR");
        assertEquals("The update file is damaged", get("CheckForUpdates", "value"));
        writeUpdater("UpdaterStatus", "state", "IDLE", "prev_state", "DOWNLOADING", "download_status", "INSUFFICIENT_SPACE");
        assertEquals("Not enough storage space for the update", get("CheckForUpdates", "value"));
        writeUpdater("UpdaterStatus", "state", "IDLE");
        // With no check time and no earlier state, the value is empty.
        assertEquals("", get("CheckForUpdates", "value"));
    }

    @Test
    public void updaterStatusChangeNotifiesTheValueAndOptions() {
        get("CheckForUpdates", "value");
        // Drops the notifications from the first read, so only those caused by the status write
        // remain.
        shadowOf(resolver).getNotifiedUris().clear();
        writeUpdater("UpdaterStatus", "state", "DOWNLOADING");
        // The notifications are posted on the main looper, so they appear only after idle.
        idle();
        List<Uri> notified = new ArrayList<>();
        shadowOf(resolver).getNotifiedUris().forEach(n -> notified.add(n.uri));
        assertTrue(notified.contains(SettingsProviderContract.fieldUri(BASE, null, "CheckForUpdates")));
        assertTrue(notified.contains(SettingsProviderContract.fieldOptionsUri(BASE, null, "CheckForUpdates")));
    }

    @Test
    public void checkForUpdatesActionBroadcastsByButtonAndState() {
        // arg0 says which part was tapped; the button while idle broadcasts CLEAN_DOWNLOADS.
        assertEquals(1, set("CheckForUpdates", "arg0", "button"));
        assertEquals("norletor.intent.action.CLEAN_DOWNLOADS", lastBroadcast());
        set("CheckForUpdates", "arg0", "row");
        // A tap on the row while idle broadcasts wifi_update.
        assertEquals("com.norletor.intent.wifi_update", lastBroadcast());
        // This writes UpdaterState, not UpdaterStatus; at READY_TO_INSTALL a row tap broadcasts
        // SHOW_DIALOG instead.
        writeUpdater("UpdaterState", "UpdaterState", "READY_TO_INSTALL");
        set("CheckForUpdates", "arg0", "row");
        assertEquals("norletor.intent.action.SHOW_DIALOG", lastBroadcast());
    }

    @Test
    public void answersHarmlessMistakesWithoutFailing() {
        // An unknown path gives a null cursor, not an exception.
        assertNull(resolver.query(Uri.withAppendedPath(BASE, "Nothing/Here/At/All"), null, null, null, null));
        // An unknown field's options come back as an empty cursor with only an id column.
        Cursor options = query(SettingsProviderContract.fieldOptionsUri(BASE, null, "NoSuchField"));
        assertEquals(0, options.getCount());
        assertEquals(Arrays.asList("id"), Arrays.asList(options.getColumnNames()));
        // Validating an unknown field gives null.
        assertNull(validate("NoSuchField", "1"));
    }
}
