/*
 * Integer result codes for requests: zero is the default, meaning success was not yet checked,
 * while 40001–40010 and 40051 name failures in login, input, signature, registration, key format,
 * missing parameters, uid and session time.
 */
package cn.pelvefen;

public interface Errcode {

	/**
	 * 	未判断请求是否成功（默认值）
	 */
	int OK = 0;

	/**
	 * 登陆失败
	 */
	int LOGIN_FAILED = 40001;

	/**
	 * 输入参数错误
	 */
	int INPUT_ERROR = 40002;

	/**
	 * 签名验证失败
	 */
	int SIGNATURE_VERIFICATION_FAILED = 40003;

	/**
	 * 注册失败
	 */
	int REGEISTER_FAILED = 40004;

	/**
	 * 错误格式pwdkey
	 */
	int ERROR_PWDKEY = 40005;

	/**
	 * 没有传入sessionID
	 */
	int NULL_SESSIONID = 40006;

	/**
	 * 没有传入userID
	 */
	int NULL_USERID = 40007;

	/**
	 * 没有传入pageCurrent
	 */
	int NULL_PAGECURRENT = 40008;

	/**
	 * 没有传入courseID
	 */
	int NULL_COURSEID = 40009;

	/**
	 * 非法uid
	 */
	int ILLEGAL_UID = 40010;

	/**
	 * 超过最大session时间
	 */
	int OVERTIME_UID = 40051;
}
