/*
 * Holds one phone record as five public fields and moves it through Apache Thrift protocols and
 * Java serialization. Each primitive field (PhoneType, IsDefault, SecurityLevel, IsShow) has a bit
 * in a shared BitSet that records whether it was assigned, while PhoneNumber counts as assigned
 * when it is non-null. read and write pick a scheme by the protocol's scheme class. The standard
 * scheme writes tagged fields with ids 1 to 5 and, on read, skips unknown or mistyped ones. The
 * tuple scheme writes a 5-bit presence mask followed by only the present values. Java
 * serialization routes through the same write and read using the compact protocol.
 */
package im;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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

/**
 * equals compares only values, while compareTo looks at the isset flags first, so a maintainer
 * changing either should keep in mind they order and match objects by different rules.
 */
public class Phone implements TBase<Phone, Phone._Fields>, Serializable, Cloneable {
  /**
   * The field descriptors below pair each wire name with its type and id; those ids must stay in
   * step with the _Fields ids and with the case labels in the standard scheme's read.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Phone");

  private static final TField PHONE_TYPE_FIELD_DESC = new TField("PhoneType", TType.I32, (short)1);
  private static final TField PHONE_NUMBER_FIELD_DESC = new TField("PhoneNumber", TType.STRING, (short)2);
  private static final TField IS_DEFAULT_FIELD_DESC = new TField("IsDefault", TType.BOOL, (short)3);
  private static final TField SECURITY_LEVEL_FIELD_DESC = new TField("SecurityLevel", TType.I32, (short)4);
  private static final TField IS_SHOW_FIELD_DESC = new TField("IsShow", TType.BOOL, (short)5);

  /**
   * Keyed by the scheme class a protocol reports through getScheme(); a protocol whose scheme
   * class has no entry here gets null from get, and read or write then fails with a
   * NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new PhoneStandardSchemeFactory());
    schemes.put(TupleScheme.class, new PhoneTupleSchemeFactory());
  }

  /**
   * Assigning these public fields directly does not touch the isset bits; only the setters, the
   * five-argument constructor and the schemes' read methods set them.
   */
  public int PhoneType;
  public String PhoneNumber;
  public boolean IsDefault;
  public int SecurityLevel;
  public boolean IsShow;


  
  /**
   * Maps between the numeric Thrift ids and the wire names, and is the key type for setFieldValue,
   * getFieldValue, isSet and metaDataMap.
   */
  public enum _Fields implements TFieldIdEnum {
    PHONE_TYPE((short)1, "PhoneType"),
    PHONE_NUMBER((short)2, "PhoneNumber"),
    IS_DEFAULT((short)3, "IsDefault"),
    SECURITY_LEVEL((short)4, "SecurityLevel"),
    IS_SHOW((short)5, "IsShow");

    /**
     * Filled once at class initialization from every constant, keyed by the exact wire name, so
     * "PhoneType" finds PHONE_TYPE but "phoneType" finds nothing.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    
    /**
     * Any id outside 1 to 5, such as 0 or 6, yields null rather than an exception, and fieldForId
     * passes that null straight through.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: 
          return PHONE_TYPE;
        case 2: 
          return PHONE_NUMBER;
        case 3: 
          return IS_DEFAULT;
        case 4: 
          return SECURITY_LEVEL;
        case 5: 
          return IS_SHOW;
        default:
          return null;
      }
    }

    
    /**
     * Turns the null from findByThriftId into an IllegalArgumentException, for example "Field 7
     * doesn't exist!" for id 7.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    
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

  /**
   * Bit positions in __isset_bit_vector; PhoneNumber has none because a null reference already
   * means unset. These positions differ from the tuple scheme's mask, where PhoneNumber takes bit
   * 1 and IsShow bit 4.
   */
  private static final int __PHONETYPE_ISSET_ID = 0;
  private static final int __ISDEFAULT_ISSET_ID = 1;
  private static final int __SECURITYLEVEL_ISSET_ID = 2;
  private static final int __ISSHOW_ISSET_ID = 3;
  private BitSet __isset_bit_vector = new BitSet(4);
  /**
   * Read-only EnumMap in _Fields order, every field marked with the DEFAULT requirement, and
   * registered with FieldMetaData under Phone.class so Thrift helpers can look it up.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.PHONE_TYPE, new FieldMetaData("PhoneType", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PHONE_NUMBER, new FieldMetaData("PhoneNumber", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.IS_DEFAULT, new FieldMetaData("IsDefault", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.SECURITY_LEVEL, new FieldMetaData("SecurityLevel", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.IS_SHOW, new FieldMetaData("IsShow", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Phone.class, metaDataMap);
  }

  /**
   * Leaves every isset bit clear, PhoneNumber null and the primitives at 0 or false.
   */
  public Phone() {
  }

