/*
 * Holds one record of six string-or-boolean fields and two 64-bit numbers, and converts it to and
 * from Thrift protocols. The wire layout comes from the field ids and types in the TField
 * descriptors, which the _Fields enum mirrors. read and write pick a codec from the schemes map by
 * the protocol's scheme class. The standard codec writes tagged fields and skips unknown ones; the
 * tuple codec writes an 8-bit presence mask and then only the present values, in a fixed order.
 * String fields count as present when non-null, while isDir, shareTime and shareSize are tracked
 * by bits in __isset_bit_vector that the setters, the full constructor, clear and both readers
 * keep in step.
 */
package ND;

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

public class ShareItem implements TBase<ShareItem, ShareItem._Fields>, java.io.Serializable, Cloneable {
    /**
     * Passed only to writeStructBegin in the standard codec; it carries the struct name and no
     * field information.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ShareItem");

    /**
     * The types are Thrift TType codes, and the short is the field id used on the wire. Ids and
     * types must stay as they are, or older and newer peers will skip or misread each other's
     * fields.
     */
    private static final TField OBJ_ID_FIELD_DESC = new TField("objId", TType.STRING, (short) 1);
    private static final TField IS_DIR_FIELD_DESC = new TField("isDir", TType.BOOL, (short) 2);
    private static final TField SHARE_TO_FIELD_DESC = new TField("shareTo", TType.STRING, (short) 3);
    private static final TField SHARE_TO_NAME_FIELD_DESC = new TField("shareToName", TType.STRING, (short) 4);
    private static final TField NEW_ID_FIELD_DESC = new TField("newId", TType.STRING, (short) 5);
    private static final TField OBJ_NAME_FIELD_DESC = new TField("objName", TType.STRING, (short) 6);
    /**
     * Both numeric fields are declared I64, so the standard reader accepts id 7 or 8 only when the
     * incoming type is I64; a peer sending, say, an I32 under id 7 has that field skipped, and
     * shareTime keeps whatever value it had.
     */
    private static final TField SHARE_TIME_FIELD_DESC = new TField("shareTime", TType.I64, (short) 7);
    private static final TField SHARE_SIZE_FIELD_DESC = new TField("shareSize", TType.I64, (short) 8);

    /**
     * read and write look up the protocol's getScheme() result here. Only the standard and tuple
     * classes are registered, so a protocol reporting any other scheme class gets null from get
     * and the call fails with NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        // Tagged-field protocols such as TBinaryProtocol and TCompactProtocol report
        // StandardScheme, while TTupleProtocol reports TupleScheme and gets the positional codec.
        schemes.put(StandardScheme.class, new ShareItemStandardSchemeFactory());
        schemes.put(TupleScheme.class, new ShareItemTupleSchemeFactory());
    }

    /**
     * The fields are public, so code can assign them directly. A direct String assignment is
     * reflected at once by isSetObjId and friends, because string presence is just non-null.
     */
    public String objId;
    /**
     * Assigning a primitive field directly does not touch its isset bit. For example,
     * item.shareTime = 5 on a fresh instance leaves isSetShareTime false, so the tuple codec omits
     * it, while the standard codec still writes 5.
     */
    public boolean isDir;
    public String shareTo;
    public String shareToName;
    public String newId;
    public String objName;
    public long shareTime;
    public long shareSize;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    @SuppressWarnings("all")
    public enum _Fields implements TFieldIdEnum {
        /**
         * Each constant's id must equal the id in the matching TField descriptor and the case in
         * findByThriftId. Both codecs dispatch on raw ids, not on these constants, so changing one
         * place alone silently desynchronizes them.
         */
        OBJ_ID((short) 1, "objId"), IS_DIR((short) 2, "isDir"), SHARE_TO((short) 3, "shareTo"), SHARE_TO_NAME((short) 4, "shareToName"), NEW_ID((short) 5, "newId"), OBJ_NAME((short) 6,
                "objName"), SHARE_TIME((short) 7, "shareTime"), SHARE_SIZE((short) 8, "shareSize");

