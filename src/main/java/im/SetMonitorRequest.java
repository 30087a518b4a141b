/*
 * Holds a Thrift request with a list of 64-bit contact ids and a boolean monitor flag, and encodes
 * and decodes it. The list counts as set when it is not null. The flag is a primitive, so whether
 * it is set is kept in a separate bit vector. read and write look up the protocol's scheme class
 * in a static map. That picks either the standard encoder, which tags each field, or the tuple
 * encoder, which puts a presence bitset before the values. Java serialization reuses this path by
 * wrapping the object streams in a compact protocol.
 */
package im;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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

public class SetMonitorRequest implements TBase<SetMonitorRequest, SetMonitorRequest._Fields>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct("SetMonitorRequest");

    /**
     * Wire ids 1 and 2 in these descriptors must match the case labels in findByThriftId and in
     * the standard reader's switch, or fields are skipped on read.
     */
    private static final TField CONTACT_ID_FIELD_DESC = new TField("contactId", TType.LIST, (short)1);
    private static final TField IS_MONITOR_FIELD_DESC = new TField("isMonitor", TType.BOOL, (short)2);

    /**
     * Keyed by the class that TProtocol.getScheme() returns. If a protocol reports a class not in
     * this map, get returns null and read or write throws NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();
    static {
        schemes.put(StandardScheme.class, new SetMonitorRequestStandardSchemeFactory());
        schemes.put(TupleScheme.class, new SetMonitorRequestTupleSchemeFactory());
    }

    /**
     * Null means unset. setContactId and the constructor store the caller's list reference as is,
     * so later changes to that list show up here.
     */
    public List<Long> contactId;
    /**
     * Being a primitive, this cannot signal absence by null, so bit __ISMONITOR_ISSET_ID of
     * __isset_bit_vector records whether it was assigned.
     */
    public boolean isMonitor;

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum _Fields implements TFieldIdEnum {
        CONTACT_ID((short)1, "contactId"),
        IS_MONITOR((short)2, "isMonitor");

        /**
         * Filled once in the static block below from every constant, so findByName("isMonitor")
         * returns IS_MONITOR and an unknown name returns null.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Maps a wire id to its constant: 2 gives IS_MONITOR, while 3 or 0 gives null, which
            // callers such as fieldForId must handle.
            switch(fieldId) {
                case 1: // CONTACT_ID
                    return CONTACT_ID;
                case 2: // IS_MONITOR
                    return IS_MONITOR;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private final short _thriftId;
        private final String _fieldName;

        _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return _thriftId;
        }

        @Override
        public String getFieldName() {
            return _fieldName;
        }
    }

    // isset id assignments
    private static final int __ISMONITOR_ISSET_ID = 0;
    /**
     * One bit is enough because isMonitor is the only primitive field. The list field needs no
     * bit.
     */
    private BitSet __isset_bit_vector = new BitSet(1);

    /**
     * Built in an EnumMap, wrapped as unmodifiable and registered globally under this class, so
     * generic Thrift code can look up the field types by class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.CONTACT_ID, new FieldMetaData("contactId", TFieldRequirementType.DEFAULT,
                new ListMetaData(TType.LIST,
                        new FieldValueMetaData(TType.I64))));
        tmpMap.put(_Fields.IS_MONITOR, new FieldMetaData("isMonitor", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.BOOL)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SetMonitorRequest.class, metaDataMap);
    }

    /**
     * Leaves contactId null and isMonitor false with its set bit clear, so both fields report
     * unset.
     */
    public SetMonitorRequest() {
    }

    /**
     * Always marks isMonitor set, even when false is passed. contactId counts as set only if the
     * given list is non-null.
     */
    public SetMonitorRequest(
            List<Long> contactId,
            boolean isMonitor)
    {
        this();
        this.contactId = contactId;
        this.isMonitor = isMonitor;
        setIsMonitorIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SetMonitorRequest(SetMonitorRequest other) {
        // Copies the presence bits first, so the copy reports isMonitor set exactly when the
        // source does.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetContactId()) {
            // Builds a new list so that adding or removing ids on either object does not affect
            // the other. The Long elements themselves are shared, which is harmless because Long
            // is immutable.
            List<Long> __this__contactId = new ArrayList<>();
            for (Long other_element : other.contactId) {
                __this__contactId.add(other_element);
            }
            this.contactId = __this__contactId;
        }
        this.isMonitor = other.isMonitor;
    }

    @Override
    public SetMonitorRequest deepCopy() {
        return new SetMonitorRequest(this);
    }

    @Override
    public void clear() {
        // Returns both fields to the no-arg constructor's state: list null, flag false and unset.
        this.contactId = null;
        setIsMonitorIsSet(false);
        this.isMonitor = false;
    }

    public int getContactIdSize() {
        return (this.contactId == null) ? 0 : this.contactId.size();
    }

    public Iterator<Long> getContactIdIterator() {
        // Returns null rather than an empty iterator when the list is unset, so callers must check
        // before iterating.
        return (this.contactId == null) ? null : this.contactId.iterator();
    }

    /**
     * Creates the list lazily, so the first add also makes contactId count as set.
     */
    public void addToContactId(long elem) {
        if (this.contactId == null) {
            this.contactId = new ArrayList<>();
        }
        this.contactId.add(elem);
    }

    public List<Long> getContactId() {
        return this.contactId;
    }

    public SetMonitorRequest setContactId(List<Long> contactId) {
        this.contactId = contactId;
        return this;
    }

    public void unsetContactId() {
        this.contactId = null;
    }

    /** Returns true if field contactId is set (has been assigned a value) and false otherwise */
    public boolean isSetContactId() {
        return this.contactId != null;
    }

    /**
     * Passing true does nothing, because set-ness follows from the list being non-null. The
     * readers call this with true only after they have already assigned the list.
     */
    public void setContactIdIsSet(boolean value) {
        if (!value) {
            this.contactId = null;
        }
    }

    public boolean isIsMonitor() {
        return this.isMonitor;
    }

    /**
     * Also sets the presence bit, so the tuple writer will include the flag.
     */
    public SetMonitorRequest setIsMonitor(boolean isMonitor) {
        this.isMonitor = isMonitor;
        setIsMonitorIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit. The old value stays, so isIsMonitor still returns it and the
     * standard writer still emits it.
     */
    public void unsetIsMonitor() {
        __isset_bit_vector.clear(__ISMONITOR_ISSET_ID);
    }

    /** Returns true if field isMonitor is set (has been assigned a value) and false otherwise */
    public boolean isSetIsMonitor() {
        return __isset_bit_vector.get(__ISMONITOR_ISSET_ID);
    }

    public void setIsMonitorIsSet(boolean value) {
        __isset_bit_vector.set(__ISMONITOR_ISSET_ID, value);
    }

    @Override
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CONTACT_ID:
                if (value == null) {
                    unsetContactId();
                } else {
                    setContactId((List<Long>)value);
                }
                break;

            case IS_MONITOR:
                if (value == null) {
                    unsetIsMonitor();
                } else {
                    setIsMonitor((Boolean)value);
                }
                break;

        }
    }

    @Override
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case CONTACT_ID:
                return getContactId();

            case IS_MONITOR:
                return isIsMonitor();

        }
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(_Fields field) {
        // A null field throws IllegalArgumentException here, whereas setFieldValue and
        // getFieldValue would fail inside their switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case CONTACT_ID:
                return isSetContactId();
            case IS_MONITOR:
                return isSetIsMonitor();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof SetMonitorRequest)
            return this.equals((SetMonitorRequest)that);
        return false;
    }

    /**
     * contactId matches if both lists are null, or both are non-null and List.equals holds.
     * isMonitor is compared by value alone, ignoring its presence bit. For example, two objects
     * that differ only because one had unsetIsMonitor called are still equal.
     */
    public boolean equals(SetMonitorRequest that) {
        if (that == null)
            return false;

        boolean this_present_contactId = true && this.isSetContactId();
        boolean that_present_contactId = true && that.isSetContactId();
        if (this_present_contactId || that_present_contactId) {
            if (!(this_present_contactId && that_present_contactId))
                return false;
            if (!this.contactId.equals(that.contactId))
                return false;
        }

        if (this.isMonitor != that.isMonitor)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(SetMonitorRequest other) {
        // When the classes differ, the objects are ordered by class name. Otherwise each field is
        // compared in id order: an unset field sorts before a set one, because false is less than
        // true, and only when both are set are the values compared.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison;

        lastComparison = Boolean.valueOf(isSetContactId()).compareTo(other.isSetContactId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetContactId()) {
            lastComparison = TBaseHelper.compareTo(this.contactId, other.contactId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsMonitor()).compareTo(other.isSetIsMonitor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsMonitor()) {
            // Reached only when both presence bits are set. Otherwise the earlier presence
            // comparison has already returned or found both unset.
            lastComparison = TBaseHelper.compareTo(this.isMonitor, other.isMonitor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fills this instance in place. Fields that are absent from the input keep whatever values
        // they held before.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SetMonitorRequest(");
        sb.append("contactId:");
        if (this.contactId == null) {
            sb.append("null");
        } else {
            sb.append(this.contactId);
        }
        sb.append(", ");
        sb.append("isMonitor:").append(this.isMonitor);
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

    /**
     * Java serialization writes this struct as Thrift compact-protocol bytes. A TException becomes
     * an IOException that carries only its message.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Field initializers of this Serializable class do not run during deserialization, so
            // without this line the bit vector would be null when the reader sets the presence
            // bit.
            __isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    private static class SetMonitorRequestStandardSchemeFactory implements SchemeFactory {
        @Override
        public SetMonitorRequestStandardScheme getScheme() {
            return new SetMonitorRequestStandardScheme();
        }
    }

    private static class SetMonitorRequestStandardScheme extends StandardScheme<SetMonitorRequest> {

        @Override
        public void read(TProtocol iprot, SetMonitorRequest struct) throws TException {
            TField schemeField;
            // Reads tagged fields until the STOP marker. A field with an unknown id, or a known id
            // with an unexpected type, is skipped instead of failing the read.
            iprot.readStructBegin();
            while (true)
            {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // CONTACT_ID
                        if (schemeField.type == TType.LIST) {
                            {
                                TList list = iprot.readListBegin();
                                // Pre-sizes the list from the element count in the list header,
                                // then reads exactly that many i64 values.
                                struct.contactId = new ArrayList<>(list.size);
                                for (int i = 0; i < list.size; ++i)
                                {
                                    long elem;
                                    elem = iprot.readI64();
                                    struct.contactId.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            // A no-op, since contactId was just assigned a non-null list.
                            struct.setContactIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // IS_MONITOR
                        if (schemeField.type == TType.BOOL) {
                            struct.isMonitor = iprot.readBool();
                            struct.setIsMonitorIsSet(true);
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
            // validate has an empty body, so a decoded struct is accepted whether or not either
            // field was present.
            struct.validate();
        }

        @Override
        public void write(TProtocol oprot, SetMonitorRequest struct) throws TException {
            // Runs before any bytes are written, but the method is empty, so nothing is rejected.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // The list field is left out entirely when null. The reader then leaves contactId
            // null.
            if (struct.contactId != null) {
                oprot.writeFieldBegin(CONTACT_ID_FIELD_DESC);
                {
                    oprot.writeListBegin(new TList(TType.I64, struct.contactId.size()));
                    for (long id : struct.contactId)
                    {
                        oprot.writeI64(id);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            // Written whether or not the presence bit is set, so an unset flag goes out as its
            // current value.
            oprot.writeFieldBegin(IS_MONITOR_FIELD_DESC);
            oprot.writeBool(struct.isMonitor);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class SetMonitorRequestTupleSchemeFactory implements SchemeFactory {
        @Override
        public SetMonitorRequestTupleScheme getScheme() {
            return new SetMonitorRequestTupleScheme();
        }
    }

    private static class SetMonitorRequestTupleScheme extends TupleScheme<SetMonitorRequest> {

        @Override
        public void write(TProtocol prot, SetMonitorRequest struct) throws TException {
            // The cast holds only when this scheme is chosen through a TTupleProtocol. Any other
            // protocol would throw ClassCastException.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit 0 marks contactId and bit 1 marks isMonitor. For example, ids [5, 7] with the
            // flag unset write only bit 0, then count 2, then 5 and 7, with no field tags or
            // element type.
            BitSet optionals = new BitSet();
            if (struct.isSetContactId()) {
                optionals.set(0);
            }
            if (struct.isSetIsMonitor()) {
                optionals.set(1);
            }
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetContactId()) {
                {
                    oprot.writeI32(struct.contactId.size());
                    for (long id : struct.contactId)
                    {
                        oprot.writeI64(id);
                    }
                }
            }
            if (struct.isSetIsMonitor()) {
                oprot.writeBool(struct.isMonitor);
            }
        }

        @Override
        public void read(TProtocol prot, SetMonitorRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Must read in exactly the writer's order, because tuple data has no field ids. Any
            // change to the field order here breaks compatibility with peers.
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                {
                    // The TList is built only to hold the count read from the stream. The element
                    // type is assumed rather than read.
                    TList list = new TList(TType.I64, iprot.readI32());
                    struct.contactId = new ArrayList<>(list.size);
                    for (int i = 0; i < list.size; ++i)
                    {
                        long elem;
                        elem = iprot.readI64();
                        struct.contactId.add(elem);
                    }
                }
                struct.setContactIdIsSet(true);
            }
            // When bit 1 is clear, isMonitor keeps its prior value and presence bit. The writer
            // sets bit 1 only when the presence bit was set.
            if (incoming.get(1)) {
                struct.isMonitor = iprot.readBool();
                struct.setIsMonitorIsSet(true);
            }
        }
    }

}
