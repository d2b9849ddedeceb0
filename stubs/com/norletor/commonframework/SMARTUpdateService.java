/*
 * Stand-in for the device framework's update service (com.norletor.commonframework is not to be
 * had): it keeps the time of each alarm that the system updater sets, for as long as this process
 * lives.
 */
package com.norletor.commonframework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SMARTUpdateService {

    private static final Map<SMARTPendingIntent, Long> ALARMS = new ConcurrentHashMap<>();

    private SMARTUpdateService() {
    }

    public static SMARTUpdateService create(Context context) {
        return new SMARTUpdateService();
    }

    /**
     * The system updater's call: sets the alarm of that pending intent to go off at that time.
     */
    public void setAlarm(SMARTPendingIntent operation, long triggerAtMillis) {
        ALARMS.put(operation, triggerAtMillis);
    }

    /**
     * @return the time the alarm of that pending intent is set for, or -1 when none is set
     */
    public long getAlarmScheduledTime(SMARTPendingIntent operation) {
        Long time = ALARMS.get(operation);
        return (time != null) ? time : -1;
    }
}
