/*
 * Base of the reply models, so fastjson fills error, message and content on whichever subclass
 * ApiClient asks for. hasError treats any non-zero code as failure, including the 1 set for
 * network errors.
 */
package com.syvelix.client.model;

import java.io.Serializable;

/**
 * 接口返回的公共部分: {"error":0|1,"message":"...","content":...}
 */
public class Result implements Serializable {
	private int error;
	private String message;
	// 对象或数组形式的content以JSON文本保存
	private String content;

	public boolean hasError() {
		return error != 0;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	// 与message是同一个字段
	public String getErrorMessage() {
		return message;
	}

	public void setErrorMessage(String errorMessage) {
		this.message = errorMessage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
