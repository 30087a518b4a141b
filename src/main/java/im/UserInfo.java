/*
 * Holds one contact's record and moves it to and from Apache Thrift protocols: a numeric id, a
 * name, an ImStatus, a device id and DeviceType, a list of LAN address strings, port, outer
 * address and outer port strings, status text, and a list of ExtStatus structs. read and write
 * look up the protocol's scheme class in the static schemes map and pass the object to one of two
 * schemes: the standard scheme emits tagged fields ended by a stop marker, and the tuple scheme
 * emits an 11-bit presence mask followed by the present values in id order. ContactId, a
 * primitive, records presence in __isset_bit_vector, while every other field counts as set exactly
 * when it is non-null. The copy constructor, equals, compareTo and both schemes check presence
 * field by field, so a new field needs matching handling in each of them. Java serialization is
 * routed through the same Thrift write and read, using the compact protocol.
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
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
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

/**
 * Implements the Thrift TBase contract (field lookup by id, generic get/set, read/write, deep
 * copy, ordering) on public mutable fields. Serializable works through the private
 * writeObject/readObject pair further down rather than through default field serialization.
 */
public class UserInfo implements TBase<UserInfo, UserInfo._Fields>, Serializable, Cloneable {
    /**
     * Struct name handed to writeStructBegin by the standard scheme; the readers here never check
     * it, since they match fields only by id and wire type.
     */
    private static final TStruct STRUCT_DESC = new TStruct("UserInfo");

