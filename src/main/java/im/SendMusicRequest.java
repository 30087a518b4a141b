/*
 * Carries nine Thrift fields (three strings, a long sender, a sender name, a list of long
 * participants, a send-time string, a nested MusicInfo and a CType) and converts them to and from
 * Thrift protocols. Callers fill an instance through the public fields, the chained setters, the
 * all-argument constructor or the generic setFieldValue, and read it back through getters or
 * getFieldValue. read and write choose a scheme from the protocol's scheme class. The standard
 * scheme writes tagged fields closed by a stop marker and skips ids it does not know. The tuple
 * scheme writes a 9-bit presence mask and then the present values in id order. A reference field
 * counts as set when it is non-null, while the primitive sender keeps its own bit in a BitSet, and
 * Java serialization goes through the compact protocol.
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
 * Fields are public and can be assigned directly, but assigning sender that way does not set its
 * isset bit; setSender and the all-argument constructor do set it.
 */
@SuppressWarnings({ "rawtypes", "unchecked", "serial", "unused" })
public class SendMusicRequest implements TBase<SendMusicRequest, SendMusicRequest._Fields>, Serializable, Cloneable {
    // Struct name passed to writeStructBegin by the standard scheme.
    private static final TStruct STRUCT_DESC = new TStruct("SendMusicRequest");

