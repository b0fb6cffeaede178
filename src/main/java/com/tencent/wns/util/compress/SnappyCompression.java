/*
 * ICompression backed by Snappy, in which null input gives null.
 */
package com.tencent.wns.util.compress;

import org.iq80.snappy.Snappy;

/**
 * snappy 压缩
 */
public class SnappyCompression implements ICompression {

    @Override
    public byte[] compress(byte[] src) {
        return src == null ? null : Snappy.compress(src);
    }

    @Override
    public byte[] decompress(byte[] src) {
        try {
            return src == null ? null : Snappy.uncompress(src, 0, src.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
