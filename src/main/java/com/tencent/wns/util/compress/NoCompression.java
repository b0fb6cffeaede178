/*
 * Pass-through ICompression: both directions return the very array they are given, null included.
 */
package com.tencent.wns.util.compress;

/**
 * 不压缩
 */
public class NoCompression implements ICompression {

    @Override
    public byte[] compress(byte[] src) {
        return src;
    }

    @Override
    public byte[] decompress(byte[] src) {
        return src;
    }
}
