/*
 * Applies packet security to Message2 objects: RC4 encryption of selected fields or of the whole
 * serialized packet, optionally with a signature over the ciphertext, and the reverse on received
 * packets. configure must run first; until then enabled is false, and encode and decode return
 * plain copies. The "encflags" field records which scheme encode used, and decode picks its branch
 * from it. mode chooses between standard RSA through the Java crypto providers (0, set by the
 * constructor) and the RawRsa BigInteger routines (1) for keys, decryption and signatures.
 */
package com.ez08.support.view;

import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public final class PacketCipher {
	private byte[] publicKey;
	private byte[] privateKey;
	private String appName;
	private String cachedToken;
	private String sessionId;
	private String[] encryptedNames;
	private byte[] rc4Key;
	private byte[] publicKeyEncoded;
	private HashMap cache = new HashMap();
	private int mode = 0;
	private boolean enabled = false; // 标记加密功能是否启用

	public PacketCipher() {
		this.mode = 0;
	}

	/**
	 * Decrypts an RSA block with this object's private key. In mode 0 the key bytes are PKCS#8 and
	 * modulus is ignored; in mode 1 they are the private exponent, used with modulus. Any failure,
	 * or any other mode, gives null.
	 */
	public final byte[] decrypt(byte[] modulus, byte[] data) {
		byte[] decrypted = null;
		if(this.mode == 0) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, RsaKeys.loadPrivateKey(this.privateKey));
				decrypted = cipher.doFinal(data);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else if(this.mode == 1) {
			decrypted = RawRsa.decrypt(new BigInteger(modulus), new BigInteger(this.privateKey), data);
		}

		return decrypted;
	}

	// encflags: 0 = single fields encrypted, 1 = whole packet encrypted, 2 = whole packet encrypted and signed
	public final Message2 decode(Message2 packet) {
		// a frame that did not parse is no packet; the link reads on
		if(packet == null) {
			return null;
		}
		Message2 result;
		Message2 message = packet.copy();
		if(!this.enabled) {
			result = message;
		}
		else {
			switch(message.findField("encflags").asInt()) {
				case 0: {
					// Undoes encode's scheme 0: each field still of TYPE_RAW_BLOB goes through RC4
					// again, which restores the plaintext because RC4 with the same key is its own
					// inverse, and is reloaded in place with readFromBytes.
					NamedValue[] fields = message.findField("extra").asNamedValueArray();
					if(fields != null) {
						int index = 0;
						while(index < fields.length) {
							if(fields[index] != null && fields[index].getType() == Variant.TYPE_RAW_BLOB) {
								byte[] raw = fields[index].asRawBytes();
								if(raw != null) {
									byte[] plain = Rc4.rc4Crypt(raw, this.rc4Key);
									if(plain != null) {
										fields[index].readFromBytes(plain);
									}
								}
							}

							++index;
						}
					}

					result = message;
					break;
				}
				case 1: {
					int index;
					// The original packet is the RC4-decrypted content of the "enc" field, parsed
					// by MessageRegistry.
					NamedValue[] fields = message.findField("extra").asNamedValueArray();
					for(index = 0; true; ++index) {
						if(index >= fields.length) {
							result = null;
							break;
						}

						if(!fields[index].getName().equals("enc")) {
							continue;
						}

						byte[] encrypted = fields[index].asBytes();
						result = MessageRegistry.parse(Rc4.rc4Crypt(encrypted, this.rc4Key));
						break;
					}

					break;
				}
				case 2: {
					NamedValue[] fields = message.findField("extra").asNamedValueArray();
					byte[] encrypted = null;
					int index = 0;
					while(true) {
						if(index < fields.length) {
							if(!fields[index].getName().equals("enc")) {
								++index;
								continue;
							}

							encrypted = fields[index].asBytes();
							break;
						}

						break;
					}

					// Scheme 2 without an "enc" field drops the packet.
					if(encrypted == null) {
						result = null;
						break;
					}

					// The packet stays rejected unless the first "sign" field verifies, and the
					// loop stops after that field; no sign field or an exception gives null. Mode
					// 0 checks an MD5withRSA signature over the ciphertext with the X.509 key
					// passed to configure. Mode 1 compares the field with the MD5 of the
					// ciphertext.
					boolean rejected = true;
					for(int signIndex = 0; signIndex < fields.length; ++signIndex) {
						if(!fields[signIndex].getName().equals("sign")) {
							continue;
						}

						byte[] signature = fields[signIndex].asBytes();
						try {
							if(this.mode == 0) {
								X509EncodedKeySpec spec = new X509EncodedKeySpec(this.publicKeyEncoded);
								RSAPublicKey serverKey = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(spec);
								boolean valid = false;
								if(encrypted != null && signature != null && serverKey != null) {
									Signature verifier = Signature.getInstance("MD5withRSA");
									verifier.initVerify(serverKey);
									verifier.update(encrypted);
									valid = verifier.verify(signature);
								}

								if(valid) {
									rejected = false;
								}
								break;
							}

							if(this.mode == 1) {
								if(Md5Util.verifyMd5(encrypted, signature)) {
									rejected = false;
								}
								break;
							}
						}
						catch(Exception e) {
							e.printStackTrace();
							rejected = true;
							break;
						}
					}

					if(rejected) {
						result = null;
					}
					else {
						// Decryption runs only after the signature over the ciphertext has passed.
						result = MessageRegistry.parse(Rc4.rc4Crypt(encrypted, this.rc4Key));
					}

					break;
				}
				default: {
					result = null;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns a transformed copy, or null for an unknown encFlags or a signing failure.
	 */
	public final Message2 encode(Message2 packet, int encFlags) {
		Message2 result;
		Message2 message = packet.copy();
		if(!this.enabled) {
			result = message;
		}
		else {
			switch(encFlags) {
				case 0: {
					NamedValue[] fields = message.findField("extra").asNamedValueArray();
					message.findField("encflags").setInt(0);
					if(fields != null) {
						int index = 0;
						while(index < fields.length) {
							if(fields[index] == null) {
								++index;
								continue;
							}

							// A field is encrypted when its name matches one of the configured
							// names, ignoring case; its serialized form is replaced by RC4
							// ciphertext stored as raw bytes.
							for(int nameIndex = 0; nameIndex < this.encryptedNames.length; ++nameIndex) {
								if(this.encryptedNames[nameIndex].equalsIgnoreCase(fields[index].getName())) {
									byte[] serialized = fields[index].toBytes();
									fields[index].setRawBytes(Rc4.rc4Crypt(serialized, this.rc4Key));
									break;
								}
							}

							++index;
						}
					}

					result = message;
					break;
				}
				case 1: {
					// The packet is serialized before encflags changes, so the packet that decode
					// recovers carries the flags it had before encoding; the outer packet's extra
					// then holds only the "enc" field.
					byte[] serialized = message.toByteArray();
					message.findField("encflags").setInt(1);
					NamedValue[] fields = new NamedValue[1];
					fields[0] = new NamedValue("enc");
					fields[0].setRawBytes(Rc4.rc4Crypt(serialized, this.rc4Key));
					message.findField("extra").setNamedValueArray(fields);
					result = message;
					break;
				}
				case 2: {
					byte[] serialized = message.toByteArray();
					message.findField("encflags").setInt(2);
					NamedValue[] fields = new NamedValue[2];
					fields[0] = new NamedValue("enc");
					// The signature covers the ciphertext, not the plaintext, so decode can check
					// it before decrypting.
					byte[] encrypted = Rc4.rc4Crypt(serialized, this.rc4Key);
					fields[0].setRawBytes(encrypted);
					fields[1] = new NamedValue("sign");
					try {
						// Mode 0 signs with MD5withRSA using this object's PKCS#8 private key, so
						// generateKeys must have run; mode 1 stores the MD5 of the ciphertext.
						if(this.mode == 0) {
							NamedValue signField = fields[1];
							RSAPrivateKey key = RsaKeys.loadPrivateKey(this.privateKey);
							Signature signer = Signature.getInstance("MD5withRSA");
							signer.initSign(key);
							signer.update(encrypted);
							signField.setRawBytes(signer.sign());
						}
						else if(this.mode == 1) {
							fields[1].setRawBytes(Md5Util.md5(encrypted));
						}
					}
					catch(Exception e) {
						result = null;
						break;
					}

					message.findField("extra").setNamedValueArray(fields);
					result = message;
					break;
				}
				default: {
					result = null;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Turns encryption on and sets its material: the RC4 key for both directions, the field names
	 * that scheme 0 encrypts, and the X.509-encoded public key that verifies scheme 2 signatures.
	 */
	public final void configure(String appName, byte[] publicKeyEncoded, byte[] rc4Key, String[] encryptedNames) {
		this.appName = appName;
		this.sessionId = null;
		this.cachedToken = null;
		this.rc4Key = rc4Key;
		this.encryptedNames = encryptedNames;
		this.publicKeyEncoded = publicKeyEncoded;
		this.enabled = true;
	}

	/**
	 * Mode 0 makes a 1024-bit RSA pair and keeps the PKCS#8 private and X.509 public encodings.
	 * Mode 1 keeps the two BigIntegers from RawRsa as two's-complement bytes, the form that
	 * decrypt rebuilds with new BigInteger. Returns false on any exception or when RawRsa fails.
	 */
	public final boolean generateKeys() {
		boolean generated = true;
		try {
			if(this.mode == 0) {
				Map keys = new HashMap();
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				SecureRandom random = new SecureRandom();
				generator.initialize(1024, random);
				KeyPair pair = generator.generateKeyPair();
				byte[] encodedPrivate = ((RSAPrivateKey)pair.getPrivate()).getEncoded();
				keys.put("publicKey", ((RSAPublicKey)pair.getPublic()).getEncoded());
				keys.put("privateKey", encodedPrivate);
				this.privateKey = (byte[])keys.get("privateKey");
				this.publicKey = (byte[])keys.get("publicKey");
			}
			else if(this.mode == 1) {
				BigInteger[] pair = new BigInteger[2];
				if(!RawRsa.generateKeyPair(pair)) {
					generated = false;
				}
				else {
					this.privateKey = pair[0].toByteArray();
					this.publicKey = pair[1].toByteArray();
				}

				return generated;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			generated = false;
		}

		return generated;
	}

	/**
	 * Null until generateKeys succeeds; this getter and getPublicKey return the internal array
	 * itself.
	 */
	public final byte[] getPrivateKey() {
		return this.privateKey;
	}

	public final byte[] getPublicKey() {
		return this.publicKey;
	}
}
