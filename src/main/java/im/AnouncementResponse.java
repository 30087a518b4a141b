/*
 * Holds an announcement response as a Thrift struct with three values: a list of notify-type
 * strings, a list of NoticeReceiver entries and a boolean flag. It reads and writes these values
 * through Thrift protocols. The two lists count as set when they are non-null, while the boolean
 * keeps its own bit in __isset_bit_vector. Setters, unset methods, compareTo and both serializers
 * each consult whichever of these two mechanisms applies. read and write pick a scheme by the
 * protocol's scheme class: the standard scheme emits tagged fields ended by a stop marker, and the
 * tuple scheme emits a three-bit presence mask followed by only the present values in a fixed
 * order. Java serialization is routed through the compact protocol.
 */
package im;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * The fields are public, so code can assign them directly; assigning NoPublishRight that way
 * leaves its isset bit untouched, and isSetNoPublishRight, compareTo and the tuple writer then
 * still see the old set state.
 */
@SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
public class AnouncementResponse implements org.apache.thrift.TBase<AnouncementResponse, AnouncementResponse._Fields>, java.io.Serializable, Cloneable {
	private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("AnouncementResponse");

	// The ids 1, 2 and 3 in these descriptors must match the _Fields ids and the case labels in
	// the standard reader, or written fields will be skipped on read.
	private static final org.apache.thrift.protocol.TField NOTIFY_TYPES_FIELD_DESC = new org.apache.thrift.protocol.TField("NotifyTypes", org.apache.thrift.protocol.TType.LIST, (short)1);
	private static final org.apache.thrift.protocol.TField RECEIVERS_FIELD_DESC = new org.apache.thrift.protocol.TField("Receivers", org.apache.thrift.protocol.TType.LIST, (short)2);
	private static final org.apache.thrift.protocol.TField NO_PUBLISH_RIGHT_FIELD_DESC = new org.apache.thrift.protocol.TField("NoPublishRight", org.apache.thrift.protocol.TType.BOOL, (short)3);

