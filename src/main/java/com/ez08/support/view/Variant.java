/*
 * Holds one dynamically typed value as a numeric type tag plus an Object payload, and converts it
 * to Android Intent extras and Bundles and to and from a tag-prefixed binary stream. Setters,
 * constructors, setObject and copyFrom first reset to an int zero, then set the tag and store a
 * value built from the input: arrays are cloned, and messages, named values and nested variants go
 * through their own copy methods. The asX readers check the payload's runtime class, not the tag,
 * and return null, zero or false when it does not match. writeTo emits the tag and then
 * writeValue's encoding, and readFrom reads the tag back and passes it to readValue. toBytes,
 * readFromBytes and the Externalizable methods wrap that pair around byte arrays.
 */
package com.ez08.support.view;

import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Vector;

import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.data2.Message2;

/**
 * The tag decides how writeValue, putIntoIntent, copyFrom and describe treat the payload, while
 * the asX readers go only by the payload's class. A tag and payload that disagree therefore read
 * back as null or zero.
 */
public class Variant implements Externalizable {
	/**
	 * Wire type code, normally one of the TYPE_ constants. readValue stores whatever code it is
	 * given before checking it, including codes it then rejects.
	 */
	private int typeTag;
	/**
	 * A boxed Integer, Long, Float or Double, a Blob, a primitive or object array, a Message2, a
	 * NamedValue, or null. The zero-argument constructor and resetValue set it to Integer 0.
	 */
	private Object value;
	/**
	 * Type codes, written by writeTo as the leading int. TYPE_NULL only marks a null entry inside
	 * a variant array; readValue returns false for it, so that entry reads back as a null element.
	 */
	public static final int TYPE_NULL = 0x19;
	public static final int TYPE_DOUBLE = 5;
	public static final int TYPE_INT = 0;
	public static final int TYPE_FLOAT = 4;
	public static final int TYPE_STRING = 6;
	public static final int TYPE_PKT = 12;
	public static final int TYPE_VARIANT_ARRAY = 17;
	public static final int TYPE_LONG_ARRAY = 9;
	public static final int TYPE_LONG = 1;
	public static final int TYPE_DOUBLE_ARRAY = 11;
	public static final int TYPE_NV_ARRAY = 15;
	public static final int TYPE_BLOB_ARRAY = 16;
	public static final int TYPE_PKT_ARRAY = 13;
	public static final int TYPE_FLOAT_ARRAY = 10;
	public static final int TYPE_INT_ARRAY = 8;
	public static final int TYPE_BOOL = 2;
	public static final int TYPE_NV = 14;
	public static final int TYPE_BLOB = 7;
	public static final int TYPE_BYTE = 3;
	public static final int TYPE_RAW_BLOB = 24;
	public static final int TYPE_FIX_INT = 18;
	public static final int TYPE_FIX_INT_ARRAY = 20;
	public static final int TYPE_FIX_LONG = 19;
	public static final int TYPE_FIX_LONG_ARRAY = 21;
	public static final int TYPE_BYTE_ARRAY = 22;
	public static final int TYPE_LONG_BYTE_ARRAY = 23;

