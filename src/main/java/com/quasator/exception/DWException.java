/*
 * Pairs an Exception message with a DWErrorCode. The one-argument constructor uses the code's enum
 * name as the message.
 */
package com.quasator.exception;

/** An upload failure of a given kind, with a message for the user. */
public class DWException extends Exception {
	private final DWErrorCode errorCode;

	public DWException(DWErrorCode errorCode) {
		this(errorCode, errorCode.name());
	}

	public DWException(DWErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public DWErrorCode getErrorCode() {
		return errorCode;
	}
}
