/*
 * Describes one organization node: its id and parent id, name, address, zip code, three phone
 * numbers, fax, email, short and full spelling, sort index, view level and counts of departments,
 * groups and people. Two constants give fixed codes for outside and inside organizations, 6000 and
 * 8000, and nothing in this class compares them with a field. Every count is a plain int, zero
 * until set, and is stored as given rather than worked out from any list.
 */
package cn.rennevex.model;

/**
 * 组织机构
 */
public class Organization {
    /**
     * 外部组织
     */
    public static final int OUTSIDE_ORGANIZATION = 6000;
    /**
     * 内部组织
     */
    public static final int INSIDE_ORGANIZATION = 8000;
    /**
     * 标识
     */
    private int Id;

    /**
     * 父标识
     */
    private int Parent;

    /**
     * 名称
     */
    private String Name;

    /**
     * 地址
     */
    private String Address;

    /**
     * 邮编
     */
    private String ZipCode;

    /**
     * 电话1
     */
    private String Phone1;

    /**
     * 电话2
     */
    private String Phone2;

    /**
     * 电话3
     */
    private String Phone3;

    /**
     * 传真
     */
    private String Fax;

    /**
     * Email
     */
    private String Email;

    /**
     * 简拼
     */
    private String SimpleSpell;

    /**
     * 全拼
     */
    private String FullSpell;

    /**
     * 排序
     */
    private int SortIndex;

    /**
     * 部门数
     */
    private int departmentCount;

    /**
     * 群组数
     */
    private int groupCount;

    /**
     * 用户数
     */
    private int personCount;
    /**
     * 服务号数
     */
    private int serviceNumberCount;
    
    private int friendCircleCount;
    
    /**
     * 可见级别
     */
    private int viewLevel;

    /**
     * FullSpell and SimpleSpell keep the full and the short spelling of the name as callers supply
     * them; neither is derived from Name or from the other here.
     */
    public void setFullSpell(String fullSpell) {
        FullSpell = fullSpell;
    }

    public int getserviceNumberCount() {
        return serviceNumberCount;
    }

    public int getDepartmentCount() {
        return departmentCount;
    }

    public void setDepartmentCount(int departmentCount) {
        this.departmentCount = departmentCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * personCount, like the department and group counts, is a stored number and is not recomputed
     * when members change.
     */
    public int getPersonCount() {
        return personCount;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    /**
     * Id is the value that another node stores in its Parent field when it sits below this one.
     */
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getParent() {
        return Parent;
    }

    public void setParent(int parent) {
        Parent = parent;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public String getPhone1() {
        return Phone1;
    }

    public void setPhone1(String phone1) {
        Phone1 = phone1;
    }

    public String getPhone2() {
        return Phone2;
    }

    public void setPhone2(String phone2) {
        Phone2 = phone2;
    }

    public String getPhone3() {
        return Phone3;
    }

    public void setPhone3(String phone3) {
        Phone3 = phone3;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getSimpleSpell() {
        return SimpleSpell;
    }

    public void setSimpleSpell(String simpleSpell) {
        SimpleSpell = simpleSpell;
    }

    public String getFullSpell() {
        return FullSpell;
    }

    /**
     * SortIndex is stored as given; sorting nodes by it is left to callers.
     */
    public int getSortIndex() {
        return SortIndex;
    }

    public void setSortIndex(int sortIndex) {
        SortIndex = sortIndex;
    }

	/**
	 * viewLevel is an int code with no range check in this class.
	 */
	public int getViewLevel() {
		return viewLevel;
	}

	public void setViewLevel(int viewLevel) {
		this.viewLevel = viewLevel;
	}
}
