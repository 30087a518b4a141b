/*
 * Holds a Thrift struct of four optional string fields with wire ids 1 to 4, where a null field
 * counts as unset and no separate presence bits exist. A static block registers one scheme factory
 * per serialization style, and read and write look the factory up by the protocol's scheme class
 * and hand the struct to it. The standard scheme writes tagged fields ended by a stop marker,
 * while the tuple scheme writes a four-bit presence set and then the set values in id order. Java
 * serialization goes through the compact protocol.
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

public class ServiceCalloutRequest
implements TBase<ServiceCalloutRequest, ServiceCalloutRequest._Fields>, 
		Serializable, Cloneable {

	/**
	 * The name, type and wire id in each descriptor must agree with the _Fields constants and with
	 * the id switch in the standard read.
	 */
	private static final TStruct STRUCT_DESC = new TStruct(
			"ServiceCalloutRequest");
	private static final TField CUSTOMER_ENO_FIELD_DESC = new TField(
			"customerEno", TType.STRING, (short) 1);
	private static final TField SKILL_ID_FIELD_DESC = new TField("skillId",
			TType.STRING, (short) 2);
	private static final TField TO_APP_ID_FIELD_DESC = new TField("toAppId",
			TType.STRING, (short) 3);
	private static final TField COMPANY_ENO_FIELD_DESC = new TField(
			"companyEno", TType.STRING, (short) 4);

	/**
	 * Keyed by the class that TProtocol.getScheme() reports, and filled once in the static block
	 * below, before any read or write can run.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	/**
	 * Unmodifiable view of an EnumMap, registered globally with FieldMetaData so that generic
	 * Thrift code can find each field's name, requirement and type for this class.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;
	/**
	 * Public and written directly by the schemes; a null value is the only marker of an unset
	 * field.
	 */
	public String customerEno;
	public String skillId;
	public String toAppId;
	public String companyEno;

	static {
		schemes.put(StandardScheme.class,
				new ServiceCalloutRequestStandardSchemeFactory());
		schemes.put(TupleScheme.class,
				new ServiceCalloutRequestTupleSchemeFactory());
		// An EnumMap iterates in constant declaration order, so the metadata lists the fields in
		// wire id order, 1 to 4.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(
				_Fields.class);
		tmpMap.put(
				_Fields.CUSTOMER_ENO,
				new FieldMetaData("customerEno", TFieldRequirementType.DEFAULT,
						new FieldValueMetaData(TType.STRING)));
		tmpMap.put(
				_Fields.SKILL_ID,
				new FieldMetaData("skillId", TFieldRequirementType.DEFAULT,
						new FieldValueMetaData(TType.STRING)));
		tmpMap.put(
				_Fields.TO_APP_ID,
				new FieldMetaData("toAppId", TFieldRequirementType.DEFAULT,
						new FieldValueMetaData(TType.STRING)));
		tmpMap.put(
				_Fields.COMPANY_ENO,
				new FieldMetaData("companyEno", TFieldRequirementType.DEFAULT,
						new FieldValueMetaData(TType.STRING)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(ServiceCalloutRequest.class,
				metaDataMap);
	}

	public ServiceCalloutRequest() {
	}

	public ServiceCalloutRequest(String customerEno, String skillId,
			String toAppId, String companyEno) {
		this();
		this.customerEno = customerEno;
		this.skillId = skillId;
		this.toAppId = toAppId;
		this.companyEno = companyEno;
	}

	/**
	 * Copies each field reference only when it is set, so unset fields stay null as after the
	 * default constructor; passing null for other throws a NullPointerException from the first
	 * isSet call.
	 */
	public ServiceCalloutRequest(ServiceCalloutRequest other) {
		if (other.isSetCustomerEno()) {
			this.customerEno = other.customerEno;
		}

		if (other.isSetSkillId()) {
			this.skillId = other.skillId;
		}

		if (other.isSetToAppId()) {
			this.toAppId = other.toAppId;
		}

		if (other.isSetCompanyEno()) {
			this.companyEno = other.companyEno;
		}
	}

	/**
	 * Returns a new instance built by the copy constructor.
	 */
	public ServiceCalloutRequest deepCopy() {
		return new ServiceCalloutRequest(this);
	}

	public void clear() {
		this.customerEno = null;
		this.skillId = null;
		this.toAppId = null;
		this.companyEno = null;
	}

	public String getCustomerEno() {
		return this.customerEno;
	}

	public ServiceCalloutRequest setCustomerEno(String customerEno) {
		this.customerEno = customerEno;
		return this;
	}

	public void unsetCustomerEno() {
		this.customerEno = null;
	}

	public boolean isSetCustomerEno() {
		return this.customerEno != null;
	}

	/**
	 * Passing true does nothing, because presence follows from the value being non-null; only
	 * false changes state, by clearing the field.
	 */
	public void setCustomerEnoIsSet(boolean value) {
		if (!value) {
			this.customerEno = null;
		}
	}

	public String getSkillId() {
		return this.skillId;
	}

	public ServiceCalloutRequest setSkillId(String skillId) {
		this.skillId = skillId;
		return this;
	}

	public void unsetSkillId() {
		this.skillId = null;
	}

	public boolean isSetSkillId() {
		return this.skillId != null;
	}

	public void setSkillIdIsSet(boolean value) {
		if (!value) {
			this.skillId = null;
		}
	}

	public String getToAppId() {
		return this.toAppId;
	}

	public ServiceCalloutRequest setToAppId(String toAppId) {
		this.toAppId = toAppId;
		return this;
	}

	public void unsetToAppId() {
		this.toAppId = null;
	}

	public boolean isSetToAppId() {
		return this.toAppId != null;
	}

	public void setToAppIdIsSet(boolean value) {
		if (!value) {
			this.toAppId = null;
		}
	}

	public String getCompanyEno() {
		return this.companyEno;
	}

	public ServiceCalloutRequest setCompanyEno(String companyEno) {
		this.companyEno = companyEno;
		return this;
	}

	public void unsetCompanyEno() {
		this.companyEno = null;
	}

	public boolean isSetCompanyEno() {
		return this.companyEno != null;
	}

	public void setCompanyEnoIsSet(boolean value) {
		if (!value) {
			this.companyEno = null;
		}
	}

	/**
	 * A null value unsets the field, while a value that is not a String throws ClassCastException;
	 * a null field throws NullPointerException from the enum switch.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case CUSTOMER_ENO:
			if (value == null) {
				unsetCustomerEno();
			} else {
				setCustomerEno((String) value);
			}
			break;

		case SKILL_ID:
			if (value == null) {
				unsetSkillId();
			} else {
				setSkillId((String) value);
			}
			break;

		case TO_APP_ID:
			if (value == null) {
				unsetToAppId();
			} else {
				setToAppId((String) value);
			}
			break;

		case COMPANY_ENO:
			if (value == null) {
				unsetCompanyEno();
			} else {
				setCompanyEno((String) value);
			}
			break;
		}
	}

	/**
	 * Returns null for an unset field; each of the four constants returns from its case, so the
	 * exception after the switch is reached only by a constant with no case.
	 */
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case CUSTOMER_ENO:
			return getCustomerEno();

		case SKILL_ID:
			return getSkillId();

		case TO_APP_ID:
			return getToAppId();

		case COMPANY_ENO:
			return getCompanyEno();
		}
		throw new IllegalStateException();
	}

	/**
	 * The explicit check reports a null field as IllegalArgumentException rather than the
	 * NullPointerException the switch would throw.
	 */
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case CUSTOMER_ENO:
			return isSetCustomerEno();
		case SKILL_ID:
			return isSetSkillId();
		case TO_APP_ID:
			return isSetToAppId();
		case COMPANY_ENO:
			return isSetCompanyEno();
		}
		throw new IllegalStateException();
	}

	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if ((that instanceof ServiceCalloutRequest)) {
			return equals((ServiceCalloutRequest) that);
		}
		return false;
	}

	/**
	 * Walks the fields in id order: two unset fields match, one set and one unset differ, and two
	 * set fields compare by String.equals; for example {customerEno:"a"} against an empty struct
	 * returns false at the first field.
	 */
	public boolean equals(ServiceCalloutRequest that) {
		if (that == null) {
			return false;
		}
		boolean this_present_customerEno = isSetCustomerEno();
		boolean that_present_customerEno = that.isSetCustomerEno();
		if ((this_present_customerEno) || (that_present_customerEno)) {
			if ((!this_present_customerEno) || (!that_present_customerEno)) {
				return false;
			}
			if (!this.customerEno.equals(that.customerEno)) {
				return false;
			}
		}

		boolean this_present_skillId = isSetSkillId();
		boolean that_present_skillId = that.isSetSkillId();
		if ((this_present_skillId) || (that_present_skillId)) {
			if ((!this_present_skillId) || (!that_present_skillId)) {
				return false;
			}
			if (!this.skillId.equals(that.skillId)) {
				return false;
			}
		}

		boolean this_present_toAppId = isSetToAppId();
		boolean that_present_toAppId = that.isSetToAppId();
		if ((this_present_toAppId) || (that_present_toAppId)) {
			if ((!this_present_toAppId) || (!that_present_toAppId)) {
				return false;
			}
			if (!this.toAppId.equals(that.toAppId)) {
				return false;
			}
		}

		boolean this_present_companyEno = isSetCompanyEno();
		boolean that_present_companyEno = that.isSetCompanyEno();
		if ((this_present_companyEno) || (that_present_companyEno)) {
			if ((!this_present_companyEno) || (!that_present_companyEno)) {
				return false;
			}
			if (!this.companyEno.equals(that.companyEno)) {
				return false;
			}
		}

		return true;
	}

	public int hashCode() {
		return 0;
	}

	/**
	 * Orders field by field in id order, comparing presence first and values only when both are
	 * set, so an unset field sorts before a set one; for example, with equal customerEno, a struct
	 * without skillId sorts before one with skillId "x".
	 */
	public int compareTo(ServiceCalloutRequest other) {
		// Only a subclass can reach this branch, which orders by class name.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		lastComparison = Boolean.valueOf(isSetCustomerEno()).compareTo(
				Boolean.valueOf(other.isSetCustomerEno()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCustomerEno()) {
			lastComparison = TBaseHelper.compareTo(this.customerEno,
					other.customerEno);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetSkillId()).compareTo(
				Boolean.valueOf(other.isSetSkillId()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetSkillId()) {
			lastComparison = TBaseHelper.compareTo(this.skillId, other.skillId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetToAppId()).compareTo(
				Boolean.valueOf(other.isSetToAppId()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetToAppId()) {
			lastComparison = TBaseHelper.compareTo(this.toAppId, other.toAppId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetCompanyEno()).compareTo(
				Boolean.valueOf(other.isSetCompanyEno()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCompanyEno()) {
			lastComparison = TBaseHelper.compareTo(this.companyEno,
					other.companyEno);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Returns null for an id outside 1 to 4.
	 */
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	/**
	 * A protocol whose scheme class is neither StandardScheme nor TupleScheme gets null from the
	 * map, and the chained call then throws NullPointerException.
	 */
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(
				iprot, this);
	}

	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(
				oprot, this);
	}

	/**
	 * Unset fields print as null, giving for example ServiceCalloutRequest(customerEno:c1,
	 * skillId:null, toAppId:null, companyEno:null).
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("ServiceCalloutRequest(");

		sb.append("customerEno:");
		if (this.customerEno == null) {
			sb.append("null");
		} else {
			sb.append(this.customerEno);
		}
		sb.append(", ");
		sb.append("skillId:");
		if (this.skillId == null) {
			sb.append("null");
		} else {
			sb.append(this.skillId);
		}
		sb.append(", ");
		sb.append("toAppId:");
		if (this.toAppId == null) {
			sb.append("null");
		} else {
			sb.append(this.toAppId);
		}
		sb.append(", ");
		sb.append("companyEno:");
		if (this.companyEno == null) {
			sb.append("null");
		} else {
			sb.append(this.companyEno);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Performs no checks: all four fields use the DEFAULT requirement, so any mix of set and unset
	 * fields passes both read and write.
	 */
	public void validate() throws TException {
	}

	/**
	 * Java serialization writes the struct with the Thrift compact protocol over the object
	 * stream; a TException becomes an IOException that keeps only its message.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te.getMessage());
		}
	}

	/**
	 * Fields start out null here, because deserializing a Serializable class runs none of its
	 * constructors, so read fills only the fields present in the stream.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te.getMessage());
		}
	}

	/**
	 * Hands out a fresh scheme object on every getScheme call.
	 */
	private static class ServiceCalloutRequestStandardSchemeFactory implements
			SchemeFactory {
		private ServiceCalloutRequestStandardSchemeFactory() {
		}

		public ServiceCalloutRequest.ServiceCalloutRequestStandardScheme getScheme() {
			return new ServiceCalloutRequest.ServiceCalloutRequestStandardScheme();
		}
	}

	private static class ServiceCalloutRequestStandardScheme extends
			StandardScheme<ServiceCalloutRequest> {
		/**
		 * Reads fields until a field of type TType.STOP. Unknown ids and fields with an
		 * unexpected type are skipped rather than rejected, so peers with a different field list
		 * can still exchange data. Fields missing from the input keep whatever value the struct
		 * already held.
		 */
		public void read(TProtocol iprot,
				ServiceCalloutRequest struct) throws TException {
			// Fields may arrive in any order, each recognised by its id and its declared type.
			iprot.readStructBegin();
			while (true) {
				TField schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
				case 1:
					if (schemeField.type == TType.STRING) {
						struct.customerEno = iprot.readString();
						// The non-null string just assigned already marks the field as set, so
						// this call changes nothing.
						struct.setCustomerEnoIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2:
					if (schemeField.type == TType.STRING) {
						struct.skillId = iprot.readString();
						struct.setSkillIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3:
					if (schemeField.type == TType.STRING) {
						struct.toAppId = iprot.readString();
						struct.setToAppIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4:
					if (schemeField.type == TType.STRING) {
						struct.companyEno = iprot.readString();
						struct.setCompanyEnoIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				// Runs after every field, skipped ones included, so the protocol stays in step
				// before the next header is read.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			// Checked only after the whole struct is read, when the field values are final.
			struct.validate();
		}

		public void write(TProtocol oprot,
				ServiceCalloutRequest struct) throws TException {
			// Null fields are omitted entirely, so reading back leaves them unset; for example,
			// with only skillId set, a single field with id 2 is written.
			struct.validate();

			oprot.writeStructBegin(ServiceCalloutRequest.STRUCT_DESC);
			if (struct.customerEno != null) {
				oprot.writeFieldBegin(ServiceCalloutRequest.CUSTOMER_ENO_FIELD_DESC);
				oprot.writeString(struct.customerEno);
				oprot.writeFieldEnd();
			}
			if (struct.skillId != null) {
				oprot.writeFieldBegin(ServiceCalloutRequest.SKILL_ID_FIELD_DESC);
				oprot.writeString(struct.skillId);
				oprot.writeFieldEnd();
			}
			if (struct.toAppId != null) {
				oprot.writeFieldBegin(ServiceCalloutRequest.TO_APP_ID_FIELD_DESC);
				oprot.writeString(struct.toAppId);
				oprot.writeFieldEnd();
			}
			if (struct.companyEno != null) {
				oprot.writeFieldBegin(ServiceCalloutRequest.COMPANY_ENO_FIELD_DESC);
				oprot.writeString(struct.companyEno);
				oprot.writeFieldEnd();
			}
			// This stop marker is what ends the read loop; without it the reader would go on
			// consuming the bytes that follow.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	private static class ServiceCalloutRequestTupleSchemeFactory implements
			SchemeFactory {
		private ServiceCalloutRequestTupleSchemeFactory() {
		}

		public ServiceCalloutRequest.ServiceCalloutRequestTupleScheme getScheme() {
			return new ServiceCalloutRequest.ServiceCalloutRequestTupleScheme();
		}

	}

	/**
	 * Writes no field ids or types, so both sides must agree on the same four fields in the same
	 * order; bit i of the presence set stands for field id i+1.
	 */
	private static class ServiceCalloutRequestTupleScheme extends
			TupleScheme<ServiceCalloutRequest> {
		public void write(TProtocol prot,
				ServiceCalloutRequest struct) throws TException {
			// Throws ClassCastException when the protocol is not a TTupleProtocol.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			BitSet optionals = new BitSet();
			if (struct.isSetCustomerEno()) {
				optionals.set(0);
			}
			if (struct.isSetSkillId()) {
				optionals.set(1);
			}
			if (struct.isSetToAppId()) {
				optionals.set(2);
			}
			if (struct.isSetCompanyEno()) {
				optionals.set(3);
			}
			// With only skillId and companyEno set, bits 1 and 3 are written, followed by exactly
			// two strings, skillId first.
			oprot.writeBitSet(optionals, 4);
			if (struct.isSetCustomerEno()) {
				oprot.writeString(struct.customerEno);
			}
			if (struct.isSetSkillId()) {
				oprot.writeString(struct.skillId);
			}
			if (struct.isSetToAppId()) {
				oprot.writeString(struct.toAppId);
			}
			if (struct.isSetCompanyEno()) {
				oprot.writeString(struct.companyEno);
			}
		}

		public void read(TProtocol prot,
				ServiceCalloutRequest struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// The width of 4 must match the writer's, and the values must be read in the same bit
			// order in which they were written, or every later string shifts.
			BitSet incoming = iprot.readBitSet(4);
			if (incoming.get(0)) {
				struct.customerEno = iprot.readString();
				struct.setCustomerEnoIsSet(true);
			}
			if (incoming.get(1)) {
				struct.skillId = iprot.readString();
				struct.setSkillIdIsSet(true);
			}
			if (incoming.get(2)) {
				struct.toAppId = iprot.readString();
				struct.setToAppIdIsSet(true);
			}
			if (incoming.get(3)) {
				struct.companyEno = iprot.readString();
				struct.setCompanyEnoIsSet(true);
			}
		}
	}

	/**
	 * Links each wire id and field name to a constant, for lookups by id, by name, or from a
	 * constant back to its id.
	 */
	public static enum _Fields implements TFieldIdEnum {
		CUSTOMER_ENO((short) 1, "customerEno"), SKILL_ID((short) 2, "skillId"), TO_APP_ID((short) 3,
				"toAppId"), COMPANY_ENO((short) 4, "companyEno");

		/**
		 * Filled by the static block at the end of the enum, which runs after all the constants
		 * are built.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
		private final short _thriftId;
		private final String _fieldName;

		/**
		 * Returns null for any id other than 1 to 4, for example 5.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1:
				return CUSTOMER_ENO;
			case 2:
				return SKILL_ID;
			case 3:
				return TO_APP_ID;
			case 4:
				return COMPANY_ENO;
			}
			return null;
		}

		/**
		 * Throws IllegalArgumentException naming the id instead of returning null.
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) {
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			}
			return fields;
		}

		/**
		 * Exact, case-sensitive match on the names given to the constants; null for anything else.
		 */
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

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class))
				byName.put(field.getFieldName(), field);
		}
	}
}
