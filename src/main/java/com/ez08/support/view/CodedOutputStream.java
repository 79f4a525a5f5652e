/*
 * Writes the wire forms straight to an OutputStream without buffering of its own, so each write
 * reaches the stream at once and flush just passes through. The static helpers give a value's
 * encoded size without writing it.
 */
package com.ez08.support.view;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Protobuf-2 style writer: varints, zigzag varints for the "fixed" kinds, little-endian
 * float and double, and length-prefixed byte runs. ByteReader reads the same forms.
 */
public final class CodedOutputStream {
	private final OutputStream out;

	private CodedOutputStream(OutputStream out) {
		this.out = out;
	}

	public static CodedOutputStream newInstance(OutputStream out) {
		return new CodedOutputStream(out);
	}

	// A negative int is sign-extended to 10 bytes, as protobuf does for int32.
	public static int computeIntSize(int value) {
		return value >= 0 ? computeRawVarintSize(value) : 10;
	}

	public static int computeRawVarintSize(int value) {
		// Counts 7-bit groups: below 128 takes 1 byte, below 16384 takes 2, and any value with
		// bits 28 to 31 set takes 5, negatives included.
		if ((value & (~0 << 7)) == 0) return 1;
		if ((value & (~0 << 14)) == 0) return 2;
		if ((value & (~0 << 21)) == 0) return 3;
		if ((value & (~0 << 28)) == 0) return 4;
		return 5;
	}

	public static int computeLongSize(long value) {
		int size = 1;
		// The shift is unsigned, so a negative long takes 10 bytes.
		while ((value & ~0x7FL) != 0) {
			value >>>= 7;
			size++;
		}
		return size;
	}

	public static int encodeZigZag32(int n) {
		// Maps signed values to unsigned ones so small magnitudes stay short: 0 becomes 0, -1
		// becomes 1, 1 becomes 2, and -2 becomes 3.
		return (n << 1) ^ (n >> 31);
	}

	public static long encodeZigZag64(long n) {
		return (n << 1) ^ (n >> 63);
	}

	public void writeTag(int fieldNumber, int wireType) throws IOException {
		writeRawVarint32(WireFormat.makeTag(fieldNumber, wireType));
	}

	public void writeInt(int value) throws IOException {
		// Negative ints go through writeLong, where sign extension makes them 10 bytes, matching
		// computeIntSize and ByteReader.readInt.
		if (value >= 0) {
			writeRawVarint32(value);
		} else {
			writeLong(value);
		}
	}

	public void writeLong(long value) throws IOException {
		while ((value & ~0x7FL) != 0) {
			// Writes the low 7 bits first, with the high bit set on every byte but the last: 300
			// gives 0xAC 0x02.
			out.write(((int) value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.write((int) value);
	}

	public void writeFixedInt(int value) throws IOException {
		writeRawVarint32(encodeZigZag32(value));
	}

	public void writeFixedLong(long value) throws IOException {
		writeLong(encodeZigZag64(value));
	}

	public void writeFloat(float value) throws IOException {
		int bits = Float.floatToRawIntBits(value);
		for (int i = 0; i < 4; i++) {
			// OutputStream.write keeps only the low 8 bits, so each shift emits one byte, least
			// significant first.
			out.write(bits >>> (8 * i));
		}
	}

	public void writeDouble(double value) throws IOException {
		long bits = Double.doubleToRawLongBits(value);
		for (int i = 0; i < 8; i++) {
			out.write((int) (bits >>> (8 * i)));
		}
	}

	public void writeBlob(Blob blob) throws IOException {
		// The prefix counts bytes, not characters, so a non-ASCII string is longer here than its
		// character count.
		writeRawVarint32(blob.size());
		out.write(blob.bytes());
	}

	public void writeString(String value) throws IOException {
		writeBlob(Blob.fromString(value));
	}

	public void writeRawBytes(byte[] value) throws IOException {
		out.write(value);
	}

	public void flush() throws IOException {
		out.flush();
	}

	private void writeRawVarint32(int value) throws IOException {
		// The unsigned shift also ends the loop for negative input, which takes 5 bytes here;
		// writeInt sends negatives elsewhere.
		while ((value & ~0x7F) != 0) {
			out.write((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.write(value);
	}
}
