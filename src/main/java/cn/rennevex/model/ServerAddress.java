/*
 * Pairs a server IP with its port, both kept as strings.
 */
package cn.rennevex.model;

public class ServerAddress {
	public String ip;
	public String port;
	public ServerAddress() {
		super();
	}
	public ServerAddress(String ip, String port) {
		super();
		this.ip = ip;
		this.port = port;
	}
}
