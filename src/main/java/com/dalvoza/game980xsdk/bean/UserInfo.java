/*
 * Serializable holder for one user's account values: id, username, email, tel, a certification
 * flag, a point balance, an access token and a temp string.
 */
package com.dalvoza.game980xsdk.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String temp;
	private String email;
	private String tel;
	private int is_certification;
	private int id;
	private String username;
	/**
	 * Held as a double, so fractional balances are kept, though not always exactly.
	 */
	private double point;
	/**
	 * Not marked transient, so Java serialization of this object includes the token.
	 */
	private String access_token;

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getIs_certification() {
		return is_certification;
	}

	public void setIs_certification(int is_certification) {
		this.is_certification = is_certification;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public double getPoint() {
		return point;
	}

	public void setPoint(double point) {
		this.point = point;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
