/*
 * Gives callers a fresh SecureRandom that seeds itself from the platform on first use.
 */
package com.tencent.base.util;

import java.security.SecureRandom;

public final class SecureRandomUtils {

    private SecureRandomUtils() {
    }

    /** A new, self-seeded SecureRandom from the platform's default provider. */
    public static SecureRandom createSecureRandom() {
        return new SecureRandom();
    }
}
