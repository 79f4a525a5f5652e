/*
 * Reads varints, zigzag values, little-endian floats and length-prefixed runs from a byte array
 * with a single cursor, pos, that each read advances. Callers loop on readTag, which returns 0 at
 * the end, and pass unknown tags to skipField.
 */
package com.ez08.support.view;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads what CodedOutputStream writes. Running past the end throws an IOException, except
 * readTag, which returns 0 there.
 */
public final class ByteReader {
	private final byte[] buffer;
	private final int limit;
	private int pos;

	private ByteReader(byte[] buffer, int length) {
		this.buffer = buffer;
		// A length past the array is cut to the array's size: of(buf, 100) on a 60-byte array
		// reads 60 bytes.
		this.limit = Math.min(length, buffer.length);
	}

	public static ByteReader of(byte[] buffer, int length) {
		return new ByteReader(buffer, length);
	}

	public int readTag() throws IOException {
		if (pos >= limit) {
			// 0 marks the end, because a real tag holds a field number of at least 1.
			return 0;
		}
		return readInt();
	}

	public void skipField(int tag) throws IOException {
		switch (WireFormat.getTagWireType(tag)) {
		case WireFormat.WIRETYPE_VARINT:
			// Varints are read as longs so that a 10-byte negative int is skipped whole.
			readLong();
			break;
		case WireFormat.WIRETYPE_FIXED64:
			skip(8);
			break;
		case WireFormat.WIRETYPE_LENGTH_DELIMITED:
			// readLength checks that the length fits in the remaining bytes before skipping.
			skip(readLength());
			break;
		case WireFormat.WIRETYPE_FIXED32:
			skip(4);
			break;
		default:
			throw new IOException("unsupported wire type in tag " + tag);
		}
	}

	// A 10-byte negative int keeps its low 32 bits.
	public int readInt() throws IOException {
		return (int) readLong();
	}

	public long readLong() throws IOException {
		long result = 0;
		// At most ten 7-bit groups fit in 64 bits; a varint whose tenth byte still has the
		// continuation bit is rejected.
		for (int shift = 0; shift < 64; shift += 7) {
			byte b = readByte();
			result |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return result;
			}
		}
		throw new IOException("malformed varint");
	}

	public int readFixedInt() throws IOException {
		int n = readInt();
		// Undoes zigzag: 1 becomes -1, 2 becomes 1, and 3 becomes -2.
		return (n >>> 1) ^ -(n & 1);
	}

	public long readFixedLong() throws IOException {
		long n = readLong();
		return (n >>> 1) ^ -(n & 1);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat((int) readLittleEndian(4));
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLittleEndian(8));
	}

	public Blob readBlob() throws IOException {
		int length = readLength();
		// Copies the bytes out, so the Blob does not share the reader's buffer.
		byte[] data = Arrays.copyOfRange(buffer, pos, pos + length);
		pos += length;
		return Blob.wrap(data);
	}

	public String readString() throws IOException {
		return readBlob().toText();
	}

	private long readLittleEndian(int size) throws IOException {
		long result = 0;
		for (int i = 0; i < size; i++) {
			// Reads the least significant byte first; & 0xFF stops a negative byte from setting
			// the high bits.
			result |= (long) (readByte() & 0xFF) << (8 * i);
		}
		return result;
	}

	private int readLength() throws IOException {
		int length = readInt();
		// Rejects a negative length and one longer than the bytes left, such as length 20 with 12
		// bytes left.
		if (length < 0 || length > limit - pos) {
			throw new IOException("bad length " + length);
		}
		return length;
	}

	private void skip(int count) throws IOException {
		if (count > limit - pos) {
			throw new IOException("truncated input");
		}
		pos += count;
	}

	private byte readByte() throws IOException {
		if (pos >= limit) {
			throw new IOException("truncated input");
		}
		return buffer[pos++];
	}
}
