/*
 * Holds a response record of four int values (config, userData, userAvatar, dataVersion) and one
 * boolean (clearPersonalData), each paired with an "is set" bit in a shared BitSet that setters,
 * unsetters, comparison and the tuple encoding all consult. Encoding and decoding go through read
 * and write, which pick a scheme from the static map by the protocol's scheme class. The standard
 * scheme writes tagged fields and reads them back by id, while the tuple scheme writes a five-bit
 * presence mask followed by only the values that are set. Java serialization is routed through the
 * compact protocol in writeObject and readObject.
 */
package im;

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

@SuppressWarnings("serial")
public class SyncDataVersionResponse implements TBase<SyncDataVersionResponse, SyncDataVersionResponse._Fields>, java.io.Serializable, Cloneable {
    /**
     * Supplies the struct name passed to writeStructBegin when the standard scheme encodes a
     * record.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SyncDataVersionResponse");
    /**
     * The byte argument is the Thrift type code and the short is the wire
     * id. Both must match the read switch and _Fields, since encoded data is keyed on them.
     */
    private static final TField CONFIG_FIELD_DESC = new TField("config", TType.I32, (short) 1);
    private static final TField USER_DATA_FIELD_DESC = new TField("userData", TType.I32, (short) 2);
    private static final TField USER_AVATAR_FIELD_DESC = new TField("userAvatar", TType.I32, (short) 3);
    private static final TField DATA_VERSION_FIELD_DESC = new TField("dataVersion", TType.I32, (short) 4);
    private static final TField CLEAR_PERSONAL_DATA_FIELD_DESC = new TField("clearPersonalData", TType.BOOL, (short) 5);

    /**
     * Maps a protocol's scheme class to the factory that builds the matching encoder; read and
     * write look up their entry with the protocol's getScheme(), so a protocol whose scheme class
     * is absent here yields a null lookup.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        // Registered once in this static block, before any read or write can run; the standard
        // scheme serves tagged protocols and the tuple scheme serves TTupleProtocol.
        schemes.put(StandardScheme.class, new SyncDataVersionResponseStandardSchemeFactory());
        schemes.put(TupleScheme.class, new SyncDataVersionResponseTupleSchemeFactory());
    }

    /**
     * These fields are public, so assigning one directly changes the value without setting its bit
     * in __isset_bit_vector; the setX methods do both.
     */
    public int config;
    public int userData;
    public int userAvatar;
    public int dataVersion;
    public boolean clearPersonalData;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
        /**
         * Each constant's id and name must match the TField descriptors and the case labels in
         * findByThriftId and the standard read switch.
         */
        CONFIG((short) 1, "config"),
        USER_DATA((short) 2, "userData"),
        USER_AVATAR((short) 3, "userAvatar"),
        DATA_VERSION((short) 4, "dataVersion"),
        CLEAR_PERSONAL_DATA((short) 5, "clearPersonalData");