        /**
         * Filled once in the static block below from every constant's getFieldName, so lookups use
         * the exact declared names such as "shareToName", case-sensitively.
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
        @SuppressWarnings("all")
        public static _Fields findByThriftId(int fieldId) {
            // Ids outside 1..8 fall to default and return null. fieldForId passes that null
            // straight back to callers.
            switch (fieldId) {
            case 1: // OBJ_ID
                return OBJ_ID;
            case 2: // IS_DIR
                return IS_DIR;
            case 3: // SHARE_TO
                return SHARE_TO;
            case 4: // SHARE_TO_NAME
                return SHARE_TO_NAME;
            case 5: // NEW_ID
                return NEW_ID;
            case 6: // OBJ_NAME
                return OBJ_NAME;
            case 7: // SHARE_TIME
                return SHARE_TIME;
            case 8: // SHARE_SIZE
                return SHARE_SIZE;
            default:
                return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
         */
        @SuppressWarnings("all")
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // This is the variant to use where an unknown id is a programming error rather than
            // data from a newer peer; for example, id 9 throws IllegalArgumentException instead of
            // returning null.
            _Fields fields = findByThriftId(fieldId);
            if (fields == null)
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        @SuppressWarnings("all")
        public static _Fields findByName(String name) {
            // An unknown or null name returns null, because HashMap.get returns null for absent
            // keys.
            return byName.get(name);
        }

        /**
         * The id used on the wire; kept in a short to match TField.id.
         */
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
    private static final int __ISDIR_ISSET_ID = 0;
    /**
     * Bit positions inside __isset_bit_vector: 0 is isDir, 1 is shareTime and 2 is shareSize. Only
     * the primitive fields need bits, since they cannot be null and so cannot show absence
     * themselves.
     */
    private static final int __SHARETIME_ISSET_ID = 1;
    private static final int __SHARESIZE_ISSET_ID = 2;
    /**
     * The 3 is only an initial size hint. BitSet grows on set, so adding a fourth primitive field
     * requires only a new index constant.
     */
    private BitSet __isset_bit_vector = new BitSet(3);

    /**
     * Unmodifiable and keyed by _Fields, so callers can inspect field names, requirement levels
     * and types but cannot alter them.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        // Every field has the default requirement, so none is optional or required and validate
        // has nothing to enforce.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.OBJ_ID, new FieldMetaData("objId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.IS_DIR, new FieldMetaData("isDir", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.SHARE_TO, new FieldMetaData("shareTo", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SHARE_TO_NAME, new FieldMetaData("shareToName", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.NEW_ID, new FieldMetaData("newId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.OBJ_NAME, new FieldMetaData("objName", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SHARE_TIME, new FieldMetaData("shareTime", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.SHARE_SIZE, new FieldMetaData("shareSize", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map globally, so FieldMetaData.getStructMetaDataMap(ShareItem.class)
        // returns this same map; it runs once, when the class initializes.
        FieldMetaData.addStructMetaDataMap(ShareItem.class, metaDataMap);
    }

    /**
     * Leaves strings null, isDir false and both numbers 0, with every isset bit clear, so isSet
     * returns false for all eight fields.
     */
    public ShareItem() {
    }

    /**
     * The three primitive bits are always set here, whatever values are passed, while string
     * presence follows the arguments. For example, new ShareItem(null, false, null, null, null,
     * null, 0, 0) reports isSetObjId false but isSetIsDir, isSetShareTime and isSetShareSize true.
     */
    public ShareItem(String objId, boolean isDir, String shareTo, String shareToName, String newId, String objName, long shareTime, long shareSize) {
        this();
        this.objId = objId;
        this.isDir = isDir;
        setIsDirIsSet(true);
        this.shareTo = shareTo;
        this.shareToName = shareToName;
        this.newId = newId;
        this.objName = objName;
        this.shareTime = shareTime;
        setShareTimeIsSet(true);
        this.shareSize = shareSize;
        setShareSizeIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ShareItem(ShareItem other) {
        // Clearing and then OR-ing copies the other instance's three presence bits exactly, so the
        // copy reports the same isSet results for the primitive fields.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetObjId()) {
            // Sharing the String reference is enough for a full copy, because String is immutable.
            this.objId = other.objId;
        }
        // Primitive values are copied whether or not they are marked set; their presence comes
        // from the bit copy above, not from these assignments.
        this.isDir = other.isDir;
        if (other.isSetShareTo()) {
            this.shareTo = other.shareTo;
        }
        if (other.isSetShareToName()) {
            this.shareToName = other.shareToName;
        }
        if (other.isSetNewId()) {
            this.newId = other.newId;
        }
        if (other.isSetObjName()) {
            this.objName = other.objName;
        }
        this.shareTime = other.shareTime;
        this.shareSize = other.shareSize;
    }