  /**
   * Marks all four primitive isset bits; PhoneNumber counts as set only if the argument is
   * non-null.
   */
  public Phone(
    int PhoneType,
    String PhoneNumber,
    boolean IsDefault,
    int SecurityLevel,
    boolean IsShow)
  {
    this();
    this.PhoneType = PhoneType;
    setPhoneTypeIsSet(true);
    this.PhoneNumber = PhoneNumber;
    this.IsDefault = IsDefault;
    setIsDefaultIsSet(true);
    this.SecurityLevel = SecurityLevel;
    setSecurityLevelIsSet(true);
    this.IsShow = IsShow;
    setIsShowIsSet(true);
  }

  
  public Phone(Phone other) {
    // Clearing and then or-ing gives this object the same set bits as other while keeping its own
    // BitSet instance, so later changes to one do not show in the other.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    // Primitive values are copied even when their isset bit is clear, so an unset but non-zero
    // value carries over.
    this.PhoneType = other.PhoneType;
    if (other.isSetPhoneNumber()) {
      this.PhoneNumber = other.PhoneNumber;
    }
    this.IsDefault = other.IsDefault;
    this.SecurityLevel = other.SecurityLevel;
    this.IsShow = other.IsShow;
  }

  public Phone deepCopy() {
    return new Phone(this);
  }

  @Override
  public void clear() {
    // Returns the object to the no-argument constructor's state.
    setPhoneTypeIsSet(false);
    this.PhoneType = 0;
    this.PhoneNumber = null;
    setIsDefaultIsSet(false);
    this.IsDefault = false;
    setSecurityLevelIsSet(false);
    this.SecurityLevel = 0;
    setIsShowIsSet(false);
    this.IsShow = false;
  }

  public int getPhoneType() {
    return this.PhoneType;
  }

  public Phone setPhoneType(int PhoneType) {
    this.PhoneType = PhoneType;
    setPhoneTypeIsSet(true);
    return this;
  }

  /**
   * Only the flag is cleared; the old number stays in PhoneType, so getPhoneType, equals, toString
   * and the standard scheme's write still see it.
   */
  public void unsetPhoneType() {
    __isset_bit_vector.clear(__PHONETYPE_ISSET_ID);
  }

  /** Returns true if field PhoneType is set (has been assigned a value) and false otherwise */
  public boolean isSetPhoneType() {
    return __isset_bit_vector.get(__PHONETYPE_ISSET_ID);
  }

  public void setPhoneTypeIsSet(boolean value) {
    __isset_bit_vector.set(__PHONETYPE_ISSET_ID, value);
  }

  public String getPhoneNumber() {
    return this.PhoneNumber;
  }

  /**
   * There is no separate flag to set; passing null here makes isSetPhoneNumber false.
   */
  public Phone setPhoneNumber(String PhoneNumber) {
    this.PhoneNumber = PhoneNumber;
    return this;
  }

  public void unsetPhoneNumber() {
    this.PhoneNumber = null;
  }

  /** Returns true if field PhoneNumber is set (has been assigned a value) and false otherwise */
  public boolean isSetPhoneNumber() {
    return this.PhoneNumber != null;
  }

  /**
   * Passing true does nothing, because presence follows the non-null value; calling this with true
   * and no string assigned still leaves the field unset.
   */
  public void setPhoneNumberIsSet(boolean value) {
    if (!value) {
      this.PhoneNumber = null;
    }
  }

  public boolean isIsDefault() {
    return this.IsDefault;
  }

  public Phone setIsDefault(boolean IsDefault) {
    this.IsDefault = IsDefault;
    setIsDefaultIsSet(true);
    return this;
  }

