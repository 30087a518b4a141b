/*
 * Plain data holder for one postal address row of a contact. Setters fill every field, but only
 * the address text, zip code and type name can be read back through getters.
 */
package cn.rennevex.model;

/**
 * A postal address of a contact (table Address): type name, address and zip code.
 */
public class Address {
    private boolean isDefault;

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    private int addressId;
    private int contactId;
    private String address;
    private String zip;
    private int securityLevel;
    /**
     * The numeric type and its display name below are set separately, and nothing here keeps the
     * two consistent.
     */
    private int addressType;
    private String addressTypeName;

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public String getAddressTypeName() {
        return addressTypeName;
    }

    public void setAddressTypeName(String addressTypeName) {
        this.addressTypeName = addressTypeName;
    }
}
