/*
 * Plain data holder for an order: a start timestamp, a unique order number, an asynchronous
 * notification URL and a total amount, all kept as strings with matching getters and setters. The
 * no-argument constructor leaves every field null until set.
 */
package com.ixbemex.model;

/**
 * 订单号实体类
 */
public class OrderNum {
	
	/** 创建商家时间戳**/
	private String mhtorderStartTime;
	/** 唯一订单号**/
	private String mhtOrderNo;
	/** 异步通知返回的url**/
	private String notifyUrl;
	/** 订单总金额**/
	private String mhtOrderAmt;

	
	public OrderNum() {
		super();
	}
	
	public String getMhtorderStartTime() {
		return mhtorderStartTime;
	}

	public void setMhtorderStartTime(String mhtorderStartTime) {
		this.mhtorderStartTime = mhtorderStartTime;
	}
	public String getMhtOrderNo() {
		return mhtOrderNo;
	}
	public void setMhtOrderNo(String mhtOrderNo) {
		this.mhtOrderNo = mhtOrderNo;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public String getMhtOrderAmt() {
		return mhtOrderAmt;
	}
	public void setMhtOrderAmt(String mhtOrderAmt) {
		this.mhtOrderAmt = mhtOrderAmt;
	}
	
}