  public void unsetIsDefault() {
    __isset_bit_vector.clear(__ISDEFAULT_ISSET_ID);
  }

  /** Returns true if field IsDefault is set (has been assigned a value) and false otherwise */
  public boolean isSetIsDefault() {
    return __isset_bit_vector.get(__ISDEFAULT_ISSET_ID);
  }

  public void setIsDefaultIsSet(boolean value) {
    __isset_bit_vector.set(__ISDEFAULT_ISSET_ID, value);
  }

  public int getSecurityLevel() {
    return this.SecurityLevel;
  }

  public Phone setSecurityLevel(int SecurityLevel) {
    this.SecurityLevel = SecurityLevel;
    setSecurityLevelIsSet(true);
    return this;
  }

  public void unsetSecurityLevel() {
    __isset_bit_vector.clear(__SECURITYLEVEL_ISSET_ID);
  }

  /** Returns true if field SecurityLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetSecurityLevel() {
    return __isset_bit_vector.get(__SECURITYLEVEL_ISSET_ID);
  }

  public void setSecurityLevelIsSet(boolean value) {
    __isset_bit_vector.set(__SECURITYLEVEL_ISSET_ID, value);
  }

  public boolean isIsShow() {
    return this.IsShow;
  }

  public Phone setIsShow(boolean IsShow) {
    this.IsShow = IsShow;
    setIsShowIsSet(true);
    return this;
  }

  public void unsetIsShow() {
    __isset_bit_vector.clear(__ISSHOW_ISSET_ID);
  }

  /** Returns true if field IsShow is set (has been assigned a value) and false otherwise */
  public boolean isSetIsShow() {
    return __isset_bit_vector.get(__ISSHOW_ISSET_ID);
  }

  public void setIsShowIsSet(boolean value) {
    __isset_bit_vector.set(__ISSHOW_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast to the field's boxed type, so
   * passing a Long for PHONE_TYPE throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case PHONE_TYPE:
      if (value == null) {
        unsetPhoneType();
      } else {
        setPhoneType((Integer)value);
      }
      break;

    case PHONE_NUMBER:
      if (value == null) {
        unsetPhoneNumber();
      } else {
        setPhoneNumber((String)value);
      }
      break;

    case IS_DEFAULT:
      if (value == null) {
        unsetIsDefault();
      } else {
        setIsDefault((Boolean)value);
      }
      break;

    case SECURITY_LEVEL:
      if (value == null) {
        unsetSecurityLevel();
      } else {
        setSecurityLevel((Integer)value);
      }
      break;

    case IS_SHOW:
      if (value == null) {
        unsetIsShow();
      } else {
        setIsShow((Boolean)value);
      }
      break;

    }
  }

  /**
   * Primitives come back boxed, and their stored value is returned even when the isset bit is
   * clear.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case PHONE_TYPE:
      return Integer.valueOf(getPhoneType());

    case PHONE_NUMBER:
      return getPhoneNumber();

    case IS_DEFAULT:
      return Boolean.valueOf(isIsDefault());

    case SECURITY_LEVEL:
      return Integer.valueOf(getSecurityLevel());

    case IS_SHOW:
      return Boolean.valueOf(isIsShow());

    }
    throw new IllegalStateException();
  }

  
  public boolean isSet(_Fields field) {
    // A null field is rejected here before the switch is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PHONE_TYPE:
      return isSetPhoneType();
    case PHONE_NUMBER:
      return isSetPhoneNumber();
    case IS_DEFAULT:
      return isSetIsDefault();
    case SECURITY_LEVEL:
      return isSetSecurityLevel();
    case IS_SHOW:
      return isSetIsShow();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Phone)
      return this.equals((Phone)that);
    return false;
  }

  /**
   * Primitive fields are compared by value regardless of isset bits, so a Phone with PhoneType
   * unset and holding 0 equals one with PhoneType set to 0. PhoneNumber matches when both are null
   * or both are equal strings; one null and one not gives false.
   */
  public boolean equals(Phone that) {
    if (that == null)
      return false;

    if (this.PhoneType != that.PhoneType)
      return false;

    boolean this_present_PhoneNumber = this.isSetPhoneNumber();
    boolean that_present_PhoneNumber = that.isSetPhoneNumber();
    if (this_present_PhoneNumber || that_present_PhoneNumber) {
      if (!(this_present_PhoneNumber && that_present_PhoneNumber))
        return false;
      if (!this.PhoneNumber.equals(that.PhoneNumber))
        return false;
    }

    if (this.IsDefault != that.IsDefault)
      return false;

    if (this.SecurityLevel != that.SecurityLevel)
      return false;

    if (this.IsShow != that.IsShow)
      return false;

    return true;
  }

