/*
 * ICompression built on java.util.zip, which drains the deflater or inflater through a 4096-byte
 * buffer into a growing output stream.
 */
package com.tencent.wns.util.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib 压缩
 */
public class ZLibCompression implements ICompression {

    @Override
    public byte[] compress(byte[] src) {
        if (src == null) {
            return null;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(src);
        // finish marks the input as complete, so the loop below keeps draining until the whole
        // stream, trailer included, has been written.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length / 2 + 16);
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // Releases the native memory held by the deflater.
        deflater.end();
        return out.toByteArray();
    }

    @Override
    public byte[] decompress(byte[] src) {
        if (src == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(src);
        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length * 2 + 16);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // A step that yields no bytes and needs more input means the data was cut short,
                // and one that needs a dictionary can't be read without one; returning null keeps
                // the loop from spinning forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            inflater.end();
        }
    }
}
