/*
 * Pairs a username with an email, both set by the constructor and kept in public fields.
 */
package com.sytelio.model;

public class UserInfo {
	public String username;
	public String email;

	public UserInfo(String username,String email) {
		this.username = username;
		this.email = email;
	}
}
