/*
 * Describes one protobuf-style field parsed from a line of text and carries its value through the
 * NamedValue base. The declared label and type fix an encoding once, in scalarType. Writing puts
 * the tag and value on a CodedOutputStream, and mergeFrom reads the same form back from a
 * ByteReader. toText renders the declaration again, and copyNamedValue copies both the declaration
 * and the value.
 */
package com.ez08.support.data2;

import com.ez08.support.view.ByteReader;
import com.ez08.support.view.CodedOutputStream;
import com.ez08.support.view.NamedValue;
import com.ez08.support.view.Variant;
import com.ez08.support.view.WireFormat;

import java.io.IOException;

/**
 * One declared field of a Message2, e.g. "required int32 flags = 7", holding its value. A
 * single int32/sint32/int64/sint64/boolean goes as a protobuf varint (sint as zigzag) and a
 * single double as 8 bytes; any other field goes length-delimited around the Variant's own
 * encoding (type tag and value), so a value of another kind than declared, such as the
 * string array packIntent puts into "category", survives. A field without a value is not
 * written.
 */
public class Field extends NamedValue {
	private final String label;
	private final String typeName;
	private final int number;
	// Variant type of a single scalar field, or -1 for a length-delimited one
	private final int scalarType;

	private Field(String label, String typeName, String name, int number) {
		super(name);
		this.label = label;
		this.typeName = typeName;
		this.number = number;
		this.scalarType = scalarTypeOf(label, typeName);
		// no value until one is set or read
		setObject(null);
	}

	public static Field parse(String text) {
		// Splits on runs of whitespace and '=', so "required int32 flags = 7" gives the label,
		// type, name and "7". Any other number of parts returns null.
		String[] parts = text.trim().split("[\\s=]+");
		if (parts.length != 4) {
			return null;
		}
		try {
			int number = Integer.parseInt(parts[3]);
			// Field numbers must be positive; 0, a negative number or non-numeric text returns
			// null, the same as a malformed line.
			return number > 0 ? new Field(parts[0], parts[1], parts[2], number) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int scalarTypeOf(String label, String typeName) {
		// Repeated fields are always length-delimited, whatever their element type.
		if (label.equalsIgnoreCase("repeated")) {
			return -1;
		}
		String type = typeName.toLowerCase();
		if (type.equals("int32")) return Variant.TYPE_INT;
		// sint32 and sint64 map to the FIX kinds, which CodedOutputStream writes as zigzag
		// varints: -1 becomes 1 and 1 becomes 2.
		if (type.equals("sint32")) return Variant.TYPE_FIX_INT;
		if (type.equals("int64")) return Variant.TYPE_LONG;
		if (type.equals("sint64")) return Variant.TYPE_FIX_LONG;
		if (type.equals("boolean")) return Variant.TYPE_BOOL;
		if (type.equals("double")) return Variant.TYPE_DOUBLE;
		// Type names match case-insensitively. string, bytes or any unknown type falls through to
		// length-delimited.
		return -1;
	}

	public final int getFieldNumber() {
		return number;
	}

	public final int getWireType() {
		if (scalarType < 0) {
			return WireFormat.WIRETYPE_LENGTH_DELIMITED;
		}
		// Only double uses the fixed 64-bit wire type; booleans go as varints.
		return scalarType == Variant.TYPE_DOUBLE ? WireFormat.WIRETYPE_FIXED64 : WireFormat.WIRETYPE_VARINT;
	}

	public final void writeField(CodedOutputStream output) throws IOException {
		if (isNull()) {
			return;
		}
		output.writeTag(number, getWireType());
		switch (scalarType) {
		case Variant.TYPE_INT:
		case Variant.TYPE_BOOL:
			output.writeInt(asInt());
			break;
		case Variant.TYPE_FIX_INT:
			output.writeFixedInt(asInt());
			break;
		case Variant.TYPE_LONG:
			output.writeLong(asLong());
			break;
		case Variant.TYPE_FIX_LONG:
			output.writeFixedLong(asLong());
			break;
		case Variant.TYPE_DOUBLE:
			output.writeDouble(asDouble());
			break;
		default:
			// toBytes is the Variant's self-describing encoding. It is prefixed here by its length
			// as a varint, so the reader takes exactly that many bytes.
			byte[] value = toBytes();
			output.writeInt(value.length);
			output.writeRawBytes(value);
		}
	}

	public final void mergeFrom(ByteReader input) throws IOException {
		if (scalarType >= 0) {
			readValue(input, scalarType);
		} else {
			// Reads the length-prefixed run and lets the Variant decode its own type tag, so the
			// value's kind comes from the data rather than from the declaration.
			readFromBytes(input.readBlob().bytes());
		}
	}

	public final String toText() {
		return "\t" + label + " " + typeName + " " + getName() + " = " + number + ";\r\n";
	}

	@Override
	public Field copyNamedValue() {
		Field duplicate = new Field(label, typeName, getName(), number);
		// A null source is set null again after copyFrom, so the copy stays unwritten like the
		// original.
		duplicate.copyFrom(this);
		if (isNull()) {
			duplicate.setObject(null);
		}
		return duplicate;
	}
}
