/*
 * Defines the flags a field can carry, and packs any set of them into one int bitmask for clients.
 */
package com.norletor.settingsprovider.contracts;

import java.util.Collection;

/**
 * Values that a settings provider and its clients share about fields.
 */
public abstract class SettingsContract {

    public enum FieldFlag {
        Disabled,
        RequiresValidation,
        Invisible;

        /**
         * @return one bit per flag, 1 shifted left by the flag's position in this enum
         */
        public static int encode(Collection<FieldFlag> flags) {
            int bits = 0;
            for (FieldFlag flag : flags) {
                // The bit is the ordinal: Disabled 1, RequiresValidation 2, Invisible 4. The
                // provider tests mask 1 and 4 out of a field's flags.
                bits |= 1 << flag.ordinal();
            }
            return bits;
        }
    }
}
