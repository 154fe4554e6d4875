package com.garbetix.app.volley;

/**
 * The server's reply envelope {status, message, data}; status 0 means success.
 */
public class BasicResponse<T> {

	private int status;
	private String message;
	protected T data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
