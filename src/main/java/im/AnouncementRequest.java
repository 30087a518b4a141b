/*
 * Holds an announcement request of eleven fields (six strings, an int, a boolean and three lists)
 * and converts it to and from Apache Thrift protocols. Calls to read and write pick a standard or
 * tuple scheme from the schemes map, using the scheme class that the protocol reports. The
 * standard scheme tags each value with its field id and type, while the tuple scheme sends an
 * 11-bit presence mask followed by bare values in a fixed order. The string and list fields count
 * as present when they are non-null, and Type and IsCheck track presence in a two-bit BitSet. Java
 * serialization goes through the compact protocol in writeObject and readObject.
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
 * Implements TBase so that generic Thrift code can read, write, copy and inspect the struct by
 * field. The Serializable support is carried by the private writeObject and readObject at the end
 * of the class.
 */
public class AnouncementRequest implements TBase<AnouncementRequest, AnouncementRequest._Fields>, Serializable, Cloneable {

    /**
     * Every instance returns the same constant, so any two objects that equals treats as equal
     * also share a hash code, whatever their field values.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Struct name passed to writeStructBegin by the standard scheme. The descriptors below pair
     * each wire name with a TType and a numeric id, and the standard scheme writes that header
     * before every value.
     */
    private static final TStruct STRUCT_DESC = new TStruct("AnouncementRequest");

    private static final TField TITLE_FIELD_DESC = new TField("Title", TType.STRING, (short)1);

    private static final TField CONTENT_FIELD_DESC = new TField("Content", TType.STRING, (short)2);

    private static final TField FROM_FIELD_DESC = new TField("From", TType.STRING, (short)3);

    private static final TField TO_FIELD_DESC = new TField("To", TType.STRING, (short)4);

    private static final TField COPY_TO_FIELD_DESC = new TField("CopyTo", TType.STRING, (short)5);

    private static final TField ISSUED_DAY_FIELD_DESC = new TField("IssuedDay", TType.STRING, (short)6);

    /**
     * Type is carried as a 32-bit integer under id 7, and it is the first field that the standard
     * scheme writes unconditionally.
     */
    private static final TField TYPE_FIELD_DESC = new TField("Type", TType.I32, (short)7);

    /**
     * The three list descriptors are tagged only as LIST. Each list's element type and size are
     * written separately through writeListBegin when the list is emitted.
     */
    private static final TField NOTIFY_TYPES_FIELD_DESC = new TField("NotifyTypes", TType.LIST, (short)8);

    private static final TField RECEIVERS_FIELD_DESC = new TField("Receivers", TType.LIST, (short)9);

    private static final TField ATTACHMENTS_FIELD_DESC = new TField("Attachments", TType.LIST, (short)10);

    /**
     * IsCheck is the last field, id 11, and the standard scheme also writes it whether or not its
     * isset bit is on.
     */
    private static final TField IS_CHECK_FIELD_DESC = new TField("IsCheck", TType.BOOL, (short)11);

    /**
     * Maps the scheme class that a protocol reports to a factory for the matching serializer. read
     * and write index this map directly, so it must hold an entry for every scheme class a
     * caller's protocol can report.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemes.put(StandardScheme.class, new AnouncementRequestStandardSchemeFactory());
        schemes.put(TupleScheme.class, new AnouncementRequestTupleSchemeFactory());
    }

    /**
     * The fields are public and can be assigned directly. For the string and list fields, null
     * means unset, so a direct assignment of null changes presence exactly as the unset methods
     * do.
     */
    public String Title;
    public String Content;
    public String From;
    public String To;
    public String CopyTo;
    public String IssuedDay;
    /**
     * Type's presence lives in __isset_bit_vector rather than in the value. Assigning the field
     * directly leaves its bit untouched, whereas setType turns the bit on.
     */
    public int Type;
    public List<String> NotifyTypes;
    public List<NoticeReceiver> Receivers;
    public List<NoticeAttachment> Attachments;
    /**
     * IsCheck follows the same rule as Type: direct assignment does not mark it as set, while
     * setIsCheck and the constructor with all arguments do.
     */
    public boolean IsCheck;

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum _Fields implements TFieldIdEnum {
        /**
         * Each constant's id must match its TField descriptor and its case in both scheme
         * switches. The quoted name is the key that findByName looks up.
         */
        TITLE((short)1, "Title"),
        CONTENT((short)2, "Content"),
        FROM((short)3, "From"),
        TO((short)4, "To"),
        COPY_TO((short)5, "CopyTo"),
        ISSUED_DAY((short)6, "IssuedDay"),
        TYPE((short)7, "Type"),
        NOTIFY_TYPES((short)8, "NotifyTypes"),
        RECEIVERS((short)9, "Receivers"),
        ATTACHMENTS((short)10, "Attachments"),
        IS_CHECK((short)11, "IsCheck");

        /**
         * Index from wire name to constant, filled once when the enum class initializes.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            // EnumSet.allOf iterates in declaration order, and every name is distinct, so each of
            // the eleven constants gets exactly one entry.
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Maps a wire id to its constant. Ids outside 1 to 11 return null, which lets the
            // reader treat such ids as unknown fields.
            switch(fieldId) {
                case 1: // TITLE
                    return TITLE;
                case 2: // CONTENT
                    return CONTENT;
                case 3: // FROM
                    return FROM;
                case 4: // TO
                    return TO;
                case 5: // COPY_TO
                    return COPY_TO;
                case 6: // ISSUED_DAY
                    return ISSUED_DAY;
                case 7: // TYPE
                    return TYPE;
                case 8: // NOTIFY_TYPES
                    return NOTIFY_TYPES;
                case 9: // RECEIVERS
                    return RECEIVERS;
                case 10: // ATTACHMENTS
                    return ATTACHMENTS;
                case 11: // IS_CHECK
                    return IS_CHECK;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // Wraps findByThriftId for callers that expect the id to be valid. For example, id 12
            // yields null here and then an IllegalArgumentException naming field 12.
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            // The lookup is an exact, case-sensitive HashMap match on the wire name, so "title"
            // returns null while "Title" returns TITLE.
            return byName.get(name);
        }

        /**
         * Short id and name captured per constant by the constructor below and exposed through the
         * TFieldIdEnum getters.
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
    private static final int __TYPE_ISSET_ID = 0;
    /**
     * Bit positions in __isset_bit_vector: bit 0 records whether Type is set and bit 1 whether
     * IsCheck is set. The string and list fields need no bit, because null already marks them
     * unset.
     */
    private static final int __ISCHECK_ISSET_ID = 1;
    /**
     * Owned per instance. The copy constructor copies it, clear resets its two bits, and
     * readObject replaces it before reading.
     */
    private BitSet __isset_bit_vector = new BitSet(2);

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        // An EnumMap keeps entries in declaration order, which is also field-id order, for any
        // code that iterates the metadata.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.TITLE, new FieldMetaData("Title", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.CONTENT, new FieldMetaData("Content", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.FROM, new FieldMetaData("From", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.TO, new FieldMetaData("To", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.COPY_TO, new FieldMetaData("CopyTo", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.ISSUED_DAY, new FieldMetaData("IssuedDay", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.TYPE, new FieldMetaData("Type", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.I32)));
        // Each list entry nests a ListMetaData that describes the element type: plain strings
        // here, and the NoticeReceiver and NoticeAttachment struct classes for the next two
        // entries.
        tmpMap.put(_Fields.NOTIFY_TYPES, new FieldMetaData("NotifyTypes", TFieldRequirementType.DEFAULT, 
            new ListMetaData(TType.LIST, 
                new FieldValueMetaData(TType.STRING))));
        tmpMap.put(_Fields.RECEIVERS, new FieldMetaData("Receivers", TFieldRequirementType.DEFAULT, 
            new ListMetaData(TType.LIST, 
                new StructMetaData(TType.STRUCT, NoticeReceiver.class))));
        tmpMap.put(_Fields.ATTACHMENTS, new FieldMetaData("Attachments", TFieldRequirementType.DEFAULT, 
            new ListMetaData(TType.LIST, 
                new StructMetaData(TType.STRUCT, NoticeAttachment.class))));
        // Every field is registered with DEFAULT requirement, so the metadata marks none as
        // required, and validate checks nothing.
        tmpMap.put(_Fields.IS_CHECK, new FieldMetaData("IsCheck", TFieldRequirementType.DEFAULT, 
            new FieldValueMetaData(TType.BOOL)));
        // Wrapped as unmodifiable so that callers of the public metaDataMap cannot alter the
        // shared field descriptions.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers this map under the class in Thrift's global metadata registry, where library
        // code can look it up by struct class.
        FieldMetaData.addStructMetaDataMap(AnouncementRequest.class, metaDataMap);
    }

