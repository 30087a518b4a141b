/*
 * Holds a chat configuration of three permission flags and two lists of conversation strings, and
 * serializes it through Apache Thrift. Calls to read and write look up the protocol's scheme class
 * in the static schemes map and hand off to either a field-tagged standard scheme or a compact
 * tuple scheme. The three booleans record whether they are present in a shared BitSet, while the
 * two lists count as present whenever they are non-null. The tuple scheme and compareTo both
 * depend on these presence checks. Java serialization goes through the same Thrift read and write
 * paths, using the compact protocol.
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

public class ChatConfig implements TBase<ChatConfig, ChatConfig._Fields>, Serializable, Cloneable {
  /**
   * Struct name that the standard scheme passes to writeStructBegin.
   */
  private static final TStruct STRUCT_DESC = new TStruct("ChatConfig");

  /**
   * The ids here must match _Fields and the case
   * labels in both schemes.
   */
  private static final TField CAN_CREATE_FIELD_DESC = new TField("canCreate", TType.BOOL, (short)1);
  private static final TField CAN_DELETE_FIELD_DESC = new TField("canDelete", TType.BOOL, (short)2);
  private static final TField CAN_CHANGE_FIELD_DESC = new TField("canChange", TType.BOOL, (short)3);
  private static final TField DEFAULT_CONVERSATIONS_FIELD_DESC = new TField("defaultConversations", TType.LIST, (short)4);
  private static final TField HIDE_CONVERSATIONS_FIELD_DESC = new TField("hideConversations", TType.LIST, (short)5);

  /**
   * Keyed by scheme class and indexed by protocol.getScheme() in read and write. A protocol whose
   * scheme is neither StandardScheme nor TupleScheme gets null here, and the chained getScheme()
   * call then throws NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new ChatConfigStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ChatConfigTupleSchemeFactory());
  }

  /**
   * Primitive flags cannot hold null, so whether each was assigned is tracked separately in
   * __isset_bit_vector. A false value here can mean either explicitly false or never set.
   */
  public boolean canCreate;
  public boolean canDelete;
  public boolean canChange;
  /**
   * The lists have no presence bit. Null means unset, and any non-null list, even an empty one,
   * counts as set.
   */
  public List<String> defaultConversations;
  public List<String> hideConversations;

/**
 * Ties each wire field id to its field name. The ids 1 to 5 resolve through findByThriftId and the
 * names resolve through findByName using byName.
 */
public enum _Fields implements TFieldIdEnum {
    CAN_CREATE((short)1, "canCreate"),
    CAN_DELETE((short)2, "canDelete"),
    CAN_CHANGE((short)3, "canChange"),
    DEFAULT_CONVERSATIONS((short)4, "defaultConversations"),
    HIDE_CONVERSATIONS((short)5, "hideConversations");

    /**
     * Filled once at class initialization from every constant. Lookups are exact-match on the
     * string, so an unknown or differently cased name gives null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for any id outside 1..5, so callers such as fieldForId see an unknown id as
     * absent rather than failing. For example, findByThriftId(6) gives null.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return CAN_CREATE;
        case 2:
          return CAN_DELETE;
        case 3:
          return CAN_CHANGE;
        case 4:
          return DEFAULT_CONVERSATIONS;
        case 5:
          return HIDE_CONVERSATIONS;
        default:
          return null;
      }
    }

    /**
     * Same lookup, but an unknown id such as 9 throws IllegalArgumentException with the message
     * "Field 9 doesn't exist!".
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
   * Bit positions within __isset_bit_vector. The tuple scheme uses bits 0 to 2 of its own separate
   * BitSet in this same order.
   */
  private static final int __CANCREATE_ISSET_ID = 0;
  private static final int __CANDELETE_ISSET_ID = 1;
  private static final int __CANCHANGE_ISSET_ID = 2;
  /**
   * Holds presence for the three booleans only. Setters, the all-args constructor and both
   * schemes' read paths set these bits; clear() and the unset methods clear them.
   */
  private BitSet __isset_bit_vector = new BitSet(3);
  /**
   * Field metadata for each field, registered with FieldMetaData at class initialization and
   * wrapped unmodifiable so callers cannot alter it. Every field's requirement type is DEFAULT.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.CAN_CREATE, new FieldMetaData("canCreate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.CAN_DELETE, new FieldMetaData("canDelete", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.CAN_CHANGE, new FieldMetaData("canChange", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.DEFAULT_CONVERSATIONS, new FieldMetaData("defaultConversations", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.HIDE_CONVERSATIONS, new FieldMetaData("hideConversations", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(ChatConfig.class, metaDataMap);
  }

  /**
   * Leaves all three presence bits clear and both lists null, so every isSet method returns false.
   */
  public ChatConfig() {
  }