    /**
     * Each descriptor pairs a field name with its wire type and numeric id. The standard reader
     * dispatches on the id and checks the type, so changing either for an existing field makes
     * peers skip that field instead of reading it.
     */
    private static final TField CONTACT_ID_FIELD_DESC = new TField("ContactId", TType.I64, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("Name", TType.STRING, (short) 2);
    private static final TField STATUS_FIELD_DESC = new TField("Status", TType.I32, (short) 3);
    private static final TField DEVICE_ID_FIELD_DESC = new TField("DeviceId", TType.STRING, (short) 4);
    private static final TField LAN_IP_LIST_FIELD_DESC = new TField("lanIpList", TType.LIST, (short) 5);
    private static final TField PORT_FIELD_DESC = new TField("port", TType.STRING, (short) 6);
    private static final TField OUTER_IP_FIELD_DESC = new TField("outerIp", TType.STRING, (short) 7);
    private static final TField OUTER_PORT_FIELD_DESC = new TField("outerPort", TType.STRING, (short) 8);
    private static final TField STATUS_TEXT_FIELD_DESC = new TField("StatusText", TType.STRING, (short) 9);
    private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", TType.I32, (short) 10);
    private static final TField OTHER_STATUS_FIELD_DESC = new TField("OtherStatus", TType.LIST, (short) 11);

    /**
     * Maps a scheme class to the factory that builds the matching reader/writer; read and write
     * index it with the protocol's getScheme(), so only protocols reporting one of the two
     * registered scheme classes can be used.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        // Registers the tagged-field scheme and the compact tuple scheme; both must read back
        // exactly what they write, in the same field order.
        schemes.put(StandardScheme.class, new UserInfoStandardSchemeFactory());
        schemes.put(TupleScheme.class, new UserInfoTupleSchemeFactory());
    }

    /**
     * Primitive, so 0 cannot signal absence; its presence lives in bit __CONTACTID_ISSET_ID of
     * __isset_bit_vector and is changed only by the set/unset helpers and the readers.
     */
    public long ContactId;
    /**
     * This and every reference field below use null to mean unset; setting one to null is the same
     * as unsetting it.
     */
    public String Name;
    public ImStatus Status;
    public String DeviceId;
    /**
     * Address strings kept in the order they were received or added; the list object may be shared
     * with whoever supplied it through the constructor or setLanIpList.
     */
    public List<String> lanIpList;
    public String port;
    public String outerIp;
    public String outerPort;
    public String StatusText;
    public DeviceType deviceType;
    /**
     * Nested struct list; each element is read and written through its own ExtStatus read/write,
     * and the copy constructor copies elements one by one.
     */
    public List<ExtStatus> OtherStatus;

    /**
     * Links each field's numeric wire id to its field name; these ids must match the TField
     * descriptors and the case labels in the standard reader.
     */
    public enum _Fields implements TFieldIdEnum {
        CONTACT_ID((short) 1, "ContactId"),
        NAME((short) 2, "Name"),
        STATUS((short) 3, "Status"),
        DEVICE_ID((short) 4, "DeviceId"),
        LAN_IP_LIST((short) 5, "lanIpList"),
        PORT((short) 6, "port"),
        OUTER_IP((short) 7, "outerIp"),
        OUTER_PORT((short) 8, "outerPort"),
        STATUS_TEXT((short) 9, "StatusText"),
        DEVICE_TYPE((short) 10, "deviceType"),
        OTHER_STATUS((short) 11, "OtherStatus");

        /**
         * Filled once from every enum constant in the static block below, so findByName answers in
         * constant time.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Used by fieldForId; any id outside 1 to 11 returns null instead of throwing, for example
         * findByThriftId(12) gives null.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CONTACT_ID;
                case 2:
                    return NAME;
                case 3:
                    return STATUS;
                case 4:
                    return DEVICE_ID;
                case 5:
                    return LAN_IP_LIST;
                case 6:
                    return PORT;
                case 7:
                    return OUTER_IP;
                case 8:
                    return OUTER_PORT;
                case 9:
                    return STATUS_TEXT;
                case 10:
                    return DEVICE_TYPE;
                case 11:
                    return OTHER_STATUS;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 0 throws IllegalArgumentException naming the id,
         * for callers that cannot handle null.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Exact, case-sensitive match on the wire field name: "ContactId" yields CONTACT_ID while
         * "contactId" yields null.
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

    /**
     * Only ContactId needs a bit because it is the only primitive field; index 0 is the one
     * position used in the vector.
     */
    private static final int __CONTACTID_ISSET_ID = 0;
    /**
     * Sized for the single ContactId bit; readObject replaces it, and the copy constructor
     * overwrites its contents from the source object.
     */
    private BitSet __isset_bit_vector = new BitSet(1);

    /**
     * Read-only description of every field's name, requirement level and value type, keyed by
     * _Fields; all eleven fields are DEFAULT, so none is required on the wire.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        // EnumMap keeps entries in the enum's declaration order, which here is field id order 1 to
        // 11.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.CONTACT_ID, new FieldMetaData("ContactId", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.NAME, new FieldMetaData("Name", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.STATUS, new FieldMetaData("Status", TFieldRequirementType.DEFAULT,
                new EnumMetaData(TType.ENUM, ImStatus.class)));
        tmpMap.put(_Fields.DEVICE_ID, new FieldMetaData("DeviceId", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.LAN_IP_LIST, new FieldMetaData("lanIpList", TFieldRequirementType.DEFAULT,
                new ListMetaData(TType.LIST, new FieldValueMetaData(TType.STRING))));
        tmpMap.put(_Fields.PORT, new FieldMetaData("port", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.OUTER_IP, new FieldMetaData("outerIp", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.OUTER_PORT, new FieldMetaData("outerPort", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.STATUS_TEXT, new FieldMetaData("StatusText", TFieldRequirementType.DEFAULT,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.DEVICE_TYPE, new FieldMetaData("deviceType", TFieldRequirementType.DEFAULT,
                new EnumMetaData(TType.ENUM, DeviceType.class)));
        tmpMap.put(_Fields.OTHER_STATUS, new FieldMetaData("OtherStatus", TFieldRequirementType.DEFAULT,
                new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, ExtStatus.class))));
        // Wrapped unmodifiable before publication so callers cannot change the shared metadata.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map in Thrift's global metadata registry under UserInfo.class, so library
        // code can look up this struct's field descriptions by class.
        FieldMetaData.addStructMetaDataMap(UserInfo.class, metaDataMap);
    }

    /**
     * Leaves every reference field null and ContactId at 0 with its isset bit clear, so isSet
     * reports false for all eleven fields.
     */
    public UserInfo() {
    }

    /**
     * Marks ContactId as set even when 0 is passed, while reference arguments passed as null stay
     * unset. The two lists are stored as given, so later changes to them by the caller show up in
     * this object.
     */
    public UserInfo(
            long ContactId,
            String Name,
            ImStatus Status,
            String DeviceId,
            List<String> lanIpList,
            String port,
            String outerIp,
            String outerPort,
            String StatusText,
            DeviceType deviceType,
            List<ExtStatus> OtherStatus) {
        this();
        this.ContactId = ContactId;
        setContactIdIsSet(true);
        this.Name = Name;
        this.Status = Status;
        this.DeviceId = DeviceId;
        this.lanIpList = lanIpList;
        this.port = port;
        this.outerIp = outerIp;
        this.outerPort = outerPort;
        this.StatusText = StatusText;
        this.deviceType = deviceType;
        this.OtherStatus = OtherStatus;
    }

    /**
     * Builds an independent copy: the isset bits are copied, the LAN list gets a fresh ArrayList
     * holding the same String objects, and each ExtStatus element is passed through its copy
     * constructor instead of being shared.
     */
    public UserInfo(UserInfo other) {
        // Clear-then-or copies the other object's bits wholesale, so ContactId's set state matches
        // the source's even when its value is 0.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        // Copied unconditionally; whether it counts as present is decided by the bit copied just
        // above.
        this.ContactId = other.ContactId;
        if (other.isSetName()) {
            this.Name = other.Name;
        }
        if (other.isSetStatus()) {
            this.Status = other.Status;
        }
        if (other.isSetDeviceId()) {
            this.DeviceId = other.DeviceId;
        }
        if (other.isSetLanIpList()) {
            // A new list stops later adds or removes on either object from affecting the other;
            // Strings are immutable, so sharing the elements has no such effect.
            List<String> __this__lanIpList = new ArrayList<String>();
            for (String other_element : other.lanIpList) {
                __this__lanIpList.add(other_element);
            }
            this.lanIpList = __this__lanIpList;
        }
        if (other.isSetPort()) {
            this.port = other.port;
        }
        if (other.isSetOuterIp()) {
            this.outerIp = other.outerIp;
        }
        if (other.isSetOuterPort()) {
            this.outerPort = other.outerPort;
        }
        if (other.isSetStatusText()) {
            this.StatusText = other.StatusText;
        }
        if (other.isSetDeviceType()) {
            this.deviceType = other.deviceType;
        }
        if (other.isSetOtherStatus()) {
            List<ExtStatus> __this__OtherStatus = new ArrayList<ExtStatus>();
            for (ExtStatus other_element : other.OtherStatus) {
                // Each nested struct is passed to the ExtStatus copy constructor, so this list
                // never holds the same ExtStatus references as the source's list.
                __this__OtherStatus.add(new ExtStatus(other_element));
            }
            this.OtherStatus = __this__OtherStatus;
        }
    }

    /**
     * Delegates to the copy constructor, so it copies exactly what that constructor copies.
     */
    public UserInfo deepCopy() {
        return new UserInfo(this);
    }

    /**
     * Returns the object to the no-arg constructor's state: bit cleared, ContactId 0, every
     * reference field null. Lists are dropped rather than emptied, so lists shared with callers
     * are left untouched.
     */
    @Override
    public void clear() {
        setContactIdIsSet(false);
        this.ContactId = 0;
        this.Name = null;
        this.Status = null;
        this.DeviceId = null;
        this.lanIpList = null;
        this.port = null;
        this.outerIp = null;
        this.outerPort = null;
        this.StatusText = null;
        this.deviceType = null;
        this.OtherStatus = null;
    }

    public long getContactId() {
        return this.ContactId;
    }

    /**
     * Setting the value always marks it present, so setContactId(0) makes a 0 that the tuple
     * writer will send.
     */
    public UserInfo setContactId(long ContactId) {
        this.ContactId = ContactId;
        setContactIdIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit and leaves the stored number in place; getContactId keeps
     * returning the old value after this call.
     */
    public void unsetContactId() {
        __isset_bit_vector.clear(__CONTACTID_ISSET_ID);
    }

    public boolean isSetContactId() {
        return __isset_bit_vector.get(__CONTACTID_ISSET_ID);
    }

    /**
     * Lets readers and the constructors flip the bit without changing the value; passing false has
     * the same effect as unsetContactId.
     */
    public void setContactIdIsSet(boolean set) {
        __isset_bit_vector.set(__CONTACTID_ISSET_ID, set);
    }

    public String getName() {
        return this.Name;
    }

    /**
     * Returns this so setters can be chained; passing null leaves the field unset.
     */
    public UserInfo setName(String Name) {
        this.Name = Name;
        return this;
    }

    public void unsetName() {
        this.Name = null;
    }

    public boolean isSetName() {
        return this.Name != null;
    }

    /**
     * Presence for Name follows from the value itself, so passing true changes nothing and only
     * false has an effect, by nulling the field.
     */
    public void setNameIsSet(boolean set) {
        if (!set) {
            this.Name = null;
        }
    }

    public ImStatus getStatus() {
        return this.Status;
    }

    public UserInfo setStatus(ImStatus Status) {
        this.Status = Status;
        return this;
    }

    public void unsetStatus() {
        this.Status = null;
    }

    public boolean isSetStatus() {
        return this.Status != null;
    }

    public void setStatusIsSet(boolean set) {
        if (!set) {
            this.Status = null;
        }
    }

    public String getDeviceId() {
        return this.DeviceId;
    }

    public UserInfo setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
        return this;
    }

    public void unsetDeviceId() {
        this.DeviceId = null;
    }

    public boolean isSetDeviceId() {
        return this.DeviceId != null;
    }

    public void setDeviceIdIsSet(boolean set) {
        if (!set) {
            this.DeviceId = null;
        }
    }

    /**
     * An unset list reports size 0, the same as an empty list; use isSetLanIpList to tell the two
     * apart.
     */
    public int getLanIpListSize() {
        return (this.lanIpList == null) ? 0 : this.lanIpList.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before iterating.
     */
    public Iterator<String> getLanIpListIterator() {
        return (this.lanIpList == null) ? null : this.lanIpList.iterator();
    }

    /**
     * Creates an ArrayList on first use, which marks the field as set. If a list was supplied
     * through setLanIpList or the constructor, the element is appended to that caller-owned list.
     */
    public void addToLanIpList(String elem) {
        if (this.lanIpList == null) {
            this.lanIpList = new ArrayList<String>();
        }
        this.lanIpList.add(elem);
    }

    public List<String> getLanIpList() {
        return this.lanIpList;
    }

    /**
     * Stores the reference without copying; null here unsets the field.
     */
    public UserInfo setLanIpList(List<String> lanIpList) {
        this.lanIpList = lanIpList;
        return this;
    }

    public void unsetLanIpList() {
        this.lanIpList = null;
    }

    public boolean isSetLanIpList() {
        return this.lanIpList != null;
    }

    public void setLanIpListIsSet(boolean set) {
        if (!set) {
            this.lanIpList = null;
        }
    }

    /**
     * Port is kept as text, and nothing in this class parses it or checks its range.
     */
    public String getPort() {
        return this.port;
    }

    public UserInfo setPort(String port) {
        this.port = port;
        return this;
    }

    public void unsetPort() {
        this.port = null;
    }

    public boolean isSetPort() {
        return this.port != null;
    }

    public void setPortIsSet(boolean set) {
        if (!set) {
            this.port = null;
        }
    }

    /**
     * Held as a plain string; no address format is checked on set, read or write.
     */
    public String getOuterIp() {
        return this.outerIp;
    }

    public UserInfo setOuterIp(String outerIp) {
        this.outerIp = outerIp;
        return this;
    }

    public void unsetOuterIp() {
        this.outerIp = null;
    }

    public boolean isSetOuterIp() {
        return this.outerIp != null;
    }

    public void setOuterIpIsSet(boolean set) {
        if (!set) {
            this.outerIp = null;
        }
    }

    public String getOuterPort() {
        return this.outerPort;
    }

    public UserInfo setOuterPort(String outerPort) {
        this.outerPort = outerPort;
        return this;
    }

    public void unsetOuterPort() {
        this.outerPort = null;
    }

    public boolean isSetOuterPort() {
        return this.outerPort != null;
    }

    public void setOuterPortIsSet(boolean set) {
        if (!set) {
            this.outerPort = null;
        }
    }

    public String getStatusText() {
        return this.StatusText;
    }

    public UserInfo setStatusText(String StatusText) {
        this.StatusText = StatusText;
        return this;
    }

    public void unsetStatusText() {
        this.StatusText = null;
    }

    public boolean isSetStatusText() {
        return this.StatusText != null;
    }

    public void setStatusTextIsSet(boolean set) {
        if (!set) {
            this.StatusText = null;
        }
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public UserInfo setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public void unsetDeviceType() {
        this.deviceType = null;
    }

    public boolean isSetDeviceType() {
        return this.deviceType != null;
    }

    public void setDeviceTypeIsSet(boolean set) {
        if (!set) {
            this.deviceType = null;
        }
    }

    /**
     * Same null-means-zero rule as getLanIpListSize.
     */
    public int getOtherStatusSize() {
        return (this.OtherStatus == null) ? 0 : this.OtherStatus.size();
    }

    /**
     * Null when the list is unset, as with the LAN list iterator.
     */
    public Iterator<ExtStatus> getOtherStatusIterator() {
        return (this.OtherStatus == null) ? null : this.OtherStatus.iterator();
    }

    /**
     * Lazily creates the list, then appends; a null element would be stored and would fail later
     * when the writer calls write on it.
     */
    public void addToOtherStatus(ExtStatus elem) {
        if (this.OtherStatus == null) {
            this.OtherStatus = new ArrayList<ExtStatus>();
        }
        this.OtherStatus.add(elem);
    }

    public List<ExtStatus> getOtherStatus() {
        return this.OtherStatus;
    }

    /**
     * Stores the caller's list reference directly; the copy constructor is the way to get an
     * independent list.
     */
    public UserInfo setOtherStatus(List<ExtStatus> OtherStatus) {
        this.OtherStatus = OtherStatus;
        return this;
    }

    public void unsetOtherStatus() {
        this.OtherStatus = null;
    }

    public boolean isSetOtherStatus() {
        return this.OtherStatus != null;
    }

    public void setOtherStatusIsSet(boolean set) {
        if (!set) {
            this.OtherStatus = null;
        }
    }

    /**
     * Generic setter used by code that works only through _Fields. A null value unsets the field,
     * and any other value is cast to the field's Java type.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CONTACT_ID:
                if (value == null) {
                    unsetContactId();
                } else {
                    // The value must be a Long; any other type throws ClassCastException before
                    // the field is touched.
                    setContactId((Long) value);
                }
                break;

            case NAME:
                if (value == null) {
                    unsetName();
                } else {
                    setName((String) value);
                }
                break;

            case STATUS:
                if (value == null) {
                    unsetStatus();
                } else {
                    setStatus((ImStatus) value);
                }
                break;

            case DEVICE_ID:
                if (value == null) {
                    unsetDeviceId();
                } else {
                    setDeviceId((String) value);
                }
                break;

            case LAN_IP_LIST:
                if (value == null) {
                    unsetLanIpList();
                } else {
                    // The cast checks only that the value is a List, not the element type, so
                    // wrong elements surface later, for example when write casts them to String.
                    setLanIpList((List<String>) value);
                }
                break;

            case PORT:
                if (value == null) {
                    unsetPort();
                } else {
                    setPort((String) value);
                }
                break;

            case OUTER_IP:
                if (value == null) {
                    unsetOuterIp();
                } else {
                    setOuterIp((String) value);
                }
                break;

            case OUTER_PORT:
                if (value == null) {
                    unsetOuterPort();
                } else {
                    setOuterPort((String) value);
                }
                break;

            case STATUS_TEXT:
                if (value == null) {
                    unsetStatusText();
                } else {
                    setStatusText((String) value);
                }
                break;

            case DEVICE_TYPE:
                if (value == null) {
                    unsetDeviceType();
                } else {
                    setDeviceType((DeviceType) value);
                }
                break;

            case OTHER_STATUS:
                if (value == null) {
                    unsetOtherStatus();
                } else {
                    setOtherStatus((List<ExtStatus>) value);
                }
                break;

        }
    }

    /**
     * Returns each field's current value whether or not it is set, so an unset ContactId comes
     * back as 0 and unset reference fields as null.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case CONTACT_ID:
                // Boxed so the primitive fits the Object return type.
                return Long.valueOf(getContactId());

            case NAME:
                return getName();

            case STATUS:
                return getStatus();

            case DEVICE_ID:
                return getDeviceId();

            case LAN_IP_LIST:
                return getLanIpList();

            case PORT:
                return getPort();

            case OUTER_IP:
                return getOuterIp();

            case OUTER_PORT:
                return getOuterPort();

            case STATUS_TEXT:
                return getStatusText();

            case DEVICE_TYPE:
                return getDeviceType();

            case OTHER_STATUS:
                return getOtherStatus();

        }
        // Each of the eleven constants returns above, and a null field makes the switch itself
        // throw NullPointerException, so this line only gives the method a final statement.
        throw new IllegalStateException();
    }

    /**
     * Unlike getFieldValue, a null field is rejected here up front with IllegalArgumentException.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case CONTACT_ID:
                return isSetContactId();
            case NAME:
                return isSetName();
            case STATUS:
                return isSetStatus();
            case DEVICE_ID:
                return isSetDeviceId();
            case LAN_IP_LIST:
                return isSetLanIpList();
            case PORT:
                return isSetPort();
            case OUTER_IP:
                return isSetOuterIp();
            case OUTER_PORT:
                return isSetOuterPort();
            case STATUS_TEXT:
                return isSetStatusText();
            case DEVICE_TYPE:
                return isSetDeviceType();
            case OTHER_STATUS:
                return isSetOtherStatus();
        }
        throw new IllegalStateException();
    }

    /**
     * Narrows to the typed overload; non-UserInfo objects, including null, are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof UserInfo) {
            return this.equals((UserInfo) obj);
        }
        return false;
    }

    /**
     * Field-by-field comparison in id order, returning false at the first difference. For each
     * reference field, both unset counts as equal, only one set counts as unequal, and both set
     * compares values.
     */
    public boolean equals(UserInfo that) {
        if (that == null) {
            return false;
        }

        // ContactId is treated as always present, so only its values are compared. An unset 0 and
        // a set 0 therefore count as equal here, although compareTo tells them apart by their
        // bits.
        boolean this_present_ContactId = true;
        boolean that_present_ContactId = true;
        if (this_present_ContactId || that_present_ContactId) {
            if (!(this_present_ContactId && that_present_ContactId)) {
                return false;
            }
            if (this.ContactId != that.ContactId) {
                return false;
            }
        }

        // The "true &&" prefix leaves only the isset check; the same two-flag pattern repeats for
        // every remaining field.
        boolean this_present_Name = true && this.isSetName();
        boolean that_present_Name = true && that.isSetName();
        if (this_present_Name || that_present_Name) {
            if (!(this_present_Name && that_present_Name)) {
                return false;
            }
            if (!this.Name.equals(that.Name)) {
                return false;
            }
        }

        boolean this_present_Status = true && this.isSetStatus();
        boolean that_present_Status = true && that.isSetStatus();
        if (this_present_Status || that_present_Status) {
            if (!(this_present_Status && that_present_Status)) {
                return false;
            }
            if (!this.Status.equals(that.Status)) {
                return false;
            }
        }

        boolean this_present_DeviceId = true && this.isSetDeviceId();
        boolean that_present_DeviceId = true && that.isSetDeviceId();
        if (this_present_DeviceId || that_present_DeviceId) {
            if (!(this_present_DeviceId && that_present_DeviceId)) {
                return false;
            }
            if (!this.DeviceId.equals(that.DeviceId)) {
                return false;
            }
        }

        boolean this_present_lanIpList = true && this.isSetLanIpList();
        boolean that_present_lanIpList = true && that.isSetLanIpList();
        if (this_present_lanIpList || that_present_lanIpList) {
            if (!(this_present_lanIpList && that_present_lanIpList)) {
                return false;
            }
            // List.equals is order-sensitive: the same addresses in another order make the records
            // unequal.
            if (!this.lanIpList.equals(that.lanIpList)) {
                return false;
            }
        }

        boolean this_present_port = true && this.isSetPort();
        boolean that_present_port = true && that.isSetPort();
        if (this_present_port || that_present_port) {
            if (!(this_present_port && that_present_port)) {
                return false;
            }
            if (!this.port.equals(that.port)) {
                return false;
            }
        }

        boolean this_present_outerIp = true && this.isSetOuterIp();
        boolean that_present_outerIp = true && that.isSetOuterIp();
        if (this_present_outerIp || that_present_outerIp) {
            if (!(this_present_outerIp && that_present_outerIp)) {
                return false;
            }
            if (!this.outerIp.equals(that.outerIp)) {
                return false;
            }
        }

        boolean this_present_outerPort = true && this.isSetOuterPort();
        boolean that_present_outerPort = true && that.isSetOuterPort();
        if (this_present_outerPort || that_present_outerPort) {
            if (!(this_present_outerPort && that_present_outerPort)) {
                return false;
            }
            if (!this.outerPort.equals(that.outerPort)) {
                return false;
            }
        }

        boolean this_present_StatusText = true && this.isSetStatusText();
        boolean that_present_StatusText = true && that.isSetStatusText();
        if (this_present_StatusText || that_present_StatusText) {
            if (!(this_present_StatusText && that_present_StatusText)) {
                return false;
            }
            if (!this.StatusText.equals(that.StatusText)) {
                return false;
            }
        }

        boolean this_present_deviceType = true && this.isSetDeviceType();
        boolean that_present_deviceType = true && that.isSetDeviceType();
        if (this_present_deviceType || that_present_deviceType) {
            if (!(this_present_deviceType && that_present_deviceType)) {
                return false;
            }
            if (!this.deviceType.equals(that.deviceType)) {
                return false;
            }
        }

        boolean this_present_OtherStatus = true && this.isSetOtherStatus();
        boolean that_present_OtherStatus = true && that.isSetOtherStatus();
        if (this_present_OtherStatus || that_present_OtherStatus) {
            if (!(this_present_OtherStatus && that_present_OtherStatus)) {
                return false;
            }
            // Element comparison uses ExtStatus.equals on each pair in order, and the lists must
            // have the same length.
            if (!this.OtherStatus.equals(that.OtherStatus)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Orders field by field in id order, stopping at the first difference. For each field an unset
     * value sorts before a set one, and two set values are compared by TBaseHelper.
     */
    @Override
    public int compareTo(UserInfo other) {
        // Handles subclasses: objects of different runtime classes are ordered by class name alone
        // and never reach the field comparisons.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Boolean ordering puts false before true; for example this unset and other set gives -1,
        // so this record sorts first.
        lastComparison = Boolean.valueOf(isSetContactId()).compareTo(other.isSetContactId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetContactId()) {
            // Both sides are set at this point, because the presence check above returned on any
            // mismatch.
            lastComparison = TBaseHelper.compareTo(this.ContactId, other.ContactId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetName()).compareTo(other.isSetName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetName()) {
            // Strings compare through String.compareTo, which goes by UTF-16 code unit, so
            // uppercase letters sort before lowercase ones.
            lastComparison = TBaseHelper.compareTo(this.Name, other.Name);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetStatus()).compareTo(other.isSetStatus());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStatus()) {
            // Enums compare through Comparable, which for Java enums follows declaration order
            // rather than the wire value.
            lastComparison = TBaseHelper.compareTo(this.Status, other.Status);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeviceId()).compareTo(other.isSetDeviceId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeviceId()) {
            lastComparison = TBaseHelper.compareTo(this.DeviceId, other.DeviceId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLanIpList()).compareTo(other.isSetLanIpList());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLanIpList()) {
            // TBaseHelper compares list sizes first, so a one-address list sorts before a
            // two-address list whatever the addresses, and equal-length lists are compared element
            // by element.
            lastComparison = TBaseHelper.compareTo(this.lanIpList, other.lanIpList);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPort()).compareTo(other.isSetPort());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPort()) {
            lastComparison = TBaseHelper.compareTo(this.port, other.port);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOuterIp()).compareTo(other.isSetOuterIp());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOuterIp()) {
            lastComparison = TBaseHelper.compareTo(this.outerIp, other.outerIp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOuterPort()).compareTo(other.isSetOuterPort());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOuterPort()) {
            lastComparison = TBaseHelper.compareTo(this.outerPort, other.outerPort);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetStatusText()).compareTo(other.isSetStatusText());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStatusText()) {
            lastComparison = TBaseHelper.compareTo(this.StatusText, other.StatusText);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeviceType()).compareTo(other.isSetDeviceType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeviceType()) {
            lastComparison = TBaseHelper.compareTo(this.deviceType, other.deviceType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOtherStatus()).compareTo(other.isSetOtherStatus());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOtherStatus()) {
            // Same size-then-elements rule, with each ExtStatus pair compared through its own
            // compareTo.
            lastComparison = TBaseHelper.compareTo(this.OtherStatus, other.OtherStatus);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Reached only when every field has the same presence and equal values.
        return 0;
    }

    /**
     * Required by TBase; unknown ids give null, as in findByThriftId.
     */
    @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Picks the scheme matching the protocol's type, so one read call serves both tagged and tuple
     * encodings. Fields missing from the input keep whatever values this object already had, so
     * clear() first when reusing an instance.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Same scheme dispatch as read; the chosen scheme decides whether presence is sent per field
     * or as a leading bit mask.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Lists all eleven fields in id order separated by commas, printing "null" for unset
     * references and using List.toString for both lists. ContactId is printed even when its bit is
     * clear.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("UserInfo(");
        boolean first = true;

        sb.append("ContactId:");
        sb.append(this.ContactId);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("Name:");
        if (this.Name == null) {
            sb.append("null");
        } else {
            sb.append(this.Name);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("Status:");
        if (this.Status == null) {
            sb.append("null");
        } else {
            sb.append(this.Status);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("DeviceId:");
        if (this.DeviceId == null) {
            sb.append("null");
        } else {
            sb.append(this.DeviceId);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("lanIpList:");
        if (this.lanIpList == null) {
            sb.append("null");
        } else {
            sb.append(this.lanIpList);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("port:");
        if (this.port == null) {
            sb.append("null");
        } else {
            sb.append(this.port);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("outerIp:");
        if (this.outerIp == null) {
            sb.append("null");
        } else {
            sb.append(this.outerIp);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("outerPort:");
        if (this.outerPort == null) {
            sb.append("null");
        } else {
            sb.append(this.outerPort);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("StatusText:");
        if (this.StatusText == null) {
            sb.append("null");
        } else {
            sb.append(this.StatusText);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("deviceType:");
        if (this.deviceType == null) {
            sb.append("null");
        } else {
            sb.append(this.deviceType);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("OtherStatus:");
        if (this.OtherStatus == null) {
            sb.append("null");
        } else {
            sb.append(this.OtherStatus);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * No checks are made, matching the DEFAULT requirement on every field, so both schemes accept
     * any mix of set and unset fields.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization stores the Thrift compact encoding instead of the default field layout,
     * and a TException is rethrown as an IOException carrying its message.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Decodes the compact encoding written by writeObject; it goes through read, so the standard
     * scheme's field rules apply.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Java deserialization skips field initializers, so the isset bits must be recreated here
            __isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Hands out a new standard scheme object on each request; the scheme keeps no state between
     * calls.
     */
    private static class UserInfoStandardSchemeFactory implements SchemeFactory {
        @Override
        public UserInfo.UserInfoStandardScheme getScheme() {
            return new UserInfo.UserInfoStandardScheme();
        }
    }

    /**
     * Tagged encoding: each field carries its id and type, so readers can take fields in any order
     * and skip ones they do not know.
     */
    private static class UserInfoStandardScheme extends StandardScheme<UserInfo> {

        /**
         * Fills the given struct from the stream until the stop marker, leaving untouched any
         * field that does not appear in the input.
         */
        @Override
        public void read(TProtocol iprot, UserInfo struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            // Loops one field at a time; only a STOP type ends it, so a truncated stream surfaces
            // as an exception from the protocol instead.
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                // Dispatches on field id; when an id appears twice, the later value overwrites the
                // earlier one.
                switch (schemeField.id) {
                    case 1:
                        // A field with a known id but an unexpected wire type is skipped instead
                        // of misread, so a peer sending ContactId as I32 leaves it unset.
                        if (schemeField.type == TType.I64) {
                            struct.ContactId = iprot.readI64();
                            struct.setContactIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == TType.STRING) {
                            struct.Name = iprot.readString();
                            // No-op for reference fields: non-null already means set, so these
                            // calls only matter for the ContactId bit.
                            struct.setNameIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == TType.I32) {
                            // The wire carries the enum's integer value, which
                            // ImStatus.findByValue converts back to a constant.
                            struct.Status = ImStatus.findByValue(iprot.readI32());
                            struct.setStatusIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == TType.STRING) {
                            struct.DeviceId = iprot.readString();
                            struct.setDeviceIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5:
                        if (schemeField.type == TType.LIST) {
                            {
                                // The list header gives the element count that the loop relies on;
                                // the element type in the header is not checked against STRING.
                                TList list = iprot.readListBegin();
                                // The count presizes the ArrayList; a negative count would make
                                // this constructor throw IllegalArgumentException.
                                struct.lanIpList = new ArrayList<String>(list.size);
                                for (int i = 0; i < list.size; ++i) {
                                    String elem;
                                    elem = iprot.readString();
                                    struct.lanIpList.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            struct.setLanIpListIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6:
                        if (schemeField.type == TType.STRING) {
                            struct.port = iprot.readString();
                            struct.setPortIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7:
                        if (schemeField.type == TType.STRING) {
                            struct.outerIp = iprot.readString();
                            struct.setOuterIpIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 8:
                        if (schemeField.type == TType.STRING) {
                            struct.outerPort = iprot.readString();
                            struct.setOuterPortIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 9:
                        if (schemeField.type == TType.STRING) {
                            struct.StatusText = iprot.readString();
                            struct.setStatusTextIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 10:
                        if (schemeField.type == TType.I32) {
                            struct.deviceType = DeviceType.findByValue(iprot.readI32());
                            struct.setDeviceTypeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 11:
                        if (schemeField.type == TType.LIST) {
                            {
                                TList list = iprot.readListBegin();
                                struct.OtherStatus = new ArrayList<ExtStatus>(list.size);
                                // Each nested struct reads itself from the same protocol,
                                // consuming its own fields up to its own stop marker.
                                for (int i = 0; i < list.size; ++i) {
                                    ExtStatus elem;
                                    elem = new ExtStatus();
                                    elem.read(iprot);
                                    struct.OtherStatus.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            struct.setOtherStatusIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown ids are skipped whole by wire type, which lets newer peers add
                    // fields without breaking this reader.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs after the whole struct is consumed, so the stream is positioned past this
            // struct even if validation were to fail.
            struct.validate();
        }

        /**
         * Writes fields in id order; ContactId is always written, and the other fields are written
         * only when non-null, matching their isset checks.
         */
        @Override
        public void write(TProtocol oprot, UserInfo struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // Written regardless of its isset bit, so the standard encoding always carries a
            // ContactId, 0 when never set.
            oprot.writeFieldBegin(CONTACT_ID_FIELD_DESC);
            oprot.writeI64(struct.ContactId);
            oprot.writeFieldEnd();
            // Omitting null fields is what lets the reader leave them unset on the other side.
            if (struct.Name != null) {
                oprot.writeFieldBegin(NAME_FIELD_DESC);
                oprot.writeString(struct.Name);
                oprot.writeFieldEnd();
            }
            if (struct.Status != null) {
                oprot.writeFieldBegin(STATUS_FIELD_DESC);
                oprot.writeI32(struct.Status.getValue());
                oprot.writeFieldEnd();
            }
            if (struct.DeviceId != null) {
                oprot.writeFieldBegin(DEVICE_ID_FIELD_DESC);
                oprot.writeString(struct.DeviceId);
                oprot.writeFieldEnd();
            }
            if (struct.lanIpList != null) {
                oprot.writeFieldBegin(LAN_IP_LIST_FIELD_DESC);
                {
                    // The header records element type and count before the elements, and the
                    // reader presizes its list from that count.
                    oprot.writeListBegin(new TList(TType.STRING, struct.lanIpList.size()));
                    for (String ip : struct.lanIpList) {
                        oprot.writeString(ip);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.port != null) {
                oprot.writeFieldBegin(PORT_FIELD_DESC);
                oprot.writeString(struct.port);
                oprot.writeFieldEnd();
            }
            if (struct.outerIp != null) {
                oprot.writeFieldBegin(OUTER_IP_FIELD_DESC);
                oprot.writeString(struct.outerIp);
                oprot.writeFieldEnd();
            }
            if (struct.outerPort != null) {
                oprot.writeFieldBegin(OUTER_PORT_FIELD_DESC);
                oprot.writeString(struct.outerPort);
                oprot.writeFieldEnd();
            }
            if (struct.StatusText != null) {
                oprot.writeFieldBegin(STATUS_TEXT_FIELD_DESC);
                oprot.writeString(struct.StatusText);
                oprot.writeFieldEnd();
            }
            if (struct.deviceType != null) {
                oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
                oprot.writeI32(struct.deviceType.getValue());
                oprot.writeFieldEnd();
            }
            if (struct.OtherStatus != null) {
                oprot.writeFieldBegin(OTHER_STATUS_FIELD_DESC);
                {
                    // Declared as STRUCT elements; each ExtStatus writes its own field sequence
                    // and stop marker.
                    oprot.writeListBegin(new TList(TType.STRUCT, struct.OtherStatus.size()));
                    for (ExtStatus status : struct.OtherStatus) {
                        status.write(oprot);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            // Ends the field sequence; the standard reader's loop exits only on this marker.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Builds a fresh tuple scheme per request, like the standard factory.
     */
    private static class UserInfoTupleSchemeFactory implements SchemeFactory {
        @Override
        public UserInfo.UserInfoTupleScheme getScheme() {
            return new UserInfo.UserInfoTupleScheme();
        }
    }

    /**
     * Compact encoding with no field ids or types: a presence mask, then values in fixed order, so
     * writer and reader must agree exactly on field order and count.
     */
    private static class UserInfoTupleScheme extends TupleScheme<UserInfo> {

        @Override
        public void write(TProtocol prot, UserInfo struct) throws TException {
            // The tuple scheme is only registered for tuple protocols, so the cast matches;
            // passing another protocol type directly throws ClassCastException.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i marks field id i+1 as present; for example, only ContactId and Name set gives
            // bits 0 and 1.
            BitSet optionals = new BitSet();
            if (struct.isSetContactId()) {
                optionals.set(0);
            }
            if (struct.isSetName()) {
                optionals.set(1);
            }
            if (struct.isSetStatus()) {
                optionals.set(2);
            }
            if (struct.isSetDeviceId()) {
                optionals.set(3);
            }
            if (struct.isSetLanIpList()) {
                optionals.set(4);
            }
            if (struct.isSetPort()) {
                optionals.set(5);
            }
            if (struct.isSetOuterIp()) {
                optionals.set(6);
            }
            if (struct.isSetOuterPort()) {
                optionals.set(7);
            }
            if (struct.isSetStatusText()) {
                optionals.set(8);
            }
            if (struct.isSetDeviceType()) {
                optionals.set(9);
            }
            if (struct.isSetOtherStatus()) {
                optionals.set(10);
            }
            // Sends 11 presence bits, which the tuple protocol packs into two bytes. The reader
            // must ask for the same width, or every later value is misaligned.
            oprot.writeBitSet(optionals, 11);
            // Unlike the standard scheme, ContactId goes out here only when its bit is set.
            if (struct.isSetContactId()) {
                oprot.writeI64(struct.ContactId);
            }
            if (struct.isSetName()) {
                oprot.writeString(struct.Name);
            }
            if (struct.isSetStatus()) {
                oprot.writeI32(struct.Status.getValue());
            }
            if (struct.isSetDeviceId()) {
                oprot.writeString(struct.DeviceId);
            }
            if (struct.isSetLanIpList()) {
                {
                    // Tuple lists carry only a count, no element type; the reader rebuilds the
                    // type locally.
                    oprot.writeI32(struct.lanIpList.size());
                    for (String ip : struct.lanIpList) {
                        oprot.writeString(ip);
                    }
                }
            }
            if (struct.isSetPort()) {
                oprot.writeString(struct.port);
            }
            if (struct.isSetOuterIp()) {
                oprot.writeString(struct.outerIp);
            }
            if (struct.isSetOuterPort()) {
                oprot.writeString(struct.outerPort);
            }
            if (struct.isSetStatusText()) {
                oprot.writeString(struct.StatusText);
            }
            if (struct.isSetDeviceType()) {
                oprot.writeI32(struct.deviceType.getValue());
            }
            if (struct.isSetOtherStatus()) {
                {
                    // Each nested ExtStatus writes itself through the same tuple protocol, so it
                    // uses its own tuple scheme.
                    oprot.writeI32(struct.OtherStatus.size());
                    for (ExtStatus status : struct.OtherStatus) {
                        status.write(oprot);
                    }
                }
            }
        }

        /**
         * Reads the 11-bit mask first, then only the values whose bits are set, in the same order
         * the writer emitted them; fields with a clear bit keep their previous values.
         */
        @Override
        public void read(TProtocol prot, UserInfo struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Width must match the 11 the writer used; a different width would misread the values
            // that follow.
            BitSet incoming = iprot.readBitSet(11);
            // Bit 0 is ContactId; setting its isset bit here is what makes a transmitted 0 count
            // as present.
            if (incoming.get(0)) {
                struct.ContactId = iprot.readI64();
                struct.setContactIdIsSet(true);
            }
            if (incoming.get(1)) {
                struct.Name = iprot.readString();
                struct.setNameIsSet(true);
            }
            if (incoming.get(2)) {
                struct.Status = ImStatus.findByValue(iprot.readI32());
                struct.setStatusIsSet(true);
            }
            if (incoming.get(3)) {
                struct.DeviceId = iprot.readString();
                struct.setDeviceIdIsSet(true);
            }
            if (incoming.get(4)) {
                {
                    // The element type is filled in locally from the field's declared type, since
                    // the tuple stream sends only the count.
                    TList list = new TList(TType.STRING, iprot.readI32());
                    struct.lanIpList = new ArrayList<String>(list.size);
                    for (int i = 0; i < list.size; ++i) {
                        String elem;
                        elem = iprot.readString();
                        struct.lanIpList.add(elem);
                    }
                }
                struct.setLanIpListIsSet(true);
            }
            if (incoming.get(5)) {
                struct.port = iprot.readString();
                struct.setPortIsSet(true);
            }
            if (incoming.get(6)) {
                struct.outerIp = iprot.readString();
                struct.setOuterIpIsSet(true);
            }
            if (incoming.get(7)) {
                struct.outerPort = iprot.readString();
                struct.setOuterPortIsSet(true);
            }
            if (incoming.get(8)) {
                struct.StatusText = iprot.readString();
                struct.setStatusTextIsSet(true);
            }
            if (incoming.get(9)) {
                struct.deviceType = DeviceType.findByValue(iprot.readI32());
                struct.setDeviceTypeIsSet(true);
            }
            if (incoming.get(10)) {
                {
                    // Count-prefixed like the LAN list, with each element read as a full ExtStatus
                    // through the same protocol.
                    TList list = new TList(TType.STRUCT, iprot.readI32());
                    struct.OtherStatus = new ArrayList<ExtStatus>(list.size);
                    for (int i = 0; i < list.size; ++i) {
                        ExtStatus elem;
                        elem = new ExtStatus();
                        elem.read(iprot);
                        struct.OtherStatus.add(elem);
                    }
                }
                // No-op for a non-null list, as with the other reference fields.
                struct.setOtherStatusIsSet(true);
            }
        }
    }

}
