/*
 * Holds a fixed snapshot of the updater's status, filled in by Builder. The Builder(Cursor)
 * constructor reads the current row of a cursor, such as the first row that
 * UpdateSettings.getUpdaterStatus moves to. A column is read only when it exists and has the
 * expected SQLite type; otherwise its field stays null. The private constructor turns those nulls
 * into IDLE or zero defaults, except for the two version strings. parseFirmwareVersions then
 * splits the firmware string into a map from component id to version.
 */
package com.norletor.lib.Updater;

import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpdateStatus {

    public static final class Builder {
        private UpdateState mState;

        private UpdateState mPrevState;

        private Float mProgress;

        private String mSystemVersion;

        private String mFirmwareVersions;

        private CheckUpdateStatus mCheckUpdateStatus;

        private DownloadStatus mDownloadingStatus;

        private Long mCheckUpdateTime;

        public Builder() {}

        /**
         * The cursor must already sit on a row. A missing column gives index -1 and is skipped,
         * and a null cell has FIELD_TYPE_NULL, so it is skipped too. The enum parsers get null as
         * their fallback.
         */
        public Builder(Cursor cursor) {
            int index;
            index = cursor.getColumnIndex("state");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                mState = UpdateState.fromString(cursor.getString(index), null);
            }
            index = cursor.getColumnIndex("prev_state");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                mPrevState = UpdateState.fromString(cursor.getString(index), null);
            }
            index = cursor.getColumnIndex("progress");
            // Only a float-typed cell counts, so a progress stored as an integer is ignored and
            // later becomes 0f.
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
                mProgress = cursor.getFloat(index);
            }
            index = cursor.getColumnIndex("system_version");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                mSystemVersion = cursor.getString(index);
            }
            index = cursor.getColumnIndex("firmware_versions");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                mFirmwareVersions = cursor.getString(index);
            }
            index = cursor.getColumnIndex("check_update_status");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                mCheckUpdateStatus = CheckUpdateStatus.fromString(cursor.getString(index), null);
            }
            index = cursor.getColumnIndex("download_status");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
                mDownloadingStatus = DownloadStatus.fromString(cursor.getString(index), null);
            }
            index = cursor.getColumnIndex("check_update_time");
            if (index >= 0 && cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
                mCheckUpdateTime = cursor.getLong(index);
            }
        }

        public UpdateStatus build() {
            return new UpdateStatus(this);
        }

    }

    private UpdateStatus(Builder builder) {
        state = builder.mState != null ? builder.mState : UpdateState.IDLE;
        prevState = builder.mPrevState != null ? builder.mPrevState : UpdateState.IDLE;
        progress = builder.mProgress != null ? builder.mProgress : 0f;
        // The version strings keep null when absent, so callers of parseFirmwareVersions must
        // handle a null result.
        systemVersion = builder.mSystemVersion;
        firmwareVersions = builder.mFirmwareVersions;
        checkUpdateStatus = builder.mCheckUpdateStatus != null ?
                builder.mCheckUpdateStatus : CheckUpdateStatus.IDLE;
        downloadingStatus = builder.mDownloadingStatus != null ?
                builder.mDownloadingStatus : DownloadStatus.IDLE;
        checkUpdateTime = builder.mCheckUpdateTime != null ? builder.mCheckUpdateTime : 0L;
    }

    public final UpdateState state;

    public final UpdateState prevState;

    public final Float progress;

    public final String systemVersion;

    public final String firmwareVersions;

    public final DownloadStatus downloadingStatus;

    public final CheckUpdateStatus checkUpdateStatus;

    public final Long checkUpdateTime;

    public Map<Integer, String> parseFirmwareVersions() {
        if (firmwareVersions != null) {
            Map<Integer, String> result = new HashMap<Integer, String>();
            // The separator is exactly comma plus space, so "1:a,2:b" stays one item whose id is 1
            // and whose version is "a,2:b".
            String[] items = firmwareVersions.split(", ");
            for (String item : items) {
                int position = item.indexOf(':');
                // Items without a colon are dropped silently. The split is at the first colon, so
                // "3:1:2" maps 3 to "1:2". A repeated id keeps the value it had last.
                if (position >= 0) {
                    try {
                        result.put(Integer.parseInt(item.substring(0, position)),
                                item.substring(position + 1));
                    } catch (NumberFormatException e) {
                        // A non-numeric id such as "x:1.0" is logged and skipped, and the rest
                        // still parse.
                        Log.w("UpdateStatus", "Invalid component id: " + item, e);
                    }
                }
            }
            return result;
        }
        return null;
    }

}