  /**
   * Marks all three flags as set even when they are passed as false. A list passed as null stays
   * unset, and non-null lists are stored by reference rather than copied.
   */
  public ChatConfig(
    boolean canCreate,
    boolean canDelete,
    boolean canChange,
    List<String> defaultConversations,
    List<String> hideConversations)
  {
    this();
    this.canCreate = canCreate;
    setCanCreateIsSet(true);
    this.canDelete = canDelete;
    setCanDeleteIsSet(true);
    this.canChange = canChange;
    setCanChangeIsSet(true);
    this.defaultConversations = defaultConversations;
    this.hideConversations = hideConversations;
  }

  /**
   * Copies the presence bits by clearing this vector and then OR-ing in the other's bits. Lists go
   * into new ArrayLists, so adding to the copy leaves the source unchanged, though the String
   * elements are shared. A null list in other stays null here.
   */
  public ChatConfig(ChatConfig other) {
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.canCreate = other.canCreate;
    this.canDelete = other.canDelete;
    this.canChange = other.canChange;
    if (other.isSetDefaultConversations()) {
      List<String> __this__defaultConversations = new ArrayList<String>();
      for (String other_element : other.defaultConversations) {
        __this__defaultConversations.add(other_element);
      }
      this.defaultConversations = __this__defaultConversations;
    }
    if (other.isSetHideConversations()) {
      List<String> __this__hideConversations = new ArrayList<String>();
      for (String other_element : other.hideConversations) {
        __this__hideConversations.add(other_element);
      }
      this.hideConversations = __this__hideConversations;
    }
  }

  /**
   * Delegates to the copy constructor.
   */
  public ChatConfig deepCopy() {
    return new ChatConfig(this);
  }

  /**
   * Resets to the same state as the no-arg constructor: presence bits cleared, flags false and
   * lists null.
   */
  @Override
  public void clear() {
    setCanCreateIsSet(false);
    this.canCreate = false;
    setCanDeleteIsSet(false);
    this.canDelete = false;
    setCanChangeIsSet(false);
    this.canChange = false;
    this.defaultConversations = null;
    this.hideConversations = null;
  }

  public boolean isCanCreate() {
    return this.canCreate;
  }

