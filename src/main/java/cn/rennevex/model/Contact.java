/*
 * Serializable data holder for one contact's identity, account, status, spelling forms,
 * organization and view levels, read and written only through getters and setters.
 */
package cn.rennevex.model;

import java.io.Serializable;

public class Contact implements Serializable {

    // 通知联系人类型
	public final static int SENDER_NOTIFY = 1001;
	/**
	 * 状态：正常
	 */
	public final static String NORMAL_STATUS = "1";
	/**
	 * 状态：客户
	 */
	public final static String CUSTOMER_STATUS="3";
	/**
	 * 状态：带编辑客户
	 */
	public final static String INVALID_CUSTOMER_STATUS="4";
	
	/**
	 * Id stays 0 until setId is called. The class defines no equals or hashCode, so two Contact
	 * objects with the same id remain distinct objects.
	 */
	private int Id;
	private String Name;
	private String Sex;
	private String Account;
	private String AccountPassword;
	/**
	 * Status is held as text, matching the string type of the status constants above. The int
	 * SENDER_NOTIFY is of a different type and cannot be stored here.
	 */
	private String Status;
	private String WorkerNumber;	
	private int SecurityLevel;
	/**
	 * FullSpell and SimpleSpell are stored as given, and nothing in this class derives them from
	 * Name, so callers set each one separately.
	 */
	private String FullSpell;
	private String SimpleSpell;
	private int imageVersion;
	/**
	 * organizationId and organizationName are independent fields, and setting one does not update
	 * the other.
	 */
	private int organizationId;
	private String organizationName;
	private int viewLevel;  //通讯录查看级别
	private int imLevel;    //聊天查看级别
	public String getOrganizationName()
	{
		return organizationName;
	}
	public void setOrganizationName(String organizationName)
	{
		this.organizationName = organizationName;
	} 

	public  int getId() {
		return Id;
	}
	public  void setId(int id) {
		Id = id;
	}
	public  String getName() {
		return Name;
	}
	public  void setName(String name) {
		Name = name;
	}
	public  String getSex() {
		return Sex;
	}
	public  void setSex(String sex) {
		Sex = sex;
	}
	public  String getAccount() {
		return Account;
	}
	public  void setAccount(String account) {
		Account = account;
	}
	public  String getAccountPassword() {
		return AccountPassword;
	}
	public  void setAccountPassword(String accoutPassword) {
		AccountPassword = accoutPassword;
	}
	public  String getStatus() {
		return Status;
	}
	public  void setStatus(String status) {
		Status = status;
	}
	public  String getWorkerNumber() {
		return WorkerNumber;
	}
	public  void setWorkerNumber(String workerNumber) {
		WorkerNumber = workerNumber;
	}
	public  int getSecurityLevel() {
		return SecurityLevel;
	}
	public  void setSecurityLevel(int securityLevel) {
		SecurityLevel = securityLevel;
	}
	public  String getFullSpell() {
		return FullSpell;
	}
	public  void setFullSpell(String fullSpell) {
		FullSpell = fullSpell;
	}
	public  String getSimpleSpell() {
		return SimpleSpell;
	}
	public  void setSimpleSpell(String simpleSpell) {
		SimpleSpell = simpleSpell;
	}
	public int getImageVersion() {
		return imageVersion;
	}
	public void setImageVersion(int imageVersion) {
		this.imageVersion = imageVersion;
	}
	public int getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}
	public int getViewLevel() {
		return viewLevel;
	}
	public void setViewLevel(int viewLevel) {
		this.viewLevel = viewLevel;
	}


	public int getImLevel() {
		return imLevel;
	}

	public void setImLevel(int imLevel) {
		this.imLevel = imLevel;
	}
}
