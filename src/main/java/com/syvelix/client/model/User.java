/*
 * Reply model for login, registration, password change and profile edit, and also the user record
 * itself. getLoginUser and getRegUser parse content in the same way into a new User holding id,
 * names, contact data, sex, ID card number and verify token. The outer object carries only the
 * reply envelope fields.
 */
package com.syvelix.client.model;

import com.alibaba.fastjson.JSON;

public class User extends Result {
	private String user_id;
	private String username;
	private String truename;
	private String mobile_phone;
	private String email;
	private String sex;
	private String idcard;
	private String verify;

	// 登录返回的用户
	public User getLoginUser() {
		// Returns null when content is null or empty.
		return JSON.parseObject(getContent(), User.class);
	}

	// 注册返回的用户
	public User getRegUser() {
		return JSON.parseObject(getContent(), User.class);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}
}