    // Each descriptor pairs a wire name, a wire type and a field id. The ids 1 to 9 must match the
    // _Fields constants and the case labels in the standard scheme's read switch, or fields land
    // in the wrong member or are skipped.
    private static final TField CONVERSATION_FIELD_DESC = new TField("conversation", TType.STRING, (short)1);
    private static final TField CONVERSATION_NAME_FIELD_DESC = new TField("conversationName", TType.STRING, (short)2);
    private static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.STRING, (short)3);
    private static final TField SENDER_FIELD_DESC = new TField("sender", TType.I64, (short)4);
    private static final TField SENDER_NAME_FIELD_DESC = new TField("senderName", TType.STRING, (short)5);
    // Declared as LIST here; the element type I64 is given separately when the list header is
    // written.
    private static final TField PARTICIPANTS_FIELD_DESC = new TField("participants", TType.LIST, (short)6);
    private static final TField SEND_TIME_FIELD_DESC = new TField("SendTime", TType.STRING, (short)7);
    private static final TField MUSIC_FIELD_DESC = new TField("Music", TType.STRUCT, (short)8);
    // The enum goes on the wire as an I32, the value returned by CType.getValue.
    private static final TField TYPE_FIELD_DESC = new TField("Type", TType.I32, (short)9);

    // Keyed by the scheme class a protocol reports. read and write look up the factory here, so a
    // TTupleProtocol gets the tuple scheme and most other protocols get the standard one.
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemes.put(StandardScheme.class, new SendMusicRequestStandardSchemeFactory());
        schemes.put(TupleScheme.class, new SendMusicRequestTupleSchemeFactory());
    }

    // For every reference field, null means unset: isSetX tests for null, and both schemes leave a
    // null field out.
    public String conversation;
    public String conversationName;
    public String messageId;
    // Primitive, so 0 cannot signal absence; whether it is set is held in bit 0 of
    // __isset_bit_vector.
    public long sender;
    public String senderName;
    // Stored by reference from the constructor and setParticipants, so later changes to the
    // caller's list show up here. Elements are unboxed when written, so a null element throws
    // NullPointerException.
    public List<Long> participants;
    public String SendTime;
    public MusicInfo Music;
    public CType Type;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
        /**
         * Ids and names mirror the field descriptors above; findByThriftId and byName must be kept
         * in step with any change here.
         */
        CONVERSATION((short)1, "conversation"),
        CONVERSATION_NAME((short)2, "conversationName"),
        MESSAGE_ID((short)3, "messageId"),
        SENDER((short)4, "sender"),
        SENDER_NAME((short)5, "senderName"),
        PARTICIPANTS((short)6, "participants"),
        SEND_TIME((short)7, "SendTime"),
        MUSIC((short)8, "Music"),
        TYPE((short)9, "Type");

        /**
         * Filled once from every constant in the static block below. Keys are the exact wire
         * names, including the capitalised "SendTime", "Music" and "Type".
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
            // Maps a wire id to its constant, for example 7 to SEND_TIME. Any id outside 1 to 9,
            // such as 0 or 10, returns null.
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
                case 7: // SEND_TIME
                    return SEND_TIME;
                case 8: // MUSIC
                    return MUSIC;
                case 9: // TYPE
                    return TYPE;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            // For example, id 12 throws IllegalArgumentException with the message "Field 12
            // doesn't exist!".
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            // The lookup is case-sensitive, so "sendTime" returns null while "SendTime" returns
            // SEND_TIME.
            return byName.get(name);
        }

        /**
         * Wire id used by findByThriftId's switch and returned by getThriftFieldId.
         */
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
    // Bit 0 records whether sender is set; no other field uses this vector. The copy constructor
    // copies it, and readObject rebuilds it.
    private BitSet __isset_bit_vector = new BitSet(1);

    // One FieldMetaData per field, all with DEFAULT requirement, so validate enforces none of
    // them.
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.CONVERSATION, new FieldMetaData("conversation", TFieldRequirementType.DEFAULT, 
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.CONVERSATION_NAME, new FieldMetaData("conversationName", TFieldRequirementType.DEFAULT, 
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.MESSAGE_ID, new FieldMetaData("messageId", TFieldRequirementType.DEFAULT, 
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SENDER, new FieldMetaData("sender", TFieldRequirementType.DEFAULT, 
                new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.SENDER_NAME, new FieldMetaData("senderName", TFieldRequirementType.DEFAULT, 
                new FieldValueMetaData(TType.STRING)));
        // participants is described as a list whose elements are I64 values.
        tmpMap.put(_Fields.PARTICIPANTS, new FieldMetaData("participants", TFieldRequirementType.DEFAULT, 
            new ListMetaData(TType.LIST, 
                new FieldValueMetaData(TType.I64))));
        tmpMap.put(_Fields.SEND_TIME, new FieldMetaData("SendTime", TFieldRequirementType.DEFAULT, 
                new FieldValueMetaData(TType.STRING)));
        // Music is described as a nested struct of class MusicInfo, and Type as an enum of class
        // CType.
        tmpMap.put(_Fields.MUSIC, new FieldMetaData("Music", TFieldRequirementType.DEFAULT, 
                new StructMetaData(TType.STRUCT, MusicInfo.class)));
        tmpMap.put(_Fields.TYPE, new FieldMetaData("Type", TFieldRequirementType.DEFAULT, 
                new EnumMetaData(TType.ENUM, CType.class)));
        // Wrapped unmodifiable so callers cannot change the shared table, then registered with
        // FieldMetaData under this class.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SendMusicRequest.class, metaDataMap);
    }

    // Leaves every reference field null and sender at 0 with its bit clear, so nothing counts as
    // set.
    public SendMusicRequest() {
    }

    // Assigns every field as given and marks sender set even when it is 0. participants and Music
    // are stored as references, not copies.
    public SendMusicRequest(
      String conversation,
      String conversationName,
      String messageId,
      long sender,
      String senderName,
      List<Long> participants,
      String SendTime,
      MusicInfo Music,
      CType Type)
    {
        // The no-argument body is empty; the field initializers, including the BitSet, run for
        // this constructor regardless.
        this();
        this.conversation = conversation;
        this.conversationName = conversationName;
        this.messageId = messageId;
        this.sender = sender;
        // Needed because sender is primitive; without this bit the tuple scheme would leave sender
        // out and compareTo would treat it as unset.
        setSenderIsSet(true);
        this.senderName = senderName;
        this.participants = participants;
        this.SendTime = SendTime;
        this.Music = Music;
        this.Type = Type;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SendMusicRequest(SendMusicRequest other) {
        // Copies the isset bits first, so the new object reports sender as set exactly when the
        // source does.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetConversation()) {
            this.conversation = other.conversation;
        }
        if (other.isSetConversationName()) {
            this.conversationName = other.conversationName;
        }
        if (other.isSetMessageId()) {
            this.messageId = other.messageId;
        }
        // Copied without a check because a primitive has no null; its set state already came over
        // with the bit vector.
        this.sender = other.sender;
        if (other.isSetSenderName()) {
            this.senderName = other.senderName;
        }
        if (other.isSetParticipants()) {
            // Builds a fresh ArrayList, so later adds or removes on either object do not affect
            // the other. The Long elements are themselves shared.
            List<Long> __this__participants = new ArrayList<Long>();
            for (Long other_element : other.participants) {
                __this__participants.add(other_element);
            }
            this.participants = __this__participants;
        }
        if (other.isSetSendTime()) {
            this.SendTime = other.SendTime;
        }
        if (other.isSetMusic()) {
            // Builds a new MusicInfo from the source's instance, so the two requests do not share
            // one Music object.
            this.Music = new MusicInfo(other.Music);
        }
        if (other.isSetType()) {
            // The CType reference is shared as is.
            this.Type = other.Type;
        }
    }

    // Returns the result of the copy constructor, with its own participants list and its own
    // MusicInfo.
    public SendMusicRequest deepCopy() {
        return new SendMusicRequest(this);
    }

    @Override
    public void clear() {
        // Returns the object to the same state as the no-argument constructor.
        this.conversation = null;
        this.conversationName = null;
        this.messageId = null;
        // Both steps are needed: clearing the bit makes sender unset, and zeroing the value makes
        // the standard scheme, which writes sender unconditionally, send 0.
        setSenderIsSet(false);
        this.sender = 0;
        this.senderName = null;
        this.participants = null;
        this.SendTime = null;
        this.Music = null;
        this.Type = null;
    }

    public String getConversation() {
        return this.conversation;
    }

    public SendMusicRequest setConversation(String conversation) {
        this.conversation = conversation;
        return this;
    }

    public void unsetConversation() {
        this.conversation = null;
    }

    /** Returns true if field conversation is set (has been assigned a value) and false otherwise */
    public boolean isSetConversation() {
        // Only null counts as unset; an empty string is set and is written out.
        return this.conversation != null;
    }

    // Passing true does nothing, because a reference field is set only by giving it a value.
    // Passing false nulls the field. The same holds for every reference field's setXIsSet.
    public void setConversationIsSet(boolean value) {
        if (!value) {
            this.conversation = null;
        }
    }

    public String getConversationName() {
        return this.conversationName;
    }

    public SendMusicRequest setConversationName(String conversationName) {
        this.conversationName = conversationName;
        return this;
    }

    public void unsetConversationName() {
        this.conversationName = null;
    }

    /** Returns true if field conversationName is set (has been assigned a value) and false otherwise */
    public boolean isSetConversationName() {
        return this.conversationName != null;
    }

    public void setConversationNameIsSet(boolean value) {
        if (!value) {
            this.conversationName = null;
        }
    }

    public String getMessageId() {
        return this.messageId;
    }

    public SendMusicRequest setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public void unsetMessageId() {
        this.messageId = null;
    }

    /** Returns true if field messageId is set (has been assigned a value) and false otherwise */
    public boolean isSetMessageId() {
        return this.messageId != null;
    }

    public void setMessageIdIsSet(boolean value) {
        if (!value) {
            this.messageId = null;
        }
    }

    public long getSender() {
        return this.sender;
    }

    // Stores the value and sets bit 0, then returns this so calls can be chained.
    public SendMusicRequest setSender(long sender) {
        this.sender = sender;
        setSenderIsSet(true);
        return this;
    }

    // Clears only the bit; the old value stays in sender, getSender still returns it, and the
    // standard scheme still writes it.
    public void unsetSender() {
        __isset_bit_vector.clear(__SENDER_ISSET_ID);
    }

    /** Returns true if field sender is set (has been assigned a value) and false otherwise */
    public boolean isSetSender() {
        return __isset_bit_vector.get(__SENDER_ISSET_ID);
    }

    public void setSenderIsSet(boolean value) {
        __isset_bit_vector.set(__SENDER_ISSET_ID, value);
    }

    public String getSenderName() {
        return this.senderName;
    }

    public SendMusicRequest setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    public void unsetSenderName() {
        this.senderName = null;
    }

    /** Returns true if field senderName is set (has been assigned a value) and false otherwise */
    public boolean isSetSenderName() {
        return this.senderName != null;
    }

    public void setSenderNameIsSet(boolean value) {
        if (!value) {
            this.senderName = null;
        }
    }

    // Returns 0 when the list is null, so an unset list and an empty list give the same size.
    public int getParticipantsSize() {
        return (this.participants == null) ? 0 : this.participants.size();
    }

    public Iterator<Long> getParticipantsIterator() {
        // Returns null rather than an empty iterator when the list is unset, so callers must check
        // before iterating.
        return (this.participants == null) ? null : this.participants.iterator();
    }

    // Creates the list on first use, so adding to an unset field makes it set. The long argument
    // is boxed on insertion.
    public void addToParticipants(long elem) {
        if (this.participants == null) {
            this.participants = new ArrayList<Long>();
        }
        this.participants.add(elem);
    }

    // Returns the live list, not a copy, so changes made through it change this request.
    public List<Long> getParticipants() {
        return this.participants;
    }

    public SendMusicRequest setParticipants(List<Long> participants) {
        this.participants = participants;
        return this;
    }

    public void unsetParticipants() {
        this.participants = null;
    }

    /** Returns true if field participants is set (has been assigned a value) and false otherwise */
    public boolean isSetParticipants() {
        // An empty list counts as set and is written with size 0.
        return this.participants != null;
    }

    public void setParticipantsIsSet(boolean value) {
        if (!value) {
            this.participants = null;
        }
    }

    public String getSendTime() {
        return this.SendTime;
    }

    public SendMusicRequest setSendTime(String SendTime) {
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

    public MusicInfo getMusic() {
        return this.Music;
    }

    public SendMusicRequest setMusic(MusicInfo Music) {
        this.Music = Music;
        return this;
    }

    public void unsetMusic() {
        this.Music = null;
    }

    /** Returns true if field Music is set (has been assigned a value) and false otherwise */
    public boolean isSetMusic() {
        return this.Music != null;
    }

    public void setMusicIsSet(boolean value) {
        if (!value) {
            this.Music = null;
        }
    }

    /**
     * 
     * @see CType
     */
    public CType getType() {
        return this.Type;
    }

    /**
     * 
     * @see CType
     */
    public SendMusicRequest setType(CType Type) {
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

    // A null value unsets the field; any other value is cast to the field's type, so a wrong type
    // throws ClassCastException. SENDER needs a Long, which is unboxed and sets the isset bit. A
    // null field throws NullPointerException from the switch.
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
                setParticipants((List<Long>)value);
            }
            break;

        case SEND_TIME:
            if (value == null) {
                unsetSendTime();
            } else {
                setSendTime((String)value);
            }
            break;

        case MUSIC:
            if (value == null) {
                unsetMusic();
            } else {
                setMusic((MusicInfo)value);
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

    // Returns the raw value even when the field is unset. sender is boxed, so an unset sender
    // comes back as its stored value, for example 0 after clear, not null.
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

        case SEND_TIME:
            return getSendTime();

        case MUSIC:
            return getMusic();

        case TYPE:
            return getType();

        }
        // Reached only by a _Fields constant that has no case above.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // A null field is rejected here explicitly, instead of failing in the switch.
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
        case SEND_TIME:
            return isSetSendTime();
        case MUSIC:
            return isSetMusic();
        case TYPE:
            return isSetType();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        // Returns true only for another SendMusicRequest whose fields match under the typed equals
        // below.
        if (that == null)
            return false;
        if (that instanceof SendMusicRequest)
            return this.equals((SendMusicRequest)that);
        return false;
    }

    // For each reference field, both sides must be unset, or both set with equal values. One set
    // and one unset returns false at once.
    public boolean equals(SendMusicRequest that) {
        if (that == null)
            return false;

        boolean this_present_conversation = true && this.isSetConversation();
        boolean that_present_conversation = true && that.isSetConversation();
        if (this_present_conversation || that_present_conversation) {
            if (!(this_present_conversation && that_present_conversation))
                return false;
            if (!this.conversation.equals(that.conversation))
                return false;
        }

        boolean this_present_conversationName = true && this.isSetConversationName();
        boolean that_present_conversationName = true && that.isSetConversationName();
        if (this_present_conversationName || that_present_conversationName) {
            if (!(this_present_conversationName && that_present_conversationName))
                return false;
            if (!this.conversationName.equals(that.conversationName))
                return false;
        }

        boolean this_present_messageId = true && this.isSetMessageId();
        boolean that_present_messageId = true && that.isSetMessageId();
        if (this_present_messageId || that_present_messageId) {
            if (!(this_present_messageId && that_present_messageId))
                return false;
            if (!this.messageId.equals(that.messageId))
                return false;
        }

        // sender is treated as always present on both sides, so only the values are compared and
        // the isset bits are ignored. An unset sender holding 0 equals a set sender of 0.
        boolean this_present_sender = true;
        boolean that_present_sender = true;
        if (this_present_sender || that_present_sender) {
            if (!(this_present_sender && that_present_sender))
                return false;
            if (this.sender != that.sender)
                return false;
        }

        boolean this_present_senderName = true && this.isSetSenderName();
        boolean that_present_senderName = true && that.isSetSenderName();
        if (this_present_senderName || that_present_senderName) {
            if (!(this_present_senderName && that_present_senderName))
                return false;
            if (!this.senderName.equals(that.senderName))
                return false;
        }

        boolean this_present_participants = true && this.isSetParticipants();
        boolean that_present_participants = true && that.isSetParticipants();
        if (this_present_participants || that_present_participants) {
            if (!(this_present_participants && that_present_participants))
                return false;
            // List equality is element by element and depends on order, so [1, 2] and [2, 1]
            // differ.
            if (!this.participants.equals(that.participants))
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

        boolean this_present_Music = true && this.isSetMusic();
        boolean that_present_Music = true && that.isSetMusic();
        if (this_present_Music || that_present_Music) {
            if (!(this_present_Music && that_present_Music))
                return false;
            // Delegates to MusicInfo.equals for the nested struct.
            if (!this.Music.equals(that.Music))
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
        // Every instance hashes to 0, which keeps hashCode consistent with equals whatever fields
        // are set.
        return 0;
    }

    // Orders first by class name when the classes differ. Otherwise it goes field by field in id
    // order and returns the first difference found.
    public int compareTo(SendMusicRequest other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Boolean ordering puts false before true, so a request with conversation unset sorts
        // before one with it set. Values are compared only when both sides are set.
        lastComparison = Boolean.valueOf(isSetConversation()).compareTo(other.isSetConversation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetConversation()) {
            lastComparison = TBaseHelper.compareTo(this.conversation, other.conversation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetConversationName()).compareTo(other.isSetConversationName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetConversationName()) {
            lastComparison = TBaseHelper.compareTo(this.conversationName, other.conversationName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMessageId()).compareTo(other.isSetMessageId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMessageId()) {
            lastComparison = TBaseHelper.compareTo(this.messageId, other.messageId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, ordering uses the sender isset bit. An unset sender sorts before a set
        // one even when both values are 0.
        lastComparison = Boolean.valueOf(isSetSender()).compareTo(other.isSetSender());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSender()) {
            // Reached only when both bits are set, since unequal bits already returned above.
            lastComparison = TBaseHelper.compareTo(this.sender, other.sender);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSenderName()).compareTo(other.isSetSenderName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSenderName()) {
            lastComparison = TBaseHelper.compareTo(this.senderName, other.senderName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetParticipants()).compareTo(other.isSetParticipants());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetParticipants()) {
            // The list comparison is delegated to TBaseHelper's list overload.
            lastComparison = TBaseHelper.compareTo(this.participants, other.participants);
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
        lastComparison = Boolean.valueOf(isSetMusic()).compareTo(other.isSetMusic());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMusic()) {
            // Music and Type are both compared through TBaseHelper, which relies on their own
            // compareTo.
            lastComparison = TBaseHelper.compareTo(this.Music, other.Music);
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

    // Returns null for an unknown id instead of throwing.
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // Picks the scheme for the protocol's scheme class and reads into this object. Fields that
        // are absent from the input keep their current values, because neither scheme clears them
        // first.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        // Picks the scheme the same way as read, so data must be read back with a protocol of the
        // same scheme.
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Writes fields in id order as "name:value" separated by ", ", with null for unset
        // references. For example, a fresh object prints "SendMusicRequest(conversation:null,
        // conversationName:null, messageId:null, sender:0, ...".
        StringBuilder sb = new StringBuilder("SendMusicRequest(");

        sb.append("conversation:");
        if (this.conversation == null) {
            sb.append("null");
        } else {
            sb.append(this.conversation);
        }
        sb.append(", ");
        sb.append("conversationName:");
        if (this.conversationName == null) {
            sb.append("null");
        } else {
            sb.append(this.conversationName);
        }
        sb.append(", ");
        sb.append("messageId:");
        if (this.messageId == null) {
            sb.append("null");
        } else {
            sb.append(this.messageId);
        }
        sb.append(", ");
        sb.append("sender:");
        // sender is printed from its value even when its bit is clear.
        sb.append(this.sender);
        sb.append(", ");
        sb.append("senderName:");
        if (this.senderName == null) {
            sb.append("null");
        } else {
            sb.append(this.senderName);
        }
        sb.append(", ");
        sb.append("participants:");
        if (this.participants == null) {
            sb.append("null");
        } else {
            sb.append(this.participants);
        }
        sb.append(", ");
        sb.append("SendTime:");
        if (this.SendTime == null) {
            sb.append("null");
        } else {
            sb.append(this.SendTime);
        }
        sb.append(", ");
        sb.append("Music:");
        if (this.Music == null) {
            sb.append("null");
        } else {
            sb.append(this.Music);
        }
        sb.append(", ");
        sb.append("Type:");
        if (this.Type == null) {
            sb.append("null");
        } else {
            sb.append(this.Type);
        }
        sb.append(")");
        return sb.toString();
    }

    // Performs no checks; it is called before every standard write and after every standard read.
    public void validate() throws TException {
    }

    // Java serialization writes the struct through the compact protocol, which runs the standard
    // scheme. A TException becomes an IOException that keeps only the message.
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    // A TException during reading is wrapped the same way as in writeObject.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Java deserialization skips the field initializers, so the bit vector is recreated here.
            __isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    // Returns a new scheme object on each call.
    private static class SendMusicRequestStandardSchemeFactory implements SchemeFactory {
        public SendMusicRequestStandardScheme getScheme() {
            return new SendMusicRequestStandardScheme();
        }
    }

    private static class SendMusicRequestStandardScheme extends StandardScheme<SendMusicRequest> {

        /**
         * Reads field headers until STOP. Each known id whose wire type matches is stored into the
         * struct, and any other field is skipped.
         */
        public void read(TProtocol iprot, SendMusicRequest struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true)
            {
                schemeField = iprot.readFieldBegin();
                // The STOP marker written by writeFieldStop ends the loop; no readFieldEnd follows
                // it.
                if (schemeField.type == TType.STOP) { 
                    break;
                }
                switch (schemeField.id) {
                    case 1: // CONVERSATION
                        if (schemeField.type == TType.STRING) {
                            struct.conversation = iprot.readString();
                            // This call has no effect, since setConversationIsSet(true) does
                            // nothing; the non-null assignment above is what marks the field set.
                            // The same applies to the other reference fields below.
                            struct.setConversationIsSet(true);
                        } else { 
                            // A matching id with an unexpected wire type is read past and ignored,
                            // so the field keeps its previous value.
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // CONVERSATION_NAME
                        if (schemeField.type == TType.STRING) {
                            struct.conversationName = iprot.readString();
                            struct.setConversationNameIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // MESSAGE_ID
                        if (schemeField.type == TType.STRING) {
                            struct.messageId = iprot.readString();
                            struct.setMessageIdIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // SENDER
                        if (schemeField.type == TType.I64) {
                            struct.sender = iprot.readI64();
                            // Unlike the reference fields, sender needs this call to set its bit.
                            struct.setSenderIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5: // SENDER_NAME
                        if (schemeField.type == TType.STRING) {
                            struct.senderName = iprot.readString();
                            struct.setSenderNameIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6: // PARTICIPANTS
                        if (schemeField.type == TType.LIST) {
                            {
                                // The list is pre-sized from the size in the header, and exactly
                                // that many I64 values are then read.
                                TList list = iprot.readListBegin();
                                struct.participants = new ArrayList<Long>(list.size);
                                for (int i = 0; i < list.size; ++i)
                                {
                                    long elem;
                                    elem = iprot.readI64();
                                    struct.participants.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            struct.setParticipantsIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7: // SEND_TIME
                        if (schemeField.type == TType.STRING) {
                            struct.SendTime = iprot.readString();
                            struct.setSendTimeIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 8: // MUSIC
                        if (schemeField.type == TType.STRUCT) {
                            struct.Music = new MusicInfo();
                            struct.Music.read(iprot);
                            struct.setMusicIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 9: // TYPE
                        if (schemeField.type == TType.I32) {
                            // Stores whatever CType.findByValue returns for the wire integer.
                            struct.Type = CType.findByValue(iprot.readI32());
                            struct.setTypeIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        // Unknown ids are consumed and skipped, so input with extra fields can
                        // still be read.
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Closes the field for protocols that track nesting; it runs after a skip as well
                // as after a read.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs after the whole struct is consumed; it currently checks nothing.
            struct.validate();
        }

        /**
         * Validates first, then writes each reference field only when it is non-null, in id order,
         * followed by a stop marker.
         */
        public void write(TProtocol oprot, SendMusicRequest struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.conversation != null) {
                oprot.writeFieldBegin(CONVERSATION_FIELD_DESC);
                oprot.writeString(struct.conversation);
                oprot.writeFieldEnd();
            }
            if (struct.conversationName != null) {
                oprot.writeFieldBegin(CONVERSATION_NAME_FIELD_DESC);
                oprot.writeString(struct.conversationName);
                oprot.writeFieldEnd();
            }
            if (struct.messageId != null) {
                oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
                oprot.writeString(struct.messageId);
                oprot.writeFieldEnd();
            }
            // sender has no presence test and goes out every time, so after unsetSender or clear
            // the receiver still gets a value, for example 0.
            oprot.writeFieldBegin(SENDER_FIELD_DESC);
            oprot.writeI64(struct.sender);
            oprot.writeFieldEnd();
            if (struct.senderName != null) {
                oprot.writeFieldBegin(SENDER_NAME_FIELD_DESC);
                oprot.writeString(struct.senderName);
                oprot.writeFieldEnd();
            }
            if (struct.participants != null) {
                oprot.writeFieldBegin(PARTICIPANTS_FIELD_DESC);
                {
                    // The header gives element type I64 and the current size. Each element is
                    // unboxed, so a null entry throws NullPointerException partway through the
                    // write.
                    oprot.writeListBegin(new TList(TType.I64, struct.participants.size()));
                    for (long participant : struct.participants)
                    {
                        oprot.writeI64(participant);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.SendTime != null) {
                oprot.writeFieldBegin(SEND_TIME_FIELD_DESC);
                oprot.writeString(struct.SendTime);
                oprot.writeFieldEnd();
            }
            if (struct.Music != null) {
                oprot.writeFieldBegin(MUSIC_FIELD_DESC);
                // The nested struct writes its own struct begin, fields and stop inside this
                // field.
                struct.Music.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.Type != null) {
                oprot.writeFieldBegin(TYPE_FIELD_DESC);
                // Only the enum's integer value goes on the wire, not its name.
                oprot.writeI32(struct.Type.getValue());
                oprot.writeFieldEnd();
            }
            // Marks the end of the struct; the reader's loop stops when it sees this marker.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class SendMusicRequestTupleSchemeFactory implements SchemeFactory {
        public SendMusicRequestTupleScheme getScheme() {
            return new SendMusicRequestTupleScheme();
        }
    }

    // Writes no field headers or types, only a presence mask and then the values. The reader must
    // use the same nine bits in the same order, and adding or reordering fields breaks
    // compatibility between the two sides.
    private static class SendMusicRequestTupleScheme extends TupleScheme<SendMusicRequest> {

        @Override
        public void write(TProtocol prot, SendMusicRequest struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit index is field id minus 1. For example, a request with only conversation and
            // sender set gets bits 0 and 3.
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
            // Here sender is written only when its bit is set, unlike the standard scheme.
            if (struct.isSetSender()) {
                optionals.set(3);
            }
            if (struct.isSetSenderName()) {
                optionals.set(4);
            }
            if (struct.isSetParticipants()) {
                optionals.set(5);
            }
            if (struct.isSetSendTime()) {
                optionals.set(6);
            }
            if (struct.isSetMusic()) {
                optionals.set(7);
            }
            if (struct.isSetType()) {
                optionals.set(8);
            }
            // Nine bits need two bytes on the wire.
            oprot.writeBitSet(optionals, 9);
            if (struct.isSetConversation()) {
                oprot.writeString(struct.conversation);
            }
            if (struct.isSetConversationName()) {
                oprot.writeString(struct.conversationName);
            }
            if (struct.isSetMessageId()) {
                oprot.writeString(struct.messageId);
            }
            if (struct.isSetSender()) {
                oprot.writeI64(struct.sender);
            }
            if (struct.isSetSenderName()) {
                oprot.writeString(struct.senderName);
            }
            if (struct.isSetParticipants()) {
                {
                    // The size is written as a plain I32 with no element type, and the values
                    // follow.
                    oprot.writeI32(struct.participants.size());
                    for (long participant : struct.participants)
                    {
                        oprot.writeI64(participant);
                    }
                }
            }
            if (struct.isSetSendTime()) {
                oprot.writeString(struct.SendTime);
            }
            if (struct.isSetMusic()) {
                // The nested struct is written with the same protocol passed in.
                struct.Music.write(oprot);
            }
            if (struct.isSetType()) {
                oprot.writeI32(struct.Type.getValue());
            }
        }

        @Override
        public void read(TProtocol prot, SendMusicRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // The width of 9 must equal the writer's, or the mask and every value after it are
            // misread.
            BitSet incoming = iprot.readBitSet(9);
            if (incoming.get(0)) {
                struct.conversation = iprot.readString();
                struct.setConversationIsSet(true);
            }
            if (incoming.get(1)) {
                struct.conversationName = iprot.readString();
                struct.setConversationNameIsSet(true);
            }
            if (incoming.get(2)) {
                struct.messageId = iprot.readString();
                struct.setMessageIdIsSet(true);
            }
            if (incoming.get(3)) {
                struct.sender = iprot.readI64();
                struct.setSenderIsSet(true);
            }
            if (incoming.get(4)) {
                struct.senderName = iprot.readString();
                struct.setSenderNameIsSet(true);
            }
            if (incoming.get(5)) {
                {
                    // The TList only carries the count read from the stream; the element type is
                    // fixed here, not read.
                    TList list = new TList(TType.I64, iprot.readI32());
                    struct.participants = new ArrayList<Long>(list.size);
                    for (int i = 0; i < list.size; ++i)
                    {
                        long elem;
                        elem = iprot.readI64();
                        struct.participants.add(elem);
                    }
                }
                struct.setParticipantsIsSet(true);
            }
            if (incoming.get(6)) {
                struct.SendTime = iprot.readString();
                struct.setSendTimeIsSet(true);
            }
            if (incoming.get(7)) {
                // A new MusicInfo is created and filled from the stream, replacing any previous
                // one.
                struct.Music = new MusicInfo();
                struct.Music.read(iprot);
                struct.setMusicIsSet(true);
            }
            if (incoming.get(8)) {
                // As in the standard scheme, Type is whatever CType.findByValue returns for the
                // integer read.
                struct.Type = CType.findByValue(iprot.readI32());
                struct.setTypeIsSet(true);
            }
        }
    }

}
