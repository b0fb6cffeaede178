/*
 * Byte-array compression contract, implemented here by no-op, Snappy and zlib variants.
 */
package com.tencent.wns.util.compress;

/**
 * 压缩/解压接口; 失败时返回 null
 */
public interface ICompression {
    byte[] compress(byte[] src);

    byte[] decompress(byte[] src);
}
