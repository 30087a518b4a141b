/*
 * Holds a Thrift struct with a single string, messageId, at field id 1, and serializes it. read
 * and write dispatch through a scheme chosen by the protocol's scheme class. The standard scheme
 * emits a tagged string field only when one is set, and skips fields it does not recognise. The
 * tuple scheme emits a one-bit presence mask followed by the bare string. A null messageId is the
 * unset state, and Java serialization reuses the same read and write path on a compact protocol.
 */
package im;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class CancelMessageRequest implements org.apache.thrift.TBase<CancelMessageRequest, CancelMessageRequest._Fields>, java.io.Serializable, Cloneable {

    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("CancelMessageRequest");
    /**
     * Field header for id 1 with type STRING; the standard reader accepts field 1 only when it
     * carries this type.
     */
    private static final org.apache.thrift.protocol.TField MESSAGE_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("messageId", org.apache.thrift.protocol.TType.STRING, (short) 1);
    /**
     * Keyed by scheme class and filled in the static block; read and write fetch a fresh scheme
     * from it on every call.
     */
    private static final Map<Class<? extends org.apache.thrift.scheme.IScheme>, org.apache.thrift.scheme.SchemeFactory> schemes = new HashMap();
    public static final Map<CancelMessageRequest._Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
    /**
     * Public and directly assignable; null is the only marker of the unset state.
     */
    public String messageId;

    public CancelMessageRequest() {
    }

    public CancelMessageRequest(String messageId) {
        this();
        this.messageId = messageId;
    }

    /**
     * Copying the reference is enough because Java strings are immutable; an unset source leaves
     * messageId null.
     */
    public CancelMessageRequest(CancelMessageRequest other) {
        if (other.isSetMessageId()) {
            this.messageId = other.messageId;
        }

    }

    public CancelMessageRequest deepCopy() {
        return new CancelMessageRequest(this);
    }

    public void clear() {
        this.messageId = null;
    }

    public String getMessageId() {
        return this.messageId;
    }

    /**
     * Returns this for chaining; a null argument leaves the field unset.
     */
    public CancelMessageRequest setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public void unsetMessageId() {
        this.messageId = null;
    }

    public boolean isSetMessageId() {
        return this.messageId != null;
    }

    /**
     * Only false changes anything, because being set is derived from messageId being non-null.
     */
    public void setMessageIdIsSet(boolean value) {
        if (!value) {
            this.messageId = null;
        }

    }

    /**
     * Null unsets the field; a non-String value throws ClassCastException at the cast.
     */
    public void setFieldValue(CancelMessageRequest._Fields field, Object value) {
        switch (field) {
            case MESSAGE_ID:
                if (value == null) {
                    this.unsetMessageId();
                } else {
                    this.setMessageId((String) value);
                }
            default:
        }

    }

    /**
     * A null field throws NullPointerException from the enum switch; the default branch throws
     * IllegalStateException.
     */
    public Object getFieldValue(CancelMessageRequest._Fields field) {
        switch (field) {
            case MESSAGE_ID:
                return this.getMessageId();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Rejects null explicitly with IllegalArgumentException before switching.
     */
    public boolean isSet(CancelMessageRequest._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case MESSAGE_ID:
                    return this.isSetMessageId();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        return that == null ? false : (that instanceof CancelMessageRequest ? this.equals((CancelMessageRequest) that) : false);
    }

    /**
     * Both unset counts as equal; otherwise String.equals decides, which is case-sensitive, so
     * "abc" and "ABC" differ.
     */
    public boolean equals(CancelMessageRequest that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_messageId = this.isSetMessageId();
            boolean that_present_messageId = that.isSetMessageId();

            if (!this_present_messageId && !that_present_messageId) {
                return true;
            } else if (this_present_messageId && that_present_messageId) {
                return this.messageId.equals(that.messageId);
            } else {
                return false;
            }
        }
    }

    /**
     * A constant hash for every instance, consistent with equals for any messageId.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Presence is compared first, so an unset id sorts before any set one. With both set the
     * strings are compared lexicographically, so "a1" against "a2" gives a negative result. A
     * different runtime class is ordered by class name instead.
     */
    public int compareTo(CancelMessageRequest other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;

            lastComparison = Boolean.valueOf(this.isSetMessageId()).compareTo(other.isSetMessageId());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetMessageId()) {
                    lastComparison = TBaseHelper.compareTo(this.messageId, other.messageId);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                return 0;
            }
        }
    }

    /**
     * Unknown ids give null rather than an exception.
     */
    public CancelMessageRequest._Fields fieldForId(int fieldId) {
        return CancelMessageRequest._Fields.findByThriftId(fieldId);
    }

    public void read(org.apache.thrift.protocol.TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * The string is appended without quotes, so id 42 prints as
     * CancelMessageRequest(messageId:42).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("CancelMessageRequest(");

        sb.append("messageId:");
        if (this.messageId == null) {
            sb.append("null");
        } else {
            sb.append(this.messageId);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * No required fields are enforced, so a struct with messageId unset reads and writes normally.
     */
    public void validate() throws TException {}

    /**
     * Serializes through a Thrift compact protocol wrapped around the object stream; a TException
     * surfaces as an IOException with only its message kept.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Mirrors writeObject; no constructor of this class runs, so messageId comes only from the
     * stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    static {
        // Registers both scheme factories on class load, before read or write can look them up.
        schemes.put(StandardScheme.class, new CancelMessageRequestStandardSchemeFactory());
        schemes.put(TupleScheme.class, new CancelMessageRequestTupleSchemeFactory());
        Map<CancelMessageRequest._Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap(CancelMessageRequest._Fields.class);

        // Declares field 1 as a plain STRING with DEFAULT requirement.
        tmpMap.put(CancelMessageRequest._Fields.MESSAGE_ID, new org.apache.thrift.meta_data.FieldMetaData("messageId", TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(CancelMessageRequest.class, CancelMessageRequest.metaDataMap);
    }

    /**
     * Links the wire id 1 and the wire name "messageId" to the single enum constant.
     */
    public static enum _Fields implements TFieldIdEnum {

        MESSAGE_ID((short) 1, "messageId");

        private static final Map<String, CancelMessageRequest._Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        public static CancelMessageRequest._Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CancelMessageRequest._Fields.MESSAGE_ID;
                default:
                    return null;
            }
        }

        /**
         * An unknown id such as 2 throws IllegalArgumentException reading "Field 2 doesn't
         * exist!".
         */
        public static CancelMessageRequest._Fields findByThriftIdOrThrow(int fieldId) {
            CancelMessageRequest._Fields fields = findByThriftId(fieldId);

            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Case-sensitive: only "messageId" matches; "MessageId" returns null.
         */
        public static CancelMessageRequest._Fields findByName(String name) {
            return CancelMessageRequest._Fields.byName.get(name);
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

        static {
            // Populates byName after all constants are built, so getFieldName is already valid
            // here.
            Iterator iterator = EnumSet.allOf(CancelMessageRequest._Fields.class).iterator();

            while (iterator.hasNext()) {
                CancelMessageRequest._Fields field = (CancelMessageRequest._Fields) iterator.next();

                CancelMessageRequest._Fields.byName.put(field.getFieldName(), field);
            }

        }
    }

    /**
     * Writes no field ids or types, so both ends must share the field order and mask width.
     */
    private static class CancelMessageRequestTupleScheme extends TupleScheme<CancelMessageRequest> {

        private CancelMessageRequestTupleScheme() {}

        public void write(org.apache.thrift.protocol.TProtocol prot, CancelMessageRequest struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit 0 set means messageId follows the mask.
            BitSet optionals = new BitSet();

            if (struct.isSetMessageId()) {
                optionals.set(0);
            }

            oprot.writeBitSet(optionals, 1);
            if (struct.isSetMessageId()) {
                // The string is written bare, with no field header.
                oprot.writeString(struct.messageId);
            }

        }

        public void read(org.apache.thrift.protocol.TProtocol prot, CancelMessageRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Must read the same width of 1 that write used.
            BitSet incoming = iprot.readBitSet(1);

            if (incoming.get(0)) {
                struct.messageId = iprot.readString();
                struct.setMessageIdIsSet(true);
            }

        }
    }

    private static class CancelMessageRequestTupleSchemeFactory implements SchemeFactory {

        private CancelMessageRequestTupleSchemeFactory() {}

        public CancelMessageRequest.CancelMessageRequestTupleScheme getScheme() {
            return new CancelMessageRequest.CancelMessageRequestTupleScheme();
        }
    }

    private static class CancelMessageRequestStandardScheme extends StandardScheme<CancelMessageRequest> {

        private CancelMessageRequestStandardScheme() {}

        /**
         * Loops over field headers until STOP. A field 1 of another type, such as I32, is skipped
         * and leaves messageId unchanged, and unknown ids are skipped too. Since nothing is reset
         * first, a stream without field 1 keeps any earlier value.
         */
        public void read(org.apache.thrift.protocol.TProtocol iprot, CancelMessageRequest struct) throws TException {
            iprot.readStructBegin();

            while (true) {
                org.apache.thrift.protocol.TField schemeField = iprot.readFieldBegin();

                if (schemeField.type == TType.STOP) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == TType.STRING) {
                            struct.messageId = iprot.readString();
                            struct.setMessageIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Called for skipped fields as well, to keep the protocol's field framing
                // balanced.
                iprot.readFieldEnd();
            }
        }

        /**
         * An unset messageId writes no field, so the reader sees only the stop marker and leaves
         * the value null.
         */
        public void write(org.apache.thrift.protocol.TProtocol oprot, CancelMessageRequest struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(CancelMessageRequest.STRUCT_DESC);
            if (struct.messageId != null) {
                oprot.writeFieldBegin(CancelMessageRequest.MESSAGE_ID_FIELD_DESC);
                oprot.writeString(struct.messageId);
                oprot.writeFieldEnd();
            }

            // The stop marker is what ends the reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class CancelMessageRequestStandardSchemeFactory implements SchemeFactory {

        private CancelMessageRequestStandardSchemeFactory() {}

        public CancelMessageRequest.CancelMessageRequestStandardScheme getScheme() {
            return new CancelMessageRequest.CancelMessageRequestStandardScheme();
        }
    }
}
