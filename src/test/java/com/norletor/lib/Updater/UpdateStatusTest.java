/*
 * Checks that UpdateStatus.Builder reads one cursor row by column name, keeps only values of the
 * expected type, and falls back to defaults for unknown names, wrong types, nulls and absent
 * columns. It also checks how the firmware version text is parsed into a map from number to label.
 */
package com.norletor.lib.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateStatusTest {

    /**
     * Builds a one-row in-memory cursor and moves onto that row before building, since the builder
     * reads the cursor's current row.
     */
    private static UpdateStatus fromRow(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        cursor.moveToFirst();
        return new UpdateStatus.Builder(cursor).build();
    }

    @Test
    public void builderReadsColumnsByNameAndType() {
        // The values follow the column array in order, so the columns can be given in any order as
        // long as the names match.
        UpdateStatus status = fromRow(new String[] {"check_update_time", "state", "prev_state", "progress",
                        "check_update_status", "download_status", "system_version"},
                1234L, "DOWNLOADING", "CHECK_FOR_UPDATE", 12.5f, "NO_ENTITY_ON_SERVER", "FILE_ERROR", "2.0");
        assertEquals(UpdateState.DOWNLOADING, status.state);
        assertEquals(UpdateState.CHECK_FOR_UPDATE, status.prevState);
        assertEquals(12.5f, status.progress, 0f);
        assertEquals(CheckUpdateStatus.NO_ENTITY_ON_SERVER, status.checkUpdateStatus);
        assertEquals(DownloadStatus.FILE_ERROR, status.downloadingStatus);
        assertEquals("2.0", status.systemVersion);
        assertEquals(1234L, (long) status.checkUpdateTime);
    }

    @Test
    public void builderFallsBackOnUnknownNamesWrongTypesAndNulls() {
        // Every value here is wrong: an unknown state name, a float and a long given as text, and
        // a null status. prev_state and firmware_versions have no column at all.
        UpdateStatus status = fromRow(new String[] {"state", "progress", "check_update_time", "download_status"},
                "SLEEPING", "50", "1234", null);
        assertEquals(UpdateState.IDLE, status.state);
        assertEquals(UpdateState.IDLE, status.prevState);
        // The text "50" is not taken as 50, so progress must be stored as a number.
        assertEquals(0f, status.progress, 0f);
        // "1234" as text is likewise ignored, which leaves the check time at 0.
        assertEquals(0L, (long) status.checkUpdateTime);
        assertEquals(DownloadStatus.IDLE, status.downloadingStatus);
        assertNull(status.firmwareVersions);
    }

    @Test
    public void parsesFirmwareVersions() {
        assertNull(fromRow(new String[] {"state"}, "IDLE").parseFirmwareVersions());
        // With no firmware_versions column the result is null; with an empty value it is an empty
        // map.
        assertTrue(fromRow(new String[] {"firmware_versions"}, "").parseFirmwareVersions().isEmpty());

        Map<Integer, String> expected = new HashMap<>();
        expected.put(1, "a,2:b");
        expected.put(3, "1.5:rc");
        // Entries are split on ", ", so "a,2:b" stays one label, and the later "1:a,2:b" replaces
        // "1:x". Only the first colon splits, so "3:1.5:rc" gives 3 with "1.5:rc". "none", which
        // has no colon, and "z:9", which has no numeric key, are dropped.
        assertEquals(expected, fromRow(new String[] {"firmware_versions"}, "1:x, 1:a,2:b, 3:1.5:rc, none, z:9")
                .parseFirmwareVersions());
    }
}
