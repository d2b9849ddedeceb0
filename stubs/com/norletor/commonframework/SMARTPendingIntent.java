/*
 * Stand-in for the device framework's pending intent (com.norletor.commonframework is not to be
 * had): a broadcast to send as a user. Two of them are equal when their request codes and users
 * are, and their intents match as Intent.filterEquals says, as for Android's PendingIntent.
 */
package com.norletor.commonframework;

import android.content.Intent;

import java.util.Objects;

public final class SMARTPendingIntent {

    private final int requestCode;
    private final Intent intent;
    private final SMARTUserHandle user;

    private SMARTPendingIntent(int requestCode, Intent intent, SMARTUserHandle user) {
        this.requestCode = requestCode;
        this.intent = intent;
        this.user = user;
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent, SMARTUserHandle user) {
        return new SMARTPendingIntent(requestCode, intent, user);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SMARTPendingIntent)) {
            return false;
        }
        SMARTPendingIntent that = (SMARTPendingIntent) other;
        return requestCode == that.requestCode && user.equals(that.user) && intent.filterEquals(that.intent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestCode, user, intent.filterHashCode());
    }
}
