/*
 * Carries five values (a root string, an object id string, a directory flag, a revision number and
 * a list of ShareTo receivers) and moves them to and from Thrift protocols. read and write look up
 * a scheme factory by the protocol's scheme class. The standard scheme tags each value with its
 * field id and ends with a stop marker, while the tuple scheme writes a five-bit presence set
 * followed by only the present values in field order. Presence of the three reference fields is
 * simply non-null, but isDir and revision are primitives and track presence in a shared bit vector
 * that setters, clear, the copy constructor and both readers must keep in step. Java serialization
 * is routed through the compact protocol instead of default field serialization.
 */
package ND;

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

@SuppressWarnings({"CanBeFinal", "FieldMayBeStatic"})
public class ShareRequest implements TBase<ShareRequest, ShareRequest._Fields>, Serializable, Cloneable {
  // Struct descriptor handed to writeStructBegin by the standard scheme.
  private static final TStruct STRUCT_DESC = new TStruct("ShareRequest");

  // The short ids 1 to 5 and the types here must match the case labels and type checks in
  // ShareRequestStandardScheme.read, or written values would be skipped when read back.
  private static final TField ROOT_FIELD_DESC = new TField("root", TType.STRING, (short)1);
  private static final TField OBJ_ID_FIELD_DESC = new TField("objId", TType.STRING, (short)2);
  private static final TField IS_DIR_FIELD_DESC = new TField("isDir", TType.BOOL, (short)3);
  private static final TField REVISION_FIELD_DESC = new TField("revision", TType.I32, (short)4);
  private static final TField RECEIVERS_FIELD_DESC = new TField("receivers", TType.LIST, (short)5);

  // Maps a protocol's scheme class to the factory that read and write use; a protocol whose scheme
  // is neither key makes schemes.get return null, and the call then fails with
  // NullPointerException.
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();
  static {
    schemes.put(StandardScheme.class, new ShareRequestStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ShareRequestTupleSchemeFactory());
  }

  // Field identifiers pairing each Thrift id with its name, used by setFieldValue, getFieldValue,
  // isSet and metaDataMap.
  public enum _Fields implements TFieldIdEnum {
    ROOT((short)1, "root"),
    OBJ_ID((short)2, "objId"),
    IS_DIR((short)3, "isDir"),
    REVISION((short)4, "revision"),
    RECEIVERS((short)5, "receivers");

