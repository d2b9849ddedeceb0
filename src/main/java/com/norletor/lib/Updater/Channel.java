/*
 * Converts update channels to and from the integers they are stored as, and orders them by
 * stability: a lower integer means more stable, and UNKNOWN (-1) never wins or loses a comparison.
 */
package com.norletor.lib.Updater;

/**
 * Update channels, from the most stable to the least stable.
 */
public enum Channel {
    UNKNOWN(-1),
    STABLE(0),
    BETA(1),
    ALPHA(2);

    private final int value;

    Channel(int value) {
        this.value = value;
    }

    public int getIntegerValue() {
        return value;
    }

    /**
     * @return the channel stored as this integer, UNKNOWN for any other integer
     */
    public static Channel fromInteger(int value) {
        for (Channel channel : values()) {
            if (channel.value == value) {
                return channel;
            }
        }
        // Any integer without a channel, such as 3 or -5, ends here.
        return UNKNOWN;
    }

    /**
     * STABLE is more stable than BETA, and BETA than ALPHA. UNKNOWN compares with nothing.
     */
    public boolean isMoreStableThan(Channel other) {
        // Example: STABLE (0) against BETA (1) gives 0 < 1, so true; BETA against STABLE gives
        // false.
        return this != UNKNOWN && other != UNKNOWN && value < other.value;
    }
}