    /**
     * Leaves every reference field null and both isset bits clear, so a new instance reports
     * nothing as set.
     */
    public AnouncementRequest() {
    }

    /**
     * Takes every field at once. Type and IsCheck are marked set even when their values are 0 or
     * false, and the three list arguments are stored as passed rather than copied.
     */
    public AnouncementRequest(
      String Title,
      String Content,
      String From,
      String To,
      String CopyTo,
      String IssuedDay,
      int Type,
      List<String> NotifyTypes,
      List<NoticeReceiver> Receivers,
      List<NoticeAttachment> Attachments,
      boolean IsCheck)
    {
        this();
        this.Title = Title;
        this.Content = Content;
        this.From = From;
        this.To = To;
        this.CopyTo = CopyTo;
        this.IssuedDay = IssuedDay;
        this.Type = Type;
        // Marks Type as set even when the value is 0, so that isSetType, compareTo and the tuple
        // scheme treat it as present.
        setTypeIsSet(true);
        this.NotifyTypes = NotifyTypes;
        this.Receivers = Receivers;
        this.Attachments = Attachments;
        this.IsCheck = IsCheck;
        setIsCheckIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public AnouncementRequest(AnouncementRequest other) {
        // The bit vector is already empty at this point. Clearing it and then OR-ing copies
        // other's Type and IsCheck bits exactly into this instance's own BitSet, so the two
        // objects never share one.
        __isset_bit_vector.clear();
        // Only the presence bits are copied here, and the primitive values themselves are assigned
        // unconditionally further down.
        __isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetTitle()) {
            // Strings are immutable in Java, so sharing the reference gives the same result as
            // copying the text.
            this.Title = other.Title;
        }
        if (other.isSetContent()) {
            this.Content = other.Content;
        }
        if (other.isSetFrom()) {
            this.From = other.From;
        }
        if (other.isSetTo()) {
            this.To = other.To;
        }
        if (other.isSetCopyTo()) {
            this.CopyTo = other.CopyTo;
        }
        if (other.isSetIssuedDay()) {
            this.IssuedDay = other.IssuedDay;
        }
        // Copied whether or not its bit is set, so an unset Type keeps whatever stale value the
        // source held.
        this.Type = other.Type;
        if (other.isSetNotifyTypes()) {
            // A fresh ArrayList lets later adds or removes on either object leave the other's list
            // unchanged, while the immutable string elements themselves are shared.
            List<String> __this__NotifyTypes = new ArrayList<String>();
            for (String other_element : other.NotifyTypes) {
                __this__NotifyTypes.add(other_element);
            }
            this.NotifyTypes = __this__NotifyTypes;
        }
        if (other.isSetReceivers()) {
            List<NoticeReceiver> __this__Receivers = new ArrayList<NoticeReceiver>();
            for (NoticeReceiver other_element : other.Receivers) {
                // Each receiver is rebuilt through NoticeReceiver's copy constructor rather than
                // sharing the source element, and the attachments loop below does the same with
                // NoticeAttachment.
                __this__Receivers.add(new NoticeReceiver(other_element));
            }
            this.Receivers = __this__Receivers;
        }
        if (other.isSetAttachments()) {
            List<NoticeAttachment> __this__Attachments = new ArrayList<NoticeAttachment>();
            for (NoticeAttachment other_element : other.Attachments) {
                __this__Attachments.add(new NoticeAttachment(other_element));
            }
            this.Attachments = __this__Attachments;
        }
        // IsCheck, like Type, is copied unconditionally, and its presence came across with the bit
        // vector earlier.
        this.IsCheck = other.IsCheck;
    }

