/*
 * Holds an enterprise's number and name plus two server endpoints, one for the local network and
 * one outside it.
 */
package cn.rennevex.model;

public class Enterprise {
	private String enterpriseNumber;
	private String name;
	private String lanServiceIp;
	/**
	 * Ports are kept as strings, so callers must parse them before any numeric use. An unset port
	 * is null.
	 */
	private String lanServicePort;
	/**
	 * The outer address and port pair mirrors the LAN pair, and this class does not choose between
	 * them.
	 */
	private String outerServiceIp;
	private String outerServicePort;
	public  String getEnterpriseNumber() {
		return enterpriseNumber;
	}
	public  void setEnterpriseNumber(String enterpriseNumber) {
		this.enterpriseNumber = enterpriseNumber;
	}
	public  String getName() {
		return name;
	}
	public  void setName(String name) {
		this.name = name;
	}
	public  String getLanServiceIp() {
		return lanServiceIp;
	}
	public  void setLanServiceIp(String lanServiceIp) {
		this.lanServiceIp = lanServiceIp;
	}
	public  String getLanServicePort() {
		return lanServicePort;
	}
	public  void setLanServicePort(String lanServicePort) {
		this.lanServicePort = lanServicePort;
	}
	public  String getOuterServiceIp() {
		return outerServiceIp;
	}
	public  void setOuterServiceIp(String outerServiceIp) {
		this.outerServiceIp = outerServiceIp;
	}
	public  String getOuterServicePort() {
		return outerServicePort;
	}
	public  void setOuterServicePort(String outerServicePort) {
		this.outerServicePort = outerServicePort;
	}
	
	
	
}
