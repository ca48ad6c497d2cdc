/*
 * Holds one list entry: its album id, image address, title and image height. The height has only a
 * setter; the other three fields have getter and setter pairs.
 */
package com.ixbemex.model;

/**
 * 图片列表项实体类
 */
public class DuitangInfo {

	/** 图集id **/
	private String albid;
	/** 图片地址 **/
	private String isrc;
	/** 标题 **/
	private String msg;
	/** 图片高度 **/
	private int height;

	public String getAlbid() {
		return albid;
	}
	public void setAlbid(String albid) {
		this.albid = albid;
	}
	public String getIsrc() {
		return isrc;
	}
	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setHeight(int height) {
		this.height = height;
	}

}
