/*
 * The two failure kinds a DWException can carry.
 */
package com.quasator.exception;

/** Error kinds of the upload SDK. */
public enum DWErrorCode {
	NETWORK_ERROR,
	PROCESS_FAIL
}
