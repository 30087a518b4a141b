/*
 * Holds ten values describing one request (three conversation strings, a numeric sender and its
 * name, a list of numeric participants, two account strings, a time string and a CType) and
 * converts them to and from Thrift protocols. Presence is tracked in two ways: object fields count
 * as set when non-null, while the primitive Sender keeps a separate bit in __isset_bit_vector.
 * read and write look up a scheme by the protocol's scheme class. The standard scheme writes
 * tagged fields ending in a stop marker and skips unknown ones. The tuple scheme writes a 10-bit
 * presence header and then bare values in id order. Java serialization is routed through the
 * compact protocol.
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
 * Fields are public and may be assigned directly, but assigning Sender that way does not touch its
 * isset bit, so isSetSender stays false unless setSender, setSenderIsSet or the all-fields
 * constructor is used.
 */
@SuppressWarnings("all") public class FriendRequest implements TBase<FriendRequest, FriendRequest._Fields>, Serializable, Cloneable {

/**
 * Struct name passed to writeStructBegin by the standard scheme.
 */
private static final TStruct STRUCT_DESC = new TStruct("FriendRequest");

/**
 * Each descriptor pairs a field name with its wire type and id. The ids must match the _Fields
 * constants and the cases in the standard reader, or the value is skipped on read.
 */
private static final TField CONVERSATION_FIELD_DESC = new TField("Conversation", TType.STRING, (short)1);
private static final TField CONVERSATION_NAME_FIELD_DESC = new TField("ConversationName", TType.STRING, (short)2);
private static final TField MESSAGE_ID_FIELD_DESC = new TField("MessageId", TType.STRING, (short)3);
private static final TField SENDER_FIELD_DESC = new TField("Sender", TType.I64, (short)4);
private static final TField SENDER_NAME_FIELD_DESC = new TField("SenderName", TType.STRING, (short)5);
private static final TField PARTICIPANTS_FIELD_DESC = new TField("Participants", TType.LIST, (short)6);
private static final TField REQUEST_ACCOUNT_FIELD_DESC = new TField("RequestAccount", TType.STRING, (short)7);
private static final TField FRIEND_ACCOUNT_FIELD_DESC = new TField("FriendAccount", TType.STRING, (short)8);
private static final TField SEND_TIME_FIELD_DESC = new TField("SendTime", TType.STRING, (short)9);
/**
 * The enum travels as its I32 value, not as its name.
 */
private static final TField TYPE_FIELD_DESC = new TField("Type", TType.I32, (short)10);

/**
 * read and write pick the scheme by the protocol's getScheme() class. Only the standard and tuple
 * scheme classes are keys here, so a protocol reporting any other class gets null and a
 * NullPointerException.
 */
private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
static {
  schemes.put(StandardScheme.class, new FriendRequestStandardSchemeFactory());
  schemes.put(TupleScheme.class, new FriendRequestTupleSchemeFactory());
}

/**
 * For this and every other object field, null means unset; there is no separate flag.
 */
public String Conversation;
public String ConversationName;
public String MessageId;
/**
 * Zero is a valid set value, so presence is held by bit __SENDER_ISSET_ID of __isset_bit_vector
 * rather than by the value itself.
 */
public long Sender;
public String SenderName;
/**
 * Null and empty differ: an empty list counts as set and is written with a count of 0, while null
 * is left out entirely.
 */
public List<Long> Participants;
public String RequestAccount;
public String FriendAccount;
public String SendTime;
public CType Type;

/** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
public enum _Fields implements TFieldIdEnum {
  CONVERSATION((short)1, "Conversation"),
  CONVERSATION_NAME((short)2, "ConversationName"),
  MESSAGE_ID((short)3, "MessageId"),
  SENDER((short)4, "Sender"),
  SENDER_NAME((short)5, "SenderName"),
  PARTICIPANTS((short)6, "Participants"),
  REQUEST_ACCOUNT((short)7, "RequestAccount"),
  FRIEND_ACCOUNT((short)8, "FriendAccount"),
  SEND_TIME((short)9, "SendTime"),
  TYPE((short)10, "Type");

  /**
   * Keyed by the wire names such as "Conversation", not by the constant names, so
   * findByName("CONVERSATION") returns null.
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
    // Ids outside 1 through 10 fall to the default case and give null. The standard reader
    // switches on ids itself and does not call this.
    switch(fieldId) {
      case 1: // CONVERSATION
        return CONVERSATION;
      case 2: // CONVERSATION_NAME
        return CONVERSATION_NAME;
      case 3: // MESSAGE_ID
        return MESSAGE_ID;
      case 4: // SENDER
        return SENDER;
      case 5: // SENDER_NAME
        return SENDER_NAME;
      case 6: // PARTICIPANTS
        return PARTICIPANTS;
      case 7: // REQUEST_ACCOUNT
        return REQUEST_ACCOUNT;
      case 8: // FRIEND_ACCOUNT
        return FRIEND_ACCOUNT;
      case 9: // SEND_TIME
        return SEND_TIME;
      case 10: // TYPE
        return TYPE;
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
    // For example, findByThriftIdOrThrow(11) gets null from findByThriftId and throws "Field 11
    // doesn't exist!".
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

  public short getThriftFieldId() {
    return _thriftId;
  }

  public String getFieldName() {
    return _fieldName;
  }
}

// isset id assignments
private static final int __SENDER_ISSET_ID = 0;
/**
 * One bit is enough because Sender is the only primitive field; every other field signals presence
 * by being non-null.
 */
private BitSet __isset_bit_vector = new BitSet(1);

/**
 * Per-field type information, filled once at class load. Every field is registered with DEFAULT
 * requirement, which matches validate having nothing to check.
 */
public static final Map<_Fields, FieldMetaData> metaDataMap;
static {
  Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
  tmpMap.put(_Fields.CONVERSATION, new FieldMetaData("Conversation", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  tmpMap.put(_Fields.CONVERSATION_NAME, new FieldMetaData("ConversationName", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  tmpMap.put(_Fields.MESSAGE_ID, new FieldMetaData("MessageId", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  tmpMap.put(_Fields.SENDER, new FieldMetaData("Sender", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.I64)));
  tmpMap.put(_Fields.SENDER_NAME, new FieldMetaData("SenderName", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  // The outer metadata is tagged TType.LIST and the element type is I64, matching the List<Long>
  // field.
  tmpMap.put(_Fields.PARTICIPANTS, new FieldMetaData("Participants", TFieldRequirementType.DEFAULT, 
      new ListMetaData(TType.LIST, 
          new FieldValueMetaData(TType.I64))));
  tmpMap.put(_Fields.REQUEST_ACCOUNT, new FieldMetaData("RequestAccount", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  tmpMap.put(_Fields.FRIEND_ACCOUNT, new FieldMetaData("FriendAccount", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  tmpMap.put(_Fields.SEND_TIME, new FieldMetaData("SendTime", TFieldRequirementType.DEFAULT, 
      new FieldValueMetaData(TType.STRING)));
  // Type is registered as an enum of CType, although on the wire it travels as I32.
  tmpMap.put(_Fields.TYPE, new FieldMetaData("Type", TFieldRequirementType.DEFAULT, 
      new EnumMetaData(TType.ENUM, CType.class)));
  // Wrapped as unmodifiable so callers cannot change the shared metadata.
  metaDataMap = Collections.unmodifiableMap(tmpMap);
  // Registers this map with Thrift's global metadata registry under this class.
  FieldMetaData.addStructMetaDataMap(FriendRequest.class, metaDataMap);
}

/**
 * Leaves every object field null and Sender at 0 with its bit clear, so nothing counts as set.
 */
public FriendRequest() {
}

/**
 * Performs a deep copy on <i>other</i>.
 */
public FriendRequest(FriendRequest other) {
  // The bits are copied before anything else so that Sender's set state carries over; Sender
  // itself is copied unconditionally below.
  __isset_bit_vector.clear();
  __isset_bit_vector.or(other.__isset_bit_vector);
  if (other.isSetConversation()) {
    this.Conversation = other.Conversation;
  }
  if (other.isSetConversationName()) {
    this.ConversationName = other.ConversationName;
  }
  if (other.isSetMessageId()) {
    this.MessageId = other.MessageId;
  }
  // Copied whether or not it is set; whether it counts as set comes from the bits copied above.
  this.Sender = other.Sender;
  if (other.isSetSenderName()) {
    this.SenderName = other.SenderName;
  }
  if (other.isSetParticipants()) {
    // A fresh list is built so that adding to or removing from the copy's list leaves the original
    // unchanged. The Long elements themselves are immutable and are shared.
    List<Long> __this__Participants = new ArrayList<Long>();
    for (Long other_element : other.Participants) {
      __this__Participants.add(other_element);
    }
    this.Participants = __this__Participants;
  }
  if (other.isSetRequestAccount()) {
    this.RequestAccount = other.RequestAccount;
  }
  if (other.isSetFriendAccount()) {
    this.FriendAccount = other.FriendAccount;
  }
  if (other.isSetSendTime()) {
    this.SendTime = other.SendTime;
  }
  if (other.isSetType()) {
    this.Type = other.Type;
  }
}

/**
 * Stores each argument as given, and a null object argument leaves that field unset. Sender is
 * always marked set, even when 0. The Participants list is stored by reference, not copied, so
 * later changes to the caller's list show through.
 */
public FriendRequest(
  String Conversation,
  String ConversationName,
  String MessageId,
  long Sender,
  String SenderName,
  List<Long> Participants,
  String RequestAccount,
  String FriendAccount,
  String SendTime,
  CType Type)
{
  this();
  this.Conversation = Conversation;
  this.ConversationName = ConversationName;
  this.MessageId = MessageId;
  this.Sender = Sender;
  setSenderIsSet(true);
  this.SenderName = SenderName;
  this.Participants = Participants;
  this.RequestAccount = RequestAccount;
  this.FriendAccount = FriendAccount;
  this.SendTime = SendTime;
  this.Type = Type;
}

/**
 * Delegates to the copy constructor, so the new instance has its own Participants list and the
 * same set state for Sender.
 */
public FriendRequest deepCopy() {
  return new FriendRequest(this);
}

@Override
public void clear() {
  this.Conversation = null;
  this.ConversationName = null;
  this.MessageId = null;
  setSenderIsSet(false);
  this.Sender = 0;
  this.SenderName = null;
  this.Participants = null;
  this.RequestAccount = null;
  this.FriendAccount = null;
  this.SendTime = null;
  this.Type = null;
}

public String getConversation() {
  return this.Conversation;
}

/**
 * Like the other setters, this returns this so calls can be chained. Passing null has the same
 * effect as unsetConversation.
 */
public FriendRequest setConversation(String Conversation) {
  this.Conversation = Conversation;
  return this;
}

public void unsetConversation() {
  this.Conversation = null;
}

/** Returns true if field Conversation is set (has been assigned a value) and false otherwise */
public boolean isSetConversation() {
  return this.Conversation != null;
}

/**
 * For object fields, passing true does nothing, because presence comes only from the value being
 * non-null. The readers therefore assign the field before calling this with true.
 */
public void setConversationIsSet(boolean value) {
  if (!value) {
    this.Conversation = null;
  }
}

public String getConversationName() {
  return this.ConversationName;
}

public FriendRequest setConversationName(String ConversationName) {
  this.ConversationName = ConversationName;
  return this;
}

public void unsetConversationName() {
  this.ConversationName = null;
}

/** Returns true if field ConversationName is set (has been assigned a value) and false otherwise */
public boolean isSetConversationName() {
  return this.ConversationName != null;
}

public void setConversationNameIsSet(boolean value) {
  if (!value) {
    this.ConversationName = null;
  }
}

public String getMessageId() {
  return this.MessageId;
}

public FriendRequest setMessageId(String MessageId) {
  this.MessageId = MessageId;
  return this;
}

public void unsetMessageId() {
  this.MessageId = null;
}

/** Returns true if field MessageId is set (has been assigned a value) and false otherwise */
public boolean isSetMessageId() {
  return this.MessageId != null;
}

public void setMessageIdIsSet(boolean value) {
  if (!value) {
    this.MessageId = null;
  }
}

public long getSender() {
  return this.Sender;
}

/**
 * Both stores the value and sets the bit; setting the value alone would leave isSetSender false.
 */
public FriendRequest setSender(long Sender) {
  this.Sender = Sender;
  setSenderIsSet(true);
  return this;
}

/**
 * Clears only the bit; the old value stays. getSender still returns it, and equals, toString and
 * the standard writer still use it.
 */
public void unsetSender() {
  __isset_bit_vector.clear(__SENDER_ISSET_ID);
}

/** Returns true if field Sender is set (has been assigned a value) and false otherwise */
public boolean isSetSender() {
  return __isset_bit_vector.get(__SENDER_ISSET_ID);
}

public void setSenderIsSet(boolean value) {
  __isset_bit_vector.set(__SENDER_ISSET_ID, value);
}

public String getSenderName() {
  return this.SenderName;
}

public FriendRequest setSenderName(String SenderName) {
  this.SenderName = SenderName;
  return this;
}

public void unsetSenderName() {
  this.SenderName = null;
}

/** Returns true if field SenderName is set (has been assigned a value) and false otherwise */
public boolean isSetSenderName() {
  return this.SenderName != null;
}

public void setSenderNameIsSet(boolean value) {
  if (!value) {
    this.SenderName = null;
  }
}

/**
 * Returns 0 both when the list is null and when it is empty, so a size of 0 does not tell whether
 * the field is set.
 */
public int getParticipantsSize() {
  return (this.Participants == null) ? 0 : this.Participants.size();
}

/**
 * Returns null rather than an empty iterator when the field is unset, so callers must check for
 * null before iterating.
 */
public Iterator<Long> getParticipantsIterator() {
  return (this.Participants == null) ? null : this.Participants.iterator();
}

/**
 * Creates the list on first use, which also makes the field count as set. Later adds go into
 * whatever list is held, including one passed to setParticipants by a caller.
 */
public void addToParticipants(long elem) {
  if (this.Participants == null) {
    this.Participants = new ArrayList<Long>();
  }
  this.Participants.add(elem);
}

public List<Long> getParticipants() {
  return this.Participants;
}

public FriendRequest setParticipants(List<Long> Participants) {
  this.Participants = Participants;
  return this;
}

public void unsetParticipants() {
  this.Participants = null;
}

/** Returns true if field Participants is set (has been assigned a value) and false otherwise */
public boolean isSetParticipants() {
  return this.Participants != null;
}

public void setParticipantsIsSet(boolean value) {
  if (!value) {
    this.Participants = null;
  }
}

public String getRequestAccount() {
  return this.RequestAccount;
}

public FriendRequest setRequestAccount(String RequestAccount) {
  this.RequestAccount = RequestAccount;
  return this;
}

public void unsetRequestAccount() {
  this.RequestAccount = null;
}

/** Returns true if field RequestAccount is set (has been assigned a value) and false otherwise */
public boolean isSetRequestAccount() {
  return this.RequestAccount != null;
}

public void setRequestAccountIsSet(boolean value) {
  if (!value) {
    this.RequestAccount = null;
  }
}

public String getFriendAccount() {
  return this.FriendAccount;
}

public FriendRequest setFriendAccount(String FriendAccount) {
  this.FriendAccount = FriendAccount;
  return this;
}

public void unsetFriendAccount() {
  this.FriendAccount = null;
}

/** Returns true if field FriendAccount is set (has been assigned a value) and false otherwise */
public boolean isSetFriendAccount() {
  return this.FriendAccount != null;
}

public void setFriendAccountIsSet(boolean value) {
  if (!value) {
    this.FriendAccount = null;
  }
}

public String getSendTime() {
  return this.SendTime;
}

public FriendRequest setSendTime(String SendTime) {
  this.SendTime = SendTime;
  return this;
}

public void unsetSendTime() {
  this.SendTime = null;
}

/** Returns true if field SendTime is set (has been assigned a value) and false otherwise */
public boolean isSetSendTime() {
  return this.SendTime != null;
}

public void setSendTimeIsSet(boolean value) {
  if (!value) {
    this.SendTime = null;
  }
}

public CType getType() {
  return this.Type;
}

public FriendRequest setType(CType Type) {
  this.Type = Type;
  return this;
}

public void unsetType() {
  this.Type = null;
}

/** Returns true if field Type is set (has been assigned a value) and false otherwise */
public boolean isSetType() {
  return this.Type != null;
}

public void setTypeIsSet(boolean value) {
  if (!value) {
    this.Type = null;
  }
}

/**
 * A null value unsets the field, and any other value is cast to the field's type. A value of the
 * wrong type throws ClassCastException; for example, SENDER given an Integer 5 fails the cast to
 * Long.
 */
public void setFieldValue(_Fields field, Object value) {
  switch (field) {
  case CONVERSATION:
    if (value == null) {
      unsetConversation();
    } else {
      setConversation((String)value);
    }
    break;

  case CONVERSATION_NAME:
    if (value == null) {
      unsetConversationName();
    } else {
      setConversationName((String)value);
    }
    break;

  case MESSAGE_ID:
    if (value == null) {
      unsetMessageId();
    } else {
      setMessageId((String)value);
    }
    break;

  case SENDER:
    if (value == null) {
      unsetSender();
    } else {
      setSender((Long)value);
    }
    break;

  case SENDER_NAME:
    if (value == null) {
      unsetSenderName();
    } else {
      setSenderName((String)value);
    }
    break;

  case PARTICIPANTS:
    if (value == null) {
      unsetParticipants();
    } else {
      // The cast is unchecked, so the element types of the list are not verified here.
      setParticipants((List<Long>)value);
    }
    break;

  case REQUEST_ACCOUNT:
    if (value == null) {
      unsetRequestAccount();
    } else {
      setRequestAccount((String)value);
    }
    break;

  case FRIEND_ACCOUNT:
    if (value == null) {
      unsetFriendAccount();
    } else {
      setFriendAccount((String)value);
    }
    break;

  case SEND_TIME:
    if (value == null) {
      unsetSendTime();
    } else {
      setSendTime((String)value);
    }
    break;

  case TYPE:
    if (value == null) {
      unsetType();
    } else {
      setType((CType)value);
    }
    break;

  }
}

/**
 * Sender is boxed into a Long and returned even when its bit is clear, so an unset Sender reads
 * back as 0L rather than null.
 */
public Object getFieldValue(_Fields field) {
  switch (field) {
  case CONVERSATION:
    return getConversation();

  case CONVERSATION_NAME:
    return getConversationName();

  case MESSAGE_ID:
    return getMessageId();

  case SENDER:
    return Long.valueOf(getSender());

  case SENDER_NAME:
    return getSenderName();

  case PARTICIPANTS:
    return getParticipants();

  case REQUEST_ACCOUNT:
    return getRequestAccount();

  case FRIEND_ACCOUNT:
    return getFriendAccount();

  case SEND_TIME:
    return getSendTime();

  case TYPE:
    return getType();

  }
  throw new IllegalStateException();
}

/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
public boolean isSet(_Fields field) {
  // A null field is rejected explicitly with IllegalArgumentException before the switch is
  // reached.
  if (field == null) {
    throw new IllegalArgumentException();
  }

  switch (field) {
  case CONVERSATION:
    return isSetConversation();
  case CONVERSATION_NAME:
    return isSetConversationName();
  case MESSAGE_ID:
    return isSetMessageId();
  case SENDER:
    return isSetSender();
  case SENDER_NAME:
    return isSetSenderName();
  case PARTICIPANTS:
    return isSetParticipants();
  case REQUEST_ACCOUNT:
    return isSetRequestAccount();
  case FRIEND_ACCOUNT:
    return isSetFriendAccount();
  case SEND_TIME:
    return isSetSendTime();
  case TYPE:
    return isSetType();
  }
  throw new IllegalStateException();
}

@Override
public boolean equals(Object that) {
  if (that == null)
    return false;
  if (that instanceof FriendRequest)
    return this.equals((FriendRequest)that);
  return false;
}

/**
 * For each field, the rule is: absent on both sides means equal, present on only one side means
 * unequal, and present on both means the values are compared with equals.
 */
public boolean equals(FriendRequest that) {
  if (that == null)
    return false;

  boolean this_present_Conversation = true && this.isSetConversation();
  boolean that_present_Conversation = true && that.isSetConversation();
  if (this_present_Conversation || that_present_Conversation) {
    if (!(this_present_Conversation && that_present_Conversation))
      return false;
    if (!this.Conversation.equals(that.Conversation))
      return false;
  }

  boolean this_present_ConversationName = true && this.isSetConversationName();
  boolean that_present_ConversationName = true && that.isSetConversationName();
  if (this_present_ConversationName || that_present_ConversationName) {
    if (!(this_present_ConversationName && that_present_ConversationName))
      return false;
    if (!this.ConversationName.equals(that.ConversationName))
      return false;
  }

  boolean this_present_MessageId = true && this.isSetMessageId();
  boolean that_present_MessageId = true && that.isSetMessageId();
  if (this_present_MessageId || that_present_MessageId) {
    if (!(this_present_MessageId && that_present_MessageId))
      return false;
    if (!this.MessageId.equals(that.MessageId))
      return false;
  }

  // Both presence flags are fixed at true, so Sender is compared by value whatever its isset bit.
  // For example, two instances that both hold 0, one with the bit set and one without, still
  // compare equal on this field.
  boolean this_present_Sender = true;
  boolean that_present_Sender = true;
  if (this_present_Sender || that_present_Sender) {
    if (!(this_present_Sender && that_present_Sender))
      return false;
    if (this.Sender != that.Sender)
      return false;
  }

  boolean this_present_SenderName = true && this.isSetSenderName();
  boolean that_present_SenderName = true && that.isSetSenderName();
  if (this_present_SenderName || that_present_SenderName) {
    if (!(this_present_SenderName && that_present_SenderName))
      return false;
    if (!this.SenderName.equals(that.SenderName))
      return false;
  }

  boolean this_present_Participants = true && this.isSetParticipants();
  boolean that_present_Participants = true && that.isSetParticipants();
  if (this_present_Participants || that_present_Participants) {
    if (!(this_present_Participants && that_present_Participants))
      return false;
    // This uses List.equals, which depends on order: [1, 2] and [2, 1] are unequal.
    if (!this.Participants.equals(that.Participants))
      return false;
  }

  boolean this_present_RequestAccount = true && this.isSetRequestAccount();
  boolean that_present_RequestAccount = true && that.isSetRequestAccount();
  if (this_present_RequestAccount || that_present_RequestAccount) {
    if (!(this_present_RequestAccount && that_present_RequestAccount))
      return false;
    if (!this.RequestAccount.equals(that.RequestAccount))
      return false;
  }

  boolean this_present_FriendAccount = true && this.isSetFriendAccount();
  boolean that_present_FriendAccount = true && that.isSetFriendAccount();
  if (this_present_FriendAccount || that_present_FriendAccount) {
    if (!(this_present_FriendAccount && that_present_FriendAccount))
      return false;
    if (!this.FriendAccount.equals(that.FriendAccount))
      return false;
  }

  boolean this_present_SendTime = true && this.isSetSendTime();
  boolean that_present_SendTime = true && that.isSetSendTime();
  if (this_present_SendTime || that_present_SendTime) {
    if (!(this_present_SendTime && that_present_SendTime))
      return false;
    if (!this.SendTime.equals(that.SendTime))
      return false;
  }

  boolean this_present_Type = true && this.isSetType();
  boolean that_present_Type = true && that.isSetType();
  if (this_present_Type || that_present_Type) {
    if (!(this_present_Type && that_present_Type))
      return false;
    if (!this.Type.equals(that.Type))
      return false;
  }

  return true;
}

@Override
public int hashCode() {
  return 0;
}

/**
 * Instances of different classes are ordered by class name. Otherwise fields are compared in id
 * order and the first difference decides. Within each field, unset sorts before set, because
 * Boolean false is less than true. A null other throws NullPointerException at getClass.
 */
public int compareTo(FriendRequest other) {
  if (!getClass().equals(other.getClass())) {
    return getClass().getName().compareTo(other.getClass().getName());
  }

  int lastComparison = 0;

  lastComparison = Boolean.valueOf(isSetConversation()).compareTo(other.isSetConversation());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetConversation()) {
    lastComparison = TBaseHelper.compareTo(this.Conversation, other.Conversation);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetConversationName()).compareTo(other.isSetConversationName());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetConversationName()) {
    lastComparison = TBaseHelper.compareTo(this.ConversationName, other.ConversationName);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetMessageId()).compareTo(other.isSetMessageId());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetMessageId()) {
    lastComparison = TBaseHelper.compareTo(this.MessageId, other.MessageId);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  // Unlike equals, this checks Sender's isset bit. An instance with Sender unset sorts before one
  // with Sender set, even if both values are 0.
  lastComparison = Boolean.valueOf(isSetSender()).compareTo(other.isSetSender());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetSender()) {
    lastComparison = TBaseHelper.compareTo(this.Sender, other.Sender);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetSenderName()).compareTo(other.isSetSenderName());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetSenderName()) {
    lastComparison = TBaseHelper.compareTo(this.SenderName, other.SenderName);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetParticipants()).compareTo(other.isSetParticipants());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetParticipants()) {
    lastComparison = TBaseHelper.compareTo(this.Participants, other.Participants);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetRequestAccount()).compareTo(other.isSetRequestAccount());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetRequestAccount()) {
    lastComparison = TBaseHelper.compareTo(this.RequestAccount, other.RequestAccount);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetFriendAccount()).compareTo(other.isSetFriendAccount());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetFriendAccount()) {
    lastComparison = TBaseHelper.compareTo(this.FriendAccount, other.FriendAccount);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetSendTime()).compareTo(other.isSetSendTime());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetSendTime()) {
    lastComparison = TBaseHelper.compareTo(this.SendTime, other.SendTime);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetType()).compareTo(other.isSetType());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetType()) {
    lastComparison = TBaseHelper.compareTo(this.Type, other.Type);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  return 0;
}

/**
 * Returns null for unknown ids, as findByThriftId does.
 */
public _Fields fieldForId(int fieldId) {
  return _Fields.findByThriftId(fieldId);
}

/**
 * The factory supplies a new scheme object for each call. Reading assigns only the fields found in
 * the input, so fields already set on this instance and absent from the input keep their old
 * values.
 */
public void read(TProtocol iprot) throws TException {
  schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
}

/**
 * The tuple encoding is chosen only when the protocol reports the tuple scheme; for example, the
 * compact protocol used by writeObject goes to the standard scheme.
 */
public void write(TProtocol oprot) throws TException {
  schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
}

/**
 * Every field is printed, with unset object fields shown as null. Sender is printed as its number
 * even when its bit is clear. After the first field, first is always false, so each later field is
 * preceded by ", ".
 */
@Override
public String toString() {
  StringBuilder sb = new StringBuilder("FriendRequest(");
  boolean first = true;

  sb.append("Conversation:");
  if (this.Conversation == null) {
    sb.append("null");
  } else {
    sb.append(this.Conversation);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("ConversationName:");
  if (this.ConversationName == null) {
    sb.append("null");
  } else {
    sb.append(this.ConversationName);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("MessageId:");
  if (this.MessageId == null) {
    sb.append("null");
  } else {
    sb.append(this.MessageId);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("Sender:");
  sb.append(this.Sender);
  first = false;
  if (!first) sb.append(", ");
  sb.append("SenderName:");
  if (this.SenderName == null) {
    sb.append("null");
  } else {
    sb.append(this.SenderName);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("Participants:");
  if (this.Participants == null) {
    sb.append("null");
  } else {
    sb.append(this.Participants);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("RequestAccount:");
  if (this.RequestAccount == null) {
    sb.append("null");
  } else {
    sb.append(this.RequestAccount);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("FriendAccount:");
  if (this.FriendAccount == null) {
    sb.append("null");
  } else {
    sb.append(this.FriendAccount);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("SendTime:");
  if (this.SendTime == null) {
    sb.append("null");
  } else {
    sb.append(this.SendTime);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("Type:");
  if (this.Type == null) {
    sb.append("null");
  } else {
    sb.append(this.Type);
  }
  first = false;
  sb.append(")");
  return sb.toString();
}

/**
 * No field is required, so there is nothing to check. It is still called before every standard
 * write and after every standard read.
 */
public void validate() throws TException {
}

/**
 * Java serialization stores the compact-protocol encoding instead of the default field-by-field
 * form. A TException is rethrown as an IOException carrying only its message.
 */
private void writeObject(ObjectOutputStream out) throws IOException {
  try {
    write(new TCompactProtocol(new TIOStreamTransport(out)));
  } catch (TException te) {
    throw new IOException(te.getMessage());
  }
}

/**
 * Mirrors writeObject: the stream must hold a compact-protocol encoding produced by that method.
 */
private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  try {
    // Java serialization skips field initializers, so the isset bits are created here.
    __isset_bit_vector = new BitSet(1);
    // Goes through read, which dispatches on the compact protocol's scheme class to the standard
    // scheme.
    read(new TCompactProtocol(new TIOStreamTransport(in)));
  } catch (TException te) {
    throw new IOException(te.getMessage());
  }
}

/**
 * Returns a new scheme instance on every call, so no state is shared between reads or writes.
 */
private static class FriendRequestStandardSchemeFactory implements SchemeFactory {
  public FriendRequestStandardScheme getScheme() {
    return new FriendRequestStandardScheme();
  }
}

private static class FriendRequestStandardScheme extends StandardScheme<FriendRequest> {

  /**
   * Reads field headers until a STOP marker appears. A known id arriving with the expected type is
   * decoded into its field. A known id with the wrong type, or an unknown id, is skipped with
   * TProtocolUtil.skip, so input carrying extra fields still parses. For example, id 4 arriving as
   * a STRING is skipped and Sender keeps its previous value and bit.
   */
  public void read(TProtocol iprot, FriendRequest struct) throws TException {
    TField schemeField;
    iprot.readStructBegin();
    while (true)
    {
      schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) { 
        break;
      }
      switch (schemeField.id) {
        case 1: // CONVERSATION
          if (schemeField.type == TType.STRING) {
            struct.Conversation = iprot.readString();
            struct.setConversationIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: // CONVERSATION_NAME
          if (schemeField.type == TType.STRING) {
            struct.ConversationName = iprot.readString();
            struct.setConversationNameIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3: // MESSAGE_ID
          if (schemeField.type == TType.STRING) {
            struct.MessageId = iprot.readString();
            struct.setMessageIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4: // SENDER
          if (schemeField.type == TType.I64) {
            struct.Sender = iprot.readI64();
            struct.setSenderIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5: // SENDER_NAME
          if (schemeField.type == TType.STRING) {
            struct.SenderName = iprot.readString();
            struct.setSenderNameIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6: // PARTICIPANTS
          if (schemeField.type == TType.LIST) {
            {
              // The list header supplies the element count, which also sets the capacity of the
              // new ArrayList. The field is replaced, not appended to.
              TList list = iprot.readListBegin();
              struct.Participants = new ArrayList<Long>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                long elem;
                elem = iprot.readI64();
                struct.Participants.add(elem);
              }
              iprot.readListEnd();
            }
            struct.setParticipantsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7: // REQUEST_ACCOUNT
          if (schemeField.type == TType.STRING) {
            struct.RequestAccount = iprot.readString();
            struct.setRequestAccountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 8: // FRIEND_ACCOUNT
          if (schemeField.type == TType.STRING) {
            struct.FriendAccount = iprot.readString();
            struct.setFriendAccountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 9: // SEND_TIME
          if (schemeField.type == TType.STRING) {
            struct.SendTime = iprot.readString();
            struct.setSendTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 10: // TYPE
          if (schemeField.type == TType.I32) {
            // The wire integer is converted through CType.findByValue; the result is stored as
            // returned.
            struct.Type = CType.findByValue(iprot.readI32());
            struct.setTypeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
      }
      // Every field, whether decoded or skipped, is closed with readFieldEnd before the next
      // header is read.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs after the stop marker, once the whole struct has been consumed.
    struct.validate();
  }

  /**
   * Fields are written in ascending id order. Null object fields are left out entirely, so a
   * reader sees them as absent.
   */
  public void write(TProtocol oprot, FriendRequest struct) throws TException {
    struct.validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (struct.Conversation != null) {
      oprot.writeFieldBegin(CONVERSATION_FIELD_DESC);
      oprot.writeString(struct.Conversation);
      oprot.writeFieldEnd();
    }
    if (struct.ConversationName != null) {
      oprot.writeFieldBegin(CONVERSATION_NAME_FIELD_DESC);
      oprot.writeString(struct.ConversationName);
      oprot.writeFieldEnd();
    }
    if (struct.MessageId != null) {
      oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
      oprot.writeString(struct.MessageId);
      oprot.writeFieldEnd();
    }
    // Sender is written unconditionally, even when its bit is clear, so a reader of this encoding
    // always receives a value for it (0 by default) and marks it set.
    oprot.writeFieldBegin(SENDER_FIELD_DESC);
    oprot.writeI64(struct.Sender);
    oprot.writeFieldEnd();
    if (struct.SenderName != null) {
      oprot.writeFieldBegin(SENDER_NAME_FIELD_DESC);
      oprot.writeString(struct.SenderName);
      oprot.writeFieldEnd();
    }
    if (struct.Participants != null) {
      oprot.writeFieldBegin(PARTICIPANTS_FIELD_DESC);
      {
        // The list header records the I64 element type and the count, and the count must equal the
        // number of writeI64 calls that follow.
        oprot.writeListBegin(new TList(TType.I64, struct.Participants.size()));
        for (long participant : struct.Participants)
        {
          oprot.writeI64(participant);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (struct.RequestAccount != null) {
      oprot.writeFieldBegin(REQUEST_ACCOUNT_FIELD_DESC);
      oprot.writeString(struct.RequestAccount);
      oprot.writeFieldEnd();
    }
    if (struct.FriendAccount != null) {
      oprot.writeFieldBegin(FRIEND_ACCOUNT_FIELD_DESC);
      oprot.writeString(struct.FriendAccount);
      oprot.writeFieldEnd();
    }
    if (struct.SendTime != null) {
      oprot.writeFieldBegin(SEND_TIME_FIELD_DESC);
      oprot.writeString(struct.SendTime);
      oprot.writeFieldEnd();
    }
    if (struct.Type != null) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(struct.Type.getValue());
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the reader's loop; without it the reader would try to read
    // another field header.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}

/**
 * Like the standard factory, this hands out a new tuple scheme per call.
 */
private static class FriendRequestTupleSchemeFactory implements SchemeFactory {
  public FriendRequestTupleScheme getScheme() {
    return new FriendRequestTupleScheme();
  }
}

/**
 * Writes no field headers, only a presence bitset followed by the present values in id order. The
 * writer and reader must agree on the same ten fields in the same order. For example, with only
 * Conversation and Sender set, bits 0 and 3 are set and the body is one string followed by one
 * i64.
 */
private static class FriendRequestTupleScheme extends TupleScheme<FriendRequest> {

  @Override
  public void write(TProtocol prot, FriendRequest struct) throws TException {
    // The cast assumes the protocol is a TTupleProtocol, which holds whenever dispatch came
    // through the tuple scheme key.
    TTupleProtocol oprot = (TTupleProtocol) prot;
    BitSet optionals = new BitSet();
    if (struct.isSetConversation()) {
      optionals.set(0);
    }
    if (struct.isSetConversationName()) {
      optionals.set(1);
    }
    if (struct.isSetMessageId()) {
      optionals.set(2);
    }
    // Here Sender's isset bit is honored, so an unset Sender is omitted. This differs from the
    // standard writer, which always writes it.
    if (struct.isSetSender()) {
      optionals.set(3);
    }
    if (struct.isSetSenderName()) {
      optionals.set(4);
    }
    if (struct.isSetParticipants()) {
      optionals.set(5);
    }
    if (struct.isSetRequestAccount()) {
      optionals.set(6);
    }
    if (struct.isSetFriendAccount()) {
      optionals.set(7);
    }
    if (struct.isSetSendTime()) {
      optionals.set(8);
    }
    if (struct.isSetType()) {
      optionals.set(9);
    }
    // 10 is the number of fields, and the reader must request the same width.
    oprot.writeBitSet(optionals, 10);
    if (struct.isSetConversation()) {
      oprot.writeString(struct.Conversation);
    }
    if (struct.isSetConversationName()) {
      oprot.writeString(struct.ConversationName);
    }
    if (struct.isSetMessageId()) {
      oprot.writeString(struct.MessageId);
    }
    if (struct.isSetSender()) {
      oprot.writeI64(struct.Sender);
    }
    if (struct.isSetSenderName()) {
      oprot.writeString(struct.SenderName);
    }
    if (struct.isSetParticipants()) {
      {
        // Only an I32 count precedes the elements; no element type is written, because both ends
        // know it.
        oprot.writeI32(struct.Participants.size());
        for (long participant : struct.Participants)
        {
          oprot.writeI64(participant);
        }
      }
    }
    if (struct.isSetRequestAccount()) {
      oprot.writeString(struct.RequestAccount);
    }
    if (struct.isSetFriendAccount()) {
      oprot.writeString(struct.FriendAccount);
    }
    if (struct.isSetSendTime()) {
      oprot.writeString(struct.SendTime);
    }
    if (struct.isSetType()) {
      oprot.writeI32(struct.Type.getValue());
    }
  }

  @Override
  public void read(TProtocol prot, FriendRequest struct) throws TException {
    TTupleProtocol iprot = (TTupleProtocol) prot;
    // Reads the same 10-bit header the writer produced. Each set bit then consumes one value in
    // the same order the writer emitted them.
    BitSet incoming = iprot.readBitSet(10);
    if (incoming.get(0)) {
      struct.Conversation = iprot.readString();
      struct.setConversationIsSet(true);
    }
    if (incoming.get(1)) {
      struct.ConversationName = iprot.readString();
      struct.setConversationNameIsSet(true);
    }
    if (incoming.get(2)) {
      struct.MessageId = iprot.readString();
      struct.setMessageIdIsSet(true);
    }
    if (incoming.get(3)) {
      struct.Sender = iprot.readI64();
      struct.setSenderIsSet(true);
    }
    if (incoming.get(4)) {
      struct.SenderName = iprot.readString();
      struct.setSenderNameIsSet(true);
    }
    if (incoming.get(5)) {
      {
        // The TList is built locally from the count alone, only to carry the size into the loop.
        TList list = new TList(TType.I64, iprot.readI32());
        struct.Participants = new ArrayList<Long>(list.size);
        for (int i = 0; i < list.size; ++i)
        {
          long elem;
          elem = iprot.readI64();
          struct.Participants.add(elem);
        }
      }
      struct.setParticipantsIsSet(true);
    }
    if (incoming.get(6)) {
      struct.RequestAccount = iprot.readString();
      struct.setRequestAccountIsSet(true);
    }
    if (incoming.get(7)) {
      struct.FriendAccount = iprot.readString();
      struct.setFriendAccountIsSet(true);
    }
    if (incoming.get(8)) {
      struct.SendTime = iprot.readString();
      struct.setSendTimeIsSet(true);
    }
    if (incoming.get(9)) {
      // Converted through CType.findByValue, as in the standard reader.
      struct.Type = CType.findByValue(iprot.readI32());
      struct.setTypeIsSet(true);
    }
  }
}

}
