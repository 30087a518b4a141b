/*
 * Holds one service number record: a boxed integer ID, a service ID string, name, description,
 * callback URL, and menu and keyword configuration strings. Each field has a getter and a setter.
 * The menu configuration is read through getMenu_config and written through setMenuConfig.
 */
package cn.rennevex.model;

public class ServiceNumber {

    /**
     * ID is an Integer, so it is null rather than zero until set, and unboxing it into an int
     * while it is null throws NullPointerException.
     */
    private Integer ID;
    private String ServiceID;
    private String ServiceName;
    private String ServiceDescription;
    private String CallbackURL;
    /**
     * MenuConfig and KeywordConfig are kept as plain strings, and nothing here parses them.
     */
    private String MenuConfig;
    private String KeywordConfig;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String ServiceID) {
        this.ServiceID = ServiceID;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public String getServiceDescription() {
        return ServiceDescription;
    }

    public void setServiceDescription(String ServiceDescription) {
        this.ServiceDescription = ServiceDescription;
    }

    public String getCallbackURL() {
        return CallbackURL;
    }

    public void setCallbackURL(String CallbackURL) {
        this.CallbackURL = CallbackURL;
    }

    public String getMenu_config() {
        return MenuConfig;
    }

    public void setMenuConfig(String MenuConfig) {
        this.MenuConfig = MenuConfig;
    }

    public String getKeywordConfig() {
        return KeywordConfig;
    }

    public void setKeywordConfig(String KeywordConfig) {
        this.KeywordConfig = KeywordConfig;
    }
}
