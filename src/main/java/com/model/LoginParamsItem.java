package com.model;

/** The params of the last successful login, kept to log in again at the next start. */
public class LoginParamsItem {
	public String userType;
	public String userAccount;
	public String userPassword;

	public LoginParamsItem(String userType, String userAccount, String userPassword) {
		this.userType = userType;
		this.userAccount = userAccount;
		this.userPassword = userPassword;
	}
}