    /**
     * Name-to-constant lookup, filled once from every constant when the enum class initializes.
     */
    private static final Map<String, _Fields> byName = new HashMap<>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for an unknown id instead of throwing; findByThriftIdOrThrow is the strict
     * variant.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return ROOT;
        case 2:
          return OBJ_ID;
        case 3:
          return IS_DIR;
        case 4:
          return REVISION;
        case 5:
          return RECEIVERS;
        default:
          return null;
      }
    }

    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Exact, case-sensitive match on the wire name, e.g. "objId" gives OBJ_ID while "OBJ_ID" gives
     * null.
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
  private static final int __ISDIR_ISSET_ID = 0;
  // Bit positions in __isset_bit_vector: 0 records whether isDir was set, 1 whether revision was.
  // Primitives cannot be null, so these bits are their only presence signal.
  private static final int __REVISION_ISSET_ID = 1;
  // Presence state for the two primitive fields; setters, unsetters, clear, the copy constructor
  // and both scheme readers update it.
  private BitSet __isset_bit_vector = new BitSet(2);

  // Per-field type descriptions, all with DEFAULT requirement; the map is made unmodifiable and
  // registered with FieldMetaData under this class so it can be looked up by class.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
    tmpMap.put(_Fields.ROOT, new FieldMetaData("root", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.OBJ_ID, new FieldMetaData("objId", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.IS_DIR, new FieldMetaData("isDir", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.REVISION, new FieldMetaData("revision", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.RECEIVERS, new FieldMetaData("receivers", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, ShareTo.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(ShareRequest.class, metaDataMap);
  }


  // Direct writes to these public fields bypass the isset bits, so assigning isDir or revision
  // here leaves isSetIsDir and isSetRevision unchanged.
  public String root;
  public String objId;
  public boolean isDir;
  public int revision;
  public List<ShareTo> receivers;


  public ShareRequest() {
  }

  // Marks isDir and revision present even when given false or 0; root, objId and receivers count
  // as present only if non-null. The list is stored as passed, not copied.
  public ShareRequest(String root, String objId, boolean isDir, int revision, List<ShareTo> receivers) {
    this();
    this.root = root;
    this.objId = objId;
    this.isDir = isDir;
    setIsDirIsSet(true);
    this.revision = revision;
    setRevisionIsSet(true);
    this.receivers = receivers;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ShareRequest(ShareRequest other) {
    // Copies the presence bits first so isDir and revision keep their set or unset state along
    // with their values.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetRoot()) {
      // Strings are shared, since they are immutable.
      this.root = other.root;
    }
    if (other.isSetObjId()) {
      this.objId = other.objId;
    }
    this.isDir = other.isDir;
    this.revision = other.revision;
    if (other.isSetReceivers()) {
      // Builds a new list and adds a new ShareTo made from each element, so adding or removing
      // entries in this copy's list does not touch other's list.
      List<ShareTo> __this__receivers = new ArrayList<>();
      for (ShareTo other_element : other.receivers) {
        __this__receivers.add(new ShareTo(other_element));
      }
      this.receivers = __this__receivers;
    }
  }

  public ShareRequest deepCopy() {
    return new ShareRequest(this);
  }

  // Returns every field to its default and drops both presence bits, so the object reads as
  // freshly constructed.
  @Override
  public void clear() {
    this.root = null;
    this.objId = null;
    setIsDirIsSet(false);
    this.isDir = false;
    setRevisionIsSet(false);
    this.revision = 0;
    this.receivers = null;
  }

  @SuppressWarnings("unused")
  public String getRoot() {
    return this.root;
  }

  @SuppressWarnings("unused")
  public ShareRequest setRoot(String root) {
    this.root = root;
    return this;
  }

  @SuppressWarnings("unused")
  public void unsetRoot() {
    this.root = null;
  }

  @SuppressWarnings("unused")
  public boolean isSetRoot() {
    return this.root != null;
  }

  // Only false has an effect, clearing root; true cannot mark a null root present. setObjIdIsSet
  // and setReceiversIsSet behave the same way.
  @SuppressWarnings("unused")
  public void setRootIsSet(boolean value) {
    if (!value) {
      this.root = null;
    }
  }

  @SuppressWarnings("unused")
  public String getObjId() {
    return this.objId;
  }

  @SuppressWarnings("unused")
  public ShareRequest setObjId(String objId) {
    this.objId = objId;
    return this;
  }

  @SuppressWarnings("unused")
  public void unsetObjId() {
    this.objId = null;
  }

  @SuppressWarnings("unused")
  public boolean isSetObjId() {
    return this.objId != null;
  }

  @SuppressWarnings("unused")
  public void setObjIdIsSet(boolean value) {
    if (!value) {
      this.objId = null;
    }
  }

  @SuppressWarnings("unused")
  public boolean isIsDir() {
    return this.isDir;
  }

  // Setting isDir also raises its presence bit.
  @SuppressWarnings("unused")
  public ShareRequest setIsDir(boolean isDir) {
    this.isDir = isDir;
    setIsDirIsSet(true);
    return this;
  }

  // Clears only the presence bit and keeps the last value in isDir, which the getter, equals and
  // the standard writer still see.
  @SuppressWarnings("unused")
  public void unsetIsDir() {
    __isset_bit_vector.clear(__ISDIR_ISSET_ID);
  }

  @SuppressWarnings("unused")
  public boolean isSetIsDir() {
    return __isset_bit_vector.get(__ISDIR_ISSET_ID);
  }

  @SuppressWarnings("unused")
  public void setIsDirIsSet(boolean value) {
    __isset_bit_vector.set(__ISDIR_ISSET_ID, value);
  }

  @SuppressWarnings("unused")
  public int getRevision() {
    return this.revision;
  }

  @SuppressWarnings("unused")
  public ShareRequest setRevision(int revision) {
    this.revision = revision;
    setRevisionIsSet(true);
    return this;
  }

  @SuppressWarnings("unused")
  public void unsetRevision() {
    __isset_bit_vector.clear(__REVISION_ISSET_ID);
  }

  @SuppressWarnings("unused")
  public boolean isSetRevision() {
    return __isset_bit_vector.get(__REVISION_ISSET_ID);
  }

  @SuppressWarnings("unused")
  public void setRevisionIsSet(boolean value) {
    __isset_bit_vector.set(__REVISION_ISSET_ID, value);
  }

  // Treats an unset list as empty and returns 0, while getReceiversIterator returns null for the
  // same state.
  @SuppressWarnings("unused")
  public int getReceiversSize() {
    return (this.receivers == null) ? 0 : this.receivers.size();
  }

  @SuppressWarnings("unused")
  public Iterator<ShareTo> getReceiversIterator() {
    return (this.receivers == null) ? null : this.receivers.iterator();
  }

  // Creates the list on first use, so the field becomes set as soon as one element is added.
  @SuppressWarnings("unused")
  public void addToReceivers(ShareTo elem) {
    if (this.receivers == null) {
      this.receivers = new ArrayList<>();
    }
    this.receivers.add(elem);
  }

  @SuppressWarnings("unused")
  public List<ShareTo> getReceivers() {
    return this.receivers;
  }

  // Stores the caller's list itself; later changes through that reference show up here.
  @SuppressWarnings("unused")
  public ShareRequest setReceivers(List<ShareTo> receivers) {
    this.receivers = receivers;
    return this;
  }

  @SuppressWarnings("unused")
  public void unsetReceivers() {
    this.receivers = null;
  }

  @SuppressWarnings("unused")
  public boolean isSetReceivers() {
    return this.receivers != null;
  }

  @SuppressWarnings("unused")
  public void setReceiversIsSet(boolean value) {
    if (!value) {
      this.receivers = null;
    }
  }

  // Null unsets the field; any other value is cast to the field's type, so a mismatched type
  // throws ClassCastException. The list cast is unchecked and does not inspect element types.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case ROOT:
        if (value == null) {
          unsetRoot();
        } else {
          setRoot((String)value);
        }
        break;

      case OBJ_ID:
        if (value == null) {
          unsetObjId();
        } else {
          setObjId((String)value);
        }
        break;

      case IS_DIR:
        if (value == null) {
          unsetIsDir();
        } else {
          setIsDir((Boolean)value);
        }
        break;

      case REVISION:
        if (value == null) {
          unsetRevision();
        } else {
          setRevision((Integer)value);
        }
        break;

      case RECEIVERS:
        if (value == null) {
          unsetReceivers();
        } else {
          setReceivers((List<ShareTo>)value);
        }
        break;

    }
  }

  // Returns isDir and revision boxed, and returns their stored values even when unset, e.g. 0
  // after clear.
  public Object getFieldValue(_Fields field) {
    switch (field) {
      case ROOT:
        return getRoot();

      case OBJ_ID:
        return getObjId();

      case IS_DIR:
        return isIsDir();

      case REVISION:
        return getRevision();

      case RECEIVERS:
        return getReceivers();

    }
    // Reached only if a constant is added to _Fields without a case here; a null field fails
    // earlier at the switch with NullPointerException.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, rejects null explicitly with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
      case ROOT:
        return isSetRoot();
      case OBJ_ID:
        return isSetObjId();
      case IS_DIR:
        return isSetIsDir();
      case REVISION:
        return isSetRevision();
      case RECEIVERS:
        return isSetReceivers();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ShareRequest)
      return this.equals((ShareRequest)that);
    return false;
  }

  // Reference fields must be both absent, or both present with equal values; isDir and revision
  // are compared by value alone, ignoring their presence bits. The receivers check uses
  // List.equals, which compares sizes and then elements in order via ShareTo.equals.
  public boolean equals(ShareRequest that) {
    if (that == null)
      return false;

    boolean this_present_root = this.isSetRoot();
    boolean that_present_root = that.isSetRoot();
    if (this_present_root || that_present_root) {
      if (!(this_present_root && that_present_root))
        return false;
      if (!this.root.equals(that.root))
        return false;
    }

    boolean this_present_objId = this.isSetObjId();
    boolean that_present_objId = that.isSetObjId();
    if (this_present_objId || that_present_objId) {
      if (!(this_present_objId && that_present_objId))
        return false;
      if (!this.objId.equals(that.objId))
        return false;
    }

    if (this.isDir != that.isDir)
      return false;

    if (this.revision != that.revision)
      return false;

    boolean this_present_receivers = this.isSetReceivers();
    boolean that_present_receivers = that.isSetReceivers();
    if (this_present_receivers || that_present_receivers) {
      if (!(this_present_receivers && that_present_receivers))
        return false;
      if (!this.receivers.equals(that.receivers))
        return false;
    }

    return true;
  }

  // Returns the same value for every instance, which agrees with equals because equal objects then
  // share a hash code.
  @Override
  public int hashCode() {
    return 0;
  }

  // Goes through the fields in id order, comparing presence first (unset before set, since false
  // orders before true) and then values. Example: a request with root unset against one with root
  // "a" returns -1 without looking at later fields. A null other throws NullPointerException.
  @Override
  public int compareTo(ShareRequest other) {
    // Objects of different classes are ordered by class name.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison;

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
    lastComparison = Boolean.valueOf(isSetIsDir()).compareTo(other.isSetIsDir());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsDir()) {
      lastComparison = TBaseHelper.compareTo(this.isDir, other.isDir);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRevision()).compareTo(other.isSetRevision());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRevision()) {
      lastComparison = TBaseHelper.compareTo(this.revision, other.revision);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetReceivers()).compareTo(other.isSetReceivers());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetReceivers()) {
      lastComparison = TBaseHelper.compareTo(this.receivers, other.receivers);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // Dispatches to the scheme registered for the protocol's scheme class; the factory creates a new
  // scheme object on each call.
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ShareRequest(");
    sb.append("root:");
    if (this.root == null) {
      sb.append("null");
    } else {
      sb.append(this.root);
    }
    sb.append(", ");
    sb.append("objId:");
    if (this.objId == null) {
      sb.append("null");
    } else {
      sb.append(this.objId);
    }
    sb.append(", ");
    sb.append("isDir:");
    sb.append(this.isDir);
    sb.append(", ");
    sb.append("revision:");
    sb.append(this.revision);
    sb.append(", ");
    sb.append("receivers:");
    if (this.receivers == null) {
      sb.append("null");
    } else {
      sb.append(this.receivers);
    }
    sb.append(")");
    return sb.toString();
  }

  // Every field is DEFAULT and none is required, so there is nothing to check; the standard scheme
  // calls this before writing and after reading.
  public void validate() throws TException {
  }

  // Java serialization writes the struct in the compact protocol over the object stream; a
  // TException is rethrown as IOException that carries only its message.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  // Must use the same protocol as writeObject, since the stream holds the compact encoding and not
  // default serialized fields.
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization skips field initializers, so the isset bits must be recreated here.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  private static class ShareRequestStandardSchemeFactory implements SchemeFactory {
    public ShareRequestStandardScheme getScheme() {
      return new ShareRequestStandardScheme();
    }
  }

  // Field-tagged encoding: each value carries its id and type, fields may arrive in any order, and
  // the loop ends at the STOP marker.
  private static class ShareRequestStandardScheme extends StandardScheme<ShareRequest> {

    public void read(TProtocol iprot, ShareRequest struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true) {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        // A known id with an unexpected type, and any unknown id, is skipped, leaving the struct's
        // current value for that field untouched.
        switch (schemeField.id) {
          case 1: // ROOT
            if (schemeField.type == TType.STRING) {
              struct.root = iprot.readString();
              // setRootIsSet(true) has no effect here; the non-null string already marks root
              // present.
              struct.setRootIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // OBJ_ID
            if (schemeField.type == TType.STRING) {
              struct.objId = iprot.readString();
              struct.setObjIdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // IS_DIR
            if (schemeField.type == TType.BOOL) {
              struct.isDir = iprot.readBool();
              struct.setIsDirIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // REVISION
            if (schemeField.type == TType.I32) {
              struct.revision = iprot.readI32();
              struct.setRevisionIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // RECEIVERS
            if (schemeField.type == TType.LIST) {
              // Pre-sizes the list to the declared count and reads each element as a nested
              // ShareTo struct; the element type in the header is not checked.
              TList ___receivers1 = iprot.readListBegin();
              struct.receivers = new ArrayList<>(___receivers1.size);
              for (int ___i2 = 0; ___i2 < ___receivers1.size; ++___i2) {
                ShareTo ___elem0;
                ___elem0 = new ShareTo();
                ___elem0.read(iprot);
                struct.receivers.add(___elem0);
              }
              iprot.readListEnd();
              struct.setReceiversIsSet(true);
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

    /**
     * Root, objId and receivers are omitted when null, but isDir and revision are always written,
     * whether set or not. A fresh ShareRequest written and read back through this scheme therefore
     * comes out with isSetIsDir and isSetRevision both true, holding false and 0.
     */
    public void write(TProtocol oprot, ShareRequest struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.root != null) {
        oprot.writeFieldBegin(ROOT_FIELD_DESC);
        oprot.writeString(struct.root);
        oprot.writeFieldEnd();
      }
      if (struct.objId != null) {
        oprot.writeFieldBegin(OBJ_ID_FIELD_DESC);
        oprot.writeString(struct.objId);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(IS_DIR_FIELD_DESC);
      oprot.writeBool(struct.isDir);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(REVISION_FIELD_DESC);
      oprot.writeI32(struct.revision);
      oprot.writeFieldEnd();
      if (struct.receivers != null) {
        oprot.writeFieldBegin(RECEIVERS_FIELD_DESC);
        {
          // The list header declares STRUCT elements and the current size; each ShareTo then
          // writes itself in full.
          oprot.writeListBegin(new TList(TType.STRUCT, struct.receivers.size()));
          for (ShareTo ___iter1 : struct.receivers) {
            ___iter1.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      // The stop marker ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class ShareRequestTupleSchemeFactory implements SchemeFactory {
    public ShareRequestTupleScheme getScheme() {
      return new ShareRequestTupleScheme();
    }
  }

  // Positional encoding with no field ids or types, so writer and reader must agree on field order
  // and bit numbering.
  private static class ShareRequestTupleScheme extends TupleScheme<ShareRequest> {

    @Override
    public void write(TProtocol prot, ShareRequest struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i is set when the i-th field in id order is present. Example: with only root and
      // revision set, bits 0 and 3 are written, followed by the root string and the revision int
      // and nothing else.
      BitSet optionals = new BitSet();
      if (struct.isSetRoot()) {
        optionals.set(0);
      }
      if (struct.isSetObjId()) {
        optionals.set(1);
      }
      if (struct.isSetIsDir()) {
        optionals.set(2);
      }
      if (struct.isSetRevision()) {
        optionals.set(3);
      }
      if (struct.isSetReceivers()) {
        optionals.set(4);
      }
      // Writes exactly five bits, matching readBitSet(5) in read.
      oprot.writeBitSet(optionals, 5);
      if (struct.isSetRoot()) {
        oprot.writeString(struct.root);
      }
      if (struct.isSetObjId()) {
        oprot.writeString(struct.objId);
      }
      if (struct.isSetIsDir()) {
        oprot.writeBool(struct.isDir);
      }
      if (struct.isSetRevision()) {
        oprot.writeI32(struct.revision);
      }
      if (struct.isSetReceivers()) {
        {
          // Only the element count precedes the elements; no element type is written, so read
          // assumes ShareTo structs.
          oprot.writeI32(struct.receivers.size());
          for (ShareTo ___iter1 : struct.receivers) {
            ___iter1.write(oprot);
          }
        }
      }
    }

    @Override
    public void read(TProtocol prot, ShareRequest struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads values in the same order the bits were written; a clear bit leaves that field as the
      // struct held it before the call.
      BitSet incoming = iprot.readBitSet(5);
      if (incoming.get(0)) {
        struct.root = iprot.readString();
        struct.setRootIsSet(true);
      }
      if (incoming.get(1)) {
        struct.objId = iprot.readString();
        struct.setObjIdIsSet(true);
      }
      if (incoming.get(2)) {
        struct.isDir = iprot.readBool();
        struct.setIsDirIsSet(true);
      }
      if (incoming.get(3)) {
        struct.revision = iprot.readI32();
        struct.setRevisionIsSet(true);
      }
      if (incoming.get(4)) {
        {
          // Rebuilds a list header from the bare count, with the element type fixed to STRUCT.
          TList ___receivers1 = new TList(TType.STRUCT, iprot.readI32());
          struct.receivers = new ArrayList<>(___receivers1.size);
          for (int ___i2 = 0; ___i2 < ___receivers1.size; ++___i2) {
            ShareTo ___elem0;
            ___elem0 = new ShareTo();
            ___elem0.read(iprot);
            struct.receivers.add(___elem0);
          }
        }
        struct.setReceiversIsSet(true);
      }
    }
  }

}
