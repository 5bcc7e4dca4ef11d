/*
 * Plain holder of five strings, updatePath and the nt fields. Each is stored and returned exactly
 * as given, with no checks or defaults, and stays null until set.
 */
package com.raldelor.farmsaga.model;

public class GameInfosVersionModel {
	private String updatePath;
	private String ntId;
	private String ntTitle;
	private String ntMsg;
	private String ntPath;

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}

	public String getNtId() {
		return ntId;
	}

	public void setNtId(String ntId) {
		this.ntId = ntId;
	}

	public String getNtTitle() {
		return ntTitle;
	}

	public void setNtTitle(String ntTitle) {
		this.ntTitle = ntTitle;
	}

	public String getNtMsg() {
		return ntMsg;
	}

	public void setNtMsg(String ntMsg) {
		this.ntMsg = ntMsg;
	}

	public String getNtPath() {
		return ntPath;
	}

	public void setNtPath(String ntPath) {
		this.ntPath = ntPath;
	}
}