  public ChatConfig setCanCreate(boolean canCreate) {
    this.canCreate = canCreate;
    setCanCreateIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit and leaves canCreate's value alone, so isCanCreate can still
   * return true afterwards.
   */
  public void unsetCanCreate() {
    __isset_bit_vector.clear(__CANCREATE_ISSET_ID);
  }

  public boolean isSetCanCreate() {
    return __isset_bit_vector.get(__CANCREATE_ISSET_ID);
  }

  /**
   * Read paths call this after assigning canCreate directly.
   */
  public void setCanCreateIsSet(boolean value) {
    __isset_bit_vector.set(__CANCREATE_ISSET_ID, value);
  }

  /**
   * Returns the stored value whether or not the presence bit is set.
   */
  public boolean isCanDelete() {
    return this.canDelete;
  }

  public ChatConfig setCanDelete(boolean canDelete) {
    this.canDelete = canDelete;
    setCanDeleteIsSet(true);
    return this;
  }

  /**
   * Like unsetCanCreate, this leaves the stored value untouched.
   */
  public void unsetCanDelete() {
    __isset_bit_vector.clear(__CANDELETE_ISSET_ID);
  }

  public boolean isSetCanDelete() {
    return __isset_bit_vector.get(__CANDELETE_ISSET_ID);
  }

  public void setCanDeleteIsSet(boolean value) {
    __isset_bit_vector.set(__CANDELETE_ISSET_ID, value);
  }

  public boolean isCanChange() {
    return this.canChange;
  }

  public ChatConfig setCanChange(boolean canChange) {
    this.canChange = canChange;
    setCanChangeIsSet(true);
    return this;
  }

  /**
   * Leaves canChange's value in place; only isSetCanChange changes.
   */
  public void unsetCanChange() {
    __isset_bit_vector.clear(__CANCHANGE_ISSET_ID);
  }

  public boolean isSetCanChange() {
    return __isset_bit_vector.get(__CANCHANGE_ISSET_ID);
  }

  public void setCanChangeIsSet(boolean value) {
    __isset_bit_vector.set(__CANCHANGE_ISSET_ID, value);
  }

  /**
   * A null list counts as size 0, so this cannot tell an unset list from an empty one; use
   * isSetDefaultConversations for that.
   */
  public int getDefaultConversationsSize() {
    return (this.defaultConversations == null) ? 0 : this.defaultConversations.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before iterating.
   */
  public Iterator<String> getDefaultConversationsIterator() {
    return (this.defaultConversations == null) ? null : this.defaultConversations.iterator();
  }

  /**
   * Creates the list on first use, which also makes the field count as set.
   */
  public void addToDefaultConversations(String elem) {
    if (this.defaultConversations == null) {
      this.defaultConversations = new ArrayList<String>();
    }
    this.defaultConversations.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it change this struct.
   */
  public List<String> getDefaultConversations() {
    return this.defaultConversations;
  }

  public ChatConfig setDefaultConversations(List<String> defaultConversations) {
    this.defaultConversations = defaultConversations;
    return this;
  }

  public void unsetDefaultConversations() {
    this.defaultConversations = null;
  }

  public boolean isSetDefaultConversations() {
    return this.defaultConversations != null;
  }

  /**
   * Passing true does nothing, because presence simply follows from the list being non-null. Only
   * false has an effect, clearing the list. Read paths call this with true after assigning the
   * list.
   */
  public void setDefaultConversationsIsSet(boolean value) {
    if (!value) {
      this.defaultConversations = null;
    }
  }

  /**
   * Uses the same null-as-zero rule as getDefaultConversationsSize.
   */
  public int getHideConversationsSize() {
    return (this.hideConversations == null) ? 0 : this.hideConversations.size();
  }

  /**
   * Returns null when the list is unset.
   */
  public Iterator<String> getHideConversationsIterator() {
    return (this.hideConversations == null) ? null : this.hideConversations.iterator();
  }

  /**
   * Creates the list on first use, which also marks the field set.
   */
  public void addToHideConversations(String elem) {
    if (this.hideConversations == null) {
      this.hideConversations = new ArrayList<String>();
    }
    this.hideConversations.add(elem);
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<String> getHideConversations() {
    return this.hideConversations;
  }

  public ChatConfig setHideConversations(List<String> hideConversations) {
    this.hideConversations = hideConversations;
    return this;
  }

  public void unsetHideConversations() {
    this.hideConversations = null;
  }

  public boolean isSetHideConversations() {
    return this.hideConversations != null;
  }

  /**
   * Only false has an effect; true relies on the list already being non-null.
   */
  public void setHideConversationsIsSet(boolean value) {
    if (!value) {
      this.hideConversations = null;
    }
  }

  /**
   * A null value unsets the field. Otherwise the value is cast to the field's type, so a value of
   * the wrong type throws ClassCastException, and a Boolean is unboxed into the primitive flag.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case CAN_CREATE:
      if (value == null) {
        unsetCanCreate();
      } else {
        setCanCreate((Boolean)value);
      }
      break;

    case CAN_DELETE:
      if (value == null) {
        unsetCanDelete();
      } else {
        setCanDelete((Boolean)value);
      }
      break;

    case CAN_CHANGE:
      if (value == null) {
        unsetCanChange();
      } else {
        setCanChange((Boolean)value);
      }
      break;

    case DEFAULT_CONVERSATIONS:
      if (value == null) {
        unsetDefaultConversations();
      } else {
        setDefaultConversations((List<String>)value);
      }
      break;

    case HIDE_CONVERSATIONS:
      if (value == null) {
        unsetHideConversations();
      } else {
        setHideConversations((List<String>)value);
      }
      break;

    }
  }

  /**
   * Booleans are boxed and returned whether or not their presence bit is set. Lists come back as
   * stored, which is null when unset. The trailing throw is reached only if the switch matches no
   * constant.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case CAN_CREATE:
      return Boolean.valueOf(isCanCreate());

    case CAN_DELETE:
      return Boolean.valueOf(isCanDelete());

    case CAN_CHANGE:
      return Boolean.valueOf(isCanChange());

    case DEFAULT_CONVERSATIONS:
      return getDefaultConversations();

    case HIDE_CONVERSATIONS:
      return getHideConversations();

    }
    throw new IllegalStateException();
  }

  /**
   * Rejects a null field before the switch, giving IllegalArgumentException instead of a
   * NullPointerException from the switch.
   */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case CAN_CREATE:
      return isSetCanCreate();
    case CAN_DELETE:
      return isSetCanDelete();
    case CAN_CHANGE:
      return isSetCanChange();
    case DEFAULT_CONVERSATIONS:
      return isSetDefaultConversations();
    case HIDE_CONVERSATIONS:
      return isSetHideConversations();
    }
    throw new IllegalStateException();
  }

  /**
   * Delegates to the typed overload only for ChatConfig instances; null or any other type gives
   * false.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ChatConfig)
      return this.equals((ChatConfig)that);
    return false;
  }

  /**
   * The three flags are compared by value regardless of their presence bits, because their present
   * variables are fixed at true. A flag set to false therefore equals an unset flag whose value is
   * false. Lists must be both null, or both non-null and equal element by element in order.
   */
  public boolean equals(ChatConfig that) {
    if (that == null)
      return false;

    boolean this_present_canCreate = true;
    boolean that_present_canCreate = true;
    if (this_present_canCreate || that_present_canCreate) {
      if (!(this_present_canCreate && that_present_canCreate))
        return false;
      if (this.canCreate != that.canCreate)
        return false;
    }

    boolean this_present_canDelete = true;
    boolean that_present_canDelete = true;
    if (this_present_canDelete || that_present_canDelete) {
      if (!(this_present_canDelete && that_present_canDelete))
        return false;
      if (this.canDelete != that.canDelete)
        return false;
    }

    boolean this_present_canChange = true;
    boolean that_present_canChange = true;
    if (this_present_canChange || that_present_canChange) {
      if (!(this_present_canChange && that_present_canChange))
        return false;
      if (this.canChange != that.canChange)
        return false;
    }

    boolean this_present_defaultConversations = true && this.isSetDefaultConversations();
    boolean that_present_defaultConversations = true && that.isSetDefaultConversations();
    if (this_present_defaultConversations || that_present_defaultConversations) {
      if (!(this_present_defaultConversations && that_present_defaultConversations))
        return false;
      if (!this.defaultConversations.equals(that.defaultConversations))
        return false;
    }

    boolean this_present_hideConversations = true && this.isSetHideConversations();
    boolean that_present_hideConversations = true && that.isSetHideConversations();
    if (this_present_hideConversations || that_present_hideConversations) {
      if (!(this_present_hideConversations && that_present_hideConversations))
        return false;
      if (!this.hideConversations.equals(that.hideConversations))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Compares field by field in id order and returns at the first difference. Each field is ordered
   * first by presence, with unset before set because Boolean false sorts before true, and then by
   * value when both are set. For example, if this has canCreate unset and other has it set, the
   * result is Boolean.FALSE.compareTo(TRUE), which is -1. Unlike equals, this takes the flags'
   * presence bits into account. Instances of different classes are ordered by class name.
   */
  public int compareTo(ChatConfig other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetCanCreate()).compareTo(other.isSetCanCreate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCanCreate()) {
      lastComparison = TBaseHelper.compareTo(this.canCreate, other.canCreate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCanDelete()).compareTo(other.isSetCanDelete());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCanDelete()) {
      lastComparison = TBaseHelper.compareTo(this.canDelete, other.canDelete);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCanChange()).compareTo(other.isSetCanChange());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCanChange()) {
      lastComparison = TBaseHelper.compareTo(this.canChange, other.canChange);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDefaultConversations()).compareTo(other.isSetDefaultConversations());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDefaultConversations()) {
      lastComparison = TBaseHelper.compareTo(this.defaultConversations, other.defaultConversations);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetHideConversations()).compareTo(other.isSetHideConversations());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetHideConversations()) {
      lastComparison = TBaseHelper.compareTo(this.hideConversations, other.hideConversations);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for unknown ids, through findByThriftId.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Chooses the scheme from the protocol type, then fills this struct in place.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  /**
   * Prints each flag's value whatever its presence bit, and prints unset lists as null. For
   * example: ChatConfig(canCreate:true, canDelete:false, canChange:false, defaultConversations:[a,
   * b], hideConversations:null).
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ChatConfig(");
    boolean first = true;

    sb.append("canCreate:");
    sb.append(this.canCreate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("canDelete:");
    sb.append(this.canDelete);
    first = false;
    if (!first) sb.append(", ");
    sb.append("canChange:");
    sb.append(this.canChange);
    first = false;
    if (!first) sb.append(", ");
    sb.append("defaultConversations:");
    if (this.defaultConversations == null) {
      sb.append("null");
    } else {
      sb.append(this.defaultConversations);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("hideConversations:");
    if (this.hideConversations == null) {
      sb.append("null");
    } else {
      sb.append(this.hideConversations);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks, so both schemes accept any mix of set and unset fields.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the struct as compact-protocol Thrift bytes instead of the default
   * field-by-field form. A TException is rethrown as an IOException that carries only the message.
   */
  private void writeObject (ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  /**
   * Java deserialization does not run this class's field initializers, so __isset_bit_vector would
   * be null. It must therefore be created before read sets any bits; BitSet grows as needed, so
   * the initial size of 1 is enough.
   */
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te.getMessage());
    }
  }

