/*
 * Plain holder for two string values, dKey and dSalt, each read and written through its own getter
 * and setter.
 */
package com.fenneto.instantx.model;

public class SecurityInfo {

	private String dKey;

	private String dSalt;

	public String getdKey() {
		return dKey;
	}

	public void setdKey(String dKey) {
		this.dKey = dKey;
	}

	public String getdSalt() {
		return dSalt;
	}

	public void setdSalt(String dSalt) {
		this.dSalt = dSalt;
	}

}
