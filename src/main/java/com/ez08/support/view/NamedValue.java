/*
 * Adds a name to a Variant value so that it can be stored under that name in an Android Bundle,
 * written to and read from a coded stream as one length-prefixed block, copied and described. The
 * name is kept as its own String copy. getName never returns null and gives "" instead.
 * writeNamedTo and readNamedFrom form a pair: the block written by one starts with the int length
 * that the other checks.
 */
package com.ez08.support.view;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class NamedValue extends Variant {
    private String name;

    public NamedValue() {
    }

    public NamedValue(String n) {
        this.name = new String(n);
    }

    /**
     * Returns false when the bundle or the name is null, or when the type has no case below.
     * Otherwise it returns true, even for the packet, named-value and variant-array cases, which
     * put nothing when their value is null. Byte values go in as ints, and blob arrays go in
     * through asStringArray.
     */
    public final boolean writeToBundle(Bundle bundle) {
        boolean written = false;
        if(bundle == null) {
        }
        else if(this.name == null) {
        }
        else {
            written = true;
            switch(this.getType()) {
                case TYPE_INT: {
                    bundle.putInt(this.name, this.asInt());
                    break;
                }
                case TYPE_LONG: {
                    bundle.putLong(this.name, this.asLong());
                    break;
                }
                case TYPE_BOOL: {
                    bundle.putBoolean(this.name, this.asBoolean());
                    break;
                }
                case TYPE_BYTE: {
                    bundle.putInt(this.name, this.asInt());
                    break;
                }
                case TYPE_FLOAT: {
                    bundle.putFloat(this.name, this.asFloat());
                    break;
                }
                case TYPE_DOUBLE: {
                    bundle.putDouble(this.name, this.asDouble());
                    break;
                }
                case TYPE_STRING: {
                    bundle.putString(this.name, this.asString());
                    break;
                }
                case TYPE_BLOB: {
                    bundle.putByteArray(this.name, this.asBytes());
                    break;
                }
                case TYPE_INT_ARRAY: {
                    bundle.putIntArray(this.name, this.asIntArray());
                    break;
                }
                case TYPE_LONG_ARRAY: {
                    bundle.putLongArray(this.name, this.asLongArray());
                    break;
                }
                case TYPE_FLOAT_ARRAY: {
                    bundle.putFloatArray(this.name, this.asFloatArray());
                    break;
                }
                case TYPE_DOUBLE_ARRAY: {
                    bundle.putDoubleArray(this.name, this.asDoubleArray());
                    break;
                }
                // Stores the result of Variant's own copy, not this class's copy override, as a
                // Serializable under the name.
                case TYPE_PKT: {
                    if(this.asPacket() != null) {
                        bundle.putSerializable(this.name, super.copy());
                    }
                    break;
                }
                case TYPE_PKT_ARRAY: {
                    if(this.asPacketArray() != null) {
                        bundle.putSerializable(this.name, super.copy());
                    }
                    break;
                }
                // Nested named values go in as a child Bundle built by toBundle.
                case TYPE_NV: {
                    if(this.asNamedValue() != null) {
                        bundle.putBundle(this.name, this.toBundle());
                    }
                    break;
                }
                case TYPE_NV_ARRAY: {
                    if(this.asNamedValueArray() != null) {
                        bundle.putBundle(this.name, this.toBundle());
                    }
                    break;
                }
                case TYPE_BLOB_ARRAY: {
                    bundle.putStringArray(this.name, this.asStringArray());
                    break;
                }
                case TYPE_VARIANT_ARRAY: {
                    if(this.asVariantArray() != null) {
                        bundle.putSerializable(this.name, super.copy());
                    }
                    break;
                }
                default: {
                    written = false;
                    break;
                }
            }
        }

        return written;
    }

    public final void setName(String name) {
        if(name == null) {
            this.name = name;
        }
        else {
            this.name = new String(name);
        }
    }

    /**
     * Reads the int length prefix, which must be positive, then the name, then the value; the
     * length itself does not bound the reads. A null name or any exception gives false, and the
     * exception is only printed.
     */
    public final boolean readNamedFrom(ByteReader ds) {
        boolean read = false;
        try {
            if(ds.readInt() > 0) {
                this.name = ds.readString();
                if(this.name == null) {
                }
                else {
                    read = this.readFrom(ds);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return read;
    }

    // Writes the name and value as one length-prefixed block.
    public final boolean writeNamedTo(CodedOutputStream dos) {
        boolean written = false;
        try {
            // A null or empty name writes nothing and returns false.
            if(this.name != null && !this.name.equals("")) {
                // The name and value are first written into a separate buffer so their byte count
                // is known and can precede them; for a 10-byte block the stream receives the int
                // 10 and then those 10 bytes.
                ByteArrayOutputStream boa = new ByteArrayOutputStream();
                CodedOutputStream dos2 = CodedOutputStream.newInstance(boa);
                dos2.writeString(this.name);
                this.writeTo(dos2);
                dos2.flush();
                byte[] bo = boa.toByteArray();
                boa.close();
                dos.writeInt(bo.length);
                dos.writeRawBytes(bo);
                written = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return written;
    }

    /**
     * Makes a separate NamedValue: the name as a new String and the value through copyFrom.
     */
    public NamedValue copyNamedValue() {
        NamedValue duplicate = new NamedValue();
        if(this.name != null) {
            duplicate.name = new String(this.name);
        }

        duplicate.copyFrom(this);
        return duplicate;
    }

    public final String getName() {
        String result;
        if(this.name == null) {
            result = "";
        }
        else {
            result = new String(this.name);
        }

        return result;
    }

    @Override
    public final String describe() {
        // Produces "name = {value};\r\n" from Variant's description, with noname for an empty
        // name.
        StringBuffer sb = new StringBuffer();
        if(this.getName() != null && !this.getName().equals("")) {
            sb.append(this.getName());
        }
        else {
            sb.append("noname");
        }

        sb.append(" = {");
        sb.append(super.describe());
        sb.append("};\r\n");
        return sb.toString();
    }

    @Override
    public final Variant copy() {
        return this.copyNamedValue();
    }
}
