/*
 * Defines the flags a provider can report, and packs any set of them into one int bitmask for
 * clients.
 */
package com.norletor.settingsprovider.contracts;

import java.util.Collection;

/**
 * Values that a settings provider and its clients share about the provider itself.
 */
public abstract class ProviderContract {

    public enum ProviderFlag {
        Hidden,
        Disabled;

        /**
         * @return one bit per flag, 1 shifted left by the flag's position in this enum
         */
        public static int encode(Collection<ProviderFlag> flags) {
            int bits = 0;
            for (ProviderFlag flag : flags) {
                // The bit is the ordinal, so Hidden is 1 and Disabled is 2, and both together give
                // 3; duplicates change nothing and an empty collection gives 0.
                bits |= 1 << flag.ordinal();
            }
            return bits;
        }
    }
}
