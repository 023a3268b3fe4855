package com.zenratec.herow.model;

/**
 * Generic answer of the server: a status code and a message.
 */
public class HerowResult {

	private int code;
	private String message;

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public String toString() {
		return "HerowResult [ code=" + this.code + ", message='" + this.message + "' ]";
	}
}
