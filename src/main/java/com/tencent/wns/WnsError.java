/*
 * Maps an error code to its text, handling 533 itself and passing every other code to data.Error.
 */
package com.tencent.wns;

/**
 * Error texts of the network client's older generation, which used the same codes as
 * {@link com.tencent.wns.data.Error} and 533 for "not signed in".
 */
public final class WnsError {

    private WnsError() {
    }

    public static String getErrorMessage(int code) {
        return code == 533 ? "Not signed in" : com.tencent.wns.data.Error.getErrorMessage(code);
    }
}
