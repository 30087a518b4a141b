/*
 * Holds one instant-messaging account of a contact, with its number, default flag, security level
 * and type.
 */
package cn.rennevex.model;

public class InstanceMessage {
	private int imId;
	private int contactId;
	/**
	 * The account number is kept as text, so leading zeros and letters are preserved.
	 */
	private String imNumber;
	private boolean isDefault;
	private int securityLevel;
	/**
	 * imType and imTypeName are set separately and are not kept in step by this class.
	 */
	private int imType;
	private String imTypeName;

	public int getImId() {
		return imId;
	}
	public void setImId(int imId) {
		this.imId = imId;
	}
	public  int getContactId() {
		return contactId;
	}
	public  void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public  String getImNumber() {
		return imNumber;
	}
	public  void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}
	public  boolean isDefault() {
		return isDefault;
	}
	public  void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public  int getSecurityLevel() {
		return securityLevel;
	}
	public  void setSecurityLevel(int securityLevel) {
		this.securityLevel = securityLevel;
	}
	public int getImType() {
		return imType;
	}
	public void setImType(int imType) {
		this.imType = imType;
	}
	public String getImTypeName() {
		return imTypeName;
	}
	public void setImTypeName(String imTypeName) {
		this.imTypeName = imTypeName;
	}
	

}
