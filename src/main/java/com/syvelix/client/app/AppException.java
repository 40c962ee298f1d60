/*
 * Checked wrapper ApiClient throws when issuing a request raises a RuntimeException.
 */
package com.syvelix.client.app;

/**
 * 请求无法发出时抛出
 */
public class AppException extends Exception {
	public AppException(Throwable cause) {
		super(cause);
	}
}
