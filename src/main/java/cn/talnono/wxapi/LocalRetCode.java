/*
 * Four result codes: success, or a failure from HTTP, JSON parsing or some other cause.
 */
package cn.talnono.wxapi;

public enum LocalRetCode {
	ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
}
