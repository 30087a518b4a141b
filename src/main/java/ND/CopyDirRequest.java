/*
 * Holds four optional string fields (root, did, dest, destRoot) as a Thrift struct and converts
 * them to and from a Thrift protocol. The read and write methods look up a scheme factory in a
 * static map keyed by the protocol's scheme class. The standard scheme writes tagged fields with
 * ids 1 to 4 and a stop marker. The tuple scheme writes a 4-bit presence mask, then the present
 * strings in id order. A field counts as set exactly when its reference is non-null, and Java
 * serialization is routed through the compact protocol.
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

public class CopyDirRequest implements TBase<CopyDirRequest, CopyDirRequest._Fields>, Serializable, Cloneable {
  /**
   * Struct descriptor passed to writeStructBegin by the standard scheme; only its name is carried.
   */
  private static final TStruct STRUCT_DESC = new TStruct("CopyDirRequest");

  /**
   * These ids (1 to 4) are the wire identity of each field. The standard scheme's read switch and
   * _Fields.findByThriftId use the same numbers, so all three places must change together or
   * existing encoded data will decode into the wrong fields.
   */
  private static final TField ROOT_FIELD_DESC = new TField("root", TType.STRING, (short) 1);
  private static final TField DID_FIELD_DESC = new TField("did", TType.STRING, (short) 2);
  private static final TField DEST_FIELD_DESC = new TField("dest", TType.STRING, (short) 3);
  private static final TField DEST_ROOT_FIELD_DESC = new TField("destRoot", TType.STRING, (short) 4);

  /**
   * Maps a scheme class to the factory that builds the matching scheme. It is filled once in the
   * static block with StandardScheme and TupleScheme entries, and read and write look it up by the
   * protocol's getScheme().
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  public String root;
  public String did;
  public String dest;
  public String destRoot;
  /**
   * Unmodifiable per-field metadata built in the static block; every field is recorded as a STRING
   * with DEFAULT requirement.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  public CopyDirRequest() {
  }

  /**
   * Assigns the arguments directly, so any null argument simply leaves that field unset.
   */
  public CopyDirRequest(String root, String did, String dest, String destRoot) {
    this();
    this.root = root;
    this.did = did;
    this.dest = dest;
    this.destRoot = destRoot;
  }

  /**
   * Copies only set fields; unset ones stay null, which is the same state. Sharing the String
   * references gives a full copy because strings are immutable.
   */
  public CopyDirRequest(CopyDirRequest other) {
    if (other.isSetRoot()) {
      this.root = other.root;
    }
    if (other.isSetDid()) {
      this.did = other.did;
    }
    if (other.isSetDest()) {
      this.dest = other.dest;
    }
    if (other.isSetDestRoot()) {
      this.destRoot = other.destRoot;
    }
  }

  /**
   * Goes through the copy constructor, so the result equals this instance but is a separate
   * object.
   */
  public CopyDirRequest deepCopy() {
    return new CopyDirRequest(this);
  }

  /**
   * Returns every field to the unset state, since being set means being non-null.
   */
  public void clear() {
    this.root = null;
    this.did = null;
    this.dest = null;
    this.destRoot = null;
  }

  public String getRoot() {
    return this.root;
  }

  public CopyDirRequest setRoot(String root) {
    this.root = root;
    return this;
  }

  public void unsetRoot() {
    this.root = null;
  }

  /** Returns true if field root is set (has been assigned a value) and false otherwise */
  public boolean isSetRoot() {
    return this.root != null;
  }

  /**
   * Passing true does nothing because a field becomes set only by assigning a non-null value; the
   * schemes call this after assigning, where it has no effect.
   */
  public void setRootIsSet(boolean value) {
    if (!value) {
      this.root = null;
    }
  }

  public String getDid() {
    return this.did;
  }

  public CopyDirRequest setDid(String did) {
    this.did = did;
    return this;
  }

  public void unsetDid() {
    this.did = null;
  }

  /** Returns true if field did is set (has been assigned a value) and false otherwise */
  public boolean isSetDid() {
    return this.did != null;
  }

  public void setDidIsSet(boolean value) {
    if (!value) {
      this.did = null;
    }
  }

  public String getDest() {
    return this.dest;
  }

  public CopyDirRequest setDest(String dest) {
    this.dest = dest;
    return this;
  }

  public void unsetDest() {
    this.dest = null;
  }

  /** Returns true if field dest is set (has been assigned a value) and false otherwise */
  public boolean isSetDest() {
    return this.dest != null;
  }

  public void setDestIsSet(boolean value) {
    if (!value) {
      this.dest = null;
    }
  }

  public String getDestRoot() {
    return this.destRoot;
  }

  public CopyDirRequest setDestRoot(String destRoot) {
    this.destRoot = destRoot;
    return this;
  }

  public void unsetDestRoot() {
    this.destRoot = null;
  }

  /** Returns true if field destRoot is set (has been assigned a value) and false otherwise */
  public boolean isSetDestRoot() {
    return this.destRoot != null;
  }

  public void setDestRootIsSet(boolean value) {
    if (!value) {
      this.destRoot = null;
    }
  }

  /**
   * A null value unsets the field. Any other value is cast to String, so a non-String argument
   * throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case ROOT:
      if (value == null) {
        unsetRoot();
      }
      else {
        setRoot((String)value);
      }
      break;

    case DID:
      if (value == null) {
        unsetDid();
      }
      else {
        setDid((String)value);
      }
      break;

    case DEST:
      if (value == null) {
        unsetDest();
      }
      else {
        setDest((String)value);
      }
      break;

    case DEST_ROOT:
      if (value == null) {
        unsetDestRoot();
      }
      else {
        setDestRoot((String)value);
      }
      break;
    }
  }

  /**
   * Unset fields come back as null. The trailing throw is reached only by a _Fields constant that
   * has no case in this switch.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ROOT:
      return getRoot();

    case DID:
      return getDid();

    case DEST:
      return getDest();

    case DEST_ROOT:
      return getDestRoot();
    }

    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected explicitly here, while the switch-based accessors above would fail
    // on a null argument with NullPointerException instead.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case ROOT:
      return isSetRoot();
    case DID:
      return isSetDid();
    case DEST:
      return isSetDest();
    case DEST_ROOT:
      return isSetDestRoot();
    }

    throw new IllegalStateException();
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof CopyDirRequest) {
      return equals((CopyDirRequest)that);
    }

    return false;
  }

  /**
   * For each field, both unset counts as equal, one set and one unset as unequal, and both set
   * compares with String.equals. For example, root "a" against an unset root returns false before
   * did is checked.
   */
  public boolean equals(CopyDirRequest that) {
    if (that == null) {
      return false;
    }

    boolean this_present_root = isSetRoot();
    boolean that_present_root = that.isSetRoot();
    if ((this_present_root) || (that_present_root)) {
      if (!(this_present_root) || !(that_present_root)) {
        return false;
      }
      if (!this.root.equals(that.root)) {
        return false;
      }
    }

    boolean this_present_did = isSetDid();
    boolean that_present_did = that.isSetDid();
    if ((this_present_did) || (that_present_did)) {
      if (!(this_present_did) || !(that_present_did)) {
        return false;
      }
      if (!this.did.equals(that.did)) {
        return false;
      }
    }

    boolean this_present_dest = isSetDest();
    boolean that_present_dest = that.isSetDest();
    if ((this_present_dest) || (that_present_dest)) {
      if (!(this_present_dest) || !(that_present_dest)) {
        return false;
      }
      if (!this.dest.equals(that.dest)) {
        return false;
      }
    }

    boolean this_present_destRoot = isSetDestRoot();
    boolean that_present_destRoot = that.isSetDestRoot();
    if ((this_present_destRoot) || (that_present_destRoot)) {
      if (!(this_present_destRoot) || !(that_present_destRoot)) {
        return false;
      }
      if (!this.destRoot.equals(that.destRoot)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Every instance hashes to 0, which keeps equal objects with equal hash codes as equals
   * requires.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Instances of different classes are ordered by class name. Otherwise fields are compared in id
   * order, set-ness first and then the string values. For example, an unset root against root "x"
   * gives Boolean false compared to true, which is -1, so this instance sorts first.
   */
  public int compareTo(CopyDirRequest other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetRoot()).compareTo(other.isSetRoot());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRoot()) {
      lastComparison = TBaseHelper.compareTo(this.root, other.root);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDid()).compareTo(other.isSetDid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDid()) {
      lastComparison = TBaseHelper.compareTo(this.did, other.did);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDest()).compareTo(other.isSetDest());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDest()) {
      lastComparison = TBaseHelper.compareTo(this.dest, other.dest);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDestRoot()).compareTo(other.isSetDestRoot());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDestRoot()) {
      lastComparison = TBaseHelper.compareTo(this.destRoot, other.destRoot);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for any id other than 1 to 4.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * The scheme chosen depends on the protocol's scheme class, so the same object can be read with
   * either the tagged or the tuple layout.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("CopyDirRequest(");

    sb.append("root:");
    if (this.root == null)
      sb.append("null");
    else {
      sb.append(this.root);
    }
    sb.append(", ");
    sb.append("did:");
    if (this.did == null)
      sb.append("null");
    else {
      sb.append(this.did);
    }
    sb.append(", ");
    sb.append("dest:");
    if (this.dest == null)
      sb.append("null");
    else {
      sb.append(this.dest);
    }
    sb.append(", ");
    sb.append("destRoot:");
    if (this.destRoot == null)
      sb.append("null");
    else {
      sb.append(this.destRoot);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * All four fields have the default requirement in the metadata and none is required, so there is
   * nothing to check. Both schemes still call this on every read and write.
   */
  public void validate()
    throws TException
  {
  }

  /**
   * Java serialization writes the struct in compact protocol form. A TException is rethrown as an
   * IOException that keeps only the message.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  /**
   * Fills the fields through the Thrift read path. Each field starts null here, so any field
   * missing from the stream stays unset.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  /**
   * Runs once when the class loads. It registers both scheme factories before any read or write
   * can happen, and publishes the metadata globally through FieldMetaData.
   */
  static
  {
    schemes.put(StandardScheme.class, new CopyDirRequestStandardSchemeFactory());

    schemes.put(TupleScheme.class, new CopyDirRequestTupleSchemeFactory());

    Map tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.ROOT, new FieldMetaData("root", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));

    tmpMap.put(_Fields.DID, new FieldMetaData("did", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));

    tmpMap.put(_Fields.DEST, new FieldMetaData("dest", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));

    tmpMap.put(_Fields.DEST_ROOT, new FieldMetaData("destRoot", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));

    metaDataMap = Collections.unmodifiableMap(tmpMap);

    FieldMetaData.addStructMetaDataMap(CopyDirRequest.class, metaDataMap);
  }

  /**
   * Tagged layout: each field carries its id and type, so readers can skip fields they do not know
   * and accept fields in any order.
   */
  private static class CopyDirRequestStandardScheme extends StandardScheme<CopyDirRequest>
  {
    public void read(TProtocol iprot, CopyDirRequest struct)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField schemeField = iprot.readFieldBegin();
        // The stop marker ends the struct. Unknown field ids fall to the default
        // branch and are skipped, so newer peers can add fields.
        if (schemeField.type == TType.STOP) {
          break;
        }
        switch (schemeField.id) {
        case 1:
          // A known id with an unexpected type is skipped rather than rejected, leaving that field
          // as it was before the read.
          if (schemeField.type == TType.STRING) {
            struct.root = iprot.readString();
            struct.setRootIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }

          break;
        case 2:
          if (schemeField.type == TType.STRING) {
            struct.did = iprot.readString();
            struct.setDidIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }

          break;
        case 3:
          if (schemeField.type == TType.STRING) {
            struct.dest = iprot.readString();
            struct.setDestIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }

          break;
        case 4:
          if (schemeField.type == TType.STRING) {
            struct.destRoot = iprot.readString();
            struct.setDestRootIsSet(true);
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
      // Runs after the whole struct is consumed, so a field set earlier by the caller and absent
      // from the stream keeps its old value.
      struct.validate();
    }

    /**
     * Null fields are omitted entirely, so the reader leaves them unset. writeFieldStop must come
     * last because it is what ends the reader's loop.
     */
    public void write(TProtocol oprot, CopyDirRequest struct) throws TException
    {
      struct.validate();

      oprot.writeStructBegin(CopyDirRequest.STRUCT_DESC);
      if (struct.root != null) {
        oprot.writeFieldBegin(CopyDirRequest.ROOT_FIELD_DESC);
        oprot.writeString(struct.root);
        oprot.writeFieldEnd();
      }
      if (struct.did != null) {
        oprot.writeFieldBegin(CopyDirRequest.DID_FIELD_DESC);
        oprot.writeString(struct.did);
        oprot.writeFieldEnd();
      }
      if (struct.dest != null) {
        oprot.writeFieldBegin(CopyDirRequest.DEST_FIELD_DESC);
        oprot.writeString(struct.dest);
        oprot.writeFieldEnd();
      }
      if (struct.destRoot != null) {
        oprot.writeFieldBegin(CopyDirRequest.DEST_ROOT_FIELD_DESC);
        oprot.writeString(struct.destRoot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Returns a new scheme instance on each call.
   */
  private static class CopyDirRequestStandardSchemeFactory
    implements SchemeFactory
  {
    public CopyDirRequest.CopyDirRequestStandardScheme getScheme()
    {
      return new CopyDirRequest.CopyDirRequestStandardScheme();
    }
  }

  /**
   * Compact layout with no ids or types on the wire. Writer and reader must agree on field count
   * and order, and unknown fields cannot be skipped.
   */
  private static class CopyDirRequestTupleScheme extends TupleScheme<CopyDirRequest>
  {
    public void write(TProtocol prot, CopyDirRequest struct)
      throws TException
    {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      // Bit i marks field id i+1 as present. For example, root and dest set gives bits 0 and 2,
      // followed by two strings: root and then dest.
      BitSet optionals = new BitSet();
      if (struct.isSetRoot()) {
        optionals.set(0);
      }
      if (struct.isSetDid()) {
        optionals.set(1);
      }
      if (struct.isSetDest()) {
        optionals.set(2);
      }
      if (struct.isSetDestRoot()) {
        optionals.set(3);
      }
      // The width of 4 must match readBitSet(4) on the reading side, or the strings after the mask
      // are misaligned.
      oprot.writeBitSet(optionals, 4);
      if (struct.isSetRoot()) {
        oprot.writeString(struct.root);
      }
      if (struct.isSetDid()) {
        oprot.writeString(struct.did);
      }
      if (struct.isSetDest()) {
        oprot.writeString(struct.dest);
      }
      if (struct.isSetDestRoot())
        oprot.writeString(struct.destRoot);
    }

    /**
     * Strings are consumed in the same bit order the writer used. A field whose bit is clear is
     * not touched, so a value already set on this object stays as it was.
     */
    public void read(TProtocol prot, CopyDirRequest struct) throws TException
    {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.root = iprot.readString();
        struct.setRootIsSet(true);
      }
      if (incoming.get(1)) {
        struct.did = iprot.readString();
        struct.setDidIsSet(true);
      }
      if (incoming.get(2)) {
        struct.dest = iprot.readString();
        struct.setDestIsSet(true);
      }
      if (incoming.get(3)) {
        struct.destRoot = iprot.readString();
        struct.setDestRootIsSet(true);
      }
    }
  }

  /**
   * Returns a new tuple scheme instance on each call.
   */
  private static class CopyDirRequestTupleSchemeFactory
    implements SchemeFactory
  {
    public CopyDirRequest.CopyDirRequestTupleScheme getScheme()
    {
      return new CopyDirRequest.CopyDirRequestTupleScheme();
    }
  }

  /**
   * Links each field to its wire id and its name for the generic accessors and the metadata map.
   */
  public static enum _Fields
    implements TFieldIdEnum
  {
    ROOT((short) 1, "root"), 
    DID((short) 2, "did"), 
    DEST((short) 3, "dest"), 
    DEST_ROOT((short) 4, "destRoot");

    /**
     * Filled by the static block below from each constant's field name; findByName returns null
     * for unknown names.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * The numbers here duplicate the ids given to the constants above; any id outside 1 to 4
     * returns null.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return ROOT;
      case 2:
        return DID;
      case 3:
        return DEST;
      case 4:
        return DEST_ROOT;
      }
      return null;
    }

    /**
     * Same lookup as findByThriftId, but an unknown id throws IllegalArgumentException instead of
     * returning null.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      }
      return fields;
    }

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

    /**
     * Enum constants are created before this block runs, so allOf sees all four constants and each
     * name maps to exactly one of them.
     */
    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }
  }
}
