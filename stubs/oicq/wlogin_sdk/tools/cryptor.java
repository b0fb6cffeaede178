/*
 * Stand-in for the sign-in SDK's cryptor, written for this project: TEA (64-bit blocks, 32 cycles)
 * with a 16-byte key, in CBC mode behind a random 8-byte IV, over the data followed by its CRC32
 * and PKCS#7 padding. decrypt gives null for a wrong key or damaged data.
 */
package oicq.wlogin_sdk.tools;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32;

public class cryptor {

    private static final int DELTA = 0x9E3779B9;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static int[] key(byte[] key) {
        ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(key, 16));
        return new int[] { b.getInt(), b.getInt(), b.getInt(), b.getInt() };
    }

    /**
     * Unlike the SDK's cryptor, which runs QQ's 16-round TEA with its own random-byte padding,
     * this stub's output cannot be exchanged with that class.
     */
    private static void encipher(int[] v, int[] k) {
        int y = v[0], z = v[1], sum = 0;
        for (int i = 0; i < 32; i++) {
            sum += DELTA;
            y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
        }
        v[0] = y;
        v[1] = z;
    }

    private static void decipher(int[] v, int[] k) {
        int y = v[0], z = v[1], sum = DELTA * 32;
        for (int i = 0; i < 32; i++) {
            z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            sum -= DELTA;
        }
        v[0] = y;
        v[1] = z;
    }

    public static byte[] encrypt(byte[] in, int off, int len, byte[] key) {
        if (in == null || key == null) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(in, off, len);
        int pad = 8 - (len + 4) % 8;
        ByteBuffer plain = ByteBuffer.allocate(len + 4 + pad);
        plain.put(in, off, len).putInt((int) crc.getValue());
        for (int i = 0; i < pad; i++) {
            plain.put((byte) pad);
        }
        byte[] iv = new byte[8];
        RANDOM.nextBytes(iv);
        ByteBuffer out = ByteBuffer.allocate(8 + plain.capacity()).put(iv);
        int[] k = key(key);
        int[] chain = { ByteBuffer.wrap(iv).getInt(0), ByteBuffer.wrap(iv).getInt(4) };
        plain.flip();
        while (plain.hasRemaining()) {
            int[] v = { plain.getInt() ^ chain[0], plain.getInt() ^ chain[1] };
            encipher(v, k);
            out.putInt(v[0]).putInt(v[1]);
            chain = v;
        }
        return out.array();
    }

    public static byte[] decrypt(byte[] in, int off, int len, byte[] key) {
        if (in == null || key == null || len < 16 || len % 8 != 0) {
            return null;
        }
        ByteBuffer src = ByteBuffer.wrap(in, off, len);
        int[] k = key(key);
        int[] chain = { src.getInt(), src.getInt() };
        ByteBuffer plain = ByteBuffer.allocate(len - 8);
        while (src.hasRemaining()) {
            int[] c = { src.getInt(), src.getInt() };
            int[] v = c.clone();
            decipher(v, k);
            plain.putInt(v[0] ^ chain[0]).putInt(v[1] ^ chain[1]);
            chain = c;
        }
        byte[] p = plain.array();
        int pad = p[p.length - 1];
        if (pad < 1 || pad > 8 || p.length < pad + 4) {
            return null;
        }
        for (int i = p.length - pad; i < p.length; i++) {
            if (p[i] != pad) {
                return null;
            }
        }
        int dataLen = p.length - pad - 4;
        CRC32 crc = new CRC32();
        crc.update(p, 0, dataLen);
        if ((int) crc.getValue() != ByteBuffer.wrap(p).getInt(dataLen)) {
            return null;
        }
        return Arrays.copyOf(p, dataLen);
    }
}
