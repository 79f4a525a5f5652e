/*
 * Rebuilds an RSA private key from its PKCS#8 DER encoding.
 */
package com.ez08.support.view;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RsaKeys {
    public RsaKeys() {
        super();
    }

    /**
     * Throws InvalidKeySpecException when the bytes are not a valid PKCS#8 RSA key.
     */
    public static RSAPrivateKey loadPrivateKey(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
        return (RSAPrivateKey)KeyFactory.getInstance("RSA").generatePrivate(spec);
    }
}
