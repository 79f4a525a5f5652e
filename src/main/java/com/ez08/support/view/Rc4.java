/*
 * Implements the RC4 stream cipher; the same call both encrypts and decrypts.
 */
package com.ez08.support.view;

public class Rc4 {
    private static String className;

    static {
        Rc4.className = Rc4.class.getName();
    }

    public Rc4() {
        super();
    }

    /**
     * Returns a new array as long as data, or null when data or key is null; an empty key throws
     * NullPointerException. The key bytes are cycled to scramble a 256-entry permutation, whose
     * keystream bytes are then XORed with data, so applying the same key twice gives back the
     * input.
     */
    public static byte[] rc4Crypt(byte[] data, byte[] key) {
        if(data == null || key == null) {
            return null;
        }

        byte[] state = new byte[256];
        for(int i = 0; i < 256; ++i) {
            state[i] = ((byte)i);
        }

        if(key == null || key.length == 0) {
            throw new NullPointerException();
        }

        // Key scheduling
        int j = 0;
        int keyIndex = 0;
        for(int i = 0; i < 256; ++i) {
            j = (j + (key[keyIndex] & 255) + (state[i] & 255)) & 255;
            byte swap = state[i];
            state[i] = state[j];
            state[j] = swap;
            keyIndex = (keyIndex + 1) % key.length;
        }

        if(data == null) {
            return null;
        }

        byte[] output = new byte[data.length];
        int x = 0;
        int y = 0;
        for(int n = 0; n < data.length; ++n) {
            x = (x + 1) & 255;
            y = (y + (state[x] & 255)) & 255;
            byte swap = state[x];
            state[x] = state[y];
            state[y] = swap;
            output[n] = (byte)(state[((state[x] & 255) + (state[y] & 255)) & 255] ^ data[n]);
        }

        return output;
    }
}