        /**
         * Filled once in the static block below from every constant, so findByName is a plain map
         * lookup and returns null for an unknown name.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Ids outside 1 to 5 fall to default and return null, which lets callers such as
            // fieldForId treat unknown ids as absent instead of failing.
            switch (fieldId) {
            case 1: // CONFIG
                return CONFIG;
            case 2: // USER_DATA
                return USER_DATA;
            case 3: // USER_AVATAR
                return USER_AVATAR;
            case 4: // DATA_VERSION
                return DATA_VERSION;
            case 5: // CLEAR_PERSONAL_DATA
                return CLEAR_PERSONAL_DATA;
            default:
                return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // Wraps the lenient lookup; for example an id of 9 gives null here and then an
            // IllegalArgumentException naming field 9.
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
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

        public short getThriftFieldId() {
            return _thriftId;
        }

        public String getFieldName() {
            return _fieldName;
        }
    }

    // isset id assignments
    private static final int __CONFIG_ISSET_ID = 0;
    /**
     * Each constant is a bit position in __isset_bit_vector, one per field, numbered 0 to 4 in
     * field order; the tuple scheme's presence mask uses the same positions.
     */
    private static final int __USERDATA_ISSET_ID = 1;
    private static final int __USERAVATAR_ISSET_ID = 2;
    private static final int __DATAVERSION_ISSET_ID = 3;
    private static final int __CLEARPERSONALDATA_ISSET_ID = 4;
    /**
     * Starts with all bits clear, so a freshly built record reports every field unset while its
     * values hold Java defaults of 0 and false.
     */
    private BitSet __isset_bit_vector = new BitSet(5);

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        // An EnumMap keeps entries in _Fields order, and every field is given DEFAULT requirement,
        // which is why validate has nothing to enforce.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.CONFIG, new FieldMetaData("config", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.USER_DATA, new FieldMetaData("userData", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.USER_AVATAR, new FieldMetaData("userAvatar", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.DATA_VERSION, new FieldMetaData("dataVersion", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.CLEAR_PERSONAL_DATA, new FieldMetaData("clearPersonalData", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
        // Wrapped as unmodifiable before publishing so callers cannot alter the shared metadata.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the metadata under this class in Thrift's global registry, keyed by the class
        // object.
        FieldMetaData.addStructMetaDataMap(SyncDataVersionResponse.class, metaDataMap);
    }

    public SyncDataVersionResponse() {
    }

    /**
     * Marks all five fields as set, so a record built here round-trips every value through the
     * tuple scheme as well as the standard one.
     */
    public SyncDataVersionResponse(
        int config,
        int userData,
        int userAvatar,
        int dataVersion,
        boolean clearPersonalData)
    {
        this();
        this.config = config;
        setConfigIsSet(true);
        this.userData = userData;
        setUserDataIsSet(true);
        this.userAvatar = userAvatar;
        setUserAvatarIsSet(true);
        this.dataVersion = dataVersion;
        setDataVersionIsSet(true);
        this.clearPersonalData = clearPersonalData;
        setClearPersonalDataIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SyncDataVersionResponse(SyncDataVersionResponse other) {
        // Clearing and then OR-ing copies the other record's presence bits into this vector
        // instead of sharing the other's BitSet object.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        this.config = other.config;
        this.userData = other.userData;
        this.userAvatar = other.userAvatar;
        this.dataVersion = other.dataVersion;
        this.clearPersonalData = other.clearPersonalData;
    }

    /**
     * All fields are primitives, so the copy constructor's field assignments already give an
     * independent record.
     */
    public SyncDataVersionResponse deepCopy() {
        return new SyncDataVersionResponse(this);
    }

    @Override
    public void clear() {
        // Resets both the presence bit and the value of each field, unlike the unset methods,
        // which only clear the bit.
        setConfigIsSet(false);
        this.config = 0;
        setUserDataIsSet(false);
        this.userData = 0;
        setUserAvatarIsSet(false);
        this.userAvatar = 0;
        setDataVersionIsSet(false);
        this.dataVersion = 0;
        setClearPersonalDataIsSet(false);
        this.clearPersonalData = false;
    }

    public int getConfig() {
        return this.config;
    }

    /**
     * Returns this so setters can be chained, for example new
     * SyncDataVersionResponse().setConfig(1).setDataVersion(3) leaves exactly bits 0 and 3 set.
     */
    public SyncDataVersionResponse setConfig(int config) {
        this.config = config;
        setConfigIsSet(true);
        return this;
    }

    /**
     * Only the presence bit is cleared; getConfig still returns the last stored value.
     */
    public void unsetConfig() {
        __isset_bit_vector.clear(__CONFIG_ISSET_ID);
    }

    /** Returns true if field config is set (has been assigned a value) and false otherwise */
    public boolean isSetConfig() {
        return __isset_bit_vector.get(__CONFIG_ISSET_ID);
    }

    /**
     * Lets a reader assign config directly and then record presence, which both schemes' read
     * methods do.
     */
    public void setConfigIsSet(boolean value) {
        __isset_bit_vector.set(__CONFIG_ISSET_ID, value);
    }

    public int getUserData() {
        return this.userData;
    }

    public SyncDataVersionResponse setUserData(int userData) {
        this.userData = userData;
        setUserDataIsSet(true);
        return this;
    }

    public void unsetUserData() {
        __isset_bit_vector.clear(__USERDATA_ISSET_ID);
    }

    /** Returns true if field userData is set (has been assigned a value) and false otherwise */
    public boolean isSetUserData() {
        return __isset_bit_vector.get(__USERDATA_ISSET_ID);
    }

    public void setUserDataIsSet(boolean value) {
        __isset_bit_vector.set(__USERDATA_ISSET_ID, value);
    }

    public int getUserAvatar() {
        return this.userAvatar;
    }

    public SyncDataVersionResponse setUserAvatar(int userAvatar) {
        this.userAvatar = userAvatar;
        setUserAvatarIsSet(true);
        return this;
    }

    public void unsetUserAvatar() {
        __isset_bit_vector.clear(__USERAVATAR_ISSET_ID);
    }

    /** Returns true if field userAvatar is set (has been assigned a value) and false otherwise */
    public boolean isSetUserAvatar() {
        return __isset_bit_vector.get(__USERAVATAR_ISSET_ID);
    }

    public void setUserAvatarIsSet(boolean value) {
        __isset_bit_vector.set(__USERAVATAR_ISSET_ID, value);
    }

    public int getDataVersion() {
        return this.dataVersion;
    }

    public SyncDataVersionResponse setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
        setDataVersionIsSet(true);
        return this;
    }

    public void unsetDataVersion() {
        __isset_bit_vector.clear(__DATAVERSION_ISSET_ID);
    }

    /** Returns true if field dataVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetDataVersion() {
        return __isset_bit_vector.get(__DATAVERSION_ISSET_ID);
    }

    public void setDataVersionIsSet(boolean value) {
        __isset_bit_vector.set(__DATAVERSION_ISSET_ID, value);
    }

    public boolean isClearPersonalData() {
        return this.clearPersonalData;
    }

    public SyncDataVersionResponse setClearPersonalData(boolean clearPersonalData) {
        this.clearPersonalData = clearPersonalData;
        setClearPersonalDataIsSet(true);
        return this;
    }

    public void unsetClearPersonalData() {
        __isset_bit_vector.clear(__CLEARPERSONALDATA_ISSET_ID);
    }

    /** Returns true if field clearPersonalData is set (has been assigned a value) and false otherwise */
    public boolean isSetClearPersonalData() {
        return __isset_bit_vector.get(__CLEARPERSONALDATA_ISSET_ID);
    }

    public void setClearPersonalDataIsSet(boolean value) {
        __isset_bit_vector.set(__CLEARPERSONALDATA_ISSET_ID, value);
    }

    /**
     * A null value unsets the field without touching its stored value; a non-null value must be an
     * Integer, or a Boolean for CLEAR_PERSONAL_DATA, or the cast throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
        case CONFIG:
            if (value == null) {
                unsetConfig();
            } else {
                setConfig((Integer)value);
            }
            break;

        case USER_DATA:
            if (value == null) {
                unsetUserData();
            } else {
                setUserData((Integer)value);
            }
            break;

        case USER_AVATAR:
            if (value == null) {
                unsetUserAvatar();
            } else {
                setUserAvatar((Integer)value);
            }
            break;

        case DATA_VERSION:
            if (value == null) {
                unsetDataVersion();
            } else {
                setDataVersion((Integer)value);
            }
            break;

        case CLEAR_PERSONAL_DATA:
            if (value == null) {
                unsetClearPersonalData();
            } else {
                setClearPersonalData((Boolean)value);
            }
            break;

        }
    }

    /**
     * Boxes the current value whether or not the field is set, so an unset config comes back as
     * Integer 0 or as its last stored value.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
        case CONFIG:
            return Integer.valueOf(getConfig());

        case USER_DATA:
            return Integer.valueOf(getUserData());

        case USER_AVATAR:
            return Integer.valueOf(getUserAvatar());

        case DATA_VERSION:
            return Integer.valueOf(getDataVersion());

        case CLEAR_PERSONAL_DATA:
            return Boolean.valueOf(isClearPersonalData());

        }
        // Reached only if the switch matches no case; a null field instead fails at the switch
        // itself with a NullPointerException.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // Rejects null explicitly with IllegalArgumentException before the switch, unlike
        // getFieldValue and setFieldValue.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case CONFIG:
            return isSetConfig();
        case USER_DATA:
            return isSetUserData();
        case USER_AVATAR:
            return isSetUserAvatar();
        case DATA_VERSION:
            return isSetDataVersion();
        case CLEAR_PERSONAL_DATA:
            return isSetClearPersonalData();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        // Any object that is not a SyncDataVersionResponse, including a subclass-unrelated type,
        // compares unequal; subclasses pass the instanceof test.
        if (that instanceof SyncDataVersionResponse)
            return this.equals((SyncDataVersionResponse)that);
        return false;
    }

    public boolean equals(SyncDataVersionResponse that) {
        if (that == null)
            return false;

        // Both presence flags are constant true, so each block reduces to comparing raw values and
        // never reads the isset bits; a record with config unset and 0 equals one with config set
        // to 0.
        boolean this_present_config = true;
        boolean that_present_config = true;
        if (this_present_config || that_present_config) {
            if (!(this_present_config && that_present_config))
                return false;
            if (this.config != that.config)
                return false;
        }

        boolean this_present_userData = true;
        boolean that_present_userData = true;
        if (this_present_userData || that_present_userData) {
            if (!(this_present_userData && that_present_userData))
                return false;
            if (this.userData != that.userData)
                return false;
        }

        boolean this_present_userAvatar = true;
        boolean that_present_userAvatar = true;
        if (this_present_userAvatar || that_present_userAvatar) {
            if (!(this_present_userAvatar && that_present_userAvatar))
                return false;
            if (this.userAvatar != that.userAvatar)
                return false;
        }

        boolean this_present_dataVersion = true;
        boolean that_present_dataVersion = true;
        if (this_present_dataVersion || that_present_dataVersion) {
            if (!(this_present_dataVersion && that_present_dataVersion))
                return false;
            if (this.dataVersion != that.dataVersion)
                return false;
        }

        boolean this_present_clearPersonalData = true;
        boolean that_present_clearPersonalData = true;
        if (this_present_clearPersonalData || that_present_clearPersonalData) {
            if (!(this_present_clearPersonalData && that_present_clearPersonalData))
                return false;
            if (this.clearPersonalData != that.clearPersonalData)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so any two records that equals treats as equal
        // also share a hash code.
        return 0;
    }

    /**
     * Orders by field in id order, and within each field an unset flag sorts before a set one
     * because Boolean false compares below true, then by value when both are set.
     */
    public int compareTo(SyncDataVersionResponse other) {
        // Records of different runtime classes are ordered by class name rather than by content.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // For example, if this record has config set and the other does not,
        // Boolean.TRUE.compareTo(false) gives 1 and this record sorts after the other without
        // comparing values.
        lastComparison = Boolean.valueOf(isSetConfig()).compareTo(other.isSetConfig());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetConfig()) {
            lastComparison = TBaseHelper.compareTo(this.config, other.config);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUserData()).compareTo(other.isSetUserData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUserData()) {
            lastComparison = TBaseHelper.compareTo(this.userData, other.userData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUserAvatar()).compareTo(other.isSetUserAvatar());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUserAvatar()) {
            lastComparison = TBaseHelper.compareTo(this.userAvatar, other.userAvatar);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDataVersion()).compareTo(other.isSetDataVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataVersion()) {
            lastComparison = TBaseHelper.compareTo(this.dataVersion, other.dataVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetClearPersonalData()).compareTo(other.isSetClearPersonalData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetClearPersonalData()) {
            lastComparison = TBaseHelper.compareTo(this.clearPersonalData, other.clearPersonalData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Delegates to findByThriftId, so an unknown id gives null.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // The protocol decides the encoding: its scheme class selects the standard or tuple
        // implementation from the schemes map.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        // Uses the same dispatch as read, so a record must be read back with a protocol of the
        // same scheme it was written with.
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Prints all five raw values whether or not they are set, for example
        // "SyncDataVersionResponse(config:1, userData:0, userAvatar:0, dataVersion:3,
        // clearPersonalData:false)".
        StringBuilder sb = new StringBuilder("SyncDataVersionResponse(");
        boolean first = true;

        sb.append("config:");
        sb.append(this.config);
        first = false;
        if (!first) sb.append(", ");
        sb.append("userData:");
        sb.append(this.userData);
        first = false;
        if (!first) sb.append(", ");
        sb.append("userAvatar:");
        sb.append(this.userAvatar);
        first = false;
        if (!first) sb.append(", ");
        sb.append("dataVersion:");
        sb.append(this.dataVersion);
        first = false;
        if (!first) sb.append(", ");
        sb.append("clearPersonalData:");
        sb.append(this.clearPersonalData);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks because no field is marked required; the standard scheme calls it after
     * reading and before writing.
     */
    public void validate() throws TException {
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        try {
            // TCompactProtocol uses the standard scheme, so Java serialization writes all five
            // tagged fields; a TException is rethrown as an IOException carrying only its message.
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new java.io.IOException(te.getMessage());
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        try {
            // deserialization skips field initializers, so the isset vector is created here
            __isset_bit_vector = new BitSet(1);
            // Decodes straight into this instance; fields that the stream omits stay at their
            // defaults with their bits clear.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new java.io.IOException(te.getMessage());
        }
    }

    /**
     * Returns a new scheme object on every call.
     */
    private static class SyncDataVersionResponseStandardSchemeFactory implements SchemeFactory {
        public SyncDataVersionResponseStandardScheme getScheme() {
            return new SyncDataVersionResponseStandardScheme();
        }
    }

    private static class SyncDataVersionResponseStandardScheme extends StandardScheme<SyncDataVersionResponse> {

        /**
         * Reads field headers until a STOP marker; each known id is accepted only when its wire
         * type matches, otherwise the value is skipped and its presence bit stays clear, so an id
         * 1 arriving as a string leaves config unset.
         */
        public void read(TProtocol iprot, SyncDataVersionResponse struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true)
            {
                schemeField = iprot.readFieldBegin();
                // STOP ends the struct; without this check the loop would keep reading past the
                // record.
                if (schemeField.type == TType.STOP) { 
                    break;
                }
                switch (schemeField.id) {
                    case 1: // CONFIG
                        if (schemeField.type == TType.I32) {
                            struct.config = iprot.readI32();
                            struct.setConfigIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // USER_DATA
                        if (schemeField.type == TType.I32) {
                            struct.userData = iprot.readI32();
                            struct.setUserDataIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // USER_AVATAR
                        if (schemeField.type == TType.I32) {
                            struct.userAvatar = iprot.readI32();
                            struct.setUserAvatarIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // DATA_VERSION
                        if (schemeField.type == TType.I32) {
                            struct.dataVersion = iprot.readI32();
                            struct.setDataVersionIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5: // CLEAR_PERSONAL_DATA
                        if (schemeField.type == TType.BOOL) {
                            struct.clearPersonalData = iprot.readBool();
                            struct.setClearPersonalDataIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown ids, for example 7, are skipped by their declared type so records
                    // carrying extra fields still decode.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Each field header must be closed before the next readFieldBegin, matching the
                // order the protocol expects.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs only after the whole struct, including readStructEnd, has been consumed.
            struct.validate();
        }

        /**
         * Writes all five fields unconditionally, ignoring the presence bits, so a reader using
         * this scheme sees every field as set even when the source had some unset.
         */
        public void write(TProtocol oprot, SyncDataVersionResponse struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            oprot.writeFieldBegin(CONFIG_FIELD_DESC);
            oprot.writeI32(struct.config);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(USER_DATA_FIELD_DESC);
            oprot.writeI32(struct.userData);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(USER_AVATAR_FIELD_DESC);
            oprot.writeI32(struct.userAvatar);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(DATA_VERSION_FIELD_DESC);
            oprot.writeI32(struct.dataVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(CLEAR_PERSONAL_DATA_FIELD_DESC);
            oprot.writeBool(struct.clearPersonalData);
            oprot.writeFieldEnd();
            // The STOP marker is what ends the reader's loop; fields must be written before it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class SyncDataVersionResponseTupleSchemeFactory implements SchemeFactory {
        public SyncDataVersionResponseTupleScheme getScheme() {
            return new SyncDataVersionResponseTupleScheme();
        }
    }

    /**
     * Encodes a compact form with no field headers, so the writer and reader must agree on bit
     * positions and value order exactly.
     */
    private static class SyncDataVersionResponseTupleScheme extends TupleScheme<SyncDataVersionResponse> {

        @Override
        public void write(TProtocol prot, SyncDataVersionResponse struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i marks field i in id order; for example, config and dataVersion set gives bits
            // 0 and 3.
            BitSet optionals = new BitSet();
            if (struct.isSetConfig()) {
                optionals.set(0);
            }
            if (struct.isSetUserData()) {
                optionals.set(1);
            }
            if (struct.isSetUserAvatar()) {
                optionals.set(2);
            }
            if (struct.isSetDataVersion()) {
                optionals.set(3);
            }
            if (struct.isSetClearPersonalData()) {
                optionals.set(4);
            }
            // The width of 5 must match readBitSet(5) in read, since the mask's encoded size
            // depends on it.
            oprot.writeBitSet(optionals, 5);
            // Values follow the mask in id order and only for set bits; with bits 0 and 3 set,
            // config then dataVersion are written as two I32 values.
            if (struct.isSetConfig()) {
                oprot.writeI32(struct.config);
            }
            if (struct.isSetUserData()) {
                oprot.writeI32(struct.userData);
            }
            if (struct.isSetUserAvatar()) {
                oprot.writeI32(struct.userAvatar);
            }
            if (struct.isSetDataVersion()) {
                oprot.writeI32(struct.dataVersion);
            }
            if (struct.isSetClearPersonalData()) {
                oprot.writeBool(struct.clearPersonalData);
            }
        }

        @Override
        public void read(TProtocol prot, SyncDataVersionResponse struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reads the five-bit mask first, then consumes values in the same order the writer
            // emitted them; fields whose bit is clear are left untouched, so their values and
            // presence bits stay as they were before read.
            BitSet incoming = iprot.readBitSet(5);
            if (incoming.get(0)) {
                struct.config = iprot.readI32();
                struct.setConfigIsSet(true);
            }
            if (incoming.get(1)) {
                struct.userData = iprot.readI32();
                struct.setUserDataIsSet(true);
            }
            if (incoming.get(2)) {
                struct.userAvatar = iprot.readI32();
                struct.setUserAvatarIsSet(true);
            }
            if (incoming.get(3)) {
                struct.dataVersion = iprot.readI32();
                struct.setDataVersionIsSet(true);
            }
            if (incoming.get(4)) {
                struct.clearPersonalData = iprot.readBool();
                struct.setClearPersonalDataIsSet(true);
            }
        }
    }

}