  /**
   * Returns a new scheme instance on each call.
   */
  private static class ChatConfigStandardSchemeFactory implements SchemeFactory {
    public ChatConfigStandardScheme getScheme() {
      return new ChatConfigStandardScheme();
    }
  }

  private static class ChatConfigStandardScheme extends StandardScheme<ChatConfig> {

    /**
     * Reads fields until STOP. A known id is assigned only when its wire type matches; a
     * mismatched type is skipped, and unknown ids are skipped too, so input carrying extra or
     * retyped fields still parses. Fields missing from the input keep whatever this struct held
     * before.
     */
    public void read(TProtocol iprot, ChatConfig struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1:
            if (schemeField.type == TType.BOOL) {
              struct.canCreate = iprot.readBool();
              struct.setCanCreateIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            if (schemeField.type == TType.BOOL) {
              struct.canDelete = iprot.readBool();
              struct.setCanDeleteIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3:
            if (schemeField.type == TType.BOOL) {
              struct.canChange = iprot.readBool();
              struct.setCanChangeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4:
            if (schemeField.type == TType.LIST) {
              {
                // The list header's size presizes the ArrayList and bounds the loop. The element
                // type in the header is not checked; every element is read as a string.
                TList list = iprot.readListBegin();
                struct.defaultConversations = new ArrayList<String>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  String elem;
                  elem = iprot.readString();
                  struct.defaultConversations.add(elem);
                }
                iprot.readListEnd();
              }
              struct.setDefaultConversationsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5:
            if (schemeField.type == TType.LIST) {
              {
                TList list = iprot.readListBegin();
                struct.hideConversations = new ArrayList<String>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  String elem;
                  elem = iprot.readString();
                  struct.hideConversations.add(elem);
                }
                iprot.readListEnd();
              }
              struct.setHideConversationsIsSet(true);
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

      // Runs after the whole struct has been read; it currently checks nothing.
      struct.validate();
    }

    /**
     * The three flags are always written, even when their presence bits are clear, while a null
     * list is left out entirely. A round trip through this scheme therefore turns unset flags into
     * set ones.
     */
    public void write(TProtocol oprot, ChatConfig struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      oprot.writeFieldBegin(CAN_CREATE_FIELD_DESC);
      oprot.writeBool(struct.canCreate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(CAN_DELETE_FIELD_DESC);
      oprot.writeBool(struct.canDelete);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(CAN_CHANGE_FIELD_DESC);
      oprot.writeBool(struct.canChange);
      oprot.writeFieldEnd();
      if (struct.defaultConversations != null) {
        oprot.writeFieldBegin(DEFAULT_CONVERSATIONS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, struct.defaultConversations.size()));
          for (String conversation : struct.defaultConversations)
          {
            oprot.writeString(conversation);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.hideConversations != null) {
        oprot.writeFieldBegin(HIDE_CONVERSATIONS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, struct.hideConversations.size()));
          for (String conversation : struct.hideConversations)
          {
            oprot.writeString(conversation);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Returns a new tuple scheme instance on each call.
   */
  private static class ChatConfigTupleSchemeFactory implements SchemeFactory {
    public ChatConfigTupleScheme getScheme() {
      return new ChatConfigTupleScheme();
    }
  }

  /**
   * Writes a leading 5-bit presence mask, then only the present values in field order, with no ids
   * or types. Both sides must therefore agree exactly on the field order and the field count.
   */
  private static class ChatConfigTupleScheme extends TupleScheme<ChatConfig> {

    @Override
    public void write(TProtocol prot, ChatConfig struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetCanCreate()) {
        optionals.set(0);
      }
      if (struct.isSetCanDelete()) {
        optionals.set(1);
      }
      if (struct.isSetCanChange()) {
        optionals.set(2);
      }
      if (struct.isSetDefaultConversations()) {
        optionals.set(3);
      }
      if (struct.isSetHideConversations()) {
        optionals.set(4);
      }
      // Writes exactly 5 bits, matching readBitSet(5) in read. For example, with only canCreate
      // and defaultConversations set, the mask has bits 0 and 3 set.
      oprot.writeBitSet(optionals, 5);
      if (struct.isSetCanCreate()) {
        oprot.writeBool(struct.canCreate);
      }
      if (struct.isSetCanDelete()) {
        oprot.writeBool(struct.canDelete);
      }
      if (struct.isSetCanChange()) {
        oprot.writeBool(struct.canChange);
      }
      if (struct.isSetDefaultConversations()) {
        {
          // The list goes out as an i32 count followed by its strings, with no element-type
          // header, unlike in the standard scheme.
          oprot.writeI32(struct.defaultConversations.size());
          for (String conversation : struct.defaultConversations)
          {
            oprot.writeString(conversation);
          }
        }
      }
      if (struct.isSetHideConversations()) {
        {
          oprot.writeI32(struct.hideConversations.size());
          for (String conversation : struct.hideConversations)
          {
            oprot.writeString(conversation);
          }
        }
      }
    }

    @Override
    public void read(TProtocol prot, ChatConfig struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Fields whose bit is clear are left untouched on the struct.
      BitSet incoming = iprot.readBitSet(5);
      if (incoming.get(0)) {
        struct.canCreate = iprot.readBool();
        struct.setCanCreateIsSet(true);
      }
      if (incoming.get(1)) {
        struct.canDelete = iprot.readBool();
        struct.setCanDeleteIsSet(true);
      }
      if (incoming.get(2)) {
        struct.canChange = iprot.readBool();
        struct.setCanChangeIsSet(true);
      }
      if (incoming.get(3)) {
        {
          // The count read from the stream presizes the ArrayList. A negative count makes the
          // ArrayList constructor throw IllegalArgumentException.
          TList list = new TList(TType.STRING, iprot.readI32());
          struct.defaultConversations = new ArrayList<String>(list.size);
          for (int i = 0; i < list.size; ++i)
          {
            String elem;
            elem = iprot.readString();
            struct.defaultConversations.add(elem);
          }
        }
        struct.setDefaultConversationsIsSet(true);
      }
      if (incoming.get(4)) {
        {
          // Uses the same count-then-strings layout that write produces for hideConversations.
          TList list = new TList(TType.STRING, iprot.readI32());
          struct.hideConversations = new ArrayList<String>(list.size);
          for (int i = 0; i < list.size; ++i)
          {
            String elem;
            elem = iprot.readString();
            struct.hideConversations.add(elem);
          }
        }
        struct.setHideConversationsIsSet(true);
      }
    }
  }

}
