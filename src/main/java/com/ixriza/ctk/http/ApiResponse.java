/*
 * Holds the code, message and data of a server reply. isSuccess counts only code 0 as success, and
 * that is the test ApiObserver uses to pick onSuccess or onFailure.
 */
package com.ixriza.ctk.http;

public class ApiResponse {

	private int code;
	private String message;
	private Object data;
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	public boolean isSuccess() {
	    return this.code==0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
