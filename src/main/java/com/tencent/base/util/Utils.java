/*
 * Holds small general helpers, here bit-flag tests.
 */
package com.tencent.base.util;

public final class Utils {

    private Utils() {
    }

    public static final class Bit {

        private Bit() {
        }

        /** True when every bit of mask is set in flags. */
        public static boolean has(int flags, int mask) {
            // Every bit of mask must be set: has(0b0110, 0b0010) is true, and has(0b0110, 0b0011)
            // is false; a mask of 0 is always true.
            return (flags & mask) == mask;
        }
    }
}
