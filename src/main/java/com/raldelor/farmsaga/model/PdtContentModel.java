/*
 * Holds a nickName and a userHead string, stored and returned as given; both stay null until set.
 */
package com.raldelor.farmsaga.model;

public class PdtContentModel {
	private String nickName;
	private String userHead;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}
}
