/*
 * Plain data holder for one phone number row of a contact. Setters fill every field, and all but
 * the row id and contact id can be read back.
 */
package cn.rennevex.model;

/**
 * A phone number of a contact (table Phone). Type 0 is a mobile; type 5 an IP phone that logs on to the soft phone.
 */
public class Phone {
    /**
     * Whether this is the contact's default number; false until setDefault is called.
     */
    private boolean isDefault;

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }
    private int pid;
    private int contactId;
    private String phoneNumber;
    private int securityLevel;
    /**
     * The numeric type and its display name are set separately, and nothing here keeps the two
     * consistent.
     */
    private int phoneType;
    private String phoneTypeName;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public String getPhoneTypeName() {
        return phoneTypeName;
    }

    public void setPhoneTypeName(String phoneTypeName) {
        this.phoneTypeName = phoneTypeName;
    }
}