    /**
     * Returns an independent copy through the copy constructor, for callers that only know the
     * TBase interface.
     */
    public AnouncementRequest deepCopy() {
        return new AnouncementRequest(this);
    }

    /**
     * Returns the instance to the state of a newly constructed one: every reference is null, both
     * bits are clear, and the primitives are back at 0 and false.
     */
    @Override
    public void clear() {
        this.Title = null;
        this.Content = null;
        this.From = null;
        this.To = null;
        this.CopyTo = null;
        this.IssuedDay = null;
        // The bit is cleared and the value zeroed as two separate steps, because unsetType alone
        // would leave the old number in the field.
        setTypeIsSet(false);
        this.Type = 0;
        this.NotifyTypes = null;
        this.Receivers = null;
        this.Attachments = null;
        setIsCheckIsSet(false);
        this.IsCheck = false;
    }

    public String getTitle() {
        return this.Title;
    }

    /**
     * Returns this so that setters can be chained. Passing null makes isSetTitle false, exactly as
     * unsetTitle does, and the other string setters behave the same way.
     */
    public AnouncementRequest setTitle(String Title) {
        this.Title = Title;
        return this;
    }

    public void unsetTitle() {
        this.Title = null;
    }

    /** Returns true if field Title is set (has been assigned a value) and false otherwise */
    public boolean isSetTitle() {
        // For every string and list field, presence is simply a non-null check, so an empty string
        // or an empty list still counts as set.
        return this.Title != null;
    }

