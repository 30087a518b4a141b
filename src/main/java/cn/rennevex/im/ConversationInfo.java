/*
 * Holds the details of one IM conversation as plain settable fields, plus a list of extra
 * key-value pairs searched by GetValue. Each field is only stored and returned, with nothing
 * validated or derived, and both constructors leave unset fields at null or false.
 */
package cn.rennevex.im;

import im.KeyValue;

import java.util.List;

public class ConversationInfo {
	/**
	 * The conversation this record describes; set by the one-argument constructor or
	 * setConversation, otherwise null.
	 */
	private	ImConversation conversation;
	private String source;
	/**
	 * Extra attributes read by GetValue; stays null until setOther is called, so GetValue needs it
	 * set first.
	 */
	private List<KeyValue> other;
	
	//	'	IsInComing	：	是否是呼入会话
	private boolean isInComing;
	
	//	'	enterprise	：	所属的企业名称
	private String enterprise;
	
	//	'	ConversationUniqueId	：	用户的唯一ID
	private String customerId;
	
	//	' 	userCode	：	用户的编号
	private String customerEno;
	
	//	'	userAccountName	：	用户账号
	private String customerName;
	
	//	'	CenterId	：	呼叫中心ID
	private String centerId;
	
	//	'	CenterName	：	呼叫中心名称
	private String centerName;
	
	//	'	GroupName	：	技能组名称
	private String groupName;
	
	//	'	SkillId	：	技能组ID
	private String groupId;
	
	//	'	SkillName	：	技能组名称
	private String sKillName;
	
	//	'	AgentUid	：	座席的唯一ID
	private String agentUid;
	
	//	'	AgentId	：	座席编号
	private String agentId;
	
	//	'	City	：	访客所在的城市
	private String city;
	
	//	'	TaxpayerRegisterNumber	：	纳税人识别号
	private String taxpayerId;
	
	//	'	LastServiceTime	：	最近服务时间
	private String lastServiceTime;
	
	//	'	ThirdPartySession	：	ThirdPartySession
	private String thirdPartySession;
	
	/**
	 * Both flags start false and change only through their setters; this class itself never reads
	 * them.
	 */
	private boolean isExpanded;
	private boolean isTimeout;
	
	/**
	 * Leaves the conversation null; callers fill fields through the setters.
	 */
	public ConversationInfo() {
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getGroupId() {
		return this.groupId;
	}

	public void setConversation(ImConversation conversation) {
		this.conversation = conversation;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setInComing(boolean isInComing) {
		this.isInComing = isInComing;
	}
	
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}
	
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
	public void setCustomerEno(String customerEno) {
		this.customerEno = customerEno;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}
	
	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	/**
	 * sKillName is kept separate from groupName; the two are never compared or synced here.
	 */
	public void setsKillName(String sKillName) {
		this.sKillName = sKillName;
	}
	
	
	public void setAgentUid(String agentUid) {
		this.agentUid = agentUid;
	}
	
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setTaxpayerId(String taxpayerId) {
		this.taxpayerId = taxpayerId;
	}
	
	public void setLastServiceTime(String lastServiceTime) {
		this.lastServiceTime = lastServiceTime;
	}
	
	public void setThirdPartySession(String thirdPartySession) {
		this.thirdPartySession = thirdPartySession;
	}
	
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	
	public void setTimeout(boolean isTimeout) {
		this.isTimeout = isTimeout;
	}
	
	public void setOther(List<KeyValue> other) {
		this.other = other;
	}
	
	/**
	 * Sets only the conversation; every other field keeps its default.
	 */
	public ConversationInfo(ImConversation conversation) {
		this.conversation = conversation;
	}
	
	
	public ImConversation getConversation() {
		return this.conversation;
	}
	
	public List<KeyValue> getOther() {
		return this.other;
	}
	
	public String getSource() {
		return this.source;
	}
	
	public boolean isInComing() {
		return isInComing;
	}
	
	public String getEnterprise() {
		return enterprise;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	
	public String getCustomerEno() {
		return customerEno;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public String getCenterId() {
		return centerId;
	}
	
	public String getCenterName() {
		return centerName;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public String getsKillName() {
		return sKillName;
	}
	
	public String getAgentUid() {
		return agentUid;
	}
	
	public String getAgentId() {
		return agentId;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getTaxpayerId() {
		return taxpayerId;
	}
	
	public String getLastServiceTime() {
		return lastServiceTime;
	}
	
	public String getThirdPartySession() {
		return thirdPartySession;
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}
	
	public boolean isTimeout() {
		return isTimeout;
	}
	
	/**
	 * Scans every entry without stopping at a match, so with duplicate keys the last one wins:
	 * entries (a,1) then (a,2) give "2" for key a. Returns null when no key matches, and the match
	 * is case-sensitive through equals.
	 */
	public String GetValue(String key) {
		String filed = null;
		for (KeyValue item : other) {
			if (item.getKey().equals(key)){
				filed = item.getValue();
			}
		}
		return filed;
	}

}