  /**
   * Returns the same value for every instance, which stays consistent with equals whatever the
   * field values are.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(Phone other) {
    // Objects of different runtime classes are ordered by class name before any field is looked
    // at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Each field is compared first by its isset flag, where unset sorts before set because false
    // is less than true, and its values are compared only when both are set. For example, this
    // with PhoneType unset against other with it set gives a negative result whatever the numbers
    // are.
    lastComparison = Boolean.valueOf(isSetPhoneType()).compareTo(other.isSetPhoneType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhoneType()) {      lastComparison = TBaseHelper.compareTo(this.PhoneType, other.PhoneType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhoneNumber()).compareTo(other.isSetPhoneNumber());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhoneNumber()) {      lastComparison = TBaseHelper.compareTo(this.PhoneNumber, other.PhoneNumber);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsDefault()).compareTo(other.isSetIsDefault());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsDefault()) {      lastComparison = TBaseHelper.compareTo(this.IsDefault, other.IsDefault);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSecurityLevel()).compareTo(other.isSetSecurityLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSecurityLevel()) {      lastComparison = TBaseHelper.compareTo(this.SecurityLevel, other.SecurityLevel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsShow()).compareTo(other.isSetIsShow());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsShow()) {      lastComparison = TBaseHelper.compareTo(this.IsShow, other.IsShow);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for ids this struct does not define.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * The factory makes a new scheme object on each call, so no parsing state is kept between reads.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  /**
   * Prints all five values, including unset primitives as 0 or false; a null PhoneNumber prints as
   * "null".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Phone(");

    sb.append("PhoneType:");
    sb.append(this.PhoneType);
    sb.append(", ");
    sb.append("PhoneNumber:");
    if (this.PhoneNumber == null) {
      sb.append("null");
    } else {
      sb.append(this.PhoneNumber);
    }
    sb.append(", ");
    sb.append("IsDefault:");
    sb.append(this.IsDefault);
    sb.append(", ");
    sb.append("SecurityLevel:");
    sb.append(this.SecurityLevel);
    sb.append(", ");
    sb.append("IsShow:");
    sb.append(this.IsShow);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks; the standard scheme still calls it after reading and before writing.
   */
  public void validate() throws TException {  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // The compact protocol reports the standard scheme, so the bytes written are the tagged
      // field form.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      // Only the message of the Thrift exception is kept in the IOException.
      throw new IOException(te.getMessage());
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // field initializers don't run on deserialization
      __isset_bit_vector = new BitSet(1);
      // A BitSet grows when higher bits are set, so the size-1 vector still holds all four flags
      // once read sets them.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  /**
   * Both factories hand out a fresh scheme instance per call.
   */
  private static class PhoneStandardSchemeFactory implements SchemeFactory {
    public PhoneStandardScheme getScheme() {
      return new PhoneStandardScheme();
    }
  }

  private static class PhoneStandardScheme extends StandardScheme<Phone> {

    /**
     * Reads fields in any order until STOP. An id from 1 to 5 is accepted only with its expected
     * wire type; otherwise it is skipped, as are unknown ids, leaving the existing value and flag
     * untouched. A repeated id overwrites the earlier value.
     */
    public void read(TProtocol iprot, Phone struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // PHONE_TYPE
            if (schemeField.type == TType.I32) {
              struct.PhoneType = iprot.readI32();
              struct.setPhoneTypeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // PHONE_NUMBER
            if (schemeField.type == TType.STRING) {
              struct.PhoneNumber = iprot.readString();
              // This call changes nothing; presence comes from the non-null string just read.
              struct.setPhoneNumberIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // IS_DEFAULT
            if (schemeField.type == TType.BOOL) {
              struct.IsDefault = iprot.readBool();
              struct.setIsDefaultIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // SECURITY_LEVEL
            if (schemeField.type == TType.I32) {
              struct.SecurityLevel = iprot.readI32();
              struct.setSecurityLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // IS_SHOW
            if (schemeField.type == TType.BOOL) {
              struct.IsShow = iprot.readBool();
              struct.setIsShowIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // readFieldEnd runs for every field, whether it was read or skipped.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      struct.validate();
    }

    /**
     * PhoneNumber is written only when non-null, but the four primitives are always written even
     * if their bits are clear, so a reader sees them as set. A fresh Phone writes PhoneType 0,
     * IsDefault false, SecurityLevel 0 and IsShow false, with no PhoneNumber.
     */
    public void write(TProtocol oprot, Phone struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      oprot.writeFieldBegin(PHONE_TYPE_FIELD_DESC);
      oprot.writeI32(struct.PhoneType);
      oprot.writeFieldEnd();
      if (struct.PhoneNumber != null) {
        oprot.writeFieldBegin(PHONE_NUMBER_FIELD_DESC);
        oprot.writeString(struct.PhoneNumber);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(IS_DEFAULT_FIELD_DESC);
      oprot.writeBool(struct.IsDefault);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(SECURITY_LEVEL_FIELD_DESC);
      oprot.writeI32(struct.SecurityLevel);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(IS_SHOW_FIELD_DESC);
      oprot.writeBool(struct.IsShow);
      oprot.writeFieldEnd();
      // The STOP marker ends the field list and is what breaks the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class PhoneTupleSchemeFactory implements SchemeFactory {
    public PhoneTupleScheme getScheme() {
      return new PhoneTupleScheme();
    }
  }

  /**
   * Writes no field ids or types, so writer and reader must agree on the field order and on the
   * layout of the 5-bit presence mask.
   */
  private static class PhoneTupleScheme extends TupleScheme<Phone> {

    @Override
    public void write(TProtocol prot, Phone struct) throws TException {
      // The cast requires a TTupleProtocol; this scheme is chosen only for protocols reporting
      // TupleScheme as their scheme.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Mask bit i stands for field id i+1. With PhoneType and IsShow set and PhoneNumber null,
      // bits 0 and 4 are set, and the mask is followed by one I32 and one bool.
      BitSet optionals = new BitSet();
      if (struct.isSetPhoneType()) {
        optionals.set(0);
      }
      if (struct.isSetPhoneNumber()) {
        optionals.set(1);
      }
      if (struct.isSetIsDefault()) {
        optionals.set(2);
      }
      if (struct.isSetSecurityLevel()) {
        optionals.set(3);
      }
      if (struct.isSetIsShow()) {
        optionals.set(4);
      }
      oprot.writeBitSet(optionals, 5);
      // Values follow in the same order as the mask bits, and only for fields whose bit is set.
      if (struct.isSetPhoneType()) {
        oprot.writeI32(struct.PhoneType);
      }
      if (struct.isSetPhoneNumber()) {
        oprot.writeString(struct.PhoneNumber);
      }
      if (struct.isSetIsDefault()) {
        oprot.writeBool(struct.IsDefault);
      }
      if (struct.isSetSecurityLevel()) {
        oprot.writeI32(struct.SecurityLevel);
      }
      if (struct.isSetIsShow()) {
        oprot.writeBool(struct.IsShow);
      }
    }

    @Override
    public void read(TProtocol prot, Phone struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Fields whose bit is clear are left as they were on the struct, keeping any prior value and
      // flag, and no validate call follows this read.
      BitSet incoming = iprot.readBitSet(5);
      if (incoming.get(0)) {
        struct.PhoneType = iprot.readI32();
        struct.setPhoneTypeIsSet(true);
      }
      if (incoming.get(1)) {
        struct.PhoneNumber = iprot.readString();
        // Like the standard scheme, presence here follows from the string now being non-null.
        struct.setPhoneNumberIsSet(true);
      }
      if (incoming.get(2)) {
        struct.IsDefault = iprot.readBool();
        struct.setIsDefaultIsSet(true);
      }
      if (incoming.get(3)) {
        struct.SecurityLevel = iprot.readI32();
        struct.setSecurityLevelIsSet(true);
      }
      if (incoming.get(4)) {
        struct.IsShow = iprot.readBool();
        struct.setIsShowIsSet(true);
      }
    }
  }

}
