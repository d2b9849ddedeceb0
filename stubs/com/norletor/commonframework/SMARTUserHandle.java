/*
 * Stand-in for the device framework's user handle (com.norletor.commonframework is not to be had):
 * a user number.
 */
package com.norletor.commonframework;

public final class SMARTUserHandle {

    public static final SMARTUserHandle OWNER = new SMARTUserHandle(0);

    private final int userId;

    private SMARTUserHandle(int userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SMARTUserHandle && ((SMARTUserHandle) other).userId == userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
