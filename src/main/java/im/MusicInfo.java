/*
 * Holds two optional string fields, MusicUrl (field id 1) and HQMusicUrl (field id 2), and
 * converts them to and from a Thrift protocol stream. read and write look up a scheme factory
 * keyed by the protocol's scheme class. They then delegate either to the standard scheme, which
 * tags every field with its id and type, or to the tuple scheme, which writes a presence bitmap
 * followed by the set values. A field counts as set exactly when it is non-null. Equality,
 * ordering and encoding all go through the isSet methods. Java serialization is routed through the
 * same write and read using Thrift's compact protocol.
 */
package im;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class MusicInfo implements org.apache.thrift.TBase<MusicInfo, MusicInfo._Fields>, java.io.Serializable, Cloneable {
	/**
	 * Struct descriptor passed to writeStructBegin by the standard scheme.
	 */
	private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("MusicInfo");

	/**
	 * The id and type in these descriptors must match the cases in the standard reader and in
	 * _Fields. A mismatch makes readers skip the field.
	 */
	private static final org.apache.thrift.protocol.TField MUSIC_URL_FIELD_DESC = new org.apache.thrift.protocol.TField("MusicUrl", org.apache.thrift.protocol.TType.STRING, (short)1);
	private static final org.apache.thrift.protocol.TField HQMUSIC_URL_FIELD_DESC = new org.apache.thrift.protocol.TField("HQMusicUrl", org.apache.thrift.protocol.TType.STRING, (short)2);

	/**
	 * Keyed by the scheme class a protocol reports. Only the two registered classes can be
	 * dispatched to by read and write.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class, new MusicInfoStandardSchemeFactory());
		schemes.put(TupleScheme.class, new MusicInfoTupleSchemeFactory());
	}

	/**
	 * Both fields are public and nullable. Assigning null directly has the same effect as calling
	 * the matching unset method.
	 */
	public String MusicUrl;
	public String HQMusicUrl;
		
	/**
	 * Per-field metadata, wrapped unmodifiable and registered globally under MusicInfo.class so
	 * generic Thrift code can look it up by class.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.MUSIC_URL, new FieldMetaData("MusicUrl", org.apache.thrift.TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
		tmpMap.put(_Fields.HQMUSIC_URL, new FieldMetaData("HQMusicUrl", org.apache.thrift.TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(MusicInfo.class, metaDataMap);
	}

	public MusicInfo() {
	}

	public MusicInfo(
			String MusicUrl,
			String HQMusicUrl) {
		this();
		this.MusicUrl = MusicUrl;
		this.HQMusicUrl = HQMusicUrl;
	}

	/**
	 * Copies only fields that are set. Strings are immutable, so sharing the references leaves the
	 * copy independent of the source.
	 */
	public MusicInfo(MusicInfo other) {
		if (other.isSetMusicUrl()) {
			this.MusicUrl = other.MusicUrl;
		}
		if (other.isSetHQMusicUrl()) {
			this.HQMusicUrl = other.HQMusicUrl;
		}
	}

	public MusicInfo deepCopy() {
		return new MusicInfo(this);
	}

	@Override
	public void clear() {
		this.MusicUrl = null;
		this.HQMusicUrl = null;
	}

	public String getMusicUrl() {
		return this.MusicUrl;
	}

	public MusicInfo setMusicUrl(String MusicUrl) {
		this.MusicUrl = MusicUrl;
		return this;
	}

	public void unsetMusicUrl() {
		this.MusicUrl = null;
	}

	public boolean isSetMusicUrl() {
		return this.MusicUrl != null;
	}

	/**
	 * Passing true does nothing, because set state is just non-null. Only false has an effect,
	 * clearing the field.
	 */
	public void setMusicUrlIsSet(boolean value) {
		if (!value) {
			this.MusicUrl = null;
		}
	}

	public String getHQMusicUrl() {
		return this.HQMusicUrl;
	}

	public MusicInfo setHQMusicUrl(String HQMusicUrl) {
		this.HQMusicUrl = HQMusicUrl;
		return this;
	}

	public void unsetHQMusicUrl() {
		this.HQMusicUrl = null;
	}

	public boolean isSetHQMusicUrl() {
		return this.HQMusicUrl != null;
	}

	public void setHQMusicUrlIsSet(boolean value) {
		if (!value) {
			this.HQMusicUrl = null;
		}
	}

	/**
	 * A null value unsets the field. A non-null value must be a String, or the cast throws
	 * ClassCastException.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case MUSIC_URL:
			if (value == null) {
				unsetMusicUrl();
			} else {
				setMusicUrl((String)value);
			}
			break;

		case HQMUSIC_URL:
			if (value == null) {
				unsetHQMusicUrl();
			} else {
				setHQMusicUrl((String)value);
			}
			break;

		}
	}

	public Object getFieldValue(_Fields field) {
		switch (field) {
		case MUSIC_URL:
			return getMusicUrl();

		case HQMUSIC_URL:
			return getHQMusicUrl();

		}
		// Reached only for a field not handled above. Both current fields are handled.
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	public boolean isSet(_Fields field) {
		// A null field is rejected explicitly here. The other switch-based methods would instead
		// throw NullPointerException on the switch.
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case MUSIC_URL:
			return isSetMusicUrl();
		case HQMUSIC_URL:
			return isSetHQMusicUrl();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof MusicInfo)
			return this.equals((MusicInfo)that);
		return false;
	}

	/**
	 * Two unset fields count as equal. A field set on one side and unset on the other makes the
	 * objects unequal. For example, (null, "a") equals (null, "a"), but not ("x", "a").
	 */
	public boolean equals(MusicInfo that) {
		if (that == null)
			return false;

		boolean this_present_MusicUrl = true && this.isSetMusicUrl();
		boolean that_present_MusicUrl = true && that.isSetMusicUrl();
		if (this_present_MusicUrl || that_present_MusicUrl) {
			if (!(this_present_MusicUrl && that_present_MusicUrl))
				return false;
			if (!this.MusicUrl.equals(that.MusicUrl))
				return false;
		}

		boolean this_present_HQMusicUrl = true && this.isSetHQMusicUrl();
		boolean that_present_HQMusicUrl = true && that.isSetHQMusicUrl();
		if (this_present_HQMusicUrl || that_present_HQMusicUrl) {
			if (!(this_present_HQMusicUrl && that_present_HQMusicUrl))
				return false;
			if (!this.HQMusicUrl.equals(that.HQMusicUrl))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Returns 0 for every instance. This stays consistent with equals whatever fields are set,
		// but it puts all instances in the same hash bucket.
		return 0;
	}

	@Override
	public int compareTo(MusicInfo other) {
		// Objects of different classes are ordered by class name before any field is compared.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		// Presence is compared before value. Boolean false sorts before true, so an instance with
		// MusicUrl unset orders before one with it set, regardless of the other field.
		lastComparison = Boolean.valueOf(isSetMusicUrl()).compareTo(other.isSetMusicUrl());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMusicUrl()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.MusicUrl, other.MusicUrl);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetHQMusicUrl()).compareTo(other.isSetHQMusicUrl());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetHQMusicUrl()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.HQMusicUrl, other.HQMusicUrl);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
		// The protocol's scheme class selects the factory, and a new scheme object is created on
		// every call.
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MusicInfo(");

		sb.append("MusicUrl:");
		if (this.MusicUrl == null) {
			sb.append("null");
		} else {
			sb.append(this.MusicUrl);
		}
		sb.append(", ");
		sb.append("HQMusicUrl:");
		if (this.HQMusicUrl == null) {
			sb.append("null");
		} else {
			sb.append(this.HQMusicUrl);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * No field is required, so validation has nothing to check. It is still called before each
	 * standard write and after each standard read.
	 */
	public void validate() throws org.apache.thrift.TException {
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		try {
			// Java serialization emits this object's compact-protocol encoding instead of the
			// default field layout. readObject below must read with the same protocol.
			write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
		} catch (org.apache.thrift.TException te) {
			// Only the Thrift exception's message is carried into the IOException.
			throw new java.io.IOException(te.getMessage());
		}
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		try {
			read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
		} catch (org.apache.thrift.TException te) {
			throw new java.io.IOException(te.getMessage());
		}
	}

	private static class MusicInfoStandardSchemeFactory implements SchemeFactory {
		public MusicInfoStandardScheme getScheme() {
			return new MusicInfoStandardScheme();
		}
	}

	private static class MusicInfoStandardScheme extends StandardScheme<MusicInfo> {

		public void read(org.apache.thrift.protocol.TProtocol iprot, MusicInfo struct) throws org.apache.thrift.TException {
			org.apache.thrift.protocol.TField schemeField;
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				// A STOP-typed field header marks the end of the struct, and it is the loop's only
				// exit.
				if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
					break;
				}
				// Fields may arrive in any order. An id that is known but arrives with the wrong
				// type, as well as any unknown id, is skipped without failing, so data from a
				// sender with extra fields still reads.
				switch (schemeField.id) {
				case 1: // MUSIC_URL
					if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
						struct.MusicUrl = iprot.readString();
						struct.setMusicUrlIsSet(true);
					} else { 
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // HQMUSIC_URL
					if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
						struct.HQMusicUrl = iprot.readString();
						struct.setHQMusicUrlIsSet(true);
					} else { 
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			struct.validate();
		}

		public void write(org.apache.thrift.protocol.TProtocol oprot, MusicInfo struct) throws org.apache.thrift.TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			// Null fields are omitted entirely. A reader therefore leaves them null instead of
			// receiving an empty value.
			if (struct.MusicUrl != null) {
				if (struct.isSetMusicUrl()) {
					oprot.writeFieldBegin(MUSIC_URL_FIELD_DESC);
					oprot.writeString(struct.MusicUrl);
					oprot.writeFieldEnd();
				}
			}
			if (struct.HQMusicUrl != null) {
				if (struct.isSetHQMusicUrl()) {
					oprot.writeFieldBegin(HQMUSIC_URL_FIELD_DESC);
					oprot.writeString(struct.HQMusicUrl);
					oprot.writeFieldEnd();
				}
			}
			// Writes the STOP marker that ends the reader's loop.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	private static class MusicInfoTupleSchemeFactory implements SchemeFactory {
		public MusicInfoTupleScheme getScheme() {
			return new MusicInfoTupleScheme();
		}
	}

	private static class MusicInfoTupleScheme extends TupleScheme<MusicInfo> {

		@Override
		public void write(org.apache.thrift.protocol.TProtocol prot, MusicInfo struct) throws org.apache.thrift.TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bit 0 stands for MusicUrl and bit 1 for HQMusicUrl. For example, with only
			// HQMusicUrl set, the bitmap {1} is written, followed by one string.
			BitSet optionals = new BitSet();
			if (struct.isSetMusicUrl()) {
				optionals.set(0);
			}
			if (struct.isSetHQMusicUrl()) {
				optionals.set(1);
			}
			// The tuple form carries no field ids. Reader and writer must agree on this two-bit
			// width and on the order of the values that follow.
			oprot.writeBitSet(optionals, 2);
			if (struct.isSetMusicUrl()) {
				oprot.writeString(struct.MusicUrl);
			}
			if (struct.isSetHQMusicUrl()) {
				oprot.writeString(struct.HQMusicUrl);
			}
		}

		@Override
		public void read(org.apache.thrift.protocol.TProtocol prot, MusicInfo struct) throws org.apache.thrift.TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Reads the two-bit presence map first, then only the strings it marks, in the same
			// bit order the writer used.
			BitSet incoming = iprot.readBitSet(2);
			if (incoming.get(0)) {
				struct.MusicUrl = iprot.readString();
				struct.setMusicUrlIsSet(true);
			}
			if (incoming.get(1)) {
				struct.HQMusicUrl = iprot.readString();
				struct.setHQMusicUrlIsSet(true);
			}
		}
	}

	public enum _Fields implements org.apache.thrift.TFieldIdEnum {
		MUSIC_URL((short)1, "MusicUrl"),
		HQMUSIC_URL((short)2, "HQMusicUrl");

		/**
		 * Filled once from every constant's Thrift field name. Lookup is exact and case-sensitive,
		 * so "musicurl" finds nothing.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Maps a Thrift field id to its constant, returning null for any id other than 1 or 2.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch(fieldId) {
			case 1: // MUSIC_URL
				return MUSIC_URL;
			case 2: // HQMUSIC_URL
				return HQMUSIC_URL;
			default:
				return null;
			}
		}

		/**
		 * Same lookup as findByThriftId, but an unknown id throws. For example, 3 throws with the
		 * message "Field 3 doesn't exist!".
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		/**
		 * Returns null for an unknown name instead of throwing.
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
}
