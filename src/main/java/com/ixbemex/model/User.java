/*
 * Holds a user's mid, username, VIP flag and VIP expiry, all kept as strings. Only mid and
 * username have getters; the two VIP fields have setters only.
 */
package com.ixbemex.model;

/**
 * 用户实体类
 */
public class User {

	/** 用户id **/
	private String mid;
	/** 用户名 **/
	private String username;
	/** 是否VIP **/
	private String vip;
	/** VIP到期日期 **/
	private String overduedate;

	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public void setOverduedate(String overduedate) {
		this.overduedate = overduedate;
	}

}
