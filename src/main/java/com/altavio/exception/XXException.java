/*
 * Checked exception carrying a message, optionally with an underlying cause for chained stack
 * traces.
 */
package com.altavio.exception;

/**
 * 自定义异常
 *
 */
public class XXException extends Exception {

	private static final long serialVersionUID = 1L;

	public XXException(String message) {
		super(message);

	}

	public XXException(String message, Throwable throwable) {

		super(message, throwable);
	}
}