    public ShareItem deepCopy() {
        // Delegates to the copy constructor, so both paths produce the same result.
        return new ShareItem(this);
    }

    @Override
    public void clear() {
        // Returns the instance to the same state the no-arg constructor gives. Each primitive's
        // bit is cleared together with resetting its value, so neither codec sees a stale presence
        // bit.
        this.objId = null;
        setIsDirIsSet(false);
        this.isDir = false;
        this.shareTo = null;
        this.shareToName = null;
        this.newId = null;
        this.objName = null;
        setShareTimeIsSet(false);
        this.shareTime = 0;
        setShareSizeIsSet(false);
        this.shareSize = 0;
    }

    public String getObjId() {
        return this.objId;
    }

    /**
     * Returns this so setters can be chained. Passing null is the same as calling unsetObjId.
     */
    public ShareItem setObjId(String objId) {
        this.objId = objId;
        return this;
    }

    public void unsetObjId() {
        this.objId = null;
    }

    /** Returns true if field objId is set (has been assigned a value) and false otherwise */
    public boolean isSetObjId() {
        return this.objId != null;
    }

    /**
     * Passing true does nothing, since presence of a string is just a non-null value. The readers
     * call it with true after assigning, where it has no effect; only false changes state, by
     * nulling the field.
     */
    public void setObjIdIsSet(boolean __value) {
        if (!__value) {
            this.objId = null;
        }
    }

    public boolean isIsDir() {
        return this.isDir;
    }

