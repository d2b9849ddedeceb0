/*
 * Publishes update preferences as fields of a built-in settings provider: an update channel, whose
 * changes ask for confirmation, auto-update switches, and a check-for-updates control that shows
 * the updater's status. onCreate registers the fields in member variables that later methods
 * dereference, so it must run before any other call. It then registers a content observer on the
 * updater status URI. Each status change notifies the framework that the CheckForUpdates value and
 * options changed, and reading them runs updateCheckNow and buildCheckNowOptions. updateCheckNow
 * also disables the channel fields while the updater is busy. getFieldValue and setFieldValue map
 * field names onto UpdateSettings getters and setters, and executeAction turns the check action
 * into one of three broadcasts.
 */
package com.norletor.updatesettingsprovider;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.SMARTBuild;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.SMARTPendingIntent;
import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.beta.IBetaFeatureObserver;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.lib.Updater.Channel;
import com.norletor.lib.Updater.DownloadStatus;
import com.norletor.lib.Updater.UpdateIntent;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.lib.Updater.UpdateState;
import com.norletor.lib.Updater.UpdateStatus;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.contracts.SettingsContract.FieldFlag;
import com.norletor.settingsprovider.contracts.ValidationContract.ResponseType;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.providers.BuiltinSMARTSettingProvider;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.PromptValidationResponse;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpdateSettingsProvider extends BuiltinSMARTSettingProvider {
    /**
     * True only when the build type is exactly "userdebug". It gates the debug-only fields and
     * makes unnamed firmware components print their raw keys.
     */
    private static final boolean DEBUG_BUILD = Build.TYPE.equals("userdebug");
    /**
     * Maps a component key from parseFirmwareVersions to its label resource. On non-debug builds,
     * keys missing here are folded into one generic firmware label.
     */
    private static final Map<Integer, Integer> COMPONENT_STRING_RES_ID = new ArrayMap<>();
    /**
     * Keys are the preset delay values offered by the AutoUpdateDelay choice, each mapped to its
     * label resource. Any other stored value is added as a custom option.
     */
    private static final Map<Integer, Integer> AUTO_UPDATE_POLICY_STRING_RES_ID = new ArrayMap<>();

    static {
        COMPONENT_STRING_RES_ID.put(3, R.string.component_bsq_scaler);

        AUTO_UPDATE_POLICY_STRING_RES_ID.put(-1, R.string.auto_update_manual);
        AUTO_UPDATE_POLICY_STRING_RES_ID.put(0, R.string.auto_update_delay_every_day);
        AUTO_UPDATE_POLICY_STRING_RES_ID.put(7, R.string.auto_update_delay_week);
        AUTO_UPDATE_POLICY_STRING_RES_ID.put(30, R.string.auto_update_delay_month);
    }

    /**
     * Holds the observer that registerListener registers for the updater status URI.
     */
    private ContentObserver mDownloadStateObserver;
    /**
     * These stay null until onCreate assigns them. systemChannelField stays null on non-debug
     * builds, and the two auto-update fields stay null unless the calling user is the owner.
     */
    private FieldInfoResource checkNowAction = null;
    private FieldInfoResource channelField = null;
    private FieldInfoResource systemChannelField = null;
    private FieldInfoResource autoUpdateEnabled = null;
    private FieldInfoResource autoUpdateDelayField = null;

    @Override
    public boolean onCreate() {
        super.onCreate();

        // The proposed channel is compared with the system channel, not the selected one. The same
        // channel is allowed at once, and any other channel returns a prompt whose wording depends
        // on the direction of the change.
        channelField = addField(FieldInfo.Type.Choice, "UpdateChannel",
                R.string.update_channel).withValidation(new FieldValidationCallback() {
            @Override
            public ValidationResponse validateField(String fieldName, Object proposedValue) {
                final Channel newChannel;
                // The value may arrive as a Number or as text. Both become an int, and non-numeric
                // text throws NumberFormatException from parseInt.
                if (proposedValue instanceof Number) {
                    newChannel = Channel.fromInteger(((Number) proposedValue).intValue());
                } else {
                    newChannel = Channel.fromInteger(Integer.parseInt(proposedValue.toString()));
                }

                Channel oldChannel = UpdateSettings.getSystemChannel(getContext());
                if (newChannel == oldChannel) {
                    return new ValidationResponse(ResponseType.Allowed);
                }

                final int textResID, titleResID;

                // For example, with the system channel on stable and beta proposed,
                // isMoreStableThan decides which branch runs. If it reports the old channel as
                // more stable, the user sees the leaving-stable warning.
                if (oldChannel.isMoreStableThan(newChannel)) {
                    Log.d("UpdateSettingsProvider", "New channel is less stable than old channel.");
                    textResID = R.string.leaving_stable_release;
                    titleResID = R.string.update_channel_less_stable;
                } else {
                    Log.d("UpdateSettingsProvider", "New channel is more stable than old channel.");
                    textResID = R.string.leaving_beta_release;
                    titleResID = R.string.update_channel_more_stable;
                }

                // The prompt offers got_it to confirm and update_cancel to decline.
                return new PromptValidationResponse(getContext(), titleResID, textResID,
                        R.string.got_it, R.string.update_cancel);
            }
        });


        // This field exists only on debug builds. updateCheckNow null-checks systemChannelField
        // for that reason.
        if (DEBUG_BUILD) {
            systemChannelField = addField(FieldInfo.Type.Choice, "SystemUpdateChannel",
                    R.string.system_update_channel);
        }

        // Added only on debug builds for three models. The returned field is not kept, because
        // nothing later changes its flags.
        if (DEBUG_BUILD &&
                (SMARTBuild.MODEL == ModelType.iQV811 || SMARTBuild.MODEL == ModelType.iQM995 || SMARTBuild.MODEL == ModelType.iQH811)) {
            addField(FieldInfo.Type.Boolean, "AutoFirmwareRecovery",
                    R.string.auto_firmware_recovery).withSummary(R.string.auto_firmware_recovery_summary);
        }

        // The auto-update fields are added only for the owner user. The beta feature observer then
        // shows or hides both by toggling the Invisible flag against the feature state.
        if (UserHandle.getCallingUserId() == UserHandle.USER_OWNER) {
            autoUpdateEnabled = addField(FieldInfo.Type.Boolean, "AutoUpdateEnabled",
                    R.string.auto_update_enabled);
            autoUpdateDelayField = addField(FieldInfo.Type.Choice, "AutoUpdateDelay",
                    R.string.auto_update_policy);
            // new Handler() binds to the calling thread's Looper, so the feature callback runs on
            // that thread.
            BetaFeatureHelper.observeFeature(getContext(), "auto_update_settings", new Handler(), new IBetaFeatureObserver() {
                @Override
                public void onBetaFeatureState(String feature, boolean isEnabled, boolean isDefault) {
                    autoUpdateEnabled.setFlag(FieldFlag.Invisible, !isEnabled);
                    autoUpdateDelayField.setFlag(FieldFlag.Invisible, !isEnabled);
                }
            });
        }

        // updateCheckNow replaces this field's display name, and buildCheckNowOptions supplies its
        // button and progress options.
        checkNowAction = addField(FieldInfo.Type.Action, "CheckForUpdates",
                R.string.update_now_action).withDisplayType("updateControl");

        // These debug actions show scheduled alarm times through getScheduledTime. executeAction
        // ignores both of them.
        if (DEBUG_BUILD) {
            addField(FieldInfo.Type.Action, "AutoInstallTime",
                    R.string.auto_download_time, R.string.category_debug);
            addField(FieldInfo.Type.Action, "AutoDownloadTime",
                    R.string.auto_install_time, R.string.category_debug);
        }

        // updateCheckNow dereferences checkNowAction and channelField, so it must follow the
        // addField calls. Here its summary is discarded, and the call sets only the initial label
        // and the disabled flags.
        registerListener();
        updateCheckNow();

        return true;
    }

    @Override
    public Object getFieldValue(String fieldName) {
        if (fieldName.equals("UpdateChannel")) {
            return getSelectedChannel().getIntegerValue();
        } else if (fieldName.equals("SystemUpdateChannel")) {
            return UpdateSettings.getSystemChannel(getContext()).getIntegerValue();
        } else if (fieldName.equals("AutoFirmwareRecovery")) {
            return UpdateSettings.isEnableAutoFirmwareRecovery(getContext());
        } else if (fieldName.equals("AutoUpdateEnabled")) {
            return UpdateSettings.isEnableAutoUpdate(getContext());
        } else if (fieldName.equals("AutoUpdateDelay")) {
            return UpdateSettings.getAutoUpdateDelay(getContext(), 0);
        } else if (fieldName.equals("CheckForUpdates")) {
            // The value here is the summary text. Computing it also refreshes the button label and
            // the channel disabled flags. It is null while checking, downloading or installing.
            return updateCheckNow();
        } else if (fieldName.equals("AutoInstallTime")) {
            return getScheduledTime(UpdateIntent.createAutoUpdateDownloadPendingIntent());
        } else if (fieldName.equals("AutoDownloadTime")) {
            return getScheduledTime(UpdateIntent.createAutoUpdateInstallPendingIntent());
        }

        return null;
    }

    @Override
    public boolean setFieldValue(String fieldName, Object value) {
        if ("UpdateChannel".equals(fieldName)) {
            Channel channel;
            if (value != null) {
                // No alpha check happens here. If alpha is disabled, the next read through
                // getSelectedChannel reverts the stored channel to stable.
                channel = Channel.fromInteger(Integer.parseInt(value.toString()));
            } else {
                channel = Channel.STABLE;
            }

            Log.d("UpdateSettingsProvider", "setSelectedChannel: " + channel);
            UpdateSettings.setSelectedChannel(getContext(), channel);
            return true;
        } else if ("SystemUpdateChannel".equals(fieldName)) {
            Channel channel;
            if (value != null) {
                channel = Channel.fromInteger(Integer.parseInt(value.toString()));
            } else {
                channel = Channel.STABLE;
            }

            Log.d("UpdateSettingsProvider", "setSystemChannel: " + channel);
            UpdateSettings.setSystemChannel(getContext(), channel);
            return true;
        } else if ("AutoFirmwareRecovery".equals(fieldName)) {
            boolean enabled;
            if (value != null) {
                enabled = Boolean.parseBoolean(value.toString());
            } else {
                enabled = false;
            }

            Log.d("UpdateSettingsProvider", "setAutoFirmwareRecover: " + enabled);
            UpdateSettings.setEnableAutoFirmwareRecovery(getContext(), enabled);
            return true;
        } else if ("AutoUpdateEnabled".equals(fieldName)) {
            boolean enabled;
            if (value != null) {
                enabled = Boolean.parseBoolean(value.toString());
            } else {
                enabled = false;
            }

            Log.d("UpdateSettingsProvider", "setAutoUpdateEnabled: " + enabled);
            UpdateSettings.setEnableAutoUpdate(getContext(), enabled);
            return true;
        } else if ("AutoUpdateDelay".equals(fieldName)) {
            int delay;
            if (value != null) {
                delay = Integer.parseInt(value.toString());
            } else {
                delay = 0;
            }

            Log.d("UpdateSettingsProvider", "setAutoUpdateDelay: " + delay);
            UpdateSettings.setAutoUpdateDelay(getContext(), delay);
            return true;
        }

        return false;
    }

    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldName) {
        if ("UpdateChannel".equals(fieldName)) {
            return buildChannelsOptions(isAlphaChannelEnabled());
        } else if ("SystemUpdateChannel".equals(fieldName)) {
            // Alpha is also listed when the system channel is already alpha, so the current value
            // always appears among the choices.
            boolean withAlphaChannel = isAlphaChannelEnabled() || UpdateSettings.getSystemChannel(getContext()) == Channel.ALPHA;
            return buildChannelsOptions(withAlphaChannel);
        } else if ("CheckForUpdates".equals(fieldName)) {
            return buildCheckNowOptions();
        } else if ("AutoUpdateDelay".equals(fieldName)) {
            return buildAutoUpdateDelayOptions(UpdateSettings.getAutoUpdateDelay(getContext(), 0));
        }

        return null;
    }

    @Override
    public void executeAction(String fieldName, ContentValues args) {
        if ("CheckForUpdates".equals(fieldName)) {
            if (args != null &&
                    "button".equals(args.get(FieldInfo.getActionParamName(0)))) {
                getContext().sendBroadcast(new Intent("norletor.intent.action.CLEAN_DOWNLOADS"));
            } else if (UpdateSettings.getUpdaterState(getContext(), UpdateState.IDLE) == UpdateState.READY_TO_INSTALL) {
                getContext().sendBroadcast(new Intent("norletor.intent.action.SHOW_DIALOG"));
            } else {
                getContext().sendBroadcast(new Intent("com.norletor.intent.wifi_update"));
            }
        }
    }

    /**
     * Each option ID is the channel's integer value as text, the same form getFieldValue returns
     * and setFieldValue parses. The list is stable, then beta, then alpha if requested.
     */
    private List<SettingsExtendedOption> buildChannelsOptions(boolean withAlphaChannel) {
        final List<SettingsExtendedOption> out = new ArrayList<>(3);
        out.add(new BasicSettingOption(getContext(),
                Integer.toString(Channel.STABLE.getIntegerValue()), R.string.stable_channel));
        out.add(new BasicSettingOption(getContext(),
                Integer.toString(Channel.BETA.getIntegerValue()), R.string.beta_channel));
        if (withAlphaChannel) {
            out.add(new BasicSettingOption(getContext(),
                    Integer.toString(Channel.ALPHA.getIntegerValue()), R.string.alpha_channel));
        }
        return out;
    }

    /**
     * Builds the key/value options for the updateControl display. Only DOWNLOADING and
     * READY_TO_INSTALL show a button, and only DOWNLOADING shows progress. For example, progress
     * 45 gives 0.45. In every other state, buttonText is omitted and both visibility flags are
     * false.
     */
    private List<SettingsExtendedOption> buildCheckNowOptions() {
        String buttonText = null;
        float progress = 0.0f;
        boolean isProgressVisible = false;
        boolean isButtonVisible = false;

        UpdateStatus updateStatus = UpdateSettings.getUpdaterStatus(getContext());

        switch(updateStatus.state) {
            case DOWNLOADING:
                buttonText = getString(R.string.update_cancel);
                progress = updateStatus.progress / 100f;
                isButtonVisible = true;
                isProgressVisible = true;
                break;
            case READY_TO_INSTALL:
                buttonText = getString(R.string.update_clear);
                isButtonVisible = true;
                break;
        }

        final List<SettingsExtendedOption> out = new ArrayList<>(4);
        if (buttonText != null) {
            out.add(new BasicSettingOption("buttonText", buttonText));
        }
        out.add(new BasicSettingOption("buttonVisible", isButtonVisible));
        out.add(new BasicSettingOption("progress", progress));
        out.add(new BasicSettingOption("progressVisible", isProgressVisible));
        return out;
    }

    /**
     * When the current delay is not a preset, for example 14, a custom option labelled with 14 is
     * added. Sorting by the parsed integer IDs then gives -1, 0, 7, 14, 30. Every ID is numeric
     * text, so parseInt in the comparator cannot fail here.
     */
    private List<SettingsExtendedOption> buildAutoUpdateDelayOptions(int currentValue) {
        final List<SettingsExtendedOption> out = new ArrayList<>(AUTO_UPDATE_POLICY_STRING_RES_ID.size()+1);
        for (Map.Entry<Integer, Integer> entry : AUTO_UPDATE_POLICY_STRING_RES_ID.entrySet()) {
            out.add(new BasicSettingOption(getContext(), entry.getKey().toString(), entry.getValue()));
        }
        if (!AUTO_UPDATE_POLICY_STRING_RES_ID.containsKey(currentValue)) {
            out.add(new BasicSettingOption(String.valueOf(currentValue),
                    getContext().getString(R.string.auto_update_delay_custom, currentValue)));
        }
        Collections.sort(out, new Comparator<SettingsExtendedOption>() {
            @Override
            public int compare(SettingsExtendedOption lhs, SettingsExtendedOption rhs) {
                return Integer.compare(Integer.parseInt(lhs.getID()), Integer.parseInt(rhs.getID()));
            }
        });
        return out;
    }

    /**
     * Picks the button label for the updater state. A summary is produced only for
     * READY_TO_INSTALL and IDLE, so other states return null. Checking, downloading and installing
     * count as busy, which disables the channel fields until the state changes.
     */
    private String updateCheckNow() {
        String buttonText = null;
        String summaryText = null;

        UpdateStatus updateStatus = UpdateSettings.getUpdaterStatus(getContext());

        switch (updateStatus.state) {
            case DOWNLOADING:
                buttonText = getDownloadingAction(updateStatus);
                break;
            case READY_TO_INSTALL:
                buttonText = getReadyToInstallAction(updateStatus);
                summaryText = getString(R.string.tap_here_to_update);
                break;
            case IDLE:
                buttonText = getString(R.string.update_now_action);
                summaryText = getIdleSummary(updateStatus);
                break;
            case INSTALLING:
                buttonText = getString(R.string.installing);
                break;
            case CHECK_FOR_UPDATE:
                buttonText = getString(R.string.check_for_update);
                break;
        }

        // The new name must be announced with notifyFieldChanged, or clients keep showing the old
        // label.
        checkNowAction.setName(buttonText);
        notifyFieldChanged("CheckForUpdates", VariableFieldAttr.Name);

        boolean isBusy = updateStatus.state == UpdateState.CHECK_FOR_UPDATE ||
                updateStatus.state == UpdateState.DOWNLOADING ||
                updateStatus.state == UpdateState.INSTALLING;

        setUpdateChannelFieldDisabled(channelField, isBusy);
        if (systemChannelField != null) {
            setUpdateChannelFieldDisabled(systemChannelField, isBusy);
        }

        return summaryText;
    }

    /**
     * The flag is flipped and notified only when it actually changes. This avoids a notification
     * on every status read.
     */
    private void setUpdateChannelFieldDisabled(FieldInfoResource field, boolean disabled) {
        if (disabled != field.hasFlag(FieldFlag.Disabled)) {
            field.setFlag(FieldFlag.Disabled, disabled);
            notifyFieldChanged(field.getID(), VariableFieldAttr.Flags);
        }
    }

    /**
     * For example, with a plain download, systemVersion "2.1" and progress 37.5, this gives
     * "<downloading_update text> (2.1: 37.5%)". Progress shows one decimal in the default locale,
     * and %% prints a literal percent sign.
     */
    private String getDownloadingAction(UpdateStatus updateStatus) {
        final String action;
        if (updateStatus.downloadingStatus == DownloadStatus.WAIT_FOR_CONNECTION) {
            action = getString(R.string.wait_for_connection);
        } else {
            action = getString(R.string.downloading_update);
        }
        return String.format(Locale.getDefault(), "%s (%s: %.1f%%)", action,
                buildInstallInfoString(updateStatus), updateStatus.progress);
    }


    private String getReadyToInstallAction(UpdateStatus updateStatus) {
        return String.format(Locale.getDefault(), "%s (%s)", getString(R.string.ready_to_apply),
                buildInstallInfoString(updateStatus));
    }

    /**
     * Joins the system version and the firmware versions with ", ". For example, with
     * systemVersion "5.0" and a map of {3:"1.2", 9:"4"}, a non-debug build gives "5.0, <scaler
     * label>:1.2, <firmware label>" and a debug build gives "5.0, <scaler label>:1.2, 9:4". With
     * no version and no map, the result is empty.
     */
    private String buildInstallInfoString(UpdateStatus updateStatus) {
        final StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(updateStatus.systemVersion)) {
            builder.append(updateStatus.systemVersion);
        }

        final Map<Integer, String> versionMap = updateStatus.parseFirmwareVersions();
        if (versionMap != null && !versionMap.isEmpty()) {
            boolean hasMoreFirmware = false;

            for (Map.Entry<Integer, String> entry : versionMap.entrySet()) {
                final Integer componentStringResID = COMPONENT_STRING_RES_ID.get(entry.getKey());
                if (componentStringResID != null) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(getString(componentStringResID)).append(':');
                    builder.append(entry.getValue());
                } else if (DEBUG_BUILD) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(entry.getKey()).append(':');
                    builder.append(entry.getValue());
                } else {
                    // Unnamed components on non-debug builds are not listed one by one. The
                    // generic firmware label is appended only once, after the loop.
                    hasMoreFirmware = true;
                }
            }

            if (hasMoreFirmware) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(getString(R.string.firmware));
            }
        }

        return builder.toString();
    }

    /**
     * Picks the idle summary from the state the updater was in before it became idle. IDLE,
     * INSTALLING and unknown previous states all report the last check date.
     */
    private String getIdleSummary(UpdateStatus updateStatus) {
        switch (updateStatus.prevState) {
            case CHECK_FOR_UPDATE:
                return getCheckForUpdateIdleSummary(updateStatus);
            case DOWNLOADING:
                return getDownloadingIdleSummary(updateStatus);
            case IDLE:
            case INSTALLING:
            default:
                return getLastCheckUpdateSummary(updateStatus, R.string.no_update_available);
        }
    }

    /**
     * Network, service and unknown errors return a fixed message with no date. The other outcomes
     * format their message with the last check date.
     */
    private String getCheckForUpdateIdleSummary(UpdateStatus updateStatus) {
        switch (updateStatus.checkUpdateStatus) {
            case ALREADY_USING_LATEST_VERSION:
                return getLastCheckUpdateSummary(updateStatus, R.string.no_update_available);

            case NO_INTERNET_CONNECTION:
                return getString(R.string.network_not_available);

            case CANT_REACH_UPDATE_SERVICE:
                return getString(R.string.contact_administrator);

            case DOWNGRADE_NOT_ALLOWED:
                return getLastCheckUpdateSummary(updateStatus, R.string.downgrade_not_allowed);

            case NO_ENTITY_ON_SERVER:
                return getLastCheckUpdateSummary(updateStatus, R.string.no_entity_on_server);

            case UNKNOWN_ERROR:
                return getString(R.string.unknown_error);

            default:
                return getLastCheckUpdateSummary(updateStatus, R.string.no_update_available);
        }
    }

    /**
     * Both NO_INTERNET_CONNECTION and WAIT_FOR_CONNECTION show the network message. Statuses not
     * listed fall back to the last-check summary.
     */
    private String getDownloadingIdleSummary(UpdateStatus updateStatus) {
        switch (updateStatus.downloadingStatus) {
            case FILE_ERROR:
                return getString(R.string.file_error);

            case INSUFFICIENT_SPACE:
                return getString(R.string.insufficient_space);

            case CANT_REACH_UPDATE_SERVICE:
                return getString(R.string.contact_administrator);

            case UNKNOWN_ERROR:
                return getString(R.string.unknown_error);

            case NO_INTERNET_CONNECTION:
            case WAIT_FOR_CONNECTION:
                return getString(R.string.network_not_available);

            default:
                return getLastCheckUpdateSummary(updateStatus, R.string.no_update_available);
        }
    }

    /**
     * The resource string is used as a format pattern with the long date as its argument. When
     * checkUpdateTime is 0 or negative, the result is an empty string rather than a date.
     */
    private String getLastCheckUpdateSummary(UpdateStatus updateStatus, int noUpdateStringResID) {
        if (updateStatus.checkUpdateTime > 0) {
            return String.format(getString(noUpdateStringResID), timestampToDay(updateStatus.checkUpdateTime));
        } else {
            return "";
        }
    }

    /**
     * Observes only the exact status URI, because descendants are off. On each change, it notifies
     * the value and options of CheckForUpdates, so clients re-read them through getFieldValue and
     * getFieldOptions. The Handler binds to the calling thread's Looper, and onChange runs there.
     */
    private void registerListener() {
        Log.d("UpdateSettingsProvider", "Register listeners.");
        final Handler handler = new Handler();
        mDownloadStateObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                notifyFieldValueChanged("CheckForUpdates");
                notifyFieldChanged(checkNowAction.getID(), VariableFieldAttr.Options);
            }
        };
        getContext().getContentResolver().registerContentObserver(UpdateSettings.UPDATER_STATUS_URI,
                false, mDownloadStateObserver);
    }

    private String getString(int stringResID) {
        return getContext().getResources().getString(stringResID);
    }

    private boolean isAlphaChannelEnabled() {
        return AdvancedSettings.isUpdateAlphaChannelEnabled(getContext(), false);
    }

    /**
     * If alpha is not enabled, a stored alpha selection is overwritten with stable and persisted.
     * Stable is then returned.
     */
    private Channel getSelectedChannel() {
        Channel result = UpdateSettings.getSelectedChannel(getContext());
        if (!isAlphaChannelEnabled() && result == Channel.ALPHA) {
            UpdateSettings.setSelectedChannel(getContext(), Channel.STABLE);
            result = Channel.STABLE;
        }
        return result;
    }

    /**
     * Returns the scheduled_time_none label when the service cannot be created or the alarm time
     * is negative. Otherwise it returns the scheduled time formatted as date and time.
     */
    private String getScheduledTime(SMARTPendingIntent spi) {
        final SMARTUpdateService service = SMARTUpdateService.create(getContext());
        if (service != null) {
            final long scheduledTimestamp = service.getAlarmScheduledTime(spi);
            if (scheduledTimestamp >= 0) {
                return timestampToDayTime(scheduledTimestamp);
            }
        }
        return getString(R.string.scheduled_time_none);
    }

    /**
     * Formats epoch milliseconds as a medium date and time in the default locale.
     * DateFormat.format accepts the long as a Number.
     */
    private static String timestampToDayTime(long timestamp) {
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM).format(timestamp);
    }

    /**
     * Formats epoch milliseconds as a long date with no time, as used in the last-check summaries.
     */
    private static String timestampToDay(long timestamp) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(timestamp);
    }
}
