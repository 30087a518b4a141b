/*
 * Plain holder for one email address of a contact, with its default flag, security level and type.
 */
package cn.rennevex.model;

public class Email {
	private int eid;
	/**
	 * contactId ties this address to a Contact's id, and nothing here checks that the contact
	 * exists.
	 */
	private int contactId;
	private String contactEmail;
	private boolean isDefault;
	private int securityLevel;
	/**
	 * emailType and emailTypeName are stored separately and are not kept in step by this class.
	 */
	private int emailType;
	private String emailTypeName;

	public  int getEid() {
		return eid;
	}
	public  void setEid(int eid) {
		this.eid = eid;
	}
	public  int getContactId() {
		return contactId;
	}
	public  void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public  String getContactEmail() {
		return contactEmail;
	}
	public  void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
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
	public int getEmailType() {
		return emailType;
	}
	public void setEmailType(int emailType) {
		this.emailType = emailType;
	}
	public String getEmailTypeName() {
		return emailTypeName;
	}
	public void setEmailTypeName(String emailTypeName) {
		this.emailTypeName = emailTypeName;
	}
	
	
	
	
}
