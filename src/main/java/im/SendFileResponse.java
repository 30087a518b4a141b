/*
 * Holds a two-field Thrift result of a file send (raw md5 bytes and a long finishAt) and moves it
 * to and from any Thrift protocol. read and write look up a scheme factory in the static schemes
 * map by the protocol's scheme class. They then hand off either to the standard scheme, which
 * writes tagged fields with ids 1 and 2 and skips unknown ones, or to the tuple scheme, which
 * writes a two-bit presence mask followed by only the present values. md5 counts as set when
 * non-null, while finishAt, a primitive, keeps its set flag in a bit vector. Java serialization
 * goes through the same code using the compact protocol.
 */
package im;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class SendFileResponse
        implements TBase<SendFileResponse, SendFileResponse._Fields>, Serializable, Cloneable {
    /**
     * Counts as set only while non-null; there is no separate flag for it.
     */
    public ByteBuffer md5;
    /**
     * A primitive cannot be null, so whether it was assigned is tracked by bit __FINISHAT_ISSET_ID
     * of __isset_bit_vector rather than by its value; 0 can be a set value.
     */
    public long finishAt;
    private static final TStruct STRUCT_DESC = new TStruct("SendFileResponse");
    private static final TField MD5_FIELD_DESC = new TField("md5", TType.STRING, (short) 1);
    private static final TField FINISH_AT_FIELD_DESC = new TField("finishAt", TType.I64, (short) 2);

    /**
     * Keyed by the scheme class a protocol reports; read and write throw a NullPointerException if
     * a protocol reports a class not registered in the static block below.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final int __FINISHAT_ISSET_ID = 0;
    /**
     * One bit per primitive field; it is recreated in readObject because Java deserialization does
     * not run this initializer.
     */
    private BitSet __isset_bit_vector = new BitSet(1);

    static {
        schemes.put(StandardScheme.class, new SendFileResponseStandardSchemeFactory());
        schemes.put(TupleScheme.class, new SendFileResponseTupleSchemeFactory());

        // Filled in field order, wrapped read-only, then registered globally so generic Thrift
        // code can look up the metadata by class.
        Map tmpMap = new EnumMap(_Fields.class);
        // The binary flag marks md5 as raw bytes rather than text.
        tmpMap.put(_Fields.MD5, new FieldMetaData("md5", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING, true)));

        tmpMap.put(_Fields.FINISH_AT, new FieldMetaData("finishAt", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));

        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SendFileResponse.class, metaDataMap);
    }

    public SendFileResponse() {
    }

    /**
     * Marks finishAt as set even when it is 0, so isSetFinishAt returns true and the tuple scheme
     * writes it.
     */
    public SendFileResponse(
            ByteBuffer md5,
            long finishAt) {
        this();
        this.md5 = md5;
        this.finishAt = finishAt;
        setFinishAtIsSet(true);
    }

    /**
     * Copies the set bits first, then makes an independent copy of the md5 bytes so the two
     * objects share no buffer; finishAt is copied regardless of its flag.
     */
    public SendFileResponse(SendFileResponse other) {
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetMd5()) {
            this.md5 = TBaseHelper.copyBinary(other.md5);
        }
        this.finishAt = other.finishAt;
    }

    public SendFileResponse deepCopy() {
        return new SendFileResponse(this);
    }

    /**
     * Restores the state of a new instance: md5 null, finishAt 0 and its flag cleared.
     */
    public void clear() {
        this.md5 = null;
        setFinishAtIsSet(false);
        this.finishAt = 0L;
    }

    /**
     * rightSize yields a buffer whose backing array holds exactly the remaining bytes, copying
     * when the buffer is only a window. The result is stored back so that array() returns just the
     * md5 bytes; for example, a 16-byte window into a 32-byte array becomes its own 16-byte array.
     * Calling this getter can therefore replace md5.
     */
    public byte[] getMd5() {
        setMd5(TBaseHelper.rightSize(this.md5));
        return this.md5 == null ? null : this.md5.array();
    }

    /**
     * Returns the stored buffer as is, with its position and limit, without the resizing that
     * getMd5 does.
     */
    public ByteBuffer bufferForMd5() {
        return this.md5;
    }

    /**
     * Wraps the array without copying, so later changes to the array show through; a null array
     * unsets the field.
     */
    public SendFileResponse setMd5(byte[] md5) {
        setMd5(
                md5 == null ? (ByteBuffer) null : ByteBuffer.wrap(md5));
        return this;
    }

    public SendFileResponse setMd5(ByteBuffer md5) {
        this.md5 = md5;
        return this;
    }

    public void unsetMd5() {
        this.md5 = null;
    }

    /**
     * Returns true if field md5 is set (has been assigned a value) and false otherwise
     */
    public boolean isSetMd5() {
        return this.md5 != null;
    }

    /**
     * Passing true has no effect, since md5 becomes set only by assigning a non-null buffer.
     */
    public void setMd5IsSet(boolean value) {
        if (!value)
            this.md5 = null;
    }

    public long getFinishAt() {
        return this.finishAt;
    }

    public SendFileResponse setFinishAt(long finishAt) {
        this.finishAt = finishAt;
        setFinishAtIsSet(true);
        return this;
    }

    /**
     * Clears only the flag and leaves the value, so getFinishAt still returns the old number.
     */
    public void unsetFinishAt() {
        __isset_bit_vector.clear(__FINISHAT_ISSET_ID);
    }

    /**
     * Returns true if field finishAt is set (has been assigned a value) and false otherwise
     */
    public boolean isSetFinishAt() {
        return __isset_bit_vector.get(__FINISHAT_ISSET_ID);
    }

    public void setFinishAtIsSet(boolean value) {
        __isset_bit_vector.set(__FINISHAT_ISSET_ID, value);
    }

    /**
     * The value must match the field's type: a ByteBuffer for MD5 and a Long for FINISH_AT,
     * otherwise the cast throws ClassCastException; null unsets the field.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (
                field) {
            case MD5:
                if (value == null) {
                    unsetMd5();
                } else {
                    setMd5((ByteBuffer) value);
                }
                break;

            case FINISH_AT:
                if (value == null) {
                    unsetFinishAt();
                } else
                    setFinishAt(((Long) value).longValue());
                break;
        }

    }

    /**
     * MD5 goes through getMd5, so this returns a right-sized byte[] and may replace the stored
     * buffer; finishAt is boxed whether set or not.
     */
    public Object getFieldValue(_Fields field) {
        switch (
                field) {
            case MD5:
                return getMd5();

            case FINISH_AT:
                return Long.valueOf(getFinishAt());
        }
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    public boolean isSet(_Fields field) {
        // A null field is rejected here, before the switch would throw a NullPointerException on
        // it.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (
                field) {
            case MD5:
                return isSetMd5();
            case FINISH_AT:
                return isSetFinishAt();
        }
        throw new IllegalStateException();
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if ((that instanceof SendFileResponse))
            return equals((SendFileResponse) that);
        return false;
    }

    /**
     * md5 must be absent on both sides or present and equal on both; ByteBuffer.equals compares
     * only the remaining bytes, so buffers at different positions can match. finishAt is compared
     * by value alone, ignoring the set flags.
     */
    public boolean equals(SendFileResponse that) {
        if (that == null) {
            return false;
        }
        boolean this_present_md5 = isSetMd5();
        boolean that_present_md5 = that.isSetMd5();
        if ((this_present_md5 ) || (that_present_md5)) {
            if ((!this_present_md5) || (!that_present_md5)) {
                return false;
            }
            if (!this.md5.equals(that.md5)) {
                return false;
            }
        }

        if (this.finishAt != that.finishAt) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Compares field by field in id order: an unset value sorts before a set one (Boolean false
     * before true), and only when both are set are the values compared, md5 bytewise and then
     * finishAt numerically.
     */
    public int compareTo(SendFileResponse other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetMd5()).compareTo(Boolean.valueOf(other.isSetMd5()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMd5()) {
            lastComparison = TBaseHelper.compareTo(this.md5, other.md5);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFinishAt()).compareTo(Boolean.valueOf(other.isSetFinishAt()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFinishAt()) {
            lastComparison = TBaseHelper.compareTo(this.finishAt, other.finishAt);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot)
            throws TException {
        // The protocol's scheme class selects the standard or tuple nested scheme, which then
        // decodes into this object.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot)
            throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * finishAt is printed even when its flag is clear; TBaseHelper renders md5 as its bytes.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("SendFileResponse(");

        sb.append("md5:");
        if (this.md5 == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.md5, sb);
        }
        sb.append(", ");
        sb.append("finishAt:");
        sb.append(this.finishAt);
        sb.append(")");
        return sb.toString();
    }

    public void validate()
            throws TException {
    }

    /**
     * Java serialization writes the Thrift compact encoding of the fields instead of the default
     * field serialization; a TException becomes an IOException carrying only its message.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        try {
            write(
                    new TCompactProtocol(
                            new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        try {
            // Deserialization bypasses field initializers, so without this line the bit vector
            // would be null and setFinishAtIsSet would fail during read.
            this.__isset_bit_vector = new BitSet(1);
            read(
                    new TCompactProtocol(
                            new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    private static class SendFileResponseStandardSchemeFactory
            implements SchemeFactory {
        public SendFileResponse.SendFileResponseStandardScheme getScheme() {
            return new SendFileResponse.SendFileResponseStandardScheme();
        }
    }

    private static class SendFileResponseStandardScheme extends StandardScheme<SendFileResponse> {
        /**
         * Reads fields until STOP. A known id is taken only when its wire type matches, and a
         * wrong type or unknown id is skipped, so data carrying extra fields still decodes.
         */
        public void read(TProtocol iprot, SendFileResponse struct)
                throws TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == TType.STRING) {
                            struct.md5 = iprot.readBinary();
                            struct.setMd5IsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == TType.I64) {
                            struct.finishAt = iprot.readI64();
                            struct.setFinishAtIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            struct.validate();
        }

        public void write(TProtocol oprot, SendFileResponse struct)
                throws TException {
            struct.validate();

            oprot.writeStructBegin(SendFileResponse.STRUCT_DESC);
            // md5 is omitted when null, while finishAt is written every time, even with its flag
            // clear, so a reader of this output always ends with finishAt set.
            if (struct.md5 != null) {
                oprot.writeFieldBegin(SendFileResponse.MD5_FIELD_DESC);
                oprot.writeBinary(struct.md5);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(SendFileResponse.FINISH_AT_FIELD_DESC);
            oprot.writeI64(struct.finishAt);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class SendFileResponseTupleSchemeFactory
            implements SchemeFactory {
        public SendFileResponse.SendFileResponseTupleScheme getScheme() {
            return new SendFileResponse.SendFileResponseTupleScheme();
        }
    }

    private static class SendFileResponseTupleScheme extends TupleScheme<SendFileResponse> {
        /**
         * Writes a two-bit mask (bit 0 for md5, bit 1 for finishAt), then only the present values
         * in that order. For example, md5 set and finishAt unset gives mask {0} followed by the
         * md5 bytes alone. Reader and writer must agree on this order.
         */
        public void write(TProtocol prot, SendFileResponse struct)
                throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isSetMd5()) {
                optionals.set(0);
            }
            if (struct.isSetFinishAt()) {
                optionals.set(1);
            }
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetMd5()) {
                oprot.writeBinary(struct.md5);
            }
            if (struct.isSetFinishAt())
                oprot.writeI64(struct.finishAt);
        }

        public void read(TProtocol prot, SendFileResponse struct)
                throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Mirrors the writer: the same two bits decide which values follow, read in the same
            // order, and a field whose bit is clear keeps its current value.
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.md5 = iprot.readBinary();
                struct.setMd5IsSet(true);
            }
            if (incoming.get(1)) {
                struct.finishAt = iprot.readI64();
                struct.setFinishAtIsSet(true);
            }
        }
    }

    /**
     * Maps each field to its Thrift id and name; ids 1 and 2 here must match the field descriptors
     * and the cases in the scheme switches.
     */
    public static enum _Fields
            implements TFieldIdEnum {
        MD5((short) 1, "md5"), FINISH_AT((short) 2, "finishAt");

        private final short _thriftId;
        private final String _fieldName;
        /**
         * Built once from all constants in the static block, so findByName returns null for any
         * other name, including one that differs only in case.
         */
        private static final Map<String, _Fields> byName = new HashMap();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class))
                byName.put(field.getFieldName(), field);
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return MD5;
                case 2:
                    return FINISH_AT;
            }
            return null;
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null)
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }
}
