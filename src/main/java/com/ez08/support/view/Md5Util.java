/*
 * Computes MD5 digests and checks data against an expected digest.
 */
package com.ez08.support.view;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    public Md5Util() {
        super();
    }

    /**
     * True only when expected has the digest's 16-byte length and every byte matches; the loop
     * stops at the first differing byte.
     */
    public static boolean verifyMd5(byte[] data, byte[] expected) {
        boolean matches = false;
        byte[] digest = Md5Util.md5(data);
        if(digest.length != expected.length) {
        }
        else {
            int index = 0;
            while(true) {
                if(index >= digest.length) {
                    break;
                }

                if(digest[index] != expected[index]) {
                    break;
                }

                ++index;
            }

            if(index == digest.length) {
                matches = true;
            }
        }

        return matches;
    }

    public static byte[] md5(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }

        // Returns a new 16-byte digest of the whole array.
        digest.update(data);
        return digest.digest();
    }
}
