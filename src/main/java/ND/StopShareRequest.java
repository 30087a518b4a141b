/*
 * Holds a request with two strings and a boolean, and converts it to and from Apache Thrift
 * protocols and Java serialization. Reading and writing go through a static table that maps the
 * protocol's scheme class to a factory. A standard protocol gets the field-tagged scheme, and a
 * tuple protocol gets the bitset scheme. The two strings count as present only when they are
 * non-null. Presence of isDir lives in a one-bit BitSet, which setters, clear and both readers
 * keep in step. Java serialization reuses the Thrift path by writing the compact protocol onto the
 * object stream.
 */
package ND;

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
 * Implements TBase so Thrift code can handle it generically through _Fields ids. Serializable is
 * met by the writeObject and readObject pair below, not by default field serialization.
 */
public class StopShareRequest
  implements TBase<StopShareRequest, StopShareRequest._Fields>, Serializable, Cloneable
{
  public String root;
  public String newObjId;
  public boolean isDir;
  private static final TStruct STRUCT_DESC = new TStruct("StopShareRequest");

  private static final TField ROOT_FIELD_DESC = new TField("root", TType.STRING, (short)1);

  private static final TField NEW_OBJ_ID_FIELD_DESC = new TField("newObjId", TType.STRING, (short)2);

  private static final TField IS_DIR_FIELD_DESC = new TField("isDir", TType.BOOL, (short)3);
  /**
   * Keyed by the scheme class a protocol reports, and read and write both look up here. The static
   * block puts in only StandardScheme and TupleScheme, so a protocol reporting any other scheme
   * gets null from the lookup.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();

  /**
   * Index of isDir in __isset_bit_vector. A primitive boolean cannot use null to mean unset, so
   * its presence is kept as this bit.
   */
  private static final int __ISDIR_ISSET_ID = 0;
  private BitSet __isset_bit_vector = new BitSet(1);
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  public StopShareRequest()
  {
  }
  /**
   * Marks isDir as set even when it is passed false, so the tuple scheme will send it. root and
   * newObjId count as set only if they are non-null.
   */
  public StopShareRequest(String root, String newObjId, boolean isDir)
  {
    this();
    this.root = root;
    this.newObjId = newObjId;
    this.isDir = isDir;
    setIsDirIsSet(true);
  }
  /**
   * Copies the isset bits first so the presence of isDir matches other. The strings are shared by
   * reference, which is harmless because String is immutable. isDir is copied whatever its bit
   * says.
   */
  public StopShareRequest(StopShareRequest other) {
    this.__isset_bit_vector.clear();
    this.__isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetRoot()) {
      this.root = other.root;
    }
    if (other.isSetNewObjId()) {
      this.newObjId = other.newObjId;
    }
    this.isDir = other.isDir;
  }

  public StopShareRequest deepCopy()
  {
    return new StopShareRequest(this);
  }

  /**
   * Returns the object to its no-arg state: both strings null, and isDir false with its bit
   * cleared.
   */
  public void clear()
  {
    this.root = null;
    this.newObjId = null;
    setIsDirIsSet(false);
    this.isDir = false;
  }

  public String getRoot() {
    return this.root;
  }

  public StopShareRequest setRoot(String root) {
    this.root = root;
    return this;
  }

  public void unsetRoot() {
    this.root = null;
  }

  public boolean isSetRoot()
  {
    return this.root != null;
  }

  /**
   * Passing true has no effect, because a string field counts as set only once it holds a non-null
   * value. So setRootIsSet(true) alone leaves isSetRoot false.
   */
  public void setRootIsSet(boolean value) {
    if (!value)
      this.root = null;
  }

  public String getNewObjId()
  {
    return this.newObjId;
  }

  public StopShareRequest setNewObjId(String newObjId) {
    this.newObjId = newObjId;
    return this;
  }

  public void unsetNewObjId() {
    this.newObjId = null;
  }

  public boolean isSetNewObjId()
  {
    return this.newObjId != null;
  }

  public void setNewObjIdIsSet(boolean value) {
    if (!value)
      this.newObjId = null;
  }

  public boolean isIsDir()
  {
    return this.isDir;
  }

  /**
   * Setting isDir turns its bit on, even when the value is false. unsetIsDir clears the bit
   * without changing the stored value.
   */
  public StopShareRequest setIsDir(boolean isDir) {
    this.isDir = isDir;
    setIsDirIsSet(true);
    return this;
  }

  public void unsetIsDir() {
    this.__isset_bit_vector.clear(__ISDIR_ISSET_ID);
  }

  public boolean isSetIsDir()
  {
    return this.__isset_bit_vector.get(__ISDIR_ISSET_ID);
  }

  public void setIsDirIsSet(boolean value) {
    this.__isset_bit_vector.set(__ISDIR_ISSET_ID, value);
  }

  /**
   * A null value unsets the field. A non-null value must be a String for ROOT and NEW_OBJ_ID, or a
   * Boolean for IS_DIR, or the cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case ROOT:
      if (value == null)
        unsetRoot();
      else
        setRoot((String)value);
      break;
    case NEW_OBJ_ID:
      if (value == null)
        unsetNewObjId();
      else
        setNewObjId((String)value);
      break;
    case IS_DIR:
      if (value == null)
        unsetIsDir();
      else
        setIsDir(((Boolean)value).booleanValue());
      break;
    }
  }

  /**
   * isDir is boxed and returned even when its bit is clear, so this method cannot tell unset from
   * false; isSet answers that.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case ROOT:
      return getRoot();
    case NEW_OBJ_ID:
      return getNewObjId();
    case IS_DIR:
      return Boolean.valueOf(isIsDir());
    }
    throw new IllegalStateException();
  }

  public boolean isSet(_Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case ROOT:
      return isSetRoot();
    case NEW_OBJ_ID:
      return isSetNewObjId();
    case IS_DIR:
      return isSetIsDir();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof StopShareRequest))
      return equals((StopShareRequest)that);
    return false;
  }

  /**
   * The strings must both be null or both be equal. isDir is compared by value alone with its
   * presence taken as always true, so the isset bit plays no part in equality.
   */
  public boolean equals(StopShareRequest that)
  {
    if (that == null)
      return false;
    boolean this_present_root = isSetRoot();
    boolean that_present_root = that.isSetRoot();
    if ((this_present_root) || (that_present_root)) {
      if ((!this_present_root) || (!that_present_root))
        return false;
      if (!this.root.equals(that.root))
        return false;
    }
    boolean this_present_newObjId = isSetNewObjId();
    boolean that_present_newObjId = that.isSetNewObjId();
    if ((this_present_newObjId) || (that_present_newObjId)) {
      if ((!this_present_newObjId) || (!that_present_newObjId))
        return false;
      if (!this.newObjId.equals(that.newObjId))
        return false;
    }
    boolean this_present_isDir = true;
    boolean that_present_isDir = true;
    if ((this_present_isDir) || (that_present_isDir)) {
      if ((!this_present_isDir) || (!that_present_isDir))
        return false;
      if (this.isDir != that.isDir)
        return false;
    }
    return true;
  }

  /**
   * Returns a constant, so objects that are equal always hash alike.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * When the classes differ, orders by class name. Otherwise it compares field by field in id
   * order: an unset field sorts before a set one, and values are compared only when both are set.
   * Example: a request with root null against one with root "a" returns negative at the first
   * step, whatever the other fields hold.
   */
  public int compareTo(StopShareRequest other)
  {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetRoot()).compareTo(Boolean.valueOf(other.isSetRoot()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRoot()) {
      lastComparison = TBaseHelper.compareTo(this.root, other.root);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNewObjId()).compareTo(Boolean.valueOf(other.isSetNewObjId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNewObjId()) {
      lastComparison = TBaseHelper.compareTo(this.newObjId, other.newObjId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Unlike equals, this step looks at the isDir bit, so two requests that are equal under equals
    // can still compare nonzero when only one has the bit set.
    lastComparison = Boolean.valueOf(isSetIsDir()).compareTo(Boolean.valueOf(other.isSetIsDir()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsDir()) {
      lastComparison = TBaseHelper.compareTo(this.isDir, other.isDir);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId)
  {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Dispatches on the protocol's scheme class. The scheme fills this object's fields and presence
   * marks in place, and any field absent from the input keeps its current value.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  /**
   * isDir is printed even when it is unset, in which case it shows its stored value.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("StopShareRequest(");
    sb.append("root:");
    if (this.root == null)
      sb.append("null");
    else {
      sb.append(this.root);
    }
    sb.append(", ");
    sb.append("newObjId:");
    if (this.newObjId == null)
      sb.append("null");
    else {
      sb.append(this.newObjId);
    }
    sb.append(", ");
    sb.append("isDir:");
    sb.append(this.isDir);
    sb.append(")");
    return sb.toString();
  }

  public void validate()
    throws TException
  {
  }

  /**
   * Writes the struct with the compact protocol over the object stream. A TException becomes an
   * IOException that carries only its message.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    try
    {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    try {
      // Deserialization does not run this class's field initializers, so the bit vector would be
      // null here. It is rebuilt before read sets bits in it.
      this.__isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  static
  {
    // Registers both schemes before read or write can look them up.
    schemes.put(StandardScheme.class, new StopShareRequestStandardSchemeFactory());

    schemes.put(TupleScheme.class, new StopShareRequestTupleSchemeFactory());

    Map tmpMap = new EnumMap(_Fields.class);
    // All three fields are optional on read: validate checks nothing.
    tmpMap.put(_Fields.ROOT, new FieldMetaData("root", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));

    tmpMap.put(_Fields.NEW_OBJ_ID, new FieldMetaData("newObjId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));

    tmpMap.put(_Fields.IS_DIR, new FieldMetaData("isDir", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));

    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Publishes the field metadata in Thrift's global registry, keyed by this class.
    FieldMetaData.addStructMetaDataMap(StopShareRequest.class, metaDataMap);
  }

  public static enum _Fields
    implements TFieldIdEnum
  {
    ROOT((short)1, "root"), NEW_OBJ_ID((short)2, "newObjId"), IS_DIR((short)3, "isDir");

    /**
     * Filled by the static block below from each constant's field name. findByName therefore
     * returns null for any name other than root, newObjId and isDir.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Returns null for an id outside 1 to 3. The standard reader does not call this; it switches
     * on the ids directly.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return ROOT;
      case 2:
        return NEW_OBJ_ID;
      case 3:
        return IS_DIR;
      }
      return null;
    }

    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static _Fields findByName(String name)
    {
      return byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) { this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }
  }

  private static class StopShareRequestTupleSchemeFactory
    implements SchemeFactory
  {
    public StopShareRequest.StopShareRequestTupleScheme getScheme()
    {
      return new StopShareRequest.StopShareRequestTupleScheme();
    }
  }

  /**
   * Writes a three-bit presence mask, then only the present fields in id order. No field ids
   * travel on the wire, so read must consume the values in that same order. Example: root "r",
   * newObjId null and isDir set give bits 0 and 2, followed by the string "r" and then the
   * boolean.
   */
  private static class StopShareRequestTupleScheme extends TupleScheme<StopShareRequest>
  {
    public void write(TProtocol prot, StopShareRequest struct) throws TException
    {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      BitSet optionals = new BitSet();
      if (struct.isSetRoot()) {
        optionals.set(0);
      }
      if (struct.isSetNewObjId()) {
        optionals.set(1);
      }
      if (struct.isSetIsDir()) {
        optionals.set(2);
      }
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetRoot()) {
        oprot.writeString(struct.root);
      }
      if (struct.isSetNewObjId()) {
        oprot.writeString(struct.newObjId);
      }
      // Unlike the standard scheme, this leaves isDir out when its bit is clear, so the reader
      // sees it as unset.
      if (struct.isSetIsDir())
        oprot.writeBool(struct.isDir);
    }

    public void read(TProtocol prot, StopShareRequest struct)
      throws TException
    {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      // The count 3 must match the count used by write, or the mask and the values after it fall
      // out of step.
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        struct.root = iprot.readString();
        struct.setRootIsSet(true);
      }
      if (incoming.get(1)) {
        struct.newObjId = iprot.readString();
        struct.setNewObjIdIsSet(true);
      }
      if (incoming.get(2)) {
        struct.isDir = iprot.readBool();
        struct.setIsDirIsSet(true);
      }
    }
  }

  private static class StopShareRequestStandardSchemeFactory
    implements SchemeFactory
  {
    public StopShareRequest.StopShareRequestStandardScheme getScheme()
    {
      return new StopShareRequest.StopShareRequestStandardScheme();
    }
  }

  private static class StopShareRequestStandardScheme extends StandardScheme<StopShareRequest>
  {
    public void read(TProtocol iprot, StopShareRequest struct)
      throws TException
    {
      iprot.readStructBegin();
      // Loops until the stop field. Ids may arrive in any order.
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) {
          break;
        }
        switch (schemeField.id) {
        case 1:
          // When a known id arrives with an unexpected type, it is skipped instead of read, so the
          // field keeps its prior value and presence mark.
          if (schemeField.type == TType.STRING) {
            struct.root = iprot.readString();
            struct.setRootIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == TType.STRING) {
            struct.newObjId = iprot.readString();
            struct.setNewObjIdIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == TType.BOOL) {
            struct.isDir = iprot.readBool();
            struct.setIsDirIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Ids other than 1 to 3 are skipped, so the reader accepts structs that carry extra
        // fields.
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    public void write(TProtocol oprot, StopShareRequest struct) throws TException
    {
      struct.validate();

      oprot.writeStructBegin(StopShareRequest.STRUCT_DESC);
      if (struct.root != null) {
        oprot.writeFieldBegin(StopShareRequest.ROOT_FIELD_DESC);
        oprot.writeString(struct.root);
        oprot.writeFieldEnd();
      }
      if (struct.newObjId != null) {
        oprot.writeFieldBegin(StopShareRequest.NEW_OBJ_ID_FIELD_DESC);
        oprot.writeString(struct.newObjId);
        oprot.writeFieldEnd();
      }
      // isDir is written every time, whether or not its bit is set, while each string is written
      // only when it is non-null.
      oprot.writeFieldBegin(StopShareRequest.IS_DIR_FIELD_DESC);
      oprot.writeBool(struct.isDir);
      oprot.writeFieldEnd();
      // The stop field ends the struct and is what ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
