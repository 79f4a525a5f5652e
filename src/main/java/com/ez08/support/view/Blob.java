/*
 * Wraps a byte array for the coded streams. fromBytes copies the caller's array while wrap keeps
 * the one it is given, and every empty input collapses to the shared EMPTY instance.
 */
package com.ez08.support.view;

import java.nio.charset.Charset;

/**
 * An immutable run of bytes; strings are kept as their UTF-8 bytes.
 */
public final class Blob {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	public static final Blob EMPTY = new Blob(new byte[0]);
	private final byte[] data;

	private Blob(byte[] data) {
		this.data = data;
	}

	// Takes the array as it is; ByteReader hands over a fresh copy.
	static Blob wrap(byte[] data) {
		return data.length == 0 ? EMPTY : new Blob(data);
	}

	public static Blob fromBytes(byte[] bytes) {
		return wrap(bytes.clone());
	}

	public static Blob fromString(String text) {
		return wrap(text.getBytes(UTF8));
	}

	public byte[] bytes() {
		// Returns the internal array itself, so callers must not modify it.
		return data;
	}

	public int size() {
		return data.length;
	}

	public boolean isEmpty() {
		return data.length == 0;
	}

	public String toText() {
		// Decodes as UTF-8; bytes that are not valid UTF-8 become replacement characters.
		return new String(data, UTF8);
	}

	@Override
	public String toString() {
		return toText();
	}
}
