/*
 * Holds the result codes that web responses are compared against, plus the three version-upgrade
 * type codes. Every value is a String, so callers compare with equals, as SGWContactManager does
 * with WEB_RTNCODE_SUCCESS against a response's "resultCode". The class is abstract and has only
 * static constants, so it is used without creating instances.
 */
package com.lanravan.xzh.chat;

public abstract class SGWConstant {

	// web 请求成功
	public static final String WEB_RTNCODE_SUCCESS = "0";
	// web 发邮件错误
	public static final String SEND_MAIL_ERROR = "1003004";
	// web 用户是高管，并且未设置邮箱
	public static final String USER_HAVE_NO_MAIL = "1003003";

	// 讯飞旧密码错误
	public static final String WEB_RTNCODE_OLD_PASS_ERR = "1001009";
	// 要求程序结束
	public static final String WEB_RTNCODE_RELOGIN = "1001010";
	// 讯飞参数解析错误
	public static final String WEB_RTNCODE_PARAM_PARSE_ERR = "1001001";
	// 讯飞参数错误
	public static final String WEB_RTNCODE_PARAM_ERR = "1001002";
	// 讯飞词汇接口密码错误
	public static final String WEB_RTNCODE_PASSWORD_ERR = "1001003";
	// 讯飞用户不存在
	public static final String WEB_RTNCODE_USER_NOT_EXIST = "1001004";
	// 试用期已过，请购买后使用
	public static final String WEB_RTNCODE_FORBIDDEN = "1001005";
	// 讯飞查询无数据
	public static final String WEB_RTNCODE_NO_DATA_EXIST = "1001006";
	// SIM换绑
	public static final String WEB_RTNCODE_OTHER_MOBILE_PHONE_ACCOUNT_BOUND = "1001118";
	// 用户锁
	public static final String WEB_RTNCODE_USER_LOCK = "1001113";
	// 系统异常
	public static final String WEB_RTNCODE_SYS_ERR = "1001111";
	// 上传文件或短信非请求错误
	public static final String WEB_RTNCODE_NOT_FILE_UPLOAD_REQUEST = "1002001";
	// 请求方式错误
	public static final String WEB_RTNCODE_ERR_REQUEST = "1002003";

	// 不允许的操作
	public static final String CAN_NOT_CANCEL_FORCED = "2001113";

	// 没有订阅理财产品
	public static final String LOAN_HAS_NO_PRO = "1005002";

	// versionUpgradeType
	/*
	 * * 0：免升级 1：可选升级 2：强制升级
	 */
	public static final String UPGRADE_CODE_NONEED = "0";
	/**
	 * These are compared as strings, so a numeric upgrade type from the server must be converted
	 * to text before matching.
	 */
	public static final String UPGRADE_CODE_OPTIONAL = "1";
	public static final String UPGRADE_CODE_FORCE= "2";
}
