/*
 * Packs and unpacks the tags used by CodedOutputStream, ByteReader and Field. Field 7 with wire
 * type 2 becomes (7 << 3) | 2 = 58, and 58 splits back into 7 and 2.
 */
package com.ez08.support.view;

/**
 * Protobuf-2 tags: (field number << 3) | wire type.
 */
public final class WireFormat {
	public static final int WIRETYPE_VARINT = 0;
	public static final int WIRETYPE_FIXED64 = 1;
	public static final int WIRETYPE_LENGTH_DELIMITED = 2;
	public static final int WIRETYPE_FIXED32 = 5;

	private WireFormat() {
	}

	public static int makeTag(int fieldNumber, int wireType) {
		return (fieldNumber << 3) | wireType;
	}

	public static int getTagFieldNumber(int tag) {
		// The shift is unsigned, so a tag with the top bit set still gives a non-negative field
		// number.
		return tag >>> 3;
	}

	public static int getTagWireType(int tag) {
		return tag & 7;
	}
}
