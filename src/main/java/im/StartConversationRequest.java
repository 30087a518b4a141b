/*
 * Defines a Thrift record of eight optional strings and an optional list of KeyValue entries, plus
 * the code that moves it to and from a Thrift protocol. A field counts as present exactly when it
 * is non-null, and the accessors, equals, compareTo and both serializers all test presence that
 * way. read and write look up a serializer in a static map keyed by the protocol's scheme class.
 * The standard scheme writes tagged fields and skips unknown ids on input. The tuple scheme writes
 * a 9-bit presence mask followed by the present values in id order. Java serialization is routed
 * through the compact protocol, so it uses the field-tagged encoding.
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
 * Public fields may be assigned directly. The set-flag helpers can only clear a field, because
 * presence is read straight from null-ness.
 */
public class StartConversationRequest
	implements TBase<StartConversationRequest, StartConversationRequest._Fields>, Serializable, Cloneable
{
	/**
	 * The field ids and type codes below define the wire format.
	 * Changing an id breaks compatibility with already-encoded data.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("StartConversationRequest");
	/**
	 * Field ids 1 to 8 all carry STRING type codes; the standard reader accepts a field only when
	 * both its id and its type code match these.
	 */
	private static final TField USER_FIELD_DESC = new TField("User", TType.STRING, (short)1);
	private static final TField CHAT_TYPE_FIELD_DESC = new TField("ChatType", TType.STRING, (short)2);
	private static final TField TO_USER_FIELD_DESC = new TField("ToUser", TType.STRING, (short)3);
	private static final TField FROM_ORG_FIELD_DESC = new TField("FromOrg", TType.STRING, (short)4);
	private static final TField FROM_ROLE_FIELD_DESC = new TField("FromRole", TType.STRING, (short)5);
	private static final TField TO_ORG_FIELD_DESC = new TField("ToOrg", TType.STRING, (short)6);
	private static final TField TO_ROLE_FIELD_DESC = new TField("ToRole", TType.STRING, (short)7);
	private static final TField TO_APP_ID_FIELD_DESC = new TField("ToAppId", TType.STRING, (short)8);
	/**
	 * The field header says LIST, and the standard writer puts the STRUCT element type in each
	 * list header it writes.
	 */
	private static final TField PARAMETERS_FIELD_DESC = new TField("Parameters", TType.LIST, (short)9);

	/**
	 * Maps a protocol's scheme class to the factory that builds its serializer. Only the standard
	 * and tuple schemes are registered, so a protocol reporting any other scheme class makes read
	 * and write fail on a null lookup.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static
	{
		// Protocols that keep TProtocol's default scheme report StandardScheme and land here,
		// including the compact protocol used by writeObject.
		schemes.put(StandardScheme.class, new StartConversationRequestStandardSchemeFactory());
		// TTupleProtocol reports TupleScheme, so only tuple protocols reach the bit-mask encoding.
		schemes.put(TupleScheme.class, new StartConversationRequestTupleSchemeFactory());
	}

	/**
	 * Read-only per-field metadata keyed by _Fields, filled by the static block below.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;

	public String User;
	public String ChatType;
	public String ToUser;
	public String FromOrg;
	public String FromRole;
	public String ToOrg;
	public String ToRole;
	public String ToAppId;
	/**
	 * Stored by reference: setParameters and the all-fields constructor keep the caller's list, so
	 * later changes to that list show up here.
	 */
	public List<KeyValue> Parameters;

	/**
	 * Every field is registered with the default requirement type. So no field is
	 * mandatory, and validate has nothing to enforce.
	 */
	static 
	{
		// EnumMap keeps entries in enum declaration order, which matches id order 1 to 9.
		EnumMap<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.USER, new FieldMetaData("User", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.CHAT_TYPE, new FieldMetaData("ChatType", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.TO_USER, new FieldMetaData("ToUser", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.FROM_ORG, new FieldMetaData("FromOrg", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.FROM_ROLE, new FieldMetaData("FromRole", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.TO_ORG, new FieldMetaData("ToOrg", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.TO_ROLE, new FieldMetaData("ToRole", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.TO_APP_ID, new FieldMetaData("ToAppId", TFieldRequirementType.DEFAULT,
				new FieldValueMetaData(TType.STRING)));
		// Records the list element as a KeyValue struct, so generic Thrift tools can walk into the
		// nested metadata.
		tmpMap.put(_Fields.PARAMETERS, new FieldMetaData("Parameters", TFieldRequirementType.DEFAULT,
				new ListMetaData(TType.LIST,
						new StructMetaData(TType.STRUCT, KeyValue.class))));

		// Published unmodifiable so callers cannot alter the shared metadata.
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		// Registers the map globally under this class, so FieldMetaData.getStructMetaDataMap can
		// find it by class.
		FieldMetaData.addStructMetaDataMap(StartConversationRequest.class, metaDataMap);
	}

	/**
	 * Leaves all nine fields null, so nothing is set. Serializing it writes only the stop marker
	 * in the standard scheme, or an all-clear mask in the tuple scheme.
	 */
	public StartConversationRequest()
	{
	}

	/**
	 * Assigns the arguments as given, and a null argument leaves that field unset. The list
	 * argument is kept by reference, not copied.
	 */
	public StartConversationRequest(String user, String chatType, String toUser,
			String fromOrg, String fromRole, String toOrg, String toRole,
			String toAppId, List<KeyValue> parameters)
	{
		this();
		this.User = user;
		this.ChatType = chatType;
		this.ToUser = toUser;
		this.FromOrg = fromOrg;
		this.FromRole = fromRole;
		this.ToOrg = toOrg;
		this.ToRole = toRole;
		this.ToAppId = toAppId;
		this.Parameters = parameters;
	}

	/**
	 * Copies only set fields, so null fields stay null. Strings are shared because they are
	 * immutable. The Parameters list is rebuilt as a new ArrayList, with each element passed
	 * through KeyValue's copy constructor, so adding to or removing from either list afterwards
	 * does not affect the other. Passing null throws NullPointerException at the first isSet call.
	 */
	public StartConversationRequest(StartConversationRequest other) {
		if (other.isSetUser()) {
			this.User = other.User;
		}
		if (other.isSetChatType()) {
			this.ChatType = other.ChatType;
		}
		if (other.isSetToUser()) {
			this.ToUser = other.ToUser;
		}
		if (other.isSetFromOrg()) {
			this.FromOrg = other.FromOrg;
		}
		if (other.isSetFromRole()) {
			this.FromRole = other.FromRole;
		}
		if (other.isSetToOrg()) {
			this.ToOrg = other.ToOrg;
		}
		if (other.isSetToRole()) {
			this.ToRole = other.ToRole;
		}
		if (other.isSetToAppId()) {
			this.ToAppId = other.ToAppId;
		}
		if (other.isSetParameters()) {
			// Builds a new list rather than sharing other.Parameters.
			List<KeyValue> __this__Parameters = new ArrayList<KeyValue>();
			for (KeyValue other_element : other.Parameters) {
				__this__Parameters.add(new KeyValue(other_element));
			}
			this.Parameters = __this__Parameters;
		}
	}

	/**
	 * Returns a copy built by the copy constructor, with its own Parameters list.
	 */
	public StartConversationRequest deepCopy() {
		return new StartConversationRequest(this);
	}

	/**
	 * Returns the struct to the freshly constructed state; there are no primitive fields or
	 * defaults, so nulling every member is enough.
	 */
	public void clear() {
		this.User = null;
		this.ChatType = null;
		this.ToUser = null;
		this.FromOrg = null;
		this.FromRole = null;
		this.ToOrg = null;
		this.ToRole = null;
		this.ToAppId = null;
		this.Parameters = null;
	}

	public String getUser() {
		return this.User;
	}

	/**
	 * Returns this so calls can be chained, as in new
	 * StartConversationRequest().setUser(a).setChatType(b). Passing null has the same effect as
	 * unsetUser.
	 */
	public StartConversationRequest setUser(String User) {
		this.User = User;
		return this;
	}

	public void unsetUser() {
		this.User = null;
	}

	/**
	 * There is no separate flag, so an empty string counts as set and is written to the wire.
	 */
	public boolean isSetUser() {
		return this.User != null;
	}

	/**
	 * Only false has an effect, because true cannot mark a null field as set. The readers call it
	 * after assigning a value, where it changes nothing; the same holds for every setXIsSet helper
	 * below.
	 */
	public void setUserIsSet(boolean value) {
		if (!value) {
			this.User = null;
		}
	}

	public String getChatType() {
		return this.ChatType;
	}

	public StartConversationRequest setChatType(String ChatType) {
		this.ChatType = ChatType;
		return this;
	}

	public void unsetChatType() {
		this.ChatType = null;
	}

	public boolean isSetChatType() {
		return this.ChatType != null;
	}

	public void setChatTypeIsSet(boolean value) {
		if (!value) {
			this.ChatType = null;
		}
	}

	public String getToUser() {
		return this.ToUser;
	}

	public StartConversationRequest setToUser(String ToUser) {
		this.ToUser = ToUser;
		return this;
	}

	public void unsetToUser() {
		this.ToUser = null;
	}

	public boolean isSetToUser() {
		return this.ToUser != null;
	}

	public void setToUserIsSet(boolean value) {
		if (!value) {
			this.ToUser = null;
		}
	}

	public String getFromOrg() {
		return this.FromOrg;
	}

	public StartConversationRequest setFromOrg(String FromOrg) {
		this.FromOrg = FromOrg;
		return this;
	}

	public void unsetFromOrg() {
		this.FromOrg = null;
	}

	public boolean isSetFromOrg() {
		return this.FromOrg != null;
	}

	public void setFromOrgIsSet(boolean value) {
		if (!value) {
			this.FromOrg = null;
		}
	}

	public String getFromRole() {
		return this.FromRole;
	}

	public StartConversationRequest setFromRole(String FromRole) {
		this.FromRole = FromRole;
		return this;
	}

	public void unsetFromRole() {
		this.FromRole = null;
	}

	public boolean isSetFromRole() {
		return this.FromRole != null;
	}

	public void setFromRoleIsSet(boolean value) {
		if (!value) {
			this.FromRole = null;
		}
	}

	public String getToOrg() {
		return this.ToOrg;
	}

	public StartConversationRequest setToOrg(String ToOrg) {
		this.ToOrg = ToOrg;
		return this;
	}

	public void unsetToOrg() {
		this.ToOrg = null;
	}

	public boolean isSetToOrg() {
		return this.ToOrg != null;
	}

	public void setToOrgIsSet(boolean value) {
		if (!value) {
			this.ToOrg = null;
		}
	}

	public String getToRole() {
		return this.ToRole;
	}

	public StartConversationRequest setToRole(String ToRole) {
		this.ToRole = ToRole;
		return this;
	}

	public void unsetToRole() {
		this.ToRole = null;
	}

	public boolean isSetToRole() {
		return this.ToRole != null;
	}

	public void setToRoleIsSet(boolean value) {
		if (!value) {
			this.ToRole = null;
		}
	}

	public String getToAppId() {
		return this.ToAppId;
	}

	public StartConversationRequest setToAppId(String ToAppId) {
		this.ToAppId = ToAppId;
		return this;
	}

	public void unsetToAppId() {
		this.ToAppId = null;
	}

	public boolean isSetToAppId() {
		return this.ToAppId != null;
	}

	public void setToAppIdIsSet(boolean value) {
		if (!value) {
			this.ToAppId = null;
		}
	}

	/**
	 * Returns 0 both when the list is unset and when it is empty, so use isSetParameters to tell
	 * those apart.
	 */
	public int getParametersSize() {
		return this.Parameters == null ? 0 : this.Parameters.size();
	}

	/**
	 * Returns null, not an empty iterator, when the list is unset, so callers must check before
	 * looping.
	 */
	public Iterator<KeyValue> getParametersIterator() {
		return this.Parameters == null ? null : this.Parameters.iterator();
	}

	/**
	 * Creates the list on first use, so adding one element to an unset struct makes Parameters a
	 * one-element list and marks it set. The element is added as given, including null.
	 */
	public void addToParameters(KeyValue elem) {
		if (this.Parameters == null) {
			this.Parameters = new ArrayList<KeyValue>();
		}
		this.Parameters.add(elem);
	}

	public List<KeyValue> getParameters() {
		return this.Parameters;
	}

	/**
	 * Keeps the given list by reference. An empty list still counts as set and is written as a
	 * zero-length list.
	 */
	public StartConversationRequest setParameters(List<KeyValue> Parameters) {
		this.Parameters = Parameters;
		return this;
	}

	public void unsetParameters() {
		this.Parameters = null;
	}

	public boolean isSetParameters() {
		return this.Parameters != null;
	}

	public void setParametersIsSet(boolean value) {
		if (!value) {
			this.Parameters = null;
		}
	}

	/**
	 * Generic setter keyed by _Fields. A null value unsets the field, and any other value is cast
	 * to the field's type, so a value of the wrong type throws ClassCastException. A null field
	 * argument throws NullPointerException from the switch.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case USER:
			if (value == null)
				unsetUser();
			else {
				setUser((String)value);
			}

			break;
		case CHAT_TYPE:
			if (value == null)
				unsetChatType();
			else {
				setChatType((String)value);
			}

			break;
		case TO_USER:
			if (value == null)
				unsetToUser();
			else {
				setToUser((String)value);
			}

			break;
		case FROM_ORG:
			if (value == null)
				unsetFromOrg();
			else {
				setFromOrg((String)value);
			}

			break;
		case FROM_ROLE:
			if (value == null)
				unsetFromRole();
			else {
				setFromRole((String)value);
			}

			break;
		case TO_ORG:
			if (value == null)
				unsetToOrg();
			else {
				setToOrg((String)value);
			}

			break;
		case TO_ROLE:
			if (value == null)
				unsetToRole();
			else {
				setToRole((String)value);
			}

			break;
		case TO_APP_ID:
			if (value == null)
				unsetToAppId();
			else {
				setToAppId((String)value);
			}

			break;
		// The list cast is unchecked, so element types are not verified until the elements are
		// used.
		case PARAMETERS:
			if (value == null)
				unsetParameters();
			else
				setParameters((List<KeyValue>)value);
			break;
		}
	}

	/**
	 * Returns the raw field value as Object, or null when the field is unset; a null field
	 * argument throws NullPointerException from the switch.
	 */
	public Object getFieldValue(_Fields field)
	{
		switch (field) {
		case USER:
			return getUser();
		case CHAT_TYPE:
			return getChatType();
		case TO_USER:
			return getToUser();
		case FROM_ORG:
			return getFromOrg();
		case FROM_ROLE:
			return getFromRole();
		case TO_ORG:
			return getToOrg();
		case TO_ROLE:
			return getToRole();
		case TO_APP_ID:
			return getToAppId();
		case PARAMETERS:
			return getParameters();
		}
		// Reached only if _Fields gains a constant that has no matching case here.
		throw new IllegalStateException();
	}

	/**
	 * Unlike getFieldValue, this rejects a null field with IllegalArgumentException before the
	 * switch.
	 */
	public boolean isSet(_Fields field)
	{
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case USER:
			return isSetUser();
		case CHAT_TYPE:
			return isSetChatType();
		case TO_USER:
			return isSetToUser();
		case FROM_ORG:
			return isSetFromOrg();
		case FROM_ROLE:
			return isSetFromRole();
		case TO_ORG:
			return isSetToOrg();
		case TO_ROLE:
			return isSetToRole();
		case TO_APP_ID:
			return isSetToAppId();
		case PARAMETERS:
			return isSetParameters();
		}
		throw new IllegalStateException();
	}

	/**
	 * Any argument that is not a StartConversationRequest, including null, compares unequal; the
	 * typed overload does the per-field work.
	 */
	public boolean equals(Object that)
	{
		if (that == null)
			return false;
		if (that instanceof StartConversationRequest) {
			return equals((StartConversationRequest)that);
		}
		return false;
	}

	/**
	 * Compares the nine fields in id order and stops at the first difference. Two unset fields
	 * count as equal, a set field against an unset one as unequal, and two set fields are compared
	 * with equals. For example, two requests that set only User to "a" are equal; giving one of
	 * them an empty Parameters list makes them unequal, since an empty list is set.
	 */
	public boolean equals(StartConversationRequest that) {
		if (that == null) {
			return false;
		}
		boolean this_present_User = isSetUser();
		boolean that_present_User = that.isSetUser();
		if ((this_present_User) || (that_present_User)) {
			if ((!this_present_User) || (!that_present_User)) {
				return false;
			}
			if (!this.User.equals(that.User))
				return false;
		}
		boolean this_present_ChatType = isSetChatType();
		boolean that_present_ChatType = that.isSetChatType();
		if ((this_present_ChatType) || (that_present_ChatType)) {
			if ((!this_present_ChatType) || (!that_present_ChatType)) {
				return false;
			}
			if (!this.ChatType.equals(that.ChatType))
				return false;
		}
		boolean this_present_ToUser = isSetToUser();
		boolean that_present_ToUser = that.isSetToUser();
		if ((this_present_ToUser) || (that_present_ToUser)) {
			if ((!this_present_ToUser) || (!that_present_ToUser)) {
				return false;
			}
			if (!this.ToUser.equals(that.ToUser))
				return false;
		}
		boolean this_present_FromOrg = isSetFromOrg();
		boolean that_present_FromOrg = that.isSetFromOrg();
		if ((this_present_FromOrg) || (that_present_FromOrg)) {
			if ((!this_present_FromOrg) || (!that_present_FromOrg)) {
				return false;
			}
			if (!this.FromOrg.equals(that.FromOrg))
				return false;
		}
		boolean this_present_FromRole = isSetFromRole();
		boolean that_present_FromRole = that.isSetFromRole();
		if ((this_present_FromRole) || (that_present_FromRole)) {
			if ((!this_present_FromRole) || (!that_present_FromRole)) {
				return false;
			}
			if (!this.FromRole.equals(that.FromRole))
				return false;
		}
		boolean this_present_ToOrg = isSetToOrg();
		boolean that_present_ToOrg = that.isSetToOrg();
		if ((this_present_ToOrg) || (that_present_ToOrg)) {
			if ((!this_present_ToOrg) || (!that_present_ToOrg)) {
				return false;
			}
			if (!this.ToOrg.equals(that.ToOrg))
				return false;
		}
		boolean this_present_ToRole = isSetToRole();
		boolean that_present_ToRole = that.isSetToRole();
		if ((this_present_ToRole) || (that_present_ToRole)) {
			if ((!this_present_ToRole) || (!that_present_ToRole)) {
				return false;
			}
			if (!this.ToRole.equals(that.ToRole))
				return false;
		}
		boolean this_present_ToAppId = isSetToAppId();
		boolean that_present_ToAppId = that.isSetToAppId();
		if ((this_present_ToAppId) || (that_present_ToAppId)) {
			if ((!this_present_ToAppId) || (!that_present_ToAppId)) {
				return false;
			}
			if (!this.ToAppId.equals(that.ToAppId))
				return false;
		}
		boolean this_present_Parameters = isSetParameters();
		boolean that_present_Parameters = that.isSetParameters();
		if ((this_present_Parameters) || (that_present_Parameters)) {
			if ((!this_present_Parameters) || (!that_present_Parameters)) {
				return false;
			}
			// List.equals compares elements pairwise in order, so element order matters and
			// KeyValue.equals decides each element.
			if (!this.Parameters.equals(that.Parameters))
				return false;
		}
		return true;
	}

	public int hashCode() {
		return 0;
	}

	/**
	 * Orders the two requests field by field in id order and returns the first non-zero result.
	 * Presence is compared first, and Boolean false sorts before true, so a request with User
	 * unset comes before one with User set to any value. Values are compared through TBaseHelper
	 * only when both sides are set: strings lexically, lists by size and then element by element.
	 */
	public int compareTo(StartConversationRequest other)
	{
		// Falls back to class-name order when the two objects have different runtime classes.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		lastComparison = Boolean.valueOf(isSetUser()).compareTo(Boolean.valueOf(other.isSetUser()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		// Checking this side alone is enough, because the presence comparison above has already
		// returned unless both sides agree.
		if (isSetUser()) {
			lastComparison = TBaseHelper.compareTo(this.User, other.User);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetChatType()).compareTo(Boolean.valueOf(other.isSetChatType()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetChatType()) {
			lastComparison = TBaseHelper.compareTo(this.ChatType, other.ChatType);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetToUser()).compareTo(Boolean.valueOf(other.isSetToUser()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetToUser()) {
			lastComparison = TBaseHelper.compareTo(this.ToUser, other.ToUser);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetFromOrg()).compareTo(Boolean.valueOf(other.isSetFromOrg()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetFromOrg()) {
			lastComparison = TBaseHelper.compareTo(this.FromOrg, other.FromOrg);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetFromRole()).compareTo(Boolean.valueOf(other.isSetFromRole()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetFromRole()) {
			lastComparison = TBaseHelper.compareTo(this.FromRole, other.FromRole);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetToOrg()).compareTo(Boolean.valueOf(other.isSetToOrg()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetToOrg()) {
			lastComparison = TBaseHelper.compareTo(this.ToOrg, other.ToOrg);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetToRole()).compareTo(Boolean.valueOf(other.isSetToRole()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetToRole()) {
			lastComparison = TBaseHelper.compareTo(this.ToRole, other.ToRole);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetToAppId()).compareTo(Boolean.valueOf(other.isSetToAppId()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetToAppId()) {
			lastComparison = TBaseHelper.compareTo(this.ToAppId, other.ToAppId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetParameters()).compareTo(Boolean.valueOf(other.isSetParameters()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetParameters()) {
			lastComparison = TBaseHelper.compareTo(this.Parameters, other.Parameters);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Returns null for any id outside 1 to 9.
	 */
	public _Fields fieldForId(int fieldId)
	{
		return _Fields.findByThriftId(fieldId);
	}

	/**
	 * The factory builds a fresh scheme object on each call. Fields missing from the input keep
	 * whatever value this instance already had, so a reused instance can mix old and new data
	 * unless clear is called first.
	 */
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme()
			.read(iprot, this);
	}

	/**
	 * The standard path runs validate before writing anything.
	 */
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme()
			.write(oprot, this);
	}

	/**
	 * Prints every field in id order and shows unset ones as null; Parameters is rendered through
	 * the list's own toString.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("StartConversationRequest(");

		sb.append("User:");
		if (this.User == null)
			sb.append("null");
		else {
			sb.append(this.User);
		}
		sb.append(", ");
		sb.append("ChatType:");
		if (this.ChatType == null)
			sb.append("null");
		else {
			sb.append(this.ChatType);
		}
		sb.append(", ");
		sb.append("ToUser:");
		if (this.ToUser == null)
			sb.append("null");
		else {
			sb.append(this.ToUser);
		}
		sb.append(", ");
		sb.append("FromOrg:");
		if (this.FromOrg == null)
			sb.append("null");
		else {
			sb.append(this.FromOrg);
		}
		sb.append(", ");
		sb.append("FromRole:");
		if (this.FromRole == null)
			sb.append("null");
		else {
			sb.append(this.FromRole);
		}
		sb.append(", ");
		sb.append("ToOrg:");
		if (this.ToOrg == null)
			sb.append("null");
		else {
			sb.append(this.ToOrg);
		}
		sb.append(", ");
		sb.append("ToRole:");
		if (this.ToRole == null)
			sb.append("null");
		else {
			sb.append(this.ToRole);
		}
		sb.append(", ");
		sb.append("ToAppId:");
		if (this.ToAppId == null)
			sb.append("null");
		else {
			sb.append(this.ToAppId);
		}
		sb.append(", ");
		sb.append("Parameters:");
		if (this.Parameters == null)
			sb.append("null");
		else {
			sb.append(this.Parameters);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * The standard scheme calls this before writing and after reading; the tuple scheme does not
	 * call it.
	 */
	public void validate()
		throws TException
	{
	}

	/**
	 * Java serialization writes the struct in the compact protocol directly onto the object
	 * stream, and any TException is rethrown as an IOException that carries its message.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te.getMessage());
		}
	}

	/**
	 * Reads what writeObject wrote. The compact protocol reports the standard scheme, so the
	 * field-tagged reader runs and unknown ids are skipped.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		try
		{
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te.getMessage());
		}
	}

	/**
	 * Links each field to its wire id and its name; the ids here must match the TField descriptors
	 * at the top of the class.
	 */
	public static enum _Fields
		implements TFieldIdEnum
	{
		USER((short)1, "User"), 
		CHAT_TYPE((short)2, "ChatType"), 
		TO_USER((short)3, "ToUser"), 
		FROM_ORG((short)4, "FromOrg"), 
		FROM_ROLE((short)5, "FromRole"), 
		TO_ORG((short)6, "ToOrg"), 
		TO_ROLE((short)7, "ToRole"), 
		TO_APP_ID((short)8, "ToAppId"), 
		PARAMETERS((short)9, "Parameters");

		/**
		 * Filled once by the static block at the bottom of the enum, after all constants exist.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
		private final short _thriftId;
		private final String _fieldName;

		/**
		 * Takes an int so ids read from the wire can be passed without a cast.
		 */
		public static _Fields findByThriftId(int fieldId)
		{
			switch (fieldId) {
			case 1:
				return USER;
			case 2:
				return CHAT_TYPE;
			case 3:
				return TO_USER;
			case 4:
				return FROM_ORG;
			case 5:
				return FROM_ROLE;
			case 6:
				return TO_ORG;
			case 7:
				return TO_ROLE;
			case 8:
				return TO_APP_ID;
			case 9:
				return PARAMETERS;
			}
			return null;
		}

		/**
		 * Throws for unknown ids; for example, 10 gives the message "Field 10 doesn't exist!".
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId)
		{
			_Fields fields = findByThriftId(fieldId);
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		/**
		 * Lookup is by the exact wire name and is case-sensitive: "ToAppId" finds TO_APP_ID, while
		 * "toAppId" returns null.
		 */
		public static _Fields findByName(String name)
		{
			return byName.get(name);
		}

		private _Fields(short thriftId, String fieldName) {
			this._thriftId = thriftId;
			this._fieldName = fieldName;
		}

		public short getThriftFieldId()
		{
			return this._thriftId;
		}

		public String getFieldName() {
			return this._fieldName;
		}

		/**
		 * Enum static blocks run after the constants are built, which is why byName can be filled
		 * here.
		 */
		static
		{
			for (_Fields field : EnumSet.allOf(_Fields.class))
				byName.put(field.getFieldName(), field);
		}
	}

	/**
	 * Hands out a new standard scheme object on every getScheme call.
	 */
	private static class StartConversationRequestStandardSchemeFactory
		implements SchemeFactory
	{
		public StartConversationRequest.StartConversationRequestStandardScheme getScheme()
		{
			return new StartConversationRequest.StartConversationRequestStandardScheme();
		}
	}

	/**
	 * Each present field is written with its id and type code, so readers can skip ids they do not
	 * know.
	 */
	private static class StartConversationRequestStandardScheme extends StandardScheme<StartConversationRequest> {
		public void read(TProtocol iprot, StartConversationRequest struct) throws TException {
			iprot.readStructBegin();
			// Accepts fields in whatever order they arrive; a repeated id overwrites the earlier
			// value, and a repeated list id replaces the list.
			while (true) {
				TField schemeField = iprot.readFieldBegin();
				// The stop marker written by writeFieldStop ends the struct.
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
				case 1:
					// A field whose id matches but whose type differs is
					// skipped, and the member keeps its previous value.
					if (schemeField.type == TType.STRING) {
						struct.User = iprot.readString();
						struct.setUserIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 2:
					if (schemeField.type == TType.STRING) {
						struct.ChatType = iprot.readString();
						struct.setChatTypeIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 3:
					if (schemeField.type == TType.STRING) {
						struct.ToUser = iprot.readString();
						struct.setToUserIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 4:
					if (schemeField.type == TType.STRING) {
						struct.FromOrg = iprot.readString();
						struct.setFromOrgIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 5:
					if (schemeField.type == TType.STRING) {
						struct.FromRole = iprot.readString();
						struct.setFromRoleIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 6:
					if (schemeField.type == TType.STRING) {
						struct.ToOrg = iprot.readString();
						struct.setToOrgIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 7:
					if (schemeField.type == TType.STRING) {
						struct.ToRole = iprot.readString();
						struct.setToRoleIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 8:
					if (schemeField.type == TType.STRING) {
						struct.ToAppId = iprot.readString();
						struct.setToAppIdIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				case 9:
					// The list's elements are read as KeyValue structs whatever
					// element type the header declares.
					if (schemeField.type == TType.LIST) {
						TList list = iprot.readListBegin();
						struct.Parameters = new ArrayList<KeyValue>(list.size);
						for (int i = 0; i < list.size; i++) {
							KeyValue elem = new KeyValue();
							elem.read(iprot);
							struct.Parameters.add(elem);
						}
						iprot.readListEnd();
						struct.setParametersIsSet(true);
					}
					else {
						TProtocolUtil.skip(iprot, schemeField.type); }
					break;
				// Unknown ids are skipped according to their type code, so data written with extra
				// fields still reads.
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				// Runs for every field, whether it was read or skipped, to keep the protocol's
				// field state in step.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			// Runs after the stop marker, so validation sees the fully read struct.
			struct.validate();
		}

		public void write(TProtocol oprot, StartConversationRequest struct)
			throws TException
		{
			struct.validate();

			oprot.writeStructBegin(StartConversationRequest.STRUCT_DESC);
			// Null fields are left out entirely, so the reader leaves them at whatever value its
			// target already holds.
			if (struct.User != null) {
				oprot.writeFieldBegin(StartConversationRequest.USER_FIELD_DESC);
				oprot.writeString(struct.User);
				oprot.writeFieldEnd();
			}
			if (struct.ChatType != null) {
				oprot.writeFieldBegin(StartConversationRequest.CHAT_TYPE_FIELD_DESC);
				oprot.writeString(struct.ChatType);
				oprot.writeFieldEnd();
			}
			if (struct.ToUser != null) {
				oprot.writeFieldBegin(StartConversationRequest.TO_USER_FIELD_DESC);
				oprot.writeString(struct.ToUser);
				oprot.writeFieldEnd();
			}
			if (struct.FromOrg != null) {
				oprot.writeFieldBegin(StartConversationRequest.FROM_ORG_FIELD_DESC);
				oprot.writeString(struct.FromOrg);
				oprot.writeFieldEnd();
			}
			if (struct.FromRole != null) {
				oprot.writeFieldBegin(StartConversationRequest.FROM_ROLE_FIELD_DESC);
				oprot.writeString(struct.FromRole);
				oprot.writeFieldEnd();
			}
			if (struct.ToOrg != null) {
				oprot.writeFieldBegin(StartConversationRequest.TO_ORG_FIELD_DESC);
				oprot.writeString(struct.ToOrg);
				oprot.writeFieldEnd();
			}
			if (struct.ToRole != null) {
				oprot.writeFieldBegin(StartConversationRequest.TO_ROLE_FIELD_DESC);
				oprot.writeString(struct.ToRole);
				oprot.writeFieldEnd();
			}
			if (struct.ToAppId != null) {
				oprot.writeFieldBegin(StartConversationRequest.TO_APP_ID_FIELD_DESC);
				oprot.writeString(struct.ToAppId);
				oprot.writeFieldEnd();
			}
			if (struct.Parameters != null) {
				oprot.writeFieldBegin(StartConversationRequest.PARAMETERS_FIELD_DESC);
				// Declares STRUCT elements and the list's current size, so the loop must write
				// exactly that many elements.
				oprot.writeListBegin(new TList(TType.STRUCT, struct.Parameters.size()));
				for (KeyValue parameter : struct.Parameters) {
					parameter.write(oprot);
				}
				oprot.writeListEnd();
				oprot.writeFieldEnd();
			}
			// The reader's loop runs until it meets this stop marker, so it must follow the last
			// field.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Hands out a new tuple scheme object on every getScheme call.
	 */
	private static class StartConversationRequestTupleSchemeFactory
		implements SchemeFactory
	{
		public StartConversationRequest.StartConversationRequestTupleScheme getScheme()
		{
			return new StartConversationRequest.StartConversationRequestTupleScheme();
		}
	}

	/**
	 * This encoding has no field ids or types. A presence mask is followed by the present values
	 * in a fixed order, so the writer and the reader must agree on all nine fields and their
	 * order.
	 */
	private static class StartConversationRequestTupleScheme extends TupleScheme<StartConversationRequest> {
		public void write(TProtocol prot, StartConversationRequest struct) throws TException {
			TTupleProtocol oprot = (TTupleProtocol)prot;
			// Bit i stands for field id i+1; for example, with only User and Parameters set, bits
			// 0 and 8 are on.
			BitSet optionals = new BitSet();
			if (struct.isSetUser()) {
				optionals.set(0);
			}
			if (struct.isSetChatType()) {
				optionals.set(1);
			}
			if (struct.isSetToUser()) {
				optionals.set(2);
			}
			if (struct.isSetFromOrg()) {
				optionals.set(3);
			}
			if (struct.isSetFromRole()) {
				optionals.set(4);
			}
			if (struct.isSetToOrg()) {
				optionals.set(5);
			}
			if (struct.isSetToRole()) {
				optionals.set(6);
			}
			if (struct.isSetToAppId()) {
				optionals.set(7);
			}
			if (struct.isSetParameters()) {
				optionals.set(8);
			}
			// Nine bits take two bytes on the wire, and the reader must ask for the same width of
			// 9.
			oprot.writeBitSet(optionals, 9);
			// Values follow in the same order as the mask bits, so skipping or reordering one
			// would shift every later value.
			if (struct.isSetUser()) {
				oprot.writeString(struct.User);
			}
			if (struct.isSetChatType()) {
				oprot.writeString(struct.ChatType);
			}
			if (struct.isSetToUser()) {
				oprot.writeString(struct.ToUser);
			}
			if (struct.isSetFromOrg()) {
				oprot.writeString(struct.FromOrg);
			}
			if (struct.isSetFromRole()) {
				oprot.writeString(struct.FromRole);
			}
			if (struct.isSetToOrg()) {
				oprot.writeString(struct.ToOrg);
			}
			if (struct.isSetToRole()) {
				oprot.writeString(struct.ToRole);
			}
			if (struct.isSetToAppId()) {
				oprot.writeString(struct.ToAppId);
			}
			if (struct.isSetParameters()) {
				// Only the element count is written, with no element type, because the reader
				// already treats every element as a KeyValue struct.
				oprot.writeI32(struct.Parameters.size());
				for (KeyValue parameter : struct.Parameters)
					parameter.write(oprot);
			}
		}

		/**
		 * Reads fields in the fixed bit order the writer uses. Fields whose bit is clear keep
		 * their current value, and validate is not called.
		 */
		public void read(TProtocol prot, StartConversationRequest struct)
			throws TException
		{
			TTupleProtocol iprot = (TTupleProtocol)prot;
			// The width of 9 must match the writer's width.
			BitSet incoming = iprot.readBitSet(9);
			if (incoming.get(0)) {
				struct.User = iprot.readString();
				struct.setUserIsSet(true);
			}
			if (incoming.get(1)) {
				struct.ChatType = iprot.readString();
				struct.setChatTypeIsSet(true);
			}
			if (incoming.get(2)) {
				struct.ToUser = iprot.readString();
				struct.setToUserIsSet(true);
			}
			if (incoming.get(3)) {
				struct.FromOrg = iprot.readString();
				struct.setFromOrgIsSet(true);
			}
			if (incoming.get(4)) {
				struct.FromRole = iprot.readString();
				struct.setFromRoleIsSet(true);
			}
			if (incoming.get(5)) {
				struct.ToOrg = iprot.readString();
				struct.setToOrgIsSet(true);
			}
			if (incoming.get(6)) {
				struct.ToRole = iprot.readString();
				struct.setToRoleIsSet(true);
			}
			if (incoming.get(7)) {
				struct.ToAppId = iprot.readString();
				struct.setToAppIdIsSet(true);
			}
			if (incoming.get(8)) {
				// The struct element type is filled in locally because the tuple stream does
				// not carry it.
				TList list = new TList(TType.STRUCT, iprot.readI32());
				// Passes this same protocol to KeyValue.read for each of the counted elements.
				struct.Parameters = new ArrayList<KeyValue>(list.size);
				for (int i = 0; i < list.size; i++) {
					KeyValue elem = new KeyValue();
					elem.read(iprot);
					struct.Parameters.add(elem);
				}
				struct.setParametersIsSet(true);
			}
		}
	}
}