	// read and write look up the factory by the protocol's getScheme() class; a protocol reporting
	// any other scheme class gets null here and fails with a NullPointerException.
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class, new AnouncementResponseStandardSchemeFactory());
		schemes.put(TupleScheme.class, new AnouncementResponseTupleSchemeFactory());
	}

	// null is the only "unset" marker for this list and for Receivers; an empty list counts as set
	// and is written as a zero-length list.
	public List<String> NotifyTypes;
	public List<NoticeReceiver> Receivers;
	public boolean NoPublishRight;


	/** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
	public enum _Fields implements TFieldIdEnum {
		/**
		 * Each constant pairs the wire id with the exact field name that findByName accepts, so
		 * "notifyTypes" with a lower-case first letter finds nothing.
		 */
		NOTIFY_TYPES((short)1, "NotifyTypes"),
		RECEIVERS((short)2, "Receivers"),
		NO_PUBLISH_RIGHT((short)3, "NoPublishRight");

		/**
		 * Filled once from every constant when the enum class loads; the map lookup is
		 * case-sensitive and returns null for unknown names.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		private final short _thriftId;
		private final String _fieldName;

		_Fields(short _thriftId, String _fieldName) {
			this._thriftId = _thriftId;
			this._fieldName = _fieldName;
		}

		@Override
		public short getThriftFieldId() {
			return _thriftId;
		}

		@Override
		public String getFieldName() {
			return _fieldName;
		}

		/**
		 * Returns null rather than throwing for ids other than 1 to 3, which lets fieldForId
		 * report unknown ids to callers that skip them.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch(fieldId) {
				case 1: // NOTIFY_TYPES
					return NOTIFY_TYPES;
				case 2: // RECEIVERS
					return RECEIVERS;
				case 3: // NO_PUBLISH_RIGHT
					return NO_PUBLISH_RIGHT;
				default:
					return null;
			}
		}

		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		public static _Fields findByName(String name) {
			return byName.get(name);
		}

	}

	// isset id assignments
	private static final int __NOPUBLISHRIGHT_ISSET_ID = 0;
	// Only one bit is needed because the two list fields track presence through null; bit 0
	// belongs to NoPublishRight.
	private BitSet __isset_bit_vector = new BitSet(1);

	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		// An EnumMap keeps entries in declaration order (NotifyTypes, Receivers, NoPublishRight)
		// before it is frozen as unmodifiable.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.NOTIFY_TYPES, new FieldMetaData("NotifyTypes", org.apache.thrift.TFieldRequirementType.DEFAULT, 
				new ListMetaData(org.apache.thrift.protocol.TType.LIST,
						new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING))));
		tmpMap.put(_Fields.RECEIVERS, new FieldMetaData("Receivers", org.apache.thrift.TFieldRequirementType.DEFAULT, 
				new ListMetaData(org.apache.thrift.protocol.TType.LIST,
						new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, NoticeReceiver.class))));
		tmpMap.put(_Fields.NO_PUBLISH_RIGHT, new FieldMetaData("NoPublishRight", org.apache.thrift.TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		// Registers the map with Thrift's global metadata registry under this class, where
		// FieldMetaData can look it up by class.
		FieldMetaData.addStructMetaDataMap(AnouncementResponse.class, metaDataMap);
	}

	public AnouncementResponse() {
	}

	public AnouncementResponse(
			List<String> notifyTypes,
			List<NoticeReceiver> receivers,
			boolean noPublishRight)
	{
		this();
		// Both lists are stored as the caller's references, so later changes to those lists show
		// through this object.
		this.NotifyTypes = notifyTypes;
		this.Receivers = receivers;
		this.NoPublishRight = noPublishRight;
		// Passing a boolean here always marks NoPublishRight as set, even when the value is false.
		setNoPublishRightIsSet(true);
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public AnouncementResponse(AnouncementResponse other) {
		// clear followed by or makes this object's bits an exact copy of the other object's,
		// rather than a union with any bits already set.
		__isset_bit_vector.clear();
		__isset_bit_vector.or(other.__isset_bit_vector);
		if (other.isSetNotifyTypes()) {
			// Strings are immutable, so copying the references into a fresh ArrayList is enough to
			// separate this list from the source.
			List<String> __this__NotifyTypes = new ArrayList<String>();
			for (String other_element : other.NotifyTypes) {
				__this__NotifyTypes.add(other_element);
			}
			this.NotifyTypes = __this__NotifyTypes;
		}
		if (other.isSetReceivers()) {
			List<NoticeReceiver> __this__Receivers = new ArrayList<NoticeReceiver>();
			for (NoticeReceiver other_element : other.Receivers) {
				// Each receiver is passed through NoticeReceiver's copying constructor, so the new
				// list does not hold the source's receiver instances.
				__this__Receivers.add(new NoticeReceiver(other_element));
			}
			this.Receivers = __this__Receivers;
		}
		// The value is copied whether or not the source's bit is set; presence was already carried
		// over by the bit copy above.
		this.NoPublishRight = other.NoPublishRight;
	}

	@Override
	public AnouncementResponse deepCopy() {
		return new AnouncementResponse(this);
	}

	@Override
	public void clear() {
		this.NotifyTypes = null;
		this.Receivers = null;
		// Unlike unsetNoPublishRight, clear also resets the stored value to false, so a cleared
		// object prints and compares with the default.
		setNoPublishRightIsSet(false);
		this.NoPublishRight = false;
	}

	public int getNotifyTypesSize() {
		// Returns 0 both when the list is null and when it is empty, so this cannot tell unset
		// from empty.
		return (this.NotifyTypes == null) ? 0 : this.NotifyTypes.size();
	}

	public java.util.Iterator<String> getNotifyTypesIterator() {
		// Returns null, not an empty iterator, when the list is unset, so callers must check
		// before iterating.
		return (this.NotifyTypes == null) ? null : this.NotifyTypes.iterator();
	}

	public void addToNotifyTypes(String elem) {
		// Creating the list lazily makes the first add also mark the field as set.
		if (this.NotifyTypes == null) {
			this.NotifyTypes = new ArrayList<String>();
		}
		this.NotifyTypes.add(elem);
	}

	public List<String> getNotifyTypes() {
		return this.NotifyTypes;
	}

	public AnouncementResponse setNotifyTypes(List<String> notifyTypes) {
		// Passing null here has the same effect as unsetNotifyTypes.
		this.NotifyTypes = notifyTypes;
		return this;
	}

	public void unsetNotifyTypes() {
		this.NotifyTypes = null;
	}

	/** Returns true if field NotifyTypes is set (has been assigned a value) and false otherwise */
	public boolean isSetNotifyTypes() {
		return this.NotifyTypes != null;
	}

	// Only false has an effect, and it discards the list; true does nothing because presence
	// follows from the list being non-null.
	public void setNotifyTypesIsSet(boolean value) {
		if (!value) {
			this.NotifyTypes = null;
		}
	}

	public int getReceiversSize() {
		return (this.Receivers == null) ? 0 : this.Receivers.size();
	}

	public java.util.Iterator<NoticeReceiver> getReceiversIterator() {
		return (this.Receivers == null) ? null : this.Receivers.iterator();
	}

	public void addToReceivers(NoticeReceiver elem) {
		// Same lazy creation as addToNotifyTypes: the first add both creates the list and marks
		// Receivers as set.
		if (this.Receivers == null) {
			this.Receivers = new ArrayList<NoticeReceiver>();
		}
		this.Receivers.add(elem);
	}

	public List<NoticeReceiver> getReceivers() {
		return this.Receivers;
	}

	public AnouncementResponse setReceivers(List<NoticeReceiver> receivers) {
		this.Receivers = receivers;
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

	public boolean isNoPublishRight() {
		return this.NoPublishRight;
	}

	public AnouncementResponse setNoPublishRight(boolean noPublishRight) {
		this.NoPublishRight = noPublishRight;
		// Any call marks the field set, so setNoPublishRight(false) differs from unset in
		// compareTo and in the tuple encoding.
		setNoPublishRightIsSet(true);
		return this;
	}

	public void unsetNoPublishRight() {
		// Only the bit is cleared; the stored boolean keeps its previous value and is still
		// returned by isNoPublishRight.
		__isset_bit_vector.clear(__NOPUBLISHRIGHT_ISSET_ID);
	}

	/** Returns true if field NoPublishRight is set (has been assigned a value) and false otherwise */
	public boolean isSetNoPublishRight() {
		return __isset_bit_vector.get(__NOPUBLISHRIGHT_ISSET_ID);
	}

	public void setNoPublishRightIsSet(boolean value) {
		__isset_bit_vector.set(__NOPUBLISHRIGHT_ISSET_ID, value);
	}

	@Override
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
			case NOTIFY_TYPES:
				// A null value unsets the field; any other value is cast to that field's type, and
				// a value of the wrong type throws ClassCastException.
				if (value == null) {
					unsetNotifyTypes();
				} else {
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

			case NO_PUBLISH_RIGHT:
				if (value == null) {
					// For this field null clears only the presence bit, and a non-null value is
					// unboxed from Boolean before it is stored.
					unsetNoPublishRight();
				} else {
					setNoPublishRight((Boolean)value);
				}
				break;

		}
	}

	@Override
	public Object getFieldValue(_Fields field) {
		switch (field) {
			case NOTIFY_TYPES:
				return getNotifyTypes();

			case RECEIVERS:
				return getReceivers();

			case NO_PUBLISH_RIGHT:
				// Autoboxes the primitive, and returns it even when the field is unset.
				return isNoPublishRight();

		}
		// The switch returns for all three constants, so this line is reached only if _Fields
		// gains a constant that the switch does not handle.
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	@Override
	public boolean isSet(_Fields field) {
		// A null field is rejected here explicitly, because a switch on a null enum would
		// otherwise throw a NullPointerException.
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
			case NOTIFY_TYPES:
				return isSetNotifyTypes();
			case RECEIVERS:
				return isSetReceivers();
			case NO_PUBLISH_RIGHT:
				return isSetNoPublishRight();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof AnouncementResponse)
			return this.equals((AnouncementResponse)that);
		return false;
	}

	public boolean equals(AnouncementResponse that) {
		if (that == null)
			return false;

		// For each list, both sides unset counts as equal, one side unset counts as unequal, and
		// two set lists are compared element by element with List.equals.
		boolean this_present_NotifyTypes = true && this.isSetNotifyTypes();
		boolean that_present_NotifyTypes = true && that.isSetNotifyTypes();
		if (this_present_NotifyTypes || that_present_NotifyTypes) {
			if (!(this_present_NotifyTypes && that_present_NotifyTypes))
				return false;
			if (!this.NotifyTypes.equals(that.NotifyTypes))
				return false;
		}

		boolean this_present_Receivers = true && this.isSetReceivers();
		boolean that_present_Receivers = true && that.isSetReceivers();
		if (this_present_Receivers || that_present_Receivers) {
			if (!(this_present_Receivers && that_present_Receivers))
				return false;
			if (!this.Receivers.equals(that.Receivers))
				return false;
		}

		// The boolean is always treated as present, so equals compares only the values and ignores
		// the isset bit, whereas compareTo looks at that bit.
		boolean this_present_NoPublishRight = true;
		boolean that_present_NoPublishRight = true;
		if (this_present_NoPublishRight || that_present_NoPublishRight) {
			if (!(this_present_NoPublishRight && that_present_NoPublishRight))
				return false;
			if (this.NoPublishRight != that.NoPublishRight)
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to the same constant, which stays consistent with equals because
		// equal objects share it.
		return 0;
	}

	@Override
	public int compareTo(AnouncementResponse other) {
		// Objects of different runtime classes are ordered by their fully qualified class names
		// before any field is examined.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		// Presence is compared first: Boolean false sorts before true, so when this NotifyTypes is
		// null and the other's is not, the result is -1 and values are never compared.
		lastComparison = Boolean.valueOf(isSetNotifyTypes()).compareTo(other.isSetNotifyTypes());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetNotifyTypes()) {
			// Reached only when both sides are set; TBaseHelper compares the two lists and the
			// first non-zero result decides the order.
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.NotifyTypes, other.NotifyTypes);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetReceivers()).compareTo(other.isSetReceivers());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetReceivers()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.Receivers, other.Receivers);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetNoPublishRight()).compareTo(other.isSetNoPublishRight());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetNoPublishRight()) {
			// Values are compared only when both bits are set; two unset flags with different
			// stored values therefore compare as 0.
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.NoPublishRight, other.NoPublishRight);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public _Fields fieldForId(int fieldId) {
		// Returns null for an unknown id, as findByThriftId does.
		return _Fields.findByThriftId(fieldId);
	}

	@Override
	public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
		// Uses a fresh scheme object on every call, since each factory builds a new one; the
		// chosen scheme then fills this object's fields.
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	@Override
	public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("AnouncementResponse(");

		sb.append("NotifyTypes:");
		// A null list prints as "null" while an empty list prints as "[]", so the output shows the
		// difference between unset and empty.
		if (this.NotifyTypes == null) {
			sb.append("null");
		} else {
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
		sb.append("NoPublishRight:");
		// The stored boolean is printed even when its isset bit is clear.
		sb.append(this.NoPublishRight);
		sb.append(")");
		return sb.toString();
	}

	// The body is empty, so both schemes accept any combination of present and absent fields.
	public void validate() throws org.apache.thrift.TException {
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		try {
			// Java serialization writes the struct as compact-protocol bytes; a TException becomes
			// an IOException that keeps only its message.
			write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
		} catch (org.apache.thrift.TException te) {
			throw new java.io.IOException(te.getMessage());
		}
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		try {
			// it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
			__isset_bit_vector = new BitSet(1);
			// The bit vector is recreated before read because read calls setNoPublishRightIsSet,
			// which would fail on a missing BitSet.
			read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
		} catch (org.apache.thrift.TException te) {
			throw new java.io.IOException(te.getMessage());
		}
	}

	private static class AnouncementResponseStandardSchemeFactory implements SchemeFactory {
		@Override
		public AnouncementResponseStandardScheme getScheme() {
			return new AnouncementResponseStandardScheme();
		}
	}

	// Standard encoding: each present value is written with its field id and type, and the field
	// list ends with a stop marker, so readers can skip fields they do not know.
	private static class AnouncementResponseStandardScheme extends StandardScheme<AnouncementResponse> {

		@Override
		public void read(org.apache.thrift.protocol.TProtocol iprot, AnouncementResponse struct) throws org.apache.thrift.TException {
			TField schemeField;
			iprot.readStructBegin();
			while (true)
			{
				// The loop ends only at a STOP field; fields that are absent from the input keep
				// whatever values the target object already held.
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
					break;
				}
				// A known id arriving with an unexpected wire type is skipped just like an unknown
				// id, leaving that field unchanged.
				switch (schemeField.id) {
					case 1: // NOTIFY_TYPES
						if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
							{
								org.apache.thrift.protocol.TList typeList = iprot.readListBegin();
								// The list is pre-sized with the element count read from the
								// input.
								struct.NotifyTypes = new ArrayList<String>(typeList.size);
								for (int i = 0; i < typeList.size; ++i)
								{
									String type;
									type = iprot.readString();
									struct.NotifyTypes.add(type);
								}
								iprot.readListEnd();
							}
							// This call does nothing for true; the list assigned above already
							// marks the field as set.
							struct.setNotifyTypesIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2: // RECEIVERS
						if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
							{
								org.apache.thrift.protocol.TList receiverList = iprot.readListBegin();
								struct.Receivers = new ArrayList<NoticeReceiver>(receiverList.size);
								for (int i = 0; i < receiverList.size; ++i)
								{
									NoticeReceiver receiver;
									receiver = new NoticeReceiver();
									receiver.read(iprot);
									struct.Receivers.add(receiver);
								}
								iprot.readListEnd();
							}
							struct.setReceiversIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 3: // NO_PUBLISH_RIGHT
						if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
							struct.NoPublishRight = iprot.readBool();
							struct.setNoPublishRightIsSet(true);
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

			// validate runs after the whole struct has been consumed, and readStructEnd comes
			// before it.
			struct.validate();
		}

		@Override
		public void write(org.apache.thrift.protocol.TProtocol oprot, AnouncementResponse struct) throws org.apache.thrift.TException {
			// validate runs before any bytes are written, so a failure leaves the output
			// untouched.
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			// A null list is omitted from the output entirely, and a reader then keeps its own
			// value for that field.
			if (struct.NotifyTypes != null) {
				oprot.writeFieldBegin(NOTIFY_TYPES_FIELD_DESC);
				{
					oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRING, struct.NotifyTypes.size()));
					for (String type : struct.NotifyTypes)
					{
						oprot.writeString(type);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			if (struct.Receivers != null) {
				oprot.writeFieldBegin(RECEIVERS_FIELD_DESC);
				{
					oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.Receivers.size()));
					for (NoticeReceiver receiver : struct.Receivers)
					{
						receiver.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			// The flag is written on every call, even when its isset bit is clear, so a reader
			// always gets a value and marks it set.
			oprot.writeFieldBegin(NO_PUBLISH_RIGHT_FIELD_DESC);
			oprot.writeBool(struct.NoPublishRight);
			oprot.writeFieldEnd();
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	private static class AnouncementResponseTupleSchemeFactory implements SchemeFactory {
		@Override
		public AnouncementResponseTupleScheme getScheme() {
			return new AnouncementResponseTupleScheme();
		}
	}

	// Tuple encoding writes no field ids: the writer and reader must agree on bit positions and on
	// the order of values, and unknown fields cannot be skipped.
	private static class AnouncementResponseTupleScheme extends TupleScheme<AnouncementResponse> {

		@Override
		public void write(org.apache.thrift.protocol.TProtocol prot, AnouncementResponse struct) throws org.apache.thrift.TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bit 0 marks NotifyTypes, bit 1 Receivers and bit 2 NoPublishRight. For example, set
			// types, null receivers and a set flag give bits 0 and 2, so the mask is 5.
			BitSet optionals = new BitSet();
			if (struct.isSetNotifyTypes()) {
				optionals.set(0);
			}
			if (struct.isSetReceivers()) {
				optionals.set(1);
			}
			if (struct.isSetNoPublishRight()) {
				optionals.set(2);
			}
			// Exactly three bits are written, which matches readBitSet(3) on the reading side.
			oprot.writeBitSet(optionals, 3);
			if (struct.isSetNotifyTypes()) {
				{
					// Each list is written as an I32 count followed by its elements, without a
					// list header or element type.
					oprot.writeI32(struct.NotifyTypes.size());
					for (String type : struct.NotifyTypes)
					{
						oprot.writeString(type);
					}
				}
			}
			if (struct.isSetReceivers()) {
				{
					oprot.writeI32(struct.Receivers.size());
					for (NoticeReceiver receiver : struct.Receivers)
					{
						receiver.write(oprot);
					}
				}
			}
			// An unset flag is left out here, unlike the standard writer, so after a tuple round
			// trip the flag stays unset.
			if (struct.isSetNoPublishRight()) {
				oprot.writeBool(struct.NoPublishRight);
			}
		}

		@Override
		public void read(org.apache.thrift.protocol.TProtocol prot, AnouncementResponse struct) throws org.apache.thrift.TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// With mask 5, the reader reads the count and strings for NotifyTypes, skips Receivers
			// and then reads one boolean.
			BitSet incoming = iprot.readBitSet(3);
			if (incoming.get(0)) {
				{
					// The element type is fixed here rather than read, because the tuple writer
					// never sends it.
					org.apache.thrift.protocol.TList typeList = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRING, iprot.readI32());
					struct.NotifyTypes = new ArrayList<String>(typeList.size);
					for (int i = 0; i < typeList.size; ++i)
					{
						String type;
						type = iprot.readString();
						struct.NotifyTypes.add(type);
					}
				}
				struct.setNotifyTypesIsSet(true);
			}
			// Each receiver reads itself from the same tuple protocol, so NoticeReceiver's own
			// tuple layout must match what its writer produced.
			if (incoming.get(1)) {
				{
					org.apache.thrift.protocol.TList receiverList = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
					struct.Receivers = new ArrayList<NoticeReceiver>(receiverList.size);
					for (int i = 0; i < receiverList.size; ++i)
					{
						NoticeReceiver receiver;
						receiver = new NoticeReceiver();
						receiver.read(iprot);
						struct.Receivers.add(receiver);
					}
				}
				struct.setReceiversIsSet(true);
			}
			// When this bit is clear, the flag's stored value and isset bit are left as they were
			// before the read.
			if (incoming.get(2)) {
				struct.NoPublishRight = iprot.readBool();
				struct.setNoPublishRightIsSet(true);
			}
		}
	}

}
