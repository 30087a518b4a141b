/*
 * Holds a Thrift struct with one list of OneMessage values at field id 1, and moves it to and from
 * the wire. read and write look up a scheme in the static schemes map by the protocol's scheme
 * class. The standard scheme writes tagged fields and skips any it does not recognise. The tuple
 * scheme writes a one-bit presence mask followed by the bare list. A null list is the unset state,
 * with no separate flag, and Java serialization goes through the same read and write path on a
 * compact protocol.
 */
package im;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class BatchMessageRequest implements org.apache.thrift.TBase<BatchMessageRequest, BatchMessageRequest._Fields>, java.io.Serializable, Cloneable {

    /**
     * Struct name and field header used only by the standard scheme; the reader dispatches on the
     * id 1 and the LIST type, so both sides must agree on them.
     */
    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("BatchMessageRequest");
    private static final org.apache.thrift.protocol.TField MESSAGES_FIELD_DESC = new org.apache.thrift.protocol.TField("Messages", org.apache.thrift.protocol.TType.LIST, (short) 1);
    /**
     * Filled by the static block with one factory per scheme class; a protocol whose scheme class
     * has no entry makes the lookup in read or write return null and the call throw
     * NullPointerException.
     */
    private static final Map<Class<? extends org.apache.thrift.scheme.IScheme>, org.apache.thrift.scheme.SchemeFactory> schemes = new HashMap();
    /**
     * Read-only field metadata, also registered with FieldMetaData by class in the static block.
     */
    public static final Map<BatchMessageRequest._Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
    /**
     * Public and directly assignable; null means unset for isSetMessages, equals, compareTo,
     * toString and both write schemes.
     */
    public List<OneMessage> Messages;

    public BatchMessageRequest() {
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * struct.
     */
    public BatchMessageRequest(List<OneMessage> Messages) {
        this();
        this.Messages = Messages;
    }

    /**
     * Builds a fresh ArrayList and fills it with new OneMessage(element) for each source element,
     * so the outer list is never shared; an unset source leaves Messages null.
     */
    public BatchMessageRequest(BatchMessageRequest other) {
        if (other.isSetMessages()) {
            List<OneMessage> __this__Messages = new ArrayList();
            Iterator iterator = other.Messages.iterator();

            while (iterator.hasNext()) {
                OneMessage other_element = (OneMessage) iterator.next();

                __this__Messages.add(new OneMessage(other_element));
            }

            this.Messages = __this__Messages;
        }

    }

    public BatchMessageRequest deepCopy() {
        return new BatchMessageRequest(this);
    }

    public void clear() {
        this.Messages = null;
    }

    /**
     * Returns 0 both for an unset list and for an empty one; use isSetMessages to tell them apart.
     */
    public int getMessagesSize() {
        return this.Messages == null ? 0 : this.Messages.size();
    }

    /**
     * Returns null rather than an empty iterator when unset, so callers must check before looping.
     */
    public Iterator<OneMessage> getMessagesIterator() {
        return this.Messages == null ? null : this.Messages.iterator();
    }

    /**
     * Creates the list on first add, so adding to an unset struct also makes the field set.
     */
    public void addToMessages(OneMessage elem) {
        if (this.Messages == null) {
            this.Messages = new ArrayList();
        }

        this.Messages.add(elem);
    }

    public List<OneMessage> getMessages() {
        return this.Messages;
    }

    /**
     * Returns this so setters can be chained; passing null unsets the field.
     */
    public BatchMessageRequest setMessages(List<OneMessage> Messages) {
        this.Messages = Messages;
        return this;
    }

    public void unsetMessages() {
        this.Messages = null;
    }

    public boolean isSetMessages() {
        return this.Messages != null;
    }

    /**
     * Only false has an effect: being set is derived from the list being non-null, so true cannot
     * mark the field set without a list.
     */
    public void setMessagesIsSet(boolean value) {
        if (!value) {
            this.Messages = null;
        }

    }

    /**
     * A null value unsets the field; any other value is cast to List without checking element
     * types.
     */
    public void setFieldValue(BatchMessageRequest._Fields field, Object value) {
        switch (field) {
            case MESSAGES:
                if (value == null) {
                    this.unsetMessages();
                } else {
                    this.setMessages((List) value);
                }
            default:
        }

    }

    /**
     * A null field makes the enum switch throw NullPointerException; the default branch throws
     * IllegalStateException.
     */
    public Object getFieldValue(BatchMessageRequest._Fields field) {
        switch (field) {
            case MESSAGES:
                return this.getMessages();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null is rejected up front with IllegalArgumentException, unlike getFieldValue, where the
     * switch itself throws.
     */
    public boolean isSet(BatchMessageRequest._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case MESSAGES:
                    return this.isSetMessages();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        return that == null ? false : (that instanceof BatchMessageRequest ? this.equals((BatchMessageRequest) that) : false);
    }

    /**
     * Two unset lists are equal and one set against one unset is not; otherwise List.equals
     * compares element by element in order using OneMessage.equals, so the same messages in
     * another order are unequal.
     */
    public boolean equals(BatchMessageRequest that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_Messages = this.isSetMessages();
            boolean that_present_Messages = that.isSetMessages();

            if (!this_present_Messages && !that_present_Messages) {
                return true;
            } else if (this_present_Messages && that_present_Messages) {
                return this.Messages.equals(that.Messages);
            } else {
                return false;
            }
        }
    }

    /**
     * Every instance returns the same value, which keeps hashing consistent with equals whatever
     * the list holds.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Different runtime classes are ordered by class name. Otherwise presence decides first, since
     * Boolean false sorts before true, so an unset list is less than a set one, even an empty one.
     * When both are set, TBaseHelper compares the lists, and two unset structs compare as 0.
     */
    public int compareTo(BatchMessageRequest other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;

            lastComparison = Boolean.valueOf(this.isSetMessages()).compareTo(other.isSetMessages());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetMessages()) {
                    lastComparison = TBaseHelper.compareTo(this.Messages, other.Messages);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                return 0;
            }
        }
    }

    /**
     * Returns null for any id other than 1 instead of throwing.
     */
    public BatchMessageRequest._Fields fieldForId(int fieldId) {
        return BatchMessageRequest._Fields.findByThriftId(fieldId);
    }

    public void read(org.apache.thrift.protocol.TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Element text comes from List.toString and OneMessage.toString: an empty list prints
     * BatchMessageRequest(Messages:[]) and an unset one prints BatchMessageRequest(Messages:null).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("BatchMessageRequest(");

        sb.append("Messages:");
        if (this.Messages == null) {
            sb.append("null");
        } else {
            sb.append(this.Messages);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks; the field is declared with DEFAULT requirement, so both schemes accept a
     * struct with Messages unset.
     */
    public void validate() throws TException {}

    /**
     * Java serialization writes the struct as Thrift compact-protocol bytes on the object stream;
     * a TException is rethrown as an IOException carrying only its message.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Must use the same protocol as writeObject; this class's constructors do not run here, so the
     * fields come only from the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    static {
        // Runs on class load, so both factories are registered before any read or write call can
        // reach the schemes map.
        schemes.put(StandardScheme.class, new BatchMessageRequestStandardSchemeFactory());
        schemes.put(TupleScheme.class, new BatchMessageRequestTupleSchemeFactory());
        Map<BatchMessageRequest._Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap(BatchMessageRequest._Fields.class);

        // Describes field 1 as a list of OneMessage structs with DEFAULT requirement.
        tmpMap.put(BatchMessageRequest._Fields.MESSAGES, new org.apache.thrift.meta_data.FieldMetaData("Messages", TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.ListMetaData(TType.LIST, new org.apache.thrift.meta_data.StructMetaData(TType.STRUCT, OneMessage.class))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(BatchMessageRequest.class, BatchMessageRequest.metaDataMap);
    }

    /**
     * Maps the struct's single field between its wire id, its wire name and an enum constant.
     */
    public static enum _Fields implements TFieldIdEnum {

        MESSAGES((short) 1, "Messages");

        /**
         * Filled by the enum's static block, which runs only after all constants exist.
         */
        private static final Map<String, BatchMessageRequest._Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        public static BatchMessageRequest._Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return BatchMessageRequest._Fields.MESSAGES;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 7 throws IllegalArgumentException with "Field 7
         * doesn't exist!".
         */
        public static BatchMessageRequest._Fields findByThriftIdOrThrow(int fieldId) {
            BatchMessageRequest._Fields fields = findByThriftId(fieldId);

            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Exact, case-sensitive match on the wire name: "Messages" finds MESSAGES and "messages"
         * returns null.
         */
        public static BatchMessageRequest._Fields findByName(String name) {
            return BatchMessageRequest._Fields.byName.get(name);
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
            Iterator iterator = EnumSet.allOf(BatchMessageRequest._Fields.class).iterator();

            while (iterator.hasNext()) {
                BatchMessageRequest._Fields field = (BatchMessageRequest._Fields) iterator.next();

                BatchMessageRequest._Fields.byName.put(field.getFieldName(), field);
            }

        }
    }

    /**
     * Positional form with no field ids or element types on the wire; the reader and writer must
     * agree on the field order and the bit width, so it only works between peers built from the
     * same definition.
     */
    private static class BatchMessageRequestTupleScheme extends TupleScheme<BatchMessageRequest> {

        private BatchMessageRequestTupleScheme() {}

        public void write(org.apache.thrift.protocol.TProtocol prot, BatchMessageRequest struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit 0 records whether Messages is present.
            BitSet optionals = new BitSet();

            if (struct.isSetMessages()) {
                optionals.set(0);
            }

            // Width 1 must match readBitSet(1) in read, or the reader misaligns every following
            // byte.
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetMessages()) {
                // Only the element count precedes the elements; the element type is implied by the
                // schema.
                oprot.writeI32(struct.Messages.size());
                Iterator iterator = struct.Messages.iterator();

                while (iterator.hasNext()) {
                    OneMessage message = (OneMessage) iterator.next();

                    message.write(oprot);
                }
            }

        }

        public void read(org.apache.thrift.protocol.TProtocol prot, BatchMessageRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            BitSet incoming = iprot.readBitSet(1);

            if (incoming.get(0)) {
                // The local TList only carries the count read from the stream, since the tuple
                // form writes no list header.
                TList list = new TList(TType.STRUCT, iprot.readI32());

                // A negative count from the stream makes the ArrayList constructor throw
                // IllegalArgumentException.
                struct.Messages = new ArrayList(list.size);

                for (int i = 0; i < list.size; ++i) {
                    OneMessage elem = new OneMessage();

                    elem.read(iprot);
                    struct.Messages.add(elem);
                }

                struct.setMessagesIsSet(true);
            }

        }
    }

    /**
     * Hands out a new scheme object on every getScheme call.
     */
    private static class BatchMessageRequestTupleSchemeFactory implements SchemeFactory {

        private BatchMessageRequestTupleSchemeFactory() {}

        public BatchMessageRequest.BatchMessageRequestTupleScheme getScheme() {
            return new BatchMessageRequest.BatchMessageRequestTupleScheme();
        }
    }

    private static class BatchMessageRequestStandardScheme extends StandardScheme<BatchMessageRequest> {

        private BatchMessageRequestStandardScheme() {}

        /**
         * Reads field headers until STOP. Each field is matched on id and type, and a mismatch or
         * an unknown id is skipped whole with TProtocolUtil.skip so the stream stays aligned.
         * Nothing is cleared first, so a field absent from the stream leaves the struct's current
         * value, and a repeated field 1 replaces the earlier list.
         */
        public void read(org.apache.thrift.protocol.TProtocol iprot, BatchMessageRequest struct) throws TException {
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
                        if (schemeField.type == TType.LIST) {
                            org.apache.thrift.protocol.TList list = iprot.readListBegin();

                            // Presized from the count in the list header.
                            struct.Messages = new ArrayList(list.size);

                            for (int i = 0; i < list.size; ++i) {
                                OneMessage elem = new OneMessage();

                                elem.read(iprot);
                                struct.Messages.add(elem);
                            }

                            iprot.readListEnd();
                            struct.setMessagesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Runs after skipped fields too, keeping field framing balanced for the protocol.
                iprot.readFieldEnd();
            }
        }

        /**
         * An unset list omits field 1 entirely, while an empty list writes a header with size 0,
         * so a reader gets an empty but set list.
         */
        public void write(org.apache.thrift.protocol.TProtocol oprot, BatchMessageRequest struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(BatchMessageRequest.STRUCT_DESC);
            if (struct.Messages != null) {
                oprot.writeFieldBegin(BatchMessageRequest.MESSAGES_FIELD_DESC);
                oprot.writeListBegin(new org.apache.thrift.protocol.TList(TType.STRUCT, struct.Messages.size()));
                Iterator iterator = struct.Messages.iterator();

                while (iterator.hasNext()) {
                    OneMessage message = (OneMessage) iterator.next();

                    message.write(oprot);
                }

                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }

            // The stop marker is what ends the read loop on the other side.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class BatchMessageRequestStandardSchemeFactory implements SchemeFactory {

        private BatchMessageRequestStandardSchemeFactory() {}

        public BatchMessageRequest.BatchMessageRequestStandardScheme getScheme() {
            return new BatchMessageRequest.BatchMessageRequestStandardScheme();
        }
    }
}
