/*
 * Creates RSA key pairs from two 512-bit primes and decrypts with modPow. Without padding, the
 * plaintext is exactly the number recovered. Callers keep the private exponent and modulus from
 * generateKeyPair and pass them back to decrypt.
 */
package com.ez08.support.view;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Textbook RSA without padding: the public exponent is fixed at 65537, so the public key is
 * the modulus alone.
 */
public final class RawRsa {
	private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

	private RawRsa() {
	}

	public static byte[] decrypt(BigInteger modulus, BigInteger privateExponent, byte[] data) {
		if (modulus == null || privateExponent == null || data == null) {
			// A null argument returns null rather than throwing.
			return null;
		}
		// new BigInteger(1, ...) reads the data as a positive big-endian number.
		byte[] plain = new BigInteger(1, data).modPow(privateExponent, modulus).toByteArray();
		// drop the sign byte BigInteger adds when the top bit is set
		if (plain.length > 1 && plain[0] == 0) {
			byte[] trimmed = new byte[plain.length - 1];
			System.arraycopy(plain, 1, trimmed, 0, trimmed.length);
			plain = trimmed;
		}
		// The result has no leading zero bytes, so a message that began with zeros comes back
		// shorter.
		return plain;
	}

	// out[0] = private exponent, out[1] = modulus (1024 bits)
	public static boolean generateKeyPair(BigInteger[] out) {
		if (out == null || out.length < 2) {
			return false;
		}
		SecureRandom random = new SecureRandom();
		// Retries until p and q differ, their product is exactly 1024 bits (two 512-bit primes can
		// give 1023), and 65537 is coprime to phi, so that its inverse exists.
		while (true) {
			BigInteger p = BigInteger.probablePrime(512, random);
			BigInteger q = BigInteger.probablePrime(512, random);
			BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
			BigInteger n = p.multiply(q);
			if (!p.equals(q) && n.bitLength() == 1024 && phi.gcd(PUBLIC_EXPONENT).equals(BigInteger.ONE)) {
				out[0] = PUBLIC_EXPONENT.modInverse(phi);
				out[1] = n;
				return true;
			}
		}
	}
}