    /**
     * Passing true does nothing, because a string is set only by storing a value; passing false
     * nulls the field. The other string and list fields share this pattern, and the schemes call
     * it with true after each read.
     */
    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.Title = null;
        }
    }

    public String getContent() {
        return this.Content;
    }

    public AnouncementRequest setContent(String Content) {
        this.Content = Content;
        return this;
    }

    public void unsetContent() {
        this.Content = null;
    }

    /** Returns true if field Content is set (has been assigned a value) and false otherwise */
    public boolean isSetContent() {
        return this.Content != null;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.Content = null;
        }
    }

    public String getFrom() {
        return this.From;
    }

    public AnouncementRequest setFrom(String From) {
        this.From = From;
        return this;
    }

    public void unsetFrom() {
        this.From = null;
    }

    /** Returns true if field From is set (has been assigned a value) and false otherwise */
    public boolean isSetFrom() {
        return this.From != null;
    }

    public void setFromIsSet(boolean value) {
        if (!value) {
            this.From = null;
        }
    }

    public String getTo() {
        return this.To;
    }

    public AnouncementRequest setTo(String To) {
        this.To = To;
        return this;
    }

    public void unsetTo() {
        this.To = null;
    }

    /** Returns true if field To is set (has been assigned a value) and false otherwise */
    public boolean isSetTo() {
        return this.To != null;
    }

    public void setToIsSet(boolean value) {
        if (!value) {
            this.To = null;
        }
    }

    public String getCopyTo() {
        return this.CopyTo;
    }

    public AnouncementRequest setCopyTo(String CopyTo) {
        this.CopyTo = CopyTo;
        return this;
    }

    public void unsetCopyTo() {
        this.CopyTo = null;
    }

    /** Returns true if field CopyTo is set (has been assigned a value) and false otherwise */
    public boolean isSetCopyTo() {
        return this.CopyTo != null;
    }

    public void setCopyToIsSet(boolean value) {
        if (!value) {
            this.CopyTo = null;
        }
    }

    public String getIssuedDay() {
        return this.IssuedDay;
    }

    public AnouncementRequest setIssuedDay(String IssuedDay) {
        this.IssuedDay = IssuedDay;
        return this;
    }

    public void unsetIssuedDay() {
        this.IssuedDay = null;
    }

    /** Returns true if field IssuedDay is set (has been assigned a value) and false otherwise */
    public boolean isSetIssuedDay() {
        return this.IssuedDay != null;
    }

    public void setIssuedDayIsSet(boolean value) {
        if (!value) {
            this.IssuedDay = null;
        }
    }

    public int getType() {
        return this.Type;
    }

    /**
     * Stores the value and turns on bit 0, so a later isSetType returns true even when Type is 0.
     */
    public AnouncementRequest setType(int Type) {
        this.Type = Type;
        setTypeIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit and leaves the old number in the field, so getType still
     * returns it after this call.
     */
    public void unsetType() {
        __isset_bit_vector.clear(__TYPE_ISSET_ID);
    }

    /** Returns true if field Type is set (has been assigned a value) and false otherwise */
    public boolean isSetType() {
        // Reads bit 0 of the vector, and ignores whatever value the Type field currently holds.
        return __isset_bit_vector.get(__TYPE_ISSET_ID);
    }

    /**
     * Sets or clears the bit only; the Type value is left as it was in both cases.
     */
    public void setTypeIsSet(boolean value) {
        __isset_bit_vector.set(__TYPE_ISSET_ID, value);
    }

    /**
     * Treats an unset list as empty, so callers get 0 rather than a NullPointerException.
     */
    public int getNotifyTypesSize() {
        return (this.NotifyTypes == null) ? 0 : this.NotifyTypes.size();
    }

    /**
     * Unlike the size method, this returns null rather than an empty iterator when the list is
     * unset, so callers must check for null first.
     */
    public Iterator<String> getNotifyTypesIterator() {
        return (this.NotifyTypes == null) ? null : this.NotifyTypes.iterator();
    }

    /**
     * Creates the list on first use, which turns NotifyTypes from unset to set. Later additions go
     * into whatever list the field holds, which may be one a caller passed to setNotifyTypes.
     */
    public void addToNotifyTypes(String elem) {
        if (this.NotifyTypes == null) {
            this.NotifyTypes = new ArrayList<String>();
        }
        this.NotifyTypes.add(elem);
    }

    public List<String> getNotifyTypes() {
        return this.NotifyTypes;
    }

    /**
     * Stores the caller's list itself, so changes the caller makes to it afterwards show up in
     * this struct, and null unsets the field.
     */
    public AnouncementRequest setNotifyTypes(List<String> NotifyTypes) {
        this.NotifyTypes = NotifyTypes;
        return this;
    }

    public void unsetNotifyTypes() {
        this.NotifyTypes = null;
    }

    /** Returns true if field NotifyTypes is set (has been assigned a value) and false otherwise */
    public boolean isSetNotifyTypes() {
        return this.NotifyTypes != null;
    }

    public void setNotifyTypesIsSet(boolean value) {
        if (!value) {
            this.NotifyTypes = null;
        }
    }

    public int getReceiversSize() {
        return (this.Receivers == null) ? 0 : this.Receivers.size();
    }

    public Iterator<NoticeReceiver> getReceiversIterator() {
        return (this.Receivers == null) ? null : this.Receivers.iterator();
    }

    /**
     * Creates the list lazily in the same way as addToNotifyTypes, and appends the receiver
     * reference without copying it.
     */
    public void addToReceivers(NoticeReceiver elem) {
        if (this.Receivers == null) {
            this.Receivers = new ArrayList<NoticeReceiver>();
        }
        this.Receivers.add(elem);
    }

    public List<NoticeReceiver> getReceivers() {
        return this.Receivers;
    }

    public AnouncementRequest setReceivers(List<NoticeReceiver> Receivers) {
        this.Receivers = Receivers;
        return this;
    }

    public void unsetReceivers() {
        this.Receivers = null;
    }

    /** Returns true if field Receivers is set (has been assigned a value) and false otherwise */
    public boolean isSetReceivers() {
        return this.Receivers != null;
    }

    public void setReceiversIsSet(boolean value) {
        if (!value) {
            this.Receivers = null;
        }
    }

    public int getAttachmentsSize() {
        return (this.Attachments == null) ? 0 : this.Attachments.size();
    }

    public Iterator<NoticeAttachment> getAttachmentsIterator() {
        return (this.Attachments == null) ? null : this.Attachments.iterator();
    }

    /**
     * Lazily creates the attachments list, then appends the element reference without copying it.
     */
    public void addToAttachments(NoticeAttachment elem) {
        if (this.Attachments == null) {
            this.Attachments = new ArrayList<NoticeAttachment>();
        }
        this.Attachments.add(elem);
    }

    public List<NoticeAttachment> getAttachments() {
        return this.Attachments;
    }

    public AnouncementRequest setAttachments(List<NoticeAttachment> Attachments) {
        this.Attachments = Attachments;
        return this;
    }

    public void unsetAttachments() {
        this.Attachments = null;
    }

    /** Returns true if field Attachments is set (has been assigned a value) and false otherwise */
    public boolean isSetAttachments() {
        return this.Attachments != null;
    }

    public void setAttachmentsIsSet(boolean value) {
        if (!value) {
            this.Attachments = null;
        }
    }

    /**
     * Returns the stored value regardless of the presence bit, so an unset IsCheck reads as false
     * or as a stale earlier value.
     */
    public boolean isIsCheck() {
        return this.IsCheck;
    }

    /**
     * Like setType, stores the value and turns on its presence bit, here bit 1, so that false
     * counts as set.
     */
    public AnouncementRequest setIsCheck(boolean IsCheck) {
        this.IsCheck = IsCheck;
        setIsCheckIsSet(true);
        return this;
    }

    public void unsetIsCheck() {
        __isset_bit_vector.clear(__ISCHECK_ISSET_ID);
    }

    /** Returns true if field IsCheck is set (has been assigned a value) and false otherwise */
    public boolean isSetIsCheck() {
        return __isset_bit_vector.get(__ISCHECK_ISSET_ID);
    }

    public void setIsCheckIsSet(boolean value) {
        __isset_bit_vector.set(__ISCHECK_ISSET_ID, value);
    }

    /**
     * Generic setter keyed by field constant. A null value unsets the field, and any other value
     * is cast to the field's type, so passing the wrong type throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
        case TITLE:
            if (value == null) {
                unsetTitle();
            } else {
                setTitle((String)value);
            }
            break;

        case CONTENT:
            if (value == null) {
                unsetContent();
            } else {
                setContent((String)value);
            }
            break;

        case FROM:
            if (value == null) {
                unsetFrom();
            } else {
                setFrom((String)value);
            }
            break;

        case TO:
            if (value == null) {
                unsetTo();
            } else {
                setTo((String)value);
            }
            break;

        case COPY_TO:
            if (value == null) {
                unsetCopyTo();
            } else {
                setCopyTo((String)value);
            }
            break;

        case ISSUED_DAY:
            if (value == null) {
                unsetIssuedDay();
            } else {
                setIssuedDay((String)value);
            }
            break;

        case TYPE:
            if (value == null) {
                unsetType();
            } else {
                // The null check above runs before this cast, so unboxing the Integer cannot throw
                // a NullPointerException here.
                setType((Integer)value);
            }
            break;

        case NOTIFY_TYPES:
            if (value == null) {
                unsetNotifyTypes();
            } else {
                // An unchecked cast: the list's element types are not verified, so a list holding
                // wrong elements fails only later, when it is used or written.
                setNotifyTypes((List<String>)value);
            }
            break;

        case RECEIVERS:
            if (value == null) {
                unsetReceivers();
            } else {
                setReceivers((List<NoticeReceiver>)value);
            }
            break;

        case ATTACHMENTS:
            if (value == null) {
                unsetAttachments();
            } else {
                setAttachments((List<NoticeAttachment>)value);
            }
            break;

        case IS_CHECK:
            if (value == null) {
                unsetIsCheck();
            } else {
                // Unboxes the Boolean and marks IsCheck as set through setIsCheck.
                setIsCheck((Boolean)value);
            }
            break;

        }
    }

    /**
     * Returns each field's current value, with Type and IsCheck boxed. Unset strings and lists
     * come back as null, but an unset Type still returns its stored number.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
        case TITLE:
            return getTitle();

        case CONTENT:
            return getContent();

        case FROM:
            return getFrom();

        case TO:
            return getTo();

        case COPY_TO:
            return getCopyTo();

        case ISSUED_DAY:
            return getIssuedDay();

        case TYPE:
            return getType();

        case NOTIFY_TYPES:
            return getNotifyTypes();

        case RECEIVERS:
            return getReceivers();

        case ATTACHMENTS:
            return getAttachments();

        case IS_CHECK:
            return isIsCheck();

        }
        // Every constant returns in the switch above, so this line is not reached; it is there
        // because Java requires each path of the method to end in a return or a throw.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // Rejects null explicitly with IllegalArgumentException, rather than letting the switch
        // fail on a null enum.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        // Delegates to the per-field isSet methods: null checks for strings and lists, and bit
        // tests for Type and IsCheck.
        switch (field) {
        case TITLE:
            return isSetTitle();
        case CONTENT:
            return isSetContent();
        case FROM:
            return isSetFrom();
        case TO:
            return isSetTo();
        case COPY_TO:
            return isSetCopyTo();
        case ISSUED_DAY:
            return isSetIssuedDay();
        case TYPE:
            return isSetType();
        case NOTIFY_TYPES:
            return isSetNotifyTypes();
        case RECEIVERS:
            return isSetReceivers();
        case ATTACHMENTS:
            return isSetAttachments();
        case IS_CHECK:
            return isSetIsCheck();
        }
        throw new IllegalStateException();
    }

    /**
     * Any object that is not an AnouncementRequest, including null, compares unequal. Matching
     * objects go to the typed overload below.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof AnouncementRequest)
            return this.equals((AnouncementRequest)that);
        return false;
    }

    /**
     * Compares field by field in id order and returns false at the first difference. For strings
     * and lists, being unset on both sides counts as equal.
     */
    public boolean equals(AnouncementRequest that) {
        if (that == null)
            return false;

        // The leading "true &&" does not change the result; the flag is simply whether this side's
        // Title is non-null.
        boolean this_present_Title = true && this.isSetTitle();
        boolean that_present_Title = true && that.isSetTitle();
        if (this_present_Title || that_present_Title) {
            // Exactly one side set means the objects are unequal; for example, a null Title
            // against "A" returns false here.
            if (!(this_present_Title && that_present_Title))
                return false;
            if (!this.Title.equals(that.Title))
                return false;
        }

        boolean this_present_Content = true && this.isSetContent();
        boolean that_present_Content = true && that.isSetContent();
        if (this_present_Content || that_present_Content) {
            if (!(this_present_Content && that_present_Content))
                return false;
            if (!this.Content.equals(that.Content))
                return false;
        }

        boolean this_present_From = true && this.isSetFrom();
        boolean that_present_From = true && that.isSetFrom();
        if (this_present_From || that_present_From) {
            if (!(this_present_From && that_present_From))
                return false;
            if (!this.From.equals(that.From))
                return false;
        }

        boolean this_present_To = true && this.isSetTo();
        boolean that_present_To = true && that.isSetTo();
        if (this_present_To || that_present_To) {
            if (!(this_present_To && that_present_To))
                return false;
            if (!this.To.equals(that.To))
                return false;
        }

        boolean this_present_CopyTo = true && this.isSetCopyTo();
        boolean that_present_CopyTo = true && that.isSetCopyTo();
        if (this_present_CopyTo || that_present_CopyTo) {
            if (!(this_present_CopyTo && that_present_CopyTo))
                return false;
            if (!this.CopyTo.equals(that.CopyTo))
                return false;
        }

        boolean this_present_IssuedDay = true && this.isSetIssuedDay();
        boolean that_present_IssuedDay = true && that.isSetIssuedDay();
        if (this_present_IssuedDay || that_present_IssuedDay) {
            if (!(this_present_IssuedDay && that_present_IssuedDay))
                return false;
            if (!this.IssuedDay.equals(that.IssuedDay))
                return false;
        }

        // Type is compared by value alone, with no presence check, so an unset 0 and a set 0 are
        // equal here even though compareTo orders them apart.
        if (this.Type != that.Type)
            return false;

        boolean this_present_NotifyTypes = true && this.isSetNotifyTypes();
        boolean that_present_NotifyTypes = true && that.isSetNotifyTypes();
        if (this_present_NotifyTypes || that_present_NotifyTypes) {
            if (!(this_present_NotifyTypes && that_present_NotifyTypes))
                return false;
            // List.equals compares the lists element by element in order, so the same tags in a
            // different order are unequal.
            if (!this.NotifyTypes.equals(that.NotifyTypes))
                return false;
        }

        boolean this_present_Receivers = true && this.isSetReceivers();
        boolean that_present_Receivers = true && that.isSetReceivers();
        if (this_present_Receivers || that_present_Receivers) {
            if (!(this_present_Receivers && that_present_Receivers))
                return false;
            // Receivers are compared by each element's own equals, again in list order.
            if (!this.Receivers.equals(that.Receivers))
                return false;
        }

        boolean this_present_Attachments = true && this.isSetAttachments();
        boolean that_present_Attachments = true && that.isSetAttachments();
        if (this_present_Attachments || that_present_Attachments) {
            if (!(this_present_Attachments && that_present_Attachments))
                return false;
            if (!this.Attachments.equals(that.Attachments))
                return false;
        }

        // Like Type, IsCheck is compared by value without regard to its presence bit.
        if (this.IsCheck != that.IsCheck)
            return false;

        return true;
    }

    /**
     * Orders objects by field id, and for each field sorts unset before set and then compares the
     * values. A null argument throws a NullPointerException on the getClass call.
     */
    public int compareTo(AnouncementRequest other) {
        // If the runtime classes differ, for example with a subclass, objects are ordered by class
        // name before any field is examined.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Boolean false sorts before true. So if this Title is unset and the other's is set,
        // FALSE.compareTo(TRUE) gives a negative number and this object sorts first.
        lastComparison = Boolean.valueOf(isSetTitle()).compareTo(other.isSetTitle());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTitle()) {
            // Reached only when both Titles are set, because an unequal presence already returned
            // above, so neither value is null here.
            lastComparison = TBaseHelper.compareTo(this.Title, other.Title);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetContent()).compareTo(other.isSetContent());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetContent()) {
            lastComparison = TBaseHelper.compareTo(this.Content, other.Content);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFrom()).compareTo(other.isSetFrom());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFrom()) {
            lastComparison = TBaseHelper.compareTo(this.From, other.From);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTo()).compareTo(other.isSetTo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTo()) {
            lastComparison = TBaseHelper.compareTo(this.To, other.To);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCopyTo()).compareTo(other.isSetCopyTo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCopyTo()) {
            lastComparison = TBaseHelper.compareTo(this.CopyTo, other.CopyTo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIssuedDay()).compareTo(other.isSetIssuedDay());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIssuedDay()) {
            lastComparison = TBaseHelper.compareTo(this.IssuedDay, other.IssuedDay);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, Type's presence bit takes part in ordering, so an unset 0 sorts before a
        // set 0.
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
        lastComparison = Boolean.valueOf(isSetNotifyTypes()).compareTo(other.isSetNotifyTypes());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNotifyTypes()) {
            // The lists are handed to TBaseHelper, which orders two lists from their contents;
            // this comparison runs only when both sides have the list set.
            lastComparison = TBaseHelper.compareTo(this.NotifyTypes, other.NotifyTypes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetReceivers()).compareTo(other.isSetReceivers());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetReceivers()) {
            lastComparison = TBaseHelper.compareTo(this.Receivers, other.Receivers);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAttachments()).compareTo(other.isSetAttachments());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAttachments()) {
            lastComparison = TBaseHelper.compareTo(this.Attachments, other.Attachments);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsCheck()).compareTo(other.isSetIsCheck());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsCheck()) {
            lastComparison = TBaseHelper.compareTo(this.IsCheck, other.IsCheck);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Returns 0 only when every field has the same presence and, where set, the same value on
        // both sides.
        return 0;
    }

    /**
     * TBase hook that maps a wire id to a field constant, returning null for unknown ids.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Fills this object from the protocol with the standard or tuple reader, chosen by the scheme
     * class that the protocol reports.
     */
    public void read(TProtocol iprot) throws TException {
        // A new scheme object comes from the factory on every call, so no reader state is kept
        // between calls.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Serializes through the scheme that matches the protocol. The two schemes produce different
     * byte layouts, so the reader must use the same scheme as the writer.
     */
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Prints every field in id order as Name:value. Unset strings and lists show as null, while
     * Type and IsCheck always show their stored values, even when unset.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AnouncementRequest(");

        sb.append("Title:");
        if (this.Title == null) {
            sb.append("null");
        } else {
            sb.append(this.Title);
        }
        sb.append(", ");
        sb.append("Content:");
        if (this.Content == null) {
            sb.append("null");
        } else {
            sb.append(this.Content);
        }
        sb.append(", ");
        sb.append("From:");
        if (this.From == null) {
            sb.append("null");
        } else {
            sb.append(this.From);
        }
        sb.append(", ");
        sb.append("To:");
        if (this.To == null) {
            sb.append("null");
        } else {
            sb.append(this.To);
        }
        sb.append(", ");
        sb.append("CopyTo:");
        if (this.CopyTo == null) {
            sb.append("null");
        } else {
            sb.append(this.CopyTo);
        }
        sb.append(", ");
        sb.append("IssuedDay:");
        if (this.IssuedDay == null) {
            sb.append("null");
        } else {
            sb.append(this.IssuedDay);
        }
        sb.append(", ");
        sb.append("Type:");
        sb.append(this.Type);
        sb.append(", ");
        sb.append("NotifyTypes:");
        if (this.NotifyTypes == null) {
            sb.append("null");
        } else {
            // Lists are printed with List's own toString, so each element appears through its own
            // toString, inside brackets.
            sb.append(this.NotifyTypes);
        }
        sb.append(", ");
        sb.append("Receivers:");
        if (this.Receivers == null) {
            sb.append("null");
        } else {
            sb.append(this.Receivers);
        }
        sb.append(", ");
        sb.append("Attachments:");
        if (this.Attachments == null) {
            sb.append("null");
        } else {
            sb.append(this.Attachments);
        }
        sb.append(", ");
        sb.append("IsCheck:");
        sb.append(this.IsCheck);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks nothing, because no field is required; both schemes still call it, so a check placed
     * here would run on every read and write.
     */
    public void validate() throws TException {
    }

    /**
     * Replaces Java's default field serialization, so the stream carries the compact-protocol
     * bytes produced by write.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            // Wraps the Thrift error in an IOException, as writeObject must, keeping only its
            // message.
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Rebuilds the object by reading compact-protocol bytes written by writeObject.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Java deserialization does not run this class's field initializers. Without this line
            // the bit vector would be null when read sets the Type and IsCheck bits, and BitSet
            // grows as needed, so the size hint does not limit the bits it can store.
            __isset_bit_vector = new BitSet(1);
            // The compact protocol reports the standard scheme, so this call goes through the
            // field-tagged reader below.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Returns a new standard-scheme reader and writer on each request, as the schemes map expects.
     */
    private static class AnouncementRequestStandardSchemeFactory implements SchemeFactory {
        public AnouncementRequestStandardScheme getScheme() {
            return new AnouncementRequestStandardScheme();
        }
    }

    /**
     * Field-tagged encoding: each value is preceded by its id and type, which lets the reader skip
     * unknown ids or mismatched types and accept fields in any order.
     */
    private static class AnouncementRequestStandardScheme extends StandardScheme<AnouncementRequest> {

        /**
         * Reads into the given object without clearing it first, so fields absent from the input
         * keep the values they already had.
         */
        public void read(TProtocol iprot, AnouncementRequest struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true)
            {
                schemeField = iprot.readFieldBegin();
                // A STOP marker ends the struct. Until then, each iteration handles exactly one
                // field header.
                if (schemeField.type == TType.STOP) { 
                    break;
                }
                // Dispatches on the id from the wire, not on position, so the writer's field order
                // does not matter to this reader.
                switch (schemeField.id) {
                    case 1: // TITLE
                        // The wire type must match the declared type. A field 1 sent as, say, an
                        // I32 is skipped rather than read into Title.
                        if (schemeField.type == TType.STRING) {
                            struct.Title = iprot.readString();
                            struct.setTitleIsSet(true);
                        } else { 
                            // skip consumes the whole value of the given type, including nested
                            // lists or structs, so the next header is read from the correct
                            // position.
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // CONTENT
                        if (schemeField.type == TType.STRING) {
                            struct.Content = iprot.readString();
                            struct.setContentIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // FROM
                        if (schemeField.type == TType.STRING) {
                            struct.From = iprot.readString();
                            struct.setFromIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // TO
                        if (schemeField.type == TType.STRING) {
                            struct.To = iprot.readString();
                            struct.setToIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5: // COPY_TO
                        if (schemeField.type == TType.STRING) {
                            struct.CopyTo = iprot.readString();
                            struct.setCopyToIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6: // ISSUED_DAY
                        if (schemeField.type == TType.STRING) {
                            struct.IssuedDay = iprot.readString();
                            struct.setIssuedDayIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7: // TYPE
                        if (schemeField.type == TType.I32) {
                            struct.Type = iprot.readI32();
                            struct.setTypeIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 8: // NOTIFY_TYPES
                        if (schemeField.type == TType.LIST) {
                            {
                                TList list = iprot.readListBegin();
                                // The list is pre-sized with the count from the wire header, and a
                                // new list replaces any earlier one, so values are not appended to
                                // existing contents.
                                struct.NotifyTypes = new ArrayList<String>(list.size);
                                String elem;
                                for (int i = 0; i < list.size; ++i)
                                {
                                    elem = iprot.readString();
                                    struct.NotifyTypes.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            struct.setNotifyTypesIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 9: // RECEIVERS
                        if (schemeField.type == TType.LIST) {
                            {
                                TList list = iprot.readListBegin();
                                struct.Receivers = new ArrayList<NoticeReceiver>(list.size);
                                NoticeReceiver elem;
                                for (int i = 0; i < list.size; ++i)
                                {
                                    elem = new NoticeReceiver();
                                    // Each receiver decodes itself from the same protocol, which
                                    // continues from the position after it.
                                    elem.read(iprot);
                                    struct.Receivers.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            struct.setReceiversIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 10: // ATTACHMENTS
                        if (schemeField.type == TType.LIST) {
                            {
                                TList list = iprot.readListBegin();
                                struct.Attachments = new ArrayList<NoticeAttachment>(list.size);
                                NoticeAttachment elem;
                                for (int i = 0; i < list.size; ++i)
                                {
                                    elem = new NoticeAttachment();
                                    elem.read(iprot);
                                    struct.Attachments.add(elem);
                                }
                                iprot.readListEnd();
                            }
                            struct.setAttachmentsIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 11: // IS_CHECK
                        if (schemeField.type == TType.BOOL) {
                            struct.IsCheck = iprot.readBool();
                            struct.setIsCheckIsSet(true);
                        } else { 
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown ids are skipped, so input containing fields this struct does not
                    // know still reads.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Closes the field before the next header is read, keeping the protocol's field
                // bookkeeping balanced.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // Runs after the whole struct has been read, so a check added to validate would see
            // every field that arrived.
            struct.validate();
        }

        /**
         * Writes the fields in id order. Null strings and lists are left out, while Type and
         * IsCheck are always written.
         */
        public void write(TProtocol oprot, AnouncementRequest struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // A null field writes nothing at all, so a reader sees the field as absent rather than
            // as an empty value.
            if (struct.Title != null) {
                oprot.writeFieldBegin(TITLE_FIELD_DESC);
                oprot.writeString(struct.Title);
                oprot.writeFieldEnd();
            }
            if (struct.Content != null) {
                oprot.writeFieldBegin(CONTENT_FIELD_DESC);
                oprot.writeString(struct.Content);
                oprot.writeFieldEnd();
            }
            if (struct.From != null) {
                oprot.writeFieldBegin(FROM_FIELD_DESC);
                oprot.writeString(struct.From);
                oprot.writeFieldEnd();
            }
            if (struct.To != null) {
                oprot.writeFieldBegin(TO_FIELD_DESC);
                oprot.writeString(struct.To);
                oprot.writeFieldEnd();
            }
            if (struct.CopyTo != null) {
                oprot.writeFieldBegin(COPY_TO_FIELD_DESC);
                oprot.writeString(struct.CopyTo);
                oprot.writeFieldEnd();
            }
            if (struct.IssuedDay != null) {
                oprot.writeFieldBegin(ISSUED_DAY_FIELD_DESC);
                oprot.writeString(struct.IssuedDay);
                oprot.writeFieldEnd();
            }
            // Written even when Type's bit is clear, so a standard-scheme reader always receives
            // Type and marks it as set, with 0 if it was never assigned.
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(struct.Type);
            oprot.writeFieldEnd();
            if (struct.NotifyTypes != null) {
                oprot.writeFieldBegin(NOTIFY_TYPES_FIELD_DESC);
                {
                    // The header records STRING as the element type and the count, so the reader
                    // can size its list and decode each element.
                    oprot.writeListBegin(new TList(TType.STRING, struct.NotifyTypes.size()));
                    for (String elem : struct.NotifyTypes)
                    {
                        oprot.writeString(elem);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.Receivers != null) {
                oprot.writeFieldBegin(RECEIVERS_FIELD_DESC);
                {
                    // Elements are written as nested structs through their own write methods,
                    // under a STRUCT element header.
                    oprot.writeListBegin(new TList(TType.STRUCT, struct.Receivers.size()));
                    for (NoticeReceiver elem : struct.Receivers)
                    {
                        elem.write(oprot);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.Attachments != null) {
                oprot.writeFieldBegin(ATTACHMENTS_FIELD_DESC);
                {
                    oprot.writeListBegin(new TList(TType.STRUCT, struct.Attachments.size()));
                    for (NoticeAttachment elem : struct.Attachments)
                    {
                        elem.write(oprot);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            // IsCheck is always written, so after a round trip through the standard scheme an
            // unset false reads back as a set false.
            oprot.writeFieldBegin(IS_CHECK_FIELD_DESC);
            oprot.writeBool(struct.IsCheck);
            oprot.writeFieldEnd();
            // The STOP marker is what ends the reader's loop, and it must come after the last
            // field.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Supplies a new tuple-scheme serializer for protocols that report TupleScheme.
     */
    private static class AnouncementRequestTupleSchemeFactory implements SchemeFactory {
        public AnouncementRequestTupleScheme getScheme() {
            return new AnouncementRequestTupleScheme();
        }
    }

    /**
     * Compact positional encoding: no ids or types go on the wire, only a presence mask and the
     * values in a fixed order. Both sides must therefore share this exact field list and order.
     */
    private static class AnouncementRequestTupleScheme extends TupleScheme<AnouncementRequest> {

        @Override
        public void write(TProtocol prot, AnouncementRequest struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i marks field id i+1 as present. Unlike the standard writer, this one checks
            // isset for Type and IsCheck, so an unset one is left out.
            BitSet optionals = new BitSet();
            if (struct.isSetTitle()) {
                optionals.set(0);
            }
            if (struct.isSetContent()) {
                optionals.set(1);
            }
            if (struct.isSetFrom()) {
                optionals.set(2);
            }
            if (struct.isSetTo()) {
                optionals.set(3);
            }
            if (struct.isSetCopyTo()) {
                optionals.set(4);
            }
            if (struct.isSetIssuedDay()) {
                optionals.set(5);
            }
            if (struct.isSetType()) {
                optionals.set(6);
            }
            if (struct.isSetNotifyTypes()) {
                optionals.set(7);
            }
            if (struct.isSetReceivers()) {
                optionals.set(8);
            }
            if (struct.isSetAttachments()) {
                optionals.set(9);
            }
            if (struct.isSetIsCheck()) {
                optionals.set(10);
            }
            // Writes all eleven presence bits up front. For example, with only Title and Type set,
            // bits 0 and 6 are on, followed by one string and one i32.
            oprot.writeBitSet(optionals, 11);
            // The values follow in the same order as the bits, and each appears only when its bit
            // was set above.
            if (struct.isSetTitle()) {
                oprot.writeString(struct.Title);
            }
            if (struct.isSetContent()) {
                oprot.writeString(struct.Content);
            }
            if (struct.isSetFrom()) {
                oprot.writeString(struct.From);
            }
            if (struct.isSetTo()) {
                oprot.writeString(struct.To);
            }
            if (struct.isSetCopyTo()) {
                oprot.writeString(struct.CopyTo);
            }
            if (struct.isSetIssuedDay()) {
                oprot.writeString(struct.IssuedDay);
            }
            if (struct.isSetType()) {
                // Type is written only when it is marked set, so an unset Type is not transmitted
                // and the reader leaves its own value untouched.
                oprot.writeI32(struct.Type);
            }
            if (struct.isSetNotifyTypes()) {
                {
                    // A list is sent as a bare i32 count followed by its elements, with no
                    // element-type header, because the element type is fixed by position.
                    oprot.writeI32(struct.NotifyTypes.size());
                    for (String elem : struct.NotifyTypes)
                    {
                        oprot.writeString(elem);
                    }
                }
            }
            if (struct.isSetReceivers()) {
                {
                    oprot.writeI32(struct.Receivers.size());
                    for (NoticeReceiver elem : struct.Receivers)
                    {
                        // Each receiver writes itself through the same tuple protocol, so its own
                        // encoding follows in line.
                        elem.write(oprot);
                    }
                }
            }
            if (struct.isSetAttachments()) {
                {
                    oprot.writeI32(struct.Attachments.size());
                    for (NoticeAttachment elem : struct.Attachments)
                    {
                        elem.write(oprot);
                    }
                }
            }
            // The last value in the sequence. The reader consumes values in the same order, so
            // changing the order here breaks compatibility.
            if (struct.isSetIsCheck()) {
                oprot.writeBool(struct.IsCheck);
            }
        }

        /**
         * Reads the values in exactly the order that write emitted them. Like the standard reader,
         * it does not reset fields whose bits are clear.
         */
        @Override
        public void read(TProtocol prot, AnouncementRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reads the eleven presence bits that write produced, one per field id, in id order.
            BitSet incoming = iprot.readBitSet(11);
            // Each clear bit means the value was never written, so nothing is consumed from the
            // stream for that field.
            if (incoming.get(0)) {
                struct.Title = iprot.readString();
                struct.setTitleIsSet(true);
            }
            if (incoming.get(1)) {
                struct.Content = iprot.readString();
                struct.setContentIsSet(true);
            }
            if (incoming.get(2)) {
                struct.From = iprot.readString();
                struct.setFromIsSet(true);
            }
            if (incoming.get(3)) {
                struct.To = iprot.readString();
                struct.setToIsSet(true);
            }
            if (incoming.get(4)) {
                struct.CopyTo = iprot.readString();
                struct.setCopyToIsSet(true);
            }
            if (incoming.get(5)) {
                struct.IssuedDay = iprot.readString();
                struct.setIssuedDayIsSet(true);
            }
            if (incoming.get(6)) {
                struct.Type = iprot.readI32();
                struct.setTypeIsSet(true);
            }
            if (incoming.get(7)) {
                {
                    // The count comes from a bare i32, and the TList is built locally only to hold
                    // the size and element type for the loop.
                    TList list = new TList(TType.STRING, iprot.readI32());
                    struct.NotifyTypes = new ArrayList<String>(list.size);
                    String elem;
                    for (int i = 0; i < list.size; ++i)
                    {
                        elem = iprot.readString();
                        struct.NotifyTypes.add(elem);
                    }
                }
                struct.setNotifyTypesIsSet(true);
            }
            if (incoming.get(8)) {
                {
                    // Reads the receiver count, then decodes that many receivers in a row, each
                    // through its own read method.
                    TList list = new TList(TType.STRUCT, iprot.readI32());
                    struct.Receivers = new ArrayList<NoticeReceiver>(list.size);
                    NoticeReceiver elem;
                    for (int i = 0; i < list.size; ++i)
                    {
                        elem = new NoticeReceiver();
                        elem.read(iprot);
                        struct.Receivers.add(elem);
                    }
                }
                struct.setReceiversIsSet(true);
            }
            if (incoming.get(9)) {
                {
                    TList list = new TList(TType.STRUCT, iprot.readI32());
                    struct.Attachments = new ArrayList<NoticeAttachment>(list.size);
                    NoticeAttachment elem;
                    for (int i = 0; i < list.size; ++i)
                    {
                        elem = new NoticeAttachment();
                        elem.read(iprot);
                        struct.Attachments.add(elem);
                    }
                }
                struct.setAttachmentsIsSet(true);
            }
            if (incoming.get(10)) {
                struct.IsCheck = iprot.readBool();
                struct.setIsCheckIsSet(true);
            }
        }
    }

}
