package com.app.petster.networkUtils;

/**
 * The server's base URL. Paths are appended to it without a leading "/", so it ends in "/".
 * Set with the system property petster.domain; by default the replacement server on this machine.
 */
public class DomainName {

	public String getDomainName() {
		String domain = System.getProperty("petster.domain", "http://127.0.0.1:8080/");
		return domain.endsWith("/") ? domain : domain + "/";
	}
}
