/*
 * Stand-in for the JCE serialization library: told when an output buffer cannot grow.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;

public interface OnIllegalArgumentException {
    void onException(IllegalArgumentException e, ByteBuffer bs, int oldLen, int newLen);
}