    /**
     * Always marks isDir present, even when the value is false, which is what lets the tuple codec
     * send an explicit false.
     */
    public ShareItem setIsDir(boolean isDir) {
        this.isDir = isDir;
        setIsDirIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit and keeps the stored value. isIsDir still returns the old
     * value, and the standard writer still emits it, because that writer ignores the bits.
     */
    public void unsetIsDir() {
        __isset_bit_vector.clear(__ISDIR_ISSET_ID);
    }

    /** Returns true if field isDir is set (has been assigned a value) and false otherwise */
    public boolean isSetIsDir() {
        return __isset_bit_vector.get(__ISDIR_ISSET_ID);
    }

    public void setIsDirIsSet(boolean __value) {
        // BitSet.set(index, boolean) both sets and clears, so this single call serves set and
        // unset.
        __isset_bit_vector.set(__ISDIR_ISSET_ID, __value);
    }

    public String getShareTo() {
        return this.shareTo;
    }

    public ShareItem setShareTo(String shareTo) {
        this.shareTo = shareTo;
        return this;
    }

    public void unsetShareTo() {
        this.shareTo = null;
    }

    /** Returns true if field shareTo is set (has been assigned a value) and false otherwise */
    public boolean isSetShareTo() {
        return this.shareTo != null;
    }

    public void setShareToIsSet(boolean __value) {
        if (!__value) {
            this.shareTo = null;
        }
    }

    public String getShareToName() {
        return this.shareToName;
    }

    public ShareItem setShareToName(String shareToName) {
        this.shareToName = shareToName;
        return this;
    }

    public void unsetShareToName() {
        this.shareToName = null;
    }

    /** Returns true if field shareToName is set (has been assigned a value) and false otherwise */
    public boolean isSetShareToName() {
        return this.shareToName != null;
    }

    public void setShareToNameIsSet(boolean __value) {
        if (!__value) {
            this.shareToName = null;
        }
    }

    public String getNewId() {
        return this.newId;
    }

    public ShareItem setNewId(String newId) {
        this.newId = newId;
        return this;
    }

    public void unsetNewId() {
        this.newId = null;
    }

    /** Returns true if field newId is set (has been assigned a value) and false otherwise */
    public boolean isSetNewId() {
        return this.newId != null;
    }

    public void setNewIdIsSet(boolean __value) {
        if (!__value) {
            this.newId = null;
        }
    }

    public String getObjName() {
        return this.objName;
    }

    public ShareItem setObjName(String objName) {
        this.objName = objName;
        return this;
    }

    public void unsetObjName() {
        this.objName = null;
    }

    /** Returns true if field objName is set (has been assigned a value) and false otherwise */
    public boolean isSetObjName() {
        return this.objName != null;
    }

    public void setObjNameIsSet(boolean __value) {
        if (!__value) {
            this.objName = null;
        }
    }

    public long getShareTime() {
        return this.shareTime;
    }

    public ShareItem setShareTime(long shareTime) {
        // Value first, then bit; both are needed for the tuple codec to emit the value.
        this.shareTime = shareTime;
        setShareTimeIsSet(true);
        return this;
    }

    public void unsetShareTime() {
        // Like unsetIsDir, only the bit is cleared; getShareTime keeps returning the last value.
        __isset_bit_vector.clear(__SHARETIME_ISSET_ID);
    }

    /** Returns true if field shareTime is set (has been assigned a value) and false otherwise */
    public boolean isSetShareTime() {
        return __isset_bit_vector.get(__SHARETIME_ISSET_ID);
    }

    public void setShareTimeIsSet(boolean __value) {
        __isset_bit_vector.set(__SHARETIME_ISSET_ID, __value);
    }

    public long getShareSize() {
        return this.shareSize;
    }

    public ShareItem setShareSize(long shareSize) {
        this.shareSize = shareSize;
        setShareSizeIsSet(true);
        return this;
    }

    public void unsetShareSize() {
        __isset_bit_vector.clear(__SHARESIZE_ISSET_ID);
    }

    /** Returns true if field shareSize is set (has been assigned a value) and false otherwise */
    public boolean isSetShareSize() {
        return __isset_bit_vector.get(__SHARESIZE_ISSET_ID);
    }

    public void setShareSizeIsSet(boolean __value) {
        __isset_bit_vector.set(__SHARESIZE_ISSET_ID, __value);
    }

    /**
     * A null value unsets the field; any other value is cast to the field's boxed type. A
     * mismatched type, such as an Integer for SHARE_TIME, throws ClassCastException rather than
     * converting.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
        case OBJ_ID:
            if (value == null) {
                unsetObjId();
            } else {
                setObjId((String) value);
            }
            break;

        case IS_DIR:
            if (value == null) {
                unsetIsDir();
            } else {
                // Unboxing happens in the call, and setIsDir then marks the field present.
                setIsDir((Boolean) value);
            }
            break;

        case SHARE_TO:
            if (value == null) {
                unsetShareTo();
            } else {
                setShareTo((String) value);
            }
            break;

        case SHARE_TO_NAME:
            if (value == null) {
                unsetShareToName();
            } else {
                setShareToName((String) value);
            }
            break;

        case NEW_ID:
            if (value == null) {
                unsetNewId();
            } else {
                setNewId((String) value);
            }
            break;

        case OBJ_NAME:
            if (value == null) {
                unsetObjName();
            } else {
                setObjName((String) value);
            }
            break;

        case SHARE_TIME:
            if (value == null) {
                unsetShareTime();
            } else {
                setShareTime((Long) value);
            }
            break;

        case SHARE_SIZE:
            if (value == null) {
                unsetShareSize();
            } else {
                setShareSize((Long) value);
            }
            break;

        }
    }

    /**
     * Primitive fields are boxed and returned even when their isset bit is clear, so for example
     * an unset shareTime still yields its stored long.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
        case OBJ_ID:
            return getObjId();

        case IS_DIR:
            return Boolean.valueOf(isIsDir());

        case SHARE_TO:
            return getShareTo();

        case SHARE_TO_NAME:
            return getShareToName();

        case NEW_ID:
            return getNewId();

        case OBJ_NAME:
            return getObjName();

        case SHARE_TIME:
            return Long.valueOf(getShareTime());

        case SHARE_SIZE:
            return Long.valueOf(getShareSize());

        }
        // Every constant returns from the switch above, so no constant reaches this throw. A null
        // field fails earlier, with NullPointerException, when the switch reads the enum.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // The explicit check makes a null argument fail with IllegalArgumentException instead of a
        // NullPointerException from the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case OBJ_ID:
            return isSetObjId();
        case IS_DIR:
            return isSetIsDir();
        case SHARE_TO:
            return isSetShareTo();
        case SHARE_TO_NAME:
            return isSetShareToName();
        case NEW_ID:
            return isSetNewId();
        case OBJ_NAME:
            return isSetObjName();
        case SHARE_TIME:
            return isSetShareTime();
        case SHARE_SIZE:
            return isSetShareSize();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        // Anything that is not a ShareItem, including null, compares unequal.
        if (that instanceof ShareItem)
            return this.equals((ShareItem) that);
        return false;
    }

    public boolean equals(ShareItem that) {
        if (that == null)
            return false;

        // A string field matches when both sides are null, or when both are non-null and
        // String.equals agrees; exactly one null makes the instances unequal.
        boolean this_present_objId = true && this.isSetObjId();
        boolean that_present_objId = true && that.isSetObjId();
        if (this_present_objId || that_present_objId) {
            if (!(this_present_objId && that_present_objId))
                return false;
            if (!this.objId.equals(that.objId))
                return false;
        }

        // The primitive fields are treated as always present, so their isset bits play no part
        // here. For example, an instance whose isDir bit is clear and another with setIsDir(false)
        // are equal on this field.
        boolean this_present_isDir = true;
        boolean that_present_isDir = true;
        if (this_present_isDir || that_present_isDir) {
            if (!(this_present_isDir && that_present_isDir))
                return false;
            if (this.isDir != that.isDir)
                return false;
        }

        boolean this_present_shareTo = true && this.isSetShareTo();
        boolean that_present_shareTo = true && that.isSetShareTo();
        if (this_present_shareTo || that_present_shareTo) {
            if (!(this_present_shareTo && that_present_shareTo))
                return false;
            if (!this.shareTo.equals(that.shareTo))
                return false;
        }

        boolean this_present_shareToName = true && this.isSetShareToName();
        boolean that_present_shareToName = true && that.isSetShareToName();
        if (this_present_shareToName || that_present_shareToName) {
            if (!(this_present_shareToName && that_present_shareToName))
                return false;
            if (!this.shareToName.equals(that.shareToName))
                return false;
        }

        boolean this_present_newId = true && this.isSetNewId();
        boolean that_present_newId = true && that.isSetNewId();
        if (this_present_newId || that_present_newId) {
            if (!(this_present_newId && that_present_newId))
                return false;
            if (!this.newId.equals(that.newId))
                return false;
        }

        boolean this_present_objName = true && this.isSetObjName();
        boolean that_present_objName = true && that.isSetObjName();
        if (this_present_objName || that_present_objName) {
            if (!(this_present_objName && that_present_objName))
                return false;
            if (!this.objName.equals(that.objName))
                return false;
        }

        // Same rule for both numbers: only the raw long values are compared, so two fresh
        // instances and two instances set to 0 via the setters are equal.
        boolean this_present_shareTime = true;
        boolean that_present_shareTime = true;
        if (this_present_shareTime || that_present_shareTime) {
            if (!(this_present_shareTime && that_present_shareTime))
                return false;
            if (this.shareTime != that.shareTime)
                return false;
        }

        boolean this_present_shareSize = true;
        boolean that_present_shareSize = true;
        if (this_present_shareSize || that_present_shareSize) {
            if (!(this_present_shareSize && that_present_shareSize))
                return false;
            if (this.shareSize != that.shareSize)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same constant for every instance, so objects that equals treats as equal
        // always share a hash code.
        return 0;
    }

    @Override
    public int compareTo(ShareItem other) {
        // Instances of different runtime classes, such as a subclass, are ordered by class name
        // before any field is looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Fields are compared in id order, presence first. Boolean ordering puts false before
        // true, so an item missing objId sorts before one that has it, whatever the values.
        lastComparison = Boolean.valueOf(isSetObjId()).compareTo(other.isSetObjId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetObjId()) {
            lastComparison = TBaseHelper.compareTo(this.objId, other.objId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Here presence comes from the isset bit, unlike equals. An item with isDir's bit clear
        // sorts before one with the bit set, even when both hold false and equals returns true for
        // them.
        lastComparison = Boolean.valueOf(isSetIsDir()).compareTo(other.isSetIsDir());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsDir()) {
            // TBaseHelper orders booleans with false before true.
            lastComparison = TBaseHelper.compareTo(this.isDir, other.isDir);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShareTo()).compareTo(other.isSetShareTo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShareTo()) {
            lastComparison = TBaseHelper.compareTo(this.shareTo, other.shareTo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShareToName()).compareTo(other.isSetShareToName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShareToName()) {
            lastComparison = TBaseHelper.compareTo(this.shareToName, other.shareToName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetNewId()).compareTo(other.isSetNewId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNewId()) {
            lastComparison = TBaseHelper.compareTo(this.newId, other.newId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetObjName()).compareTo(other.isSetObjName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetObjName()) {
            lastComparison = TBaseHelper.compareTo(this.objName, other.objName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Numbers are compared only when both sides mark them present, and then by numeric value;
        // for example, a shareTime of 3 sorts before 10.
        lastComparison = Boolean.valueOf(isSetShareTime()).compareTo(other.isSetShareTime());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShareTime()) {
            lastComparison = TBaseHelper.compareTo(this.shareTime, other.shareTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShareSize()).compareTo(other.isSetShareSize());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShareSize()) {
            lastComparison = TBaseHelper.compareTo(this.shareSize, other.shareSize);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public _Fields fieldForId(int fieldId) {
        // Returns null for unknown ids rather than throwing.
        return _Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // Neither codec clears the instance first, so any field absent from the input keeps its
        // current value. Call clear beforehand to reuse an instance for a fresh read.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Values are printed whatever their presence: null strings appear as null, and primitives
        // show their stored values even when unset.
        StringBuilder sb = new StringBuilder("ShareItem(");
        boolean first = true;

        sb.append("objId:");
        if (this.objId == null) {
            sb.append("null");
        } else {
            sb.append(this.objId);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("isDir:");
        sb.append(this.isDir);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("shareTo:");
        if (this.shareTo == null) {
            sb.append("null");
        } else {
            sb.append(this.shareTo);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("shareToName:");
        if (this.shareToName == null) {
            sb.append("null");
        } else {
            sb.append(this.shareToName);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("newId:");
        if (this.newId == null) {
            sb.append("null");
        } else {
            sb.append(this.newId);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("objName:");
        if (this.objName == null) {
            sb.append("null");
        } else {
            sb.append(this.objName);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("shareTime:");
        sb.append(this.shareTime);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("shareSize:");
        sb.append(this.shareSize);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has nothing to check, because every field uses the default requirement. The standard codec
     * still calls it after reading and before writing, so rules added here apply to those paths.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization of this class is replaced by the compact-protocol encoding, which goes
     * through the standard codec. A TException becomes an IOException that carries only the
     * message.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new java.io.IOException(te.getMessage());
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        try {
            // java serialization doesn't call the default constructor, so the bit vector has to be created here
            __isset_bit_vector = new BitSet(1);
            // No constructor or field initializer runs during deserialization, so the fields start
            // at Java defaults. Any field missing from the stream therefore stays null, false or
            // 0.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new java.io.IOException(te.getMessage());
        }
    }

    private static class ShareItemStandardSchemeFactory implements SchemeFactory {
        public ShareItemStandardScheme getScheme() {
            return new ShareItemStandardScheme();
        }
    }

    private static class ShareItemStandardScheme extends StandardScheme<ShareItem> {

        /**
         * Reads field headers until STOP. A field is taken only when both its id and wire type
         * match; a known id with the wrong type, or an id outside 1..8, is consumed with skip and
         * ignored. For example, an id-9 field sent by a newer peer is dropped without error.
         */
        public void read(TProtocol iprot, ShareItem struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                case 1: // OBJ_ID
                    if (schemeField.type == TType.STRING) {
                        struct.objId = iprot.readString();
                        // No effect for strings, since the non-null value already marks the field
                        // present.
                        struct.setObjIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2: // IS_DIR
                    if (schemeField.type == TType.BOOL) {
                        struct.isDir = iprot.readBool();
                        // Setting the bit is what makes a received false distinguishable from an
                        // absent field for isSetIsDir and compareTo.
                        struct.setIsDirIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 3: // SHARE_TO
                    if (schemeField.type == TType.STRING) {
                        struct.shareTo = iprot.readString();
                        struct.setShareToIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 4: // SHARE_TO_NAME
                    if (schemeField.type == TType.STRING) {
                        struct.shareToName = iprot.readString();
                        struct.setShareToNameIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 5: // NEW_ID
                    if (schemeField.type == TType.STRING) {
                        struct.newId = iprot.readString();
                        struct.setNewIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 6: // OBJ_NAME
                    if (schemeField.type == TType.STRING) {
                        struct.objName = iprot.readString();
                        struct.setObjNameIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 7: // SHARE_TIME
                    if (schemeField.type == TType.I64) {
                        struct.shareTime = iprot.readI64();
                        struct.setShareTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 8: // SHARE_SIZE
                    if (schemeField.type == TType.I64) {
                        struct.shareSize = iprot.readI64();
                        struct.setShareSizeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Must be called after every field, including skipped ones, so the protocol stays
                // aligned for the next header.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs after readStructEnd, so the whole struct has been consumed before any rule
            // could reject it.
            struct.validate();
        }

        /**
         * Strings are written only when non-null, but isDir, shareTime and shareSize are always
         * written, whatever their isset bits say. A round trip through this codec therefore marks
         * all three present on the reading side.
         */
        public void write(TProtocol oprot, ShareItem struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.objId != null) {
                oprot.writeFieldBegin(OBJ_ID_FIELD_DESC);
                oprot.writeString(struct.objId);
                oprot.writeFieldEnd();
            }
            // isDir goes out unconditionally, so a reader always receives it, including a default
            // false from an instance that never set it.
            oprot.writeFieldBegin(IS_DIR_FIELD_DESC);
            oprot.writeBool(struct.isDir);
            oprot.writeFieldEnd();
            if (struct.shareTo != null) {
                oprot.writeFieldBegin(SHARE_TO_FIELD_DESC);
                oprot.writeString(struct.shareTo);
                oprot.writeFieldEnd();
            }
            if (struct.shareToName != null) {
                oprot.writeFieldBegin(SHARE_TO_NAME_FIELD_DESC);
                oprot.writeString(struct.shareToName);
                oprot.writeFieldEnd();
            }
            if (struct.newId != null) {
                oprot.writeFieldBegin(NEW_ID_FIELD_DESC);
                oprot.writeString(struct.newId);
                oprot.writeFieldEnd();
            }
            if (struct.objName != null) {
                oprot.writeFieldBegin(OBJ_NAME_FIELD_DESC);
                oprot.writeString(struct.objName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(SHARE_TIME_FIELD_DESC);
            oprot.writeI64(struct.shareTime);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(SHARE_SIZE_FIELD_DESC);
            oprot.writeI64(struct.shareSize);
            oprot.writeFieldEnd();
            // The STOP marker is what ends the reader's loop; without it the reader would treat
            // the following bytes as another field header.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class ShareItemTupleSchemeFactory implements SchemeFactory {
        public ShareItemTupleScheme getScheme() {
            return new ShareItemTupleScheme();
        }
    }

    private static class ShareItemTupleScheme extends TupleScheme<ShareItem> {

        @Override
        public void write(TProtocol prot, ShareItem struct) throws TException {
            // The cast holds because this codec is chosen only when the protocol reports
            // TupleScheme, which TTupleProtocol does.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i stands for field id i+1. For example, an item with only objId and shareSize
            // set gives bits 0 and 7, followed on the wire by just those two values.
            BitSet optionals = new BitSet();
            if (struct.isSetObjId()) {
                optionals.set(0);
            }
            if (struct.isSetIsDir()) {
                optionals.set(1);
            }
            if (struct.isSetShareTo()) {
                optionals.set(2);
            }
            if (struct.isSetShareToName()) {
                optionals.set(3);
            }
            if (struct.isSetNewId()) {
                optionals.set(4);
            }
            if (struct.isSetObjName()) {
                optionals.set(5);
            }
            if (struct.isSetShareTime()) {
                optionals.set(6);
            }
            if (struct.isSetShareSize()) {
                optionals.set(7);
            }
            // Exactly 8 bits are written, one per field. The values that follow must keep this
            // same order, because the tuple encoding carries no field ids and the reader relies on
            // position alone.
            oprot.writeBitSet(optionals, 8);
            if (struct.isSetObjId()) {
                oprot.writeString(struct.objId);
            }
            if (struct.isSetIsDir()) {
                oprot.writeBool(struct.isDir);
            }
            if (struct.isSetShareTo()) {
                oprot.writeString(struct.shareTo);
            }
            if (struct.isSetShareToName()) {
                oprot.writeString(struct.shareToName);
            }
            if (struct.isSetNewId()) {
                oprot.writeString(struct.newId);
            }
            if (struct.isSetObjName()) {
                oprot.writeString(struct.objName);
            }
            // Unlike the standard codec, primitives here follow their isset bits, so a number
            // assigned directly to the public field without its setter is not sent.
            if (struct.isSetShareTime()) {
                oprot.writeI64(struct.shareTime);
            }
            if (struct.isSetShareSize()) {
                oprot.writeI64(struct.shareSize);
            }
        }

        @Override
        public void read(TProtocol prot, ShareItem struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // The bit count must match the writer's 8. Both peers must share the same field list
            // and order, since there are no ids or types to skip by, and unknown fields cannot be
            // tolerated.
            BitSet incoming = iprot.readBitSet(8);
            if (incoming.get(0)) {
                struct.objId = iprot.readString();
                struct.setObjIdIsSet(true);
            }
            if (incoming.get(1)) {
                // Setting the bit after the read keeps presence exactly as the sender reported it,
                // so a tuple round trip preserves isset state, unlike the standard codec.
                struct.isDir = iprot.readBool();
                struct.setIsDirIsSet(true);
            }
            if (incoming.get(2)) {
                struct.shareTo = iprot.readString();
                struct.setShareToIsSet(true);
            }
            if (incoming.get(3)) {
                struct.shareToName = iprot.readString();
                struct.setShareToNameIsSet(true);
            }
            if (incoming.get(4)) {
                struct.newId = iprot.readString();
                struct.setNewIdIsSet(true);
            }
            if (incoming.get(5)) {
                struct.objName = iprot.readString();
                struct.setObjNameIsSet(true);
            }
            if (incoming.get(6)) {
                struct.shareTime = iprot.readI64();
                struct.setShareTimeIsSet(true);
            }
            // Fields whose bits are clear are left untouched, so a reused instance keeps old
            // values there. This codec also never calls validate.
            if (incoming.get(7)) {
                struct.shareSize = iprot.readI64();
                struct.setShareSizeIsSet(true);
            }
        }
    }

}
