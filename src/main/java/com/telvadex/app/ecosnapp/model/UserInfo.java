package com.telvadex.app.ecosnapp.model;

/**
 * Login and register request. Gson sends the field names as they are.
 */
public class UserInfo {
	private String phone;
	private String password;
	private String name;
	private String sex;

	public UserInfo(String phone, String password, String name, String sex) {
		this.phone = phone;
		this.password = password;
		this.name = name;
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}
}