	/**
	 * Maps the tag to an Intent extra of the closest Android type. For every tag listed in the
	 * switch it returns true, even when the payload is null and nothing is put. A null key or
	 * intent returns false before anything is touched.
	 */
	public final boolean putIntoIntent(String key, Intent intent) {
		boolean ret = false;
		if (intent == null || key == null) {
			return false;
		}
		switch (typeTag) {
		case TYPE_DOUBLE:
			intent.putExtra(key, this.asDouble());
			ret = true;
			break;
		case TYPE_INT:
			intent.putExtra(key, this.asInt());
			ret = true;
			break;
		case TYPE_FLOAT:
			intent.putExtra(key, this.asFloat());
			ret = true;
			break;
		case TYPE_STRING:
			intent.putExtra(key, this.asString());
			ret = true;
			break;
		// Stores the message's toByteArray output rather than the message itself.
		case TYPE_PKT:
			if (this.asPacket() != null) {
				intent.putExtra(key, this.asPacket().toByteArray());
			}
			ret = true;
			break;
		case TYPE_LONG_ARRAY:
			intent.putExtra(key, this.asLongArray());
			ret = true;
			break;
		case TYPE_LONG:
			intent.putExtra(key, this.asLong());
			ret = true;
			break;
		case TYPE_DOUBLE_ARRAY:
			intent.putExtra(key, this.asDoubleArray());
			ret = true;
			break;
		// The whole array becomes one Bundle, built by toBundle from every non-null entry.
		case TYPE_NV_ARRAY:
			if (this.asNamedValueArray() != null) {
				intent.putExtra(key, this.toBundle());
			}
			ret = true;
			break;
		// A blob array is stored as a String[], with each entry decoded by toText.
		case TYPE_BLOB_ARRAY:
			intent.putExtra(key, this.asStringArray());
			ret = true;
			break;
		case TYPE_PKT_ARRAY:
			if (this.asPacketArray() != null) {
				try {
					// Unlike the packet case, this stores toBytes output, which begins with the
					// tag. A receiver must therefore use readFromBytes, not a bare readValue.
					intent.putExtra(key, this.toBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ret = true;
			break;
		case TYPE_FLOAT_ARRAY:
			intent.putExtra(key, this.asFloatArray());
			ret = true;
			break;
		case TYPE_INT_ARRAY:
			intent.putExtra(key, this.asIntArray());
			ret = true;
			break;
		case TYPE_BOOL:
			intent.putExtra(key, this.asBoolean());
			ret = true;
			break;
		case TYPE_NV:
			if (this.asNamedValue() != null) {
				intent.putExtra(key, this.toBundle());
			}
			ret = true;
			break;
		case TYPE_BLOB:
			intent.putExtra(key, this.asBytes());
			ret = true;
			break;
		case TYPE_BYTE:
			// TYPE_BYTE is held as an Integer, so it goes out as an int extra.
			intent.putExtra(key, this.asInt());
			ret = true;
			break;
		case TYPE_VARIANT_ARRAY:
			if (this.asVariantArray() != null) {
				intent.putExtra(key, this.toBytes());
			}
			ret = true;
			break;
		// Tags with no case here return false and put nothing: NULL, RAW_BLOB, FIX_INT, FIX_LONG,
		// FIX_INT_ARRAY, FIX_LONG_ARRAY, BYTE_ARRAY and LONG_BYTE_ARRAY.
		default:
		}
		return ret;
	}

	/**
	 * Only the two named-value tags produce a Bundle. Every other tag, and a null payload, returns
	 * null.
	 */
	public final Bundle toBundle() {
		Bundle ret = null;
		switch (typeTag) {
		case TYPE_NV_ARRAY:
			if (this.asNamedValueArray() != null) {
				ret = new Bundle();
				// All non-null entries write into the same Bundle, one after another, and null
				// entries are skipped.
				for (int i = 0; i < this.asNamedValueArray().length; i++) {
					if (this.asNamedValueArray()[i] != null) {
						this.asNamedValueArray()[i].writeToBundle(ret);
					}
				}
			}
			return ret;
		case TYPE_NV:
			if (this.asNamedValue() != null) {
				ret = new Bundle();
				this.asNamedValue().writeToBundle(ret);
			}
			return ret;
		default:
		}
		return ret;
	}

	/**
	 * 写Double
	 * 
	 * @param value
	 */
	public final void setDouble(double value) {
		// Every setter starts with resetValue, so the old payload is dropped before the new tag is
		// set.
		resetValue();
		typeTag = TYPE_DOUBLE;
		this.value = value;
	}

	/**
	 * 写Int32
	 * 
	 * @param value
	 */
	public final void setInt(int value) {
		resetValue();
		typeTag = TYPE_INT;
		this.value = value;
	}

	/**
	 * 写Float
	 * 
	 * @param value
	 */
	public final void setFloat(float value) {
		resetValue();
		typeTag = TYPE_FLOAT;
		this.value = value;
	}

	/**
	 * 写String类型，内部使用blob来存储<br>
	 * 
	 * @param value
	 */
	public final void setString(String value) {
		resetValue();
		typeTag = TYPE_STRING;
		// A null string keeps the STRING tag with a null payload, which writeValue sends as a lone
		// 0.
		if (value != null) {
			this.value = Blob.fromString(value);
		} else {
			this.value = null;
		}
	}

	/**
	 * 写PktArray类型
	 * 
	 * @param set
	 */
	private void setPacketArray(Message2[] set) {
		resetValue();
		typeTag = TYPE_PKT_ARRAY;
		// Null and zero-length input both end as a null payload, so the two cannot be told apart
		// afterwards.
		if (set == null || set.length == 0) {
			value = null;
		} else {
			Message2[] clone = new Message2[set.length];
			for (int i = 0; i < clone.length; i++) {
				if (set[i] != null) {
					// Each message is copied, and null slots stay null in the same positions.
					clone[i] = set[i].copy();
				} else {
					clone[i] = null;
				}
			}
			value = clone;
		}
	}

	/**
	 * 写Long类型
	 * 
	 * @param value
	 */
	public final void setLong(long value) {
		resetValue();
		typeTag = TYPE_LONG;
		this.value = value;
	}

	public final void setBlob(Blob blob) {
		resetValue();
		typeTag = TYPE_BLOB;
		if (blob != null) {
			// The stored Blob is rebuilt from the source's bytes rather than kept as the caller's
			// object.
			this.value = Blob.fromBytes(blob.bytes());
		} else {
			this.value = null;
		}
	}

	/**
	 * 一个字节的数组，内部存储在此项中
	 * 
	 * @param set
	 */
	public final void setBytes(byte[] set) {
		resetValue();
		typeTag = TYPE_BLOB;
		if (set != null) {
			this.value = Blob.fromBytes(set);
		} else {
			this.value = null;
		}
	}

	/**
	 * Stores the payload exactly as setBytes does but under TYPE_RAW_BLOB. putIntoIntent skips
	 * this tag, and writeValue encodes it like a plain blob.
	 */
	public final void setRawBytes(byte[] set) {
		resetValue();
		typeTag = TYPE_RAW_BLOB;
		if (set != null) {
			this.value = Blob.fromBytes(set);
		} else {
			this.value = null;
		}
	}

	/**
	 * 将String数组转成Blob数组存入V中
	 * 
	 * @param set
	 */
	public final void setStringArray(String[] set) {
		resetValue();
		typeTag = TYPE_BLOB_ARRAY;
		// After this early return the payload is still the Integer 0 set by resetValue.
		// asBlobArray then returns null, and writeValue writes a lone 0.
		if (set == null || set.length == 0) {
			return;
		}
		Blob[] clone = new Blob[set.length];
		for (int i = 0; i < clone.length; i++) {
			if (set[i] != null) {
				clone[i] = Blob.fromString(set[i]);
			} else {
				// Null strings become Blob.EMPTY, so arrays built here never hold null, and
				// asStringArray can call toText on every entry.
				clone[i] = Blob.EMPTY;
			}
		}
		this.value = clone;
	}

	/**
	 * 将int数组复制后存入V
	 * 
	 * @param set
	 */
	private void setIntArray(int[] set) {
		resetValue();
		typeTag = TYPE_INT_ARRAY;
		if (set != null) {
			this.value = set.clone();
		} else {
			this.value = null;
		}
	}

	private void setVariantArray(Variant[] set) {
		resetValue();
		typeTag = TYPE_VARIANT_ARRAY;
		// Empty or null input leaves a null payload, matching setPacketArray.
		if (set == null || set.length == 0) {
			value = null;
			return;
		}
		Variant[] clone = new Variant[set.length];
		for (int i = 0; i < set.length; i++) {
			if (set[i] != null) {
				clone[i] = set[i].copy();
			} else {
				clone[i] = null;
			}
		}
		value = clone;
	}

	private void setNamedValue(NamedValue value) {
		resetValue();
		typeTag = TYPE_NV;
		if (value == null) {
			this.value = null;
		} else {
			// Stores copyNamedValue's result, so later edits to the argument do not reach this
			// variant.
			this.value = value.copyNamedValue();
		}
	}

	public final void setNamedValueArray(NamedValue[] set) {
		resetValue();
		typeTag = TYPE_NV_ARRAY;
		if (set == null || set.length == 0) {
			value = null;
		} else {
			NamedValue[] clone = new NamedValue[set.length];
			for (int i = 0; i < clone.length; i++) {
				if (set[i] != null) {
					clone[i] = set[i].copyNamedValue();
				} else {
					clone[i] = null;
				}
			}
			value = clone;
		}

	}

	/**
	 * Restores the default state, an int tag with Integer 0. Callers then overwrite both fields.
	 */
	private void resetValue() {
		typeTag = TYPE_INT;
		value = 0;
	}

	/**
	 * Builds a new String array by decoding every stored Blob with toText. Any other payload,
	 * including an int, returns null.
	 */
	public final String[] asStringArray() {
		if (value != null && value.getClass().isArray()
				&& value.getClass().getComponentType() == Blob.class) {
			Blob[] get = (Blob[]) value;
			String[] cp = new String[get.length];
			for (int i = 0; i < cp.length; i++) {
				cp[i] = get[i].toText();
			}
			return cp;
		} else {
			return null;
		}
	}

	/**
	 * Checks only the payload class, so it returns the same bytes for STRING, BLOB and RAW_BLOB
	 * tags, exactly as asBytes does.
	 */
	public final byte[] asRawBytes() {
		if (value == null || value.getClass() != Blob.class) {
			return null;
		} else {
			return ((Blob) value).bytes();
		}
	}

	public final byte[] asBytes() {
		if (value == null || value.getClass() != Blob.class) {
			return null;
		} else {
			return ((Blob) value).bytes();
		}
	}

	public final Message2[] asPacketArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != Message2.class) {
			return null;
		}
		return (Message2[]) value;
	}

	/**
	 * Returns true when asInt is non-zero. asInt truncates a Long, so Long 4294967296 gives int 0
	 * and reads as false.
	 */
	public final boolean asBoolean() {
		if (value == null) {
			return false;
		}
		return asInt() != 0;
	}

	/**
	 * Returns null when writeTo reports failure or an exception escapes. Otherwise it returns the
	 * tag followed by the value bytes.
	 */
	public final byte[] toBytes() {
		byte[] ret = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream s = CodedOutputStream.newInstance(baos);
			if (this.writeTo(s)) {
				// The coded stream must be flushed before toByteArray, or bytes still buffered in
				// it would be missing.
				s.flush();
				ret = baos.toByteArray();
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 从pb格式数据包中读取V值
	 * 
	 * @param inputstream
	 * @return true:successed;false:failed
	 */
	public final boolean readFrom(ByteReader inputstream) {
		boolean result = false;
		if (inputstream == null) {
			return false;
		}
		try {
			// 读出值类型
			this.typeTag = inputstream.readInt();
			result = readValue(inputstream, typeTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据类型读取数据
	 * 
	 * @param inputstream
	 * @param type
	 * @return
	 */
	public final boolean readValue(ByteReader inputstream, int type) {
		// Sets typeTag before the switch. If the code is rejected or reading throws, the tag has
		// changed while the payload may still hold its previous value.
		boolean result = false;
		try {
			this.typeTag = type;
			switch (this.typeTag) {
			case TYPE_DOUBLE:
				value = inputstream.readDouble();
				break;
			case TYPE_INT:
			// These four tags share writeValue's plain-int encoding.
			case TYPE_BOOL:
			case TYPE_BYTE:
			case TYPE_BYTE_ARRAY:
				value = inputstream.readInt();
				break;
			case TYPE_INT_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				// len is the writer's byte size and is not used beyond this test. Zero means empty
				// or null and leaves the payload untouched, so a fresh variant keeps Integer 0 and
				// asIntArray returns null.
				if (len > 0) {
					int count = inputstream.readInt();
					// Capacity starts at min(count, 1024) and grows only as elements are actually
					// read. A count of 3000 starts at 1024, grows to 2048 at index 1024, and to
					// 3000 at index 2048.
					int[] ret = count > 0 ? new int[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readInt();
					}
					value = ret;
				}
				break;
			}
			// All three blob-backed tags read the same length-prefixed blob that writeValue writes
			// for them.
			case TYPE_RAW_BLOB:
			case TYPE_BLOB:
			case TYPE_STRING:
				value = inputstream.readBlob();
				break;
			case TYPE_LONG:
			// LONG_BYTE_ARRAY shares the long encoding with TYPE_LONG.
			case TYPE_LONG_BYTE_ARRAY:
				value = inputstream.readLong();
				break;
			case TYPE_LONG_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					long[] ret = count > 0 ? new long[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readLong();
					}
					value = ret;
				}
				break;
			}
			case TYPE_PKT: {
				Blob buf = inputstream.readBlob();
				// The writer sends 0 for a null or empty packet, and an empty blob here turns back
				// into a null payload.
				if (buf == null || buf.isEmpty()) {
					value = null;
				} else {
					value = MessageRegistry.parse(buf.bytes());
				}
				break;
			}
			case TYPE_PKT_ARRAY: {
				Blob buf = inputstream.readBlob();
				if (buf == null || buf.isEmpty()) {
					value = null;
				} else {
					// The blob is the writer's nested buffer: a packet count, then each packet's
					// length and bytes.
					value = MessageRegistry.parseAll(buf.bytes());
				}
				break;
			}
			case TYPE_NV: {
				// an NV is represented as a nested buffer!
				NamedValue nv = new NamedValue();
				// A named value that fails to read leaves a null payload, and the call still
				// returns true.
				if (nv.readNamedFrom(inputstream)) {
					value = nv;
				} else {
					value = null; // oops!
				}
				break;
			}
			case TYPE_VARIANT_ARRAY: {
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					Variant[] ret = null;
					if (count > 0) {
						ret = new Variant[initialCapacity(count)];
						for (int ii = 0; ii < count; ii++) {
							if (ii == ret.length) {
								ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
							}
							// Every element carries its own tag. A TYPE_NULL entry makes the
							// nested readValue return false, which stores null in that slot.
							int elementType = inputstream.readInt();
							Variant var = new Variant();
							if (var.readValue(inputstream, elementType)) {
								ret[ii] = var;
							} else {
								ret[ii] = null;
							}
						}
					}
					value = ret;
				}
				break;
			}
			case TYPE_NV_ARRAY: {
				// an NV is represented as a nested buffer!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					NamedValue[] ret = null;
					if (count > 0) {
						ret = new NamedValue[initialCapacity(count)];
						for (int ii = 0; ii < count; ii++) {
							if (ii == ret.length) {
								ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
							}
							NamedValue nv = new NamedValue();
							// Each entry is read in place from the same stream, and an entry that
							// fails to read is kept as a null slot.
							if (nv.readNamedFrom(inputstream)) {
								ret[ii] = nv;
							} else {
								ret[ii] = null;
							}
						}
					}
					value = ret;
				}
				break;
			}
			case TYPE_BLOB_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					// Uses the same bounded-growth scheme as the numeric arrays, but each element
					// is a length-prefixed blob.
					Blob[] ret = count > 0 ? new Blob[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readBlob();
					}
					value = ret;
				}
				break;
			}
			case TYPE_FLOAT:
				value = inputstream.readFloat();
				break;
			case TYPE_DOUBLE_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					double[] ret = count > 0 ? new double[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readDouble();
					}
					value = ret;
				}
				break;
			}
			case TYPE_FIX_INT:
				value = inputstream.readFixedInt();
				break;
			case TYPE_FIX_LONG:
				value = inputstream.readFixedLong();
				break;
			case TYPE_FLOAT_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					float[] ret = count > 0 ? new float[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readFloat();
					}
					value = ret;
				}
				break;
			}
			case TYPE_FIX_INT_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					int[] ret = count > 0 ? new int[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readFixedInt();
					}
					value = ret;
				}
				break;
			}
			case TYPE_FIX_LONG_ARRAY: {
				// arrays are sent with lengths below!
				int len = inputstream.readInt();
				if (len > 0) {
					int count = inputstream.readInt();
					long[] ret = count > 0 ? new long[initialCapacity(count)] : null;
					for (int ii = 0; ii < count; ii++) {
						if (ii == ret.length) {
							ret = Arrays.copyOf(ret, grownCapacity(ret.length, count));
						}
						ret[ii] = inputstream.readFixedLong();
					}
					value = ret;
				}
				break;
			}
			// TYPE_NULL and unknown codes return false immediately, with typeTag already
			// overwritten.
			case TYPE_NULL:
			default:
				return false;
			}// end-switch
			// Reached only when the chosen case completes, so any exception inside the switch
			// leaves the result false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Caps the first allocation at 1024 slots, whatever count the stream declares.
	 */
	private static int initialCapacity(int count) {
		return Math.min(count, 1024);
	}

	private static int grownCapacity(int length, int count) {
		// Doubles the length, capped at count, with the product taken in long so large lengths
		// cannot overflow int. Length 1024 with count 3000 gives 2048, and 2048 then gives
		// min(3000, 4096) = 3000.
		return (int) Math.min((long) count, Math.max(1L, length * 2L));
	}

	/**
	 * 写入到一个流，先写类型再写值
	 * 
	 * @param outputstream
	 * @return boolean
	 */
	public final boolean writeTo(CodedOutputStream outputstream) {
		// A null stream returns false without writing. Otherwise the tag is written even if
		// writeValue later fails.
		boolean result = false;
		if (outputstream == null) {
			return false;
		}
		try {
			outputstream.writeInt(typeTag);
			result = writeValue(outputstream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 写入到流中
	 * 
	 * @param outputstream
	 * @return boolean
	 */
	public final boolean writeValue(CodedOutputStream outputstream) {
		// Tags with no case, such as TYPE_NULL, write nothing and still return true, so writeTo
		// emits only the tag. Any exception makes the result false.
		boolean result = false;
		try {
			// 根据当前类型写数据
			switch (this.typeTag) {
			case TYPE_DOUBLE:
				outputstream.writeDouble(this.asDouble());
				break;
			case TYPE_INT:
			case TYPE_BOOL:
			case TYPE_BYTE:
			case TYPE_BYTE_ARRAY:
				// BOOL, BYTE and BYTE_ARRAY are int-backed, matching how readValue and copyFrom
				// treat them.
				outputstream.writeInt(this.asInt());
				break;
			case TYPE_INT_ARRAY: {
				// The layout is byte size, then count, then elements. The byte size covers every
				// element plus the encoding of the count, and it is computed before anything is
				// written so that it can come first. An empty array is a lone zero size, which
				// readValue reads as nothing following, like a null one.
				if (this.asIntArray() != null) {
					int count = this.asIntArray().length;
					int byteSize = 0;
					for (int ii = 0; ii < asIntArray().length; ii++) {
						byteSize += CodedOutputStream.computeIntSize(this.asIntArray()[ii]);
					}
					if (count > 0) {
						byteSize += CodedOutputStream.computeIntSize(count);
					}

					outputstream.writeInt(byteSize);
					if (count > 0) {
						outputstream.writeInt(count);
					}
					for (int ii = 0; ii < count; ii++) {
						outputstream.writeInt(this.asIntArray()[ii]);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_LONG_ARRAY: {
				if (this.asLongArray() != null) {
					// Same layout as the int array, but each element's size comes from
					// computeLongSize.
					int count = this.asLongArray().length;
					int byteSize = 0;
					for (int ii = 0; ii < asLongArray().length; ii++) {
						byteSize += CodedOutputStream.computeLongSize(this.asLongArray()[ii]);
					}
					if (count > 0) {
						byteSize += CodedOutputStream.computeIntSize(count);
					}

					outputstream.writeInt(byteSize);
					if (count > 0) {
						outputstream.writeInt(count);
					}
					for (int ii = 0; ii < count; ii++) {
						outputstream.writeLong(this.asLongArray()[ii]);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_FLOAT_ARRAY: {
				if (this.asFloatArray() != null) {
					int count = this.asFloatArray().length;
					int byteSize = 0;
					for (int ii = 0; ii < asFloatArray().length; ii++) {
						// Floats are sized at a fixed 4 bytes each. Three floats give 12, plus the
						// encoded size of the count 3.
						byteSize += 4;
					}
					if (count > 0) {
						byteSize += CodedOutputStream.computeIntSize(count);
					}

					outputstream.writeInt(byteSize);
					if (count > 0) {
						outputstream.writeInt(count);
					}
					for (int ii = 0; ii < count; ii++) {
						outputstream.writeFloat(asFloatArray()[ii]);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_DOUBLE_ARRAY: {
				if (this.asDoubleArray() != null) {
					int count = this.asDoubleArray().length;
					int byteSize = 0;
					for (int ii = 0; ii < asDoubleArray().length; ii++) {
						// Doubles are sized at a fixed 8 bytes each, so five elements contribute
						// 40 before the count is added.
						byteSize += 8;
					}
					if (count > 0) {
						byteSize += CodedOutputStream.computeIntSize(count);
					}

					outputstream.writeInt(byteSize);
					if (count > 0) {
						outputstream.writeInt(count);
					}
					for (int ii = 0; ii < count; ii++) {
						outputstream.writeDouble(asDoubleArray()[ii]);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_LONG:
			case TYPE_LONG_BYTE_ARRAY:
				outputstream.writeLong(this.asLong());
				break;
			case TYPE_FLOAT:
				outputstream.writeFloat(this.asFloat());
				break;
			case TYPE_STRING:
			case TYPE_BLOB:
			case TYPE_RAW_BLOB:
				// A missing blob is written as a single 0 in place of a blob.
				if (this.asBlob() != null) {
					outputstream.writeBlob(this.asBlob());
				} else {
					outputstream.writeInt(0);
				}
				break;
			case TYPE_PKT: {
				if (this.asPacket() != null) {
					byte[] nst = this.asPacket().toByteArray();
					// A null packet, or one whose encoding is null or empty, is written as 0.
					// readValue's empty-blob check maps that back to a null payload.
					if (nst == null || nst.length == 0) {
						outputstream.writeInt(0);
					} else {
						outputstream.writeInt(nst.length);
						outputstream.writeRawBytes(nst);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_PKT_ARRAY: {
				if (this.asPacketArray() != null) {
					Message2[] pkts = this.asPacketArray();
					// Packets are encoded into an inner buffer first: count, then each packet's
					// length and bytes, or 0 for null. The outer stream gets the buffer's length
					// and then its bytes, which readValue reads back as one blob.
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					CodedOutputStream cs = CodedOutputStream.newInstance(bs);
					cs.writeInt(pkts.length);
					for (int ii = 0; ii < pkts.length; ii++) {
						if (pkts[ii] != null) {
							byte[] nst = pkts[ii].toByteArray();
							if (nst != null) {// valid packet
								cs.writeInt(nst.length);
								cs.writeRawBytes(nst);
								continue;// next pkt
							}
						}
						cs.writeInt(0);
					}
					cs.flush();
					byte[] output = bs.toByteArray();
					bs.close();
					outputstream.writeInt(output.length);
					outputstream.writeRawBytes(output);
				} else {
					outputstream.writeInt(0);
				}

				break;

			}
			case TYPE_NV: {
				// an NV is represented as a nested buffer
				if (this.asNamedValue() != null) {
					this.asNamedValue().writeNamedTo(outputstream);
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_VARIANT_ARRAY: {
				if (this.asVariantArray() != null) {
					Variant[] items = this.asVariantArray();
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					CodedOutputStream cs = CodedOutputStream.newInstance(bs);
					// The inner buffer starts with the element count. Once the outer length is
					// written ahead of it, readValue can read len and then count directly from the
					// main stream.
					cs.writeInt(items.length);
					for (int ii = 0; ii < items.length; ii++) {
						if (items[ii] != null) {
							items[ii].writeTo(cs);
						} else {
							// Null entries are written as a bare TYPE_NULL tag with no value.
							// readValue reads those back as null slots.
							cs.writeInt(Variant.TYPE_NULL);// null
						}
					}
					cs.flush();
					byte[] output = bs.toByteArray();
					bs.close();

					outputstream.writeInt(output.length);
					outputstream.writeRawBytes(output);
				} else {
					outputstream.writeInt(0);
				}

				break;

			}
			case TYPE_NV_ARRAY: {
				// an NV is represented as a nested buffer
				if (this.asNamedValueArray() != null) {
					NamedValue[] items = this.asNamedValueArray();
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					CodedOutputStream cs = CodedOutputStream.newInstance(bs);
					cs.writeInt(items.length);
					for (int ii = 0; ii < items.length; ii++) {
						if (items[ii] != null) {
							items[ii].writeNamedTo(cs);
						} else {
							// A null named value is written as 0 in its slot.
							cs.writeInt(0);
						}
					}
					cs.flush();
					byte[] output = bs.toByteArray();
					bs.close();

					outputstream.writeInt(output.length);
					outputstream.writeRawBytes(output);
				} else {
					outputstream.writeInt(0);
				}

				break;

			}
			case TYPE_BLOB_ARRAY: {
				if (this.asBlobArray() != null) {
					Blob[] blobs = this.asBlobArray();
					// Unlike the numeric arrays, the count is always written and always included
					// in byteSize, even when it is zero.
					int byteSize = CodedOutputStream.computeIntSize(blobs.length);
					for (int ii = 0; ii < blobs.length; ii++) {
						Blob blob = blobs[ii];
						// Each blob contributes the varint size of its length plus its byte count.
						byteSize += CodedOutputStream.computeRawVarintSize(blob.size())
								+ blob.size();
					}
					outputstream.writeInt(byteSize);
					outputstream.writeInt(blobs.length);
					for (int ii = 0; ii < blobs.length; ii++) {
						if (blobs[ii] != null) {
							outputstream.writeBlob(blobs[ii]);
						} else {
							// A null entry goes out as an empty blob, so the reader sees an empty
							// value there, not a null.
							outputstream.writeBlob(Blob.EMPTY);
						}
					}
				} else {
					outputstream.writeInt(0);
				}

				break;
			}
			case TYPE_FIX_INT:
				outputstream.writeFixedInt(this.asInt());
				break;
			case TYPE_FIX_LONG:
				outputstream.writeFixedLong(this.asLong());
				break;
			case TYPE_FIX_INT_ARRAY: {
				if (this.asIntArray() != null) {
					int count = this.asIntArray().length;
					int byteSize = 0;
					for (int ii = 0; ii < asIntArray().length; ii++) {
						byteSize += CodedOutputStream
								.computeRawVarintSize(CodedOutputStream.encodeZigZag32(this.asIntArray()[ii]));
					}
					if (count > 0) {
						byteSize += CodedOutputStream.computeIntSize(count);
					}

					outputstream.writeInt(byteSize);
					if (count > 0) {
						outputstream.writeInt(count);
					}
					for (int ii = 0; ii < count; ii++) {
						outputstream.writeFixedInt(this.asIntArray()[ii]);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			case TYPE_FIX_LONG_ARRAY: {
				if (this.asLongArray() != null) {
					int count = this.asLongArray().length;
					int byteSize = 0;
					for (int ii = 0; ii < asLongArray().length; ii++) {
						byteSize += CodedOutputStream
								.computeLongSize(CodedOutputStream
										.encodeZigZag64(this.asLongArray()[ii]));
					}
					if (count > 0) {
						byteSize += CodedOutputStream.computeIntSize(count);
					}

					outputstream.writeInt(byteSize);
					if (count > 0) {
						outputstream.writeInt(count);
					}
					for (int ii = 0; ii < count; ii++) {
						outputstream.writeFixedLong(this.asLongArray()[ii]);
					}
				} else {
					outputstream.writeInt(0);
				}
				break;
			}
			default:
				break;
			}// end-switch
			// Flushes so that bytes buffered in the coded stream reach the underlying output
			// before true is returned.
			outputstream.flush();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Stores a copy of the message. A null message keeps the PKT tag with a null payload.
	 */
	public Variant(Message2 pkt) {
		this.typeTag = TYPE_PKT;
		if (pkt == null) {
			value = null;
		} else {
			value = pkt.copy();
		}
	}

	public Variant(int value) {
		this.typeTag = TYPE_INT;
		this.value = value;

	}

	public Variant(long value) {
		this.typeTag = TYPE_LONG;
		this.value = value;

	}

	/**
	 * A boolean is held as Integer 1 or 0 under TYPE_BOOL, so asInt and writeValue treat it as an
	 * int.
	 */
	public Variant(boolean bool_value) {
		this.typeTag = TYPE_BOOL;
		if (!bool_value) {
			this.value = 0;
		} else {
			this.value = 1;
		}

	}

	public Variant(String value) {
		this.typeTag = TYPE_STRING;
		if (value != null) {
			this.value = Blob.fromString(value);
		} else {
			this.value = null;
		}

	}

	public Variant(byte[] bytes) {
		this.typeTag = TYPE_BLOB;
		if (bytes != null) {
			this.value = Blob.fromBytes(bytes);
		} else {
			this.value = null;
		}
	}

	/**
	 * Empty or null input gives a null payload, and otherwise each message is copied with null
	 * slots kept.
	 */
	public Variant(Message2[] set) {
		this.typeTag = TYPE_PKT_ARRAY;
		Message2[] clone;
		if (set != null && set.length != 0) {
			clone = new Message2[set.length];
			for (int i = 0; i < clone.length; i++) {
				if (set[i] != null) {
					clone[i] = set[i].copy();
				} else {
					clone[i] = null;
				}
			}
		} else {
			clone = null;
		}
		this.value = clone;
	}

	public Variant(NamedValue[] set) {
		this.typeTag = TYPE_NV_ARRAY;
		NamedValue[] clone;
		if (set != null && set.length != 0) {
			clone = new NamedValue[set.length];
			for (int i = 0; i < set.length; i++) {
				if (set[i] != null) {
					clone[i] = set[i].copyNamedValue();
				} else {
					clone[i] = null;
				}
			}
		} else {
			clone = null;
		}
		this.value = clone;
	}

	/**
	 * Dispatches on the exact runtime class of the argument and returns false when it falls back
	 * to text.
	 */
	public final boolean setObject(Object value) {
		boolean ok = true;
		if (value == null) {
			this.value = null;
			// A null argument clears the payload but leaves the previous tag, and returns false.
			return false;
		}
		if (value.getClass().isArray()) {
			Class clazz = value.getClass().getComponentType();
			// Arrays are chosen by component type. boolean, short and char arrays are converted,
			// so they do not read back as their original type.
			if (clazz == byte.class) {
				setBytes((byte[]) value);
			} else if (clazz == char.class) {
				setString(new String((char[]) value));
			} else if (clazz == boolean.class) {
				// Booleans become 1 or 0 in an int array tagged INT_ARRAY. For example, {true,
				// false, true} becomes {1, 0, 1}.
				boolean[] temp = (boolean[]) value;
				int[] temp2 = new int[temp.length];
				for (int i = 0; i < temp2.length; i++) {
					temp2[i] = temp[i] ? 1 : 0;
				}
				this.setIntArray(temp2);

			} else if (clazz == short.class) {
				short[] temp = (short[]) value;
				// Shorts are widened into an int array, so asIntArray and not a short reader
				// returns them.
				int[] temp2 = new int[temp.length];
				for (int i = 0; i < temp2.length; i++) {
					temp2[i] = temp[i];
				}
				this.setIntArray(temp2);

			} else if (clazz == int.class) {
				this.setIntArray((int[]) value);
			} else if (clazz == long.class) {
				long[] temp = (long[]) value;
				resetValue();
				typeTag = TYPE_LONG_ARRAY;
				if (temp != null) {
					this.value = temp.clone();
				} else {
					this.value = null;
				}

			} else if (clazz == float.class) {
				float[] temp = (float[]) value;
				resetValue();
				typeTag = TYPE_FLOAT_ARRAY;
				if (temp != null) {
					this.value = temp.clone();
				} else {
					this.value = null;
				}

			} else if (clazz == double.class) {
				double[] temp = (double[]) value;
				resetValue();
				typeTag = TYPE_DOUBLE_ARRAY;
				if (temp != null) {
					this.value = temp.clone();
				} else {
					this.value = null;
				}
			} else if (clazz == String.class) {
				this.setStringArray((String[]) value);
			} else if (clazz == Variant.class) {
				this.setVariantArray((Variant[]) value);
			} else if (clazz == Message2.class) {
				this.setPacketArray((Message2[]) value);
			} else if (clazz == NamedValue.class) {
				this.setNamedValueArray((NamedValue[]) value);

			} else {
				// Any other component type is stored as the array's toString text, and the call
				// reports false.
				this.setString(value.toString());
				ok = false;
			}
			return ok;
		}
		// Class checks use ==, so subclasses of these types fall through to the toString branch.
		Class clazz = value.getClass();
		if (clazz == Boolean.class) {
			boolean temp = (Boolean) value;
			resetValue();
			typeTag = TYPE_BOOL;
			if (!temp) {
				this.value = 0;
			} else {
				this.value = 1;
			}
		} else if (clazz == Character.class) {
			// A Character is stored as its UTF-16 code under TYPE_INT, so 'A' becomes 65.
			setInt(((Character) value).charValue());
		} else if (clazz == Byte.class) {
			setInt(((Byte) value).intValue());
		} else if (clazz == Short.class) {
			setInt(((Short) value).intValue());
		} else if (clazz == Integer.class) {
			setInt(((Integer) value).intValue());
		} else if (clazz == Long.class) {
			setLong(((Long) value).longValue());
		} else if (clazz == Float.class) {
			setFloat(((Float) value).floatValue());
		} else if (clazz == Double.class) {
			setDouble(((Double) value).doubleValue());
		} else if (clazz == Variant.class) {
			// Another Variant is deep-copied through copyFrom, including its tag.
			copyFrom((Variant) value);
		} else if (clazz == NamedValue.class) {
			setNamedValue((NamedValue) value);
		} else if (clazz == Message2.class) {
			Message2 pkt = (Message2) value;
			resetValue();
			typeTag = TYPE_PKT;
			if (pkt != null) {
				this.value = pkt.copy();
			} else {
				this.value = null;
			}
		} else if (clazz == Blob.class) {
			this.setBlob((Blob) value);
		} else if (clazz == String.class) {
			this.setString((String) value);
		} else if (clazz == Bundle.class) {
			// A Bundle becomes a named-value array with one entry per key whose value
			// NamedValue.setObject accepts. An empty Bundle, or one with no accepted entry, leaves
			// this variant unchanged and still returns true.
			Bundle in2 = (Bundle) value;
			if (in2 != null && in2.size() > 0) {
				Vector nv = new Vector();
				if (in2 != null && !in2.isEmpty()) {
					String knames[] = new String[in2.size()];
					in2.keySet().toArray(knames);
					for (int i = 0; i < knames.length; i++) {
						Object obj = in2.get(knames[i]);
						NamedValue item = new NamedValue(knames[i]);
						if (item.setObject(obj)) {
							nv.add(item);
						}
					}// end-for(i=0...)
					if (nv.size() > 0) {
						NamedValue[] ret = new NamedValue[nv.size()];
						nv.toArray(ret);
						setNamedValueArray(ret);
					}
				}
			}
		} else {
			// Unknown classes are stored as their toString text under TYPE_STRING, and the call
			// reports false.
			setString(value.toString());
			ok = false;
		}
		return ok;
	}

	public final void copyFrom(Variant set) {
		// Starts from an int zero. A null source, or a tag with no case below such as TYPE_NULL,
		// keeps the Integer 0 payload.
		resetValue();
		if (set != null) {
			this.typeTag = set.typeTag;
			switch (set.typeTag) {
			case TYPE_INT:
			case TYPE_BOOL:
			case TYPE_BYTE:
			case TYPE_FIX_INT:
			case TYPE_BYTE_ARRAY:
				// Every int-backed tag copies through asInt, so a payload that is not an Integer,
				// Long or Short becomes 0.
				value = set.asInt();
				break;
			case TYPE_LONG:
			case TYPE_FIX_LONG:
			case TYPE_LONG_BYTE_ARRAY:
				value = set.asLong();
				break;
			case TYPE_FLOAT:
				value = set.asFloat();
				break;
			case TYPE_DOUBLE:
				value = set.asDouble();
				break;
			case TYPE_STRING:
			case TYPE_BLOB:
			case TYPE_RAW_BLOB:
				if (set.asBlob() != null) {
					// Rebuilds the blob from its bytes instead of sharing the source's Blob
					// object.
					this.value = Blob.fromBytes(set.asBlob().bytes());
				} else {
					this.value = null;
				}
				break;
			case TYPE_INT_ARRAY:
			case TYPE_FIX_INT_ARRAY:
				if (set.asIntArray() != null) {
					this.value = set.asIntArray().clone();
				} else {
					this.value = null;
				}
				break;
			case TYPE_LONG_ARRAY:
			case TYPE_FIX_LONG_ARRAY:
				if (set.asLongArray() != null) {
					this.value = set.asLongArray().clone();
				} else {
					this.value = null;
				}
				break;
			case TYPE_FLOAT_ARRAY:
				if (set.asFloatArray() != null) {
					this.value = set.asFloatArray().clone();
				} else {
					this.value = null;
				}
				break;
			case TYPE_DOUBLE_ARRAY:
				if (set.asDoubleArray() != null) {
					this.value = set.asDoubleArray().clone();
				} else {
					this.value = null;
				}
				break;
			case TYPE_PKT:
				if (set.asPacket() != null) {
					this.value = set.asPacket().copy();
				} else {
					this.value = null;
				}
				break;
			case TYPE_PKT_ARRAY: {
				// These three cases delegate to the setters, which reset and set the same tag
				// again and then copy each element.
				this.setPacketArray(set.asPacketArray());
				break;
			}
			case TYPE_NV: {
				this.setNamedValue(set.asNamedValue());
				break;
			}
			case TYPE_NV_ARRAY: {
				this.setNamedValueArray(set.asNamedValueArray());
				break;
			}
			case TYPE_BLOB_ARRAY: {
				// A null or empty source array leaves the Integer 0 payload, which is the same
				// state setStringArray leaves for empty input.
				if (set.asBlobArray() != null && set.asBlobArray().length > 0) {
					Blob[] cp = new Blob[set.asBlobArray().length];
					Blob[] src = set.asBlobArray();
					for (int i = 0; i < set.asBlobArray().length; i++) {
						Blob item = src[i];
						if (item != null) {
							cp[i] = Blob.fromBytes(item.bytes());
						} else {
							cp[i] = Blob.EMPTY;
						}
					}
					this.value = cp;
				}
				break;
			}
			case TYPE_VARIANT_ARRAY: {
				this.setVariantArray(set.asVariantArray());
				break;
			}
			default:
			}
		}
	}

	/**
	 * Builds a readable dump. A null payload or an unhandled tag usually yields an empty string.
	 */
	public String describe() {
		StringBuffer buffer = new StringBuffer();
		switch (typeTag) {
		case TYPE_INT:
		case TYPE_LONG:
		case TYPE_BOOL:
		case TYPE_BYTE:
		case TYPE_FIX_INT:
		case TYPE_FIX_LONG:
			// All integer-backed tags print through asLong, so a Long payload prints in full.
			buffer.append(Long.toString(this.asLong()));

			break;
		case TYPE_FLOAT:
		case TYPE_DOUBLE:
			buffer.append(Double.toString(this.asDouble()));

			break;
		case TYPE_STRING:
			buffer.append(this.asString());
			break;
		case TYPE_BLOB:
		case TYPE_RAW_BLOB:
			if (this.asBytes() != null) {
				byte[] temp = this.asBytes();
				// Prints the length, the array's identity string and "||", then each byte in
				// unpadded hex followed by a space. Bytes 0x0A and 0xFF print as "a ff ".
				buffer
						.append(this.asBytes().length + "," + this.asBytes()
								.toString()
								+ "||");
				for (Byte b : temp) {
					buffer.append(Integer.toHexString(b.byteValue() & 0xff)
							+ " ");
				}
			} else {
				buffer.append("null");
			}
			break;
		case TYPE_INT_ARRAY:
		case TYPE_FIX_INT_ARRAY:
			if (this.asIntArray() != null) {
				// Elements are each followed by a comma, so {1, 2} prints as "{1,2,}". A null
				// array prints nothing.
				buffer.append("{");
				for (int i = 0; i < this.asIntArray().length; i++) {
					buffer.append(this.asIntArray()[i]);
					buffer.append(",");
				}
				buffer.append("}");
			}
			break;
		case TYPE_LONG_ARRAY:
		case TYPE_FIX_LONG_ARRAY:
			if (this.asLongArray() != null) {
				buffer.append("{");
				for (int i = 0; i < this.asLongArray().length; i++) {
					buffer.append(this.asLongArray()[i]);
					buffer.append(",");
				}
				buffer.append("}");
			}
			break;
		case TYPE_FLOAT_ARRAY:
			if (this.asFloatArray() != null) {
				buffer.append("{");
				for (int i = 0; i < this.asFloatArray().length; i++) {
					buffer.append(this.asFloatArray()[i]);
					buffer.append(",");
				}
				buffer.append("}");
			}
			break;
		case TYPE_DOUBLE_ARRAY:
			if (this.asDoubleArray() != null) {
				buffer.append("{");
				for (int i = 0; i < this.asDoubleArray().length; i++) {
					buffer.append(this.asDoubleArray()[i]);
					buffer.append(",");
				}
				buffer.append("}");
			}
			break;
		case TYPE_PKT:
			if (this.asPacket() != null) {
				// Nested packets, named values and array entries are each set off by CRLF line
				// breaks.
				buffer.append("\r\n");
				buffer.append(this.asPacket().toText());
				buffer.append("\r\n");
			}
			break;
		case TYPE_PKT_ARRAY:
			if (this.asPacketArray() != null) {
				for (int i = 0; i < this.asPacketArray().length; i++) {
					buffer.append("\r\n");
					if (this.asPacketArray()[i] != null) {
						buffer.append(this.asPacketArray()[i].toText());
					} else {
						buffer.append("null");
					}
				}
				buffer.append("\r\n");
			}
			break;
		case TYPE_NV:
			if (this.asNamedValue() != null) {
				buffer.append("\r\n");
				buffer.append(this.asNamedValue().describe());
				buffer.append("\r\n");
			}
			break;
		case TYPE_NV_ARRAY:
			if (this.asNamedValueArray() != null) {
				for (int i = 0; i < this.asNamedValueArray().length; i++) {
					buffer.append("\r\n");
					if (this.asNamedValueArray()[i] != null) {
						buffer.append(this.asNamedValueArray()[i].describe());
					} else {
						buffer.append("null");
					}
				}
				buffer.append("\r\n");
			}

			break;
		case TYPE_BLOB_ARRAY:
			if (this.asStringArray() != null) {
				buffer.append("{");
				for (int i = 0; i < this.asStringArray().length; i++) {
					buffer.append(this.asStringArray()[i]);
					buffer.append(",");
				}
				buffer.append("}");
			}
			break;
		case TYPE_VARIANT_ARRAY:
			if (this.asVariantArray() != null) {
				for (int i = 0; i < this.asVariantArray().length; i++) {
					buffer.append("\r\n");
					if (this.asVariantArray()[i] != null) {
						buffer.append(this.asVariantArray()[i].describe());
					} else {
						buffer.append("null");
					}
				}
				buffer.append("\r\n");
			}
			break;
		default:
		}
		return buffer.toString();
	}

	/**
	 * Deep copy: a fresh default variant is filled by copyFrom.
	 */
	public Variant copy() {
		Variant dst = new Variant();
		dst.copyFrom(this);
		return dst;
	}

	public final int getType() {
		return typeTag;
	}

	protected final boolean isNull() {
		return value == null;
	}

	/**
	 * @return 若不是float数组则返回null，否则直接返回原值
	 */
	public final float[] asFloatArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != float.class) {
			return null;
		}
		return (float[]) value;
	}

	public final double[] asDoubleArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != double.class) {
			return null;
		}
		return (double[]) value;
	}

	/**
	 * @return Int32
	 */
	public final int asInt() {
		// Accepts Integer, Long and Short payloads, and returns 0 for anything else. A Long is
		// truncated to its low 32 bits, so 4294967297 gives 1.
		int ret = 0;
		if (value != null) {
			if (value.getClass() == Integer.class) {
				ret = (Integer) value;
			} else if (value.getClass() == Long.class) {
				ret = (int) ((Long) value).longValue();
			} else if (value.getClass() == Short.class) {
				ret = ((Short) value).intValue();
			}
		}
		return ret;
	}

	/**
	 * @return Long
	 */
	public final long asLong() {
		// Widens Integer and Short payloads. Float, Double and every non-numeric payload give 0.
		long ret = 0;
		if (value != null) {
			if (value.getClass() == Long.class) {
				ret = (Long) value;
			} else if (value.getClass() == Short.class) {
				ret = ((Short) value).intValue();
			} else if (value.getClass() == Integer.class) {
				ret = (Integer) value;
			}
		}
		return ret;
	}

	public final NamedValue asNamedValue() {
		if (value == null || value.getClass() != NamedValue.class) {
			return null;
		}
		return (NamedValue) value;
	}

	public final NamedValue[] asNamedValueArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != NamedValue.class) {
			return null;
		}
		return (NamedValue[]) value;
	}

	public final float asFloat() {
		// Only a Float payload counts, so an int-backed variant returns 0f here.
		if (value == null || value.getClass() != Float.class) {
			return 0f;
		}
		return (Float) value;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made through it alter this variant
	 * and what writeValue sends.
	 */
	public final int[] asIntArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != int.class) {
			return null;
		}
		return (int[]) value;
	}

	public final Variant[] asVariantArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != Variant.class) {
			return null;
		}
		return (Variant[]) value;
	}

	public final long[] asLongArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != long.class) {
			return null;
		}
		return (long[]) value;
	}

	public final Blob asBlob() {
		if (value == null || value.getClass() != Blob.class) {
			return null;
		}
		return (Blob) value;
	}

	public final Blob[] asBlobArray() {
		if (value == null || !value.getClass().isArray()
				|| value.getClass().getComponentType() != Blob.class) {
			return null;
		}
		return (Blob[]) value;
	}

	/**
	 * 将Blob格式转成String
	 */
	public final String asString() {
		if (value == null || value.getClass() != Blob.class) {
			return null;
		}
		return ((Blob) value).toText();
	}

	public final double asDouble() {
		// Only a Double payload counts. A Float payload returns 0.
		if (value != null && value.getClass() == Double.class) {
			return ((Double) value).doubleValue();
		}
		return 0.;
	}

	public final Message2 asPacket() {
		if (value == null || value.getClass() != Message2.class) {
			return null;
		}
		return (Message2) value;
	}

	/**
	 * The default state, an int zero, is also what resetValue restores.
	 */
	public Variant() {
		this.typeTag = TYPE_INT;
		this.value = 0;
	}

	/**
	 * Returns a deep copy through copy() rather than Object's field-by-field clone.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Reads the int length and that many bytes, the same framing that writeExternal writes,
		// then parses them with readFromBytes.
		int len = in.readInt();
		byte[] data = new byte[len];
		in.readFully(data);
		this.readFromBytes(data);
	}

	/**
	 * 由字节数组读取数据
	 * 
	 * @param data
	 * @return
	 */
	public final boolean readFromBytes(byte[] data) {
		boolean ret = false;
		// A null array returns false. Otherwise the whole array is read as one tag and value pair.
		if (data != null) {
			ByteReader stream = ByteReader.of(data, data.length);
			ret = this.readFrom(stream);
		}
		return ret;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes toBytes output with its length first, so readExternal knows how many bytes to
		// read.
		byte[] tmp = this.toBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
	}

}
