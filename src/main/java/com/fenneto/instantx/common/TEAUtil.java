/*
 * Encrypts and decrypts byte arrays with a 32-round block cipher keyed by a string. encrypt pads
 * the data to a multiple of 8 bytes and then enciphers each 8-byte block in turn; decrypt runs the
 * rounds backwards on each block and then strips the padding by reading the last byte. Both
 * methods share toKey and the big-endian getInt and putInt helpers.
 */
package com.fenneto.instantx.common;

import java.io.UnsupportedEncodingException;

/**
 * TEA, the session cipher after AUTH: 64-bit blocks, 32 rounds, a 128-bit key made from the first
 * 16 bytes of the key text (zero filled). The data is padded to whole blocks as PKCS#5 does.
 */
public class TEAUtil {

    private static final int DELTA = 0x9e3779b9;

    public static byte[] encrypt(byte[] data, String key) {
        int[] k = toKey(key);
        // pad is between 1 and 8, never 0: a 13-byte input gets three bytes of value 3, making 16,
        // and a 16-byte input gets a whole extra block of eight 8s.
        int pad = 8 - data.length % 8;
        byte[] out = new byte[data.length + pad];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++) {
            out[i] = (byte) pad;
        }
        for (int i = 0; i < out.length; i += 8) {
            int v0 = getInt(out, i), v1 = getInt(out, i + 4), sum = 0;
            for (int r = 0; r < 32; r++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            putInt(out, i, v0);
            putInt(out, i + 4, v1);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, String key) {
        int[] k = toKey(key);
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i += 8) {
            // sum starts at the value encrypt reaches after its 32 additions, with int overflow
            // wrapping the same way, so each round undoes the matching encrypt round in reverse
            // order.
            int v0 = getInt(out, i), v1 = getInt(out, i + 4), sum = DELTA * 32;
            for (int r = 0; r < 32; r++) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            putInt(out, i, v0);
            putInt(out, i + 4, v1);
        }
        int pad = out[out.length - 1];
        byte[] plain = new byte[out.length - pad];
        System.arraycopy(out, 0, plain, 0, plain.length);
        return plain;
    }

    private static int[] toKey(String key) {
        byte[] kb = new byte[16];
        try {
            byte[] b = key.getBytes("UTF8");
            System.arraycopy(b, 0, kb, 0, Math.min(b.length, 16));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new int[]{getInt(kb, 0), getInt(kb, 4), getInt(kb, 8), getInt(kb, 12)};
    }

    /**
     * Reads four bytes big-endian; masking each with 0xff keeps sign extension from spreading into
     * the higher bits.
     */
    private static int getInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
