/*
 * Holds small data helpers: an MD5 digest of a string, a null-aware pair of Parcel methods for
 * byte arrays that must be used together, and a quiet close for any object that might be
 * Closeable.
 */
package com.tencent.base.util;

import android.os.Parcel;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DataUtils {

    private DataUtils() {
    }

    /** The 16-byte MD5 digest of the UTF-8 bytes of text; null for null. */
    public static byte[] strToMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The result is a raw 16-byte digest, not hex text.
            return MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // every Java platform has MD5
        }
    }

    /** Writes the length (-1 for null) and then the bytes; readParcelBytes reads it back. */
    public static void writeParcelBytes(Parcel dest, byte[] bytes) {
        if (bytes == null) {
            // -1 marks null, so an empty array writes 0 and reads back as an empty array, not
            // null.
            dest.writeInt(-1);
        } else {
            dest.writeInt(bytes.length);
            dest.writeByteArray(bytes);
        }
    }

    public static byte[] readParcelBytes(Parcel in) {
        int len = in.readInt();
        if (len < 0) {
            return null;
        }
        // writeByteArray stores its own length as well; readByteArray checks it against the array
        // allocated here, so the two lengths must agree.
        byte[] bytes = new byte[len];
        in.readByteArray(bytes);
        return bytes;
    }

    /** Closes obj if it is a Closeable, ignoring errors; anything else, null included, is left alone. */
    public static void closeDataObject(Object obj) {
        // instanceof is false for null, so null needs no separate check.
        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
