/*
 * Holds shared constants: property keys, broadcast actions with the keys of their extras, avatar
 * download categories, file and setting names, server return codes, upgrade flags, and request,
 * result and player message codes. It has no methods; every member is a public static final value
 * read directly as Const.NAME.
 */
package com.lanravan.xzh.common;

/**
 * Declared abstract so it can't be instantiated directly; the values are reached statically.
 */
public abstract class Const {

	// 接收property
	public static final String MSGREMIND = "msgRemind";
	/**
	 * Like MSGREMIND, these hold property name text listed under the receive property heading, not
	 * the option values themselves.
	 */
	public static final String VIBRATEREMIND = "vibrateRemind";
	public static final String SOUNDREMIND = "soundRemind";
	public static final String SPEAKERPLAY = "speakerPlay";

	// XMPPService 发广播用到的action
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	/**
	 * Each action string equals its constant name; the DATA_KEY_* names declared after an action
	 * are the extra keys carried with it.
	 */
	public static final String ACTION_ROSTER_UPDATED = "ACTION_ROSTER_UPDATED";
	/**
	 * These three keys go with ACTION_LOGIN: username, password and result.
	 */
	public static final String DATA_KEY_LOGIN_USERNAME = "DATA_KEY_LOGIN_USERNAME";
	public static final String DATA_KEY_LOGIN_PASSWORD = "DATA_KEY_LOGIN_PASSWORD";
	public static final String DATA_KEY_LOGIN_RESULT = "DATA_KEY_LOGIN_RESULT";

	public static final String ACTION_ROSTER_ADDED = "ACTION_ROSTER_ADDED";
	/**
	 * Key for the list that goes with ACTION_ROSTER_ADDED.
	 */
	public static final String DATA_KEY_ROSTER_LIST = "DATA_KEY_ROSTER_LIST";

	/**
	 * No data key is declared next to this action.
	 */
	public static final String ACTION_ROSTER_DELETED = "ACTION_ROSTER_DELETED";

	public static final String ACTION_ROSTER_PRESENCE_CHANGED = "ACTION_ROSTER_PRESENCE_CHANGED";
	/**
	 * Key for the presence data that goes with ACTION_ROSTER_PRESENCE_CHANGED.
	 */
	public static final String DATA_KEY_ROSTER_PRESENCE = "DATA_KEY_ROSTER_PRESENCE";

	public static final String ACTION_MESSAGE_RECEIVED = "ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_WRITING_MESSAGE_RECEIVED = "ACTION_WRITING_MESSAGE_RECEIVED";
	/**
	 * Declared after both message-received actions above and serves as their data key.
	 */
	public static final String DATA_KEY_MESSAGE_RECEIVED = "DATA_KEY_MESSAGE_RECEIVED";

	// 下载头像的类别
	public static final String DOWNLOAD_PORTRAIT_FOR_PERSON = "1";
	// 下载头像的类别
	public static final String DOWNLOAD_PORTRAIT_FOR_COMPANY = "2";
	// 下载头像的类别
	public static final String DOWNLOAD_PORTRAIT_FOR_GROUP = "3";
	// 下载头像的类别
	public static final String DOWNLOAD_PORTRAIT_FOR_PUBLIC = "4";

	/**
	 * Fifth category, continuing the string sequence "1" to "4"; the categories are strings, so
	 * they are compared as text, not as ints.
	 */
	public static final String DOWNLOAD_PORTRAIT_FOR_APP = "5";
	// 公共
	public static final String APPLICATION_SETTING = "application_setting";
	/**
	 * File name for the avatar image; SEND_IMAGE_FILE_NAME below names the image being sent.
	 */
	public static final String IMAGE_FILE_NAME = "faceImage.jpg";

	public static final String SEND_IMAGE_FILE_NAME = "Image.jpg";
	// APP背景
	public static final String APP_BACKGROUND = "app_background";
	/**
	 * APP_BACKGROUND is the setting name and this is the file name of the background image.
	 */
	public static final String APP_BACKGROUND_NAME = "app_background.jpg";

	/**
	 * Request code 200 for results coming back from the image displayer.
	 */
	public static final int ACTIVITY_RESULT_FROM_IMAGE_DISPLAYER = 200;
	// --------------------------------------------------------------------------
	// ------------------------------Login------------------------------
	// --------------------------------------------------------------------------
	/**
	 * 必填项目为空
	 */
	public static final String LOGIN_RETURN_ERROR_CODE001 = "1001001";
	/**
	 * 登录错误次数自动锁定用户
	 */
	public static final String LOGIN_RETURN_ERROR_CODE002 = "1001002";
	/**
	 * 登录错误请重试
	 */
	public static final String LOGIN_RETURN_ERROR_CODE003 = "1001003";
	/**
	 * 登录错误次数增一次请重试
	 */
	public static final String LOGIN_RETURN_ERROR_CODE004 = "1001004";
	/**
	 * 帐号已锁定请联系管理员解锁
	 */
	public static final String LOGIN_RETURN_ERROR_CODE005 = "1001005";
	/**
	 * signType为空或超出范围
	 */
	public static final String LOGIN_RETURN_ERROR_CODE111 = "1001111";
	/**
	 * 拍照签名---------暂且当做EMAIL不支持
	 */
	public static final String LOGIN_RETURN_ERROR_CODE4001 = "1004001";
	/**
	 * EMAIL不支持
	 */
	public static final String LOGIN_EMAIL_NOTSUPPORT = "1004002";
	/**
	 * 登录成功
	 */
	public static final String LOGIN_RETURN_SUCCESS_CODE = "0";

	/**
	 * Four digits, unlike the seven-digit login codes above.
	 */
	public static final String EMAIL_FORMAT_ERROR = "1001";

	/**
	 * String flags "1" and "0", separate from the int UPDATE_FLAG_* values 0 to 2 below.
	 */
	public static final String UPGRADE_FORCE_YES = "1";
	public static final String UPGRADE_FORCE_NO = "0";

	/**
	 * 是否强制升级
	 */
	public static final String WEB_RTNCODE_SUCCESS_HAS_UPGRADE = "1003001";

	/**
	 * 不需要升级
	 */
	public static final String WEB_RTNCODE_SUCCESS_NO_UPGRADE = "1003002";

	/**
	 * 版本号状态
	 */
	public static final int UPDATE_FLAG_NO_UPDATE_ID = 0;// 不需要更新标示
	public static final int UPDATE_FLAG_SELECT_UPDATE_ID = 1;// 选择更新标示
	public static final int UPDATE_FLAG_FORCED_UPDATE_ID = 2;// 强制更新标示

	/**
	 * 获取好友列表，群列表和群信息列表的返回码 成功
	 */
	public static final String GET_USER_INFO_LIST_SUCCESS = "0";

	/**
	 * These reuse login code strings: "1001001", "1001002" and "1001111" equal
	 * LOGIN_RETURN_ERROR_CODE001, 002 and 111, so their meaning depends on which call returned
	 * them.
	 */
	public static final String GET_USER_INFO_LIST_ERROR_CODE1001001 = "1001001";
	public static final String GET_USER_INFO_LIST_ERROR_CODE1001002 = "1001002";
	public static final String GET_USER_INFO_LIST_ERROR_CODE1001006 = "1001006";
	public static final String GET_USER_INFO_LIST_ERROR_CODE1001111 = "1001111";

	/**
	 * 0x0025 is 37 in decimal; 0x0001 below is 1, the same int as CAMERA_REQUEST_CODE.
	 */
	public static final int REQUEST_CODE_TO_PUBLIC_INFO = 0x0025;// 跳转到公众号信息界面的requestcode

	public static final int REQUEST_CODE_TO_CONTACT_INFO = 0x0001;// 跳转到联系人信息界面的requestcode

	/**
	 * Plain decimal 10000 for entering the "my" page.
	 */
	public static final int ENTER_MY_TASK = 10000;// 跳转到我的页面

	/**
	 * Item codes kept as strings: "40" for history and "39" for the enterprise information query.
	 */
	public static final String PUBLIC_HIS_CODE_WEBVIEW = "40";// 跳转到webview的Item code 历史记录
	public static final String PUBLIC_CODE_WEBVIEW = "39";// 跳转到webview的Item code 企业信息查询

	/** 图像选取的RequstCode */
	public static final int IMAGE_REQUEST_CODE = 0;
	/** 相机拍摄的RequstCode */
	public static final int CAMERA_REQUEST_CODE = 1;
	/** 结果处理的RequstCode */
	public static final int RESULT_CODE_FROM_CHATBGSETTING = 99;
	/** 结果处理的RequstCode */
	public static final int RESULT_CODE_FROM_CHATGROUPINFO = 11;
	/** 结果处理的RequstCode */
	public static final int RESULT_CODE_FROM_LITTERVIDEORECORD = 137;

	/** 结果处理的RequstCode */
	public static final int RESULT_CODE_FROM_CHATNEWGROUPADDMEMBERS = 10;

	/** 结果处理的RequstCode */
	public static final int RESULT_CODE_FROM_CHATVIDEOLISTACTIVITY = 100;

	/** 结果处理的RequstCode */
	public static final int RESULT_CODE_FROM_CHATMAPACTIVITY = 101;
	/** 图库选取选取的RequstCode */
	public static final int IMAGE_GALLERY_CODE = 8;

	/** 视频录制文件的RequstCode 2D功能 * */
	public static final int VIDEO_REQUEST_CODE = 3;
	/** 结果处理的RequstCode */
	public static final int RESULT_REQUEST_CODE = 2;
	/** 联系人RequstCode 2D功能 * */
	public static final int REQUEST_CONTACT = 900;
	/** 11在线 */
	public static final String ENTER_PROJECT_TRRACK = "10001";
	/** 11在线 */
	public static final String ENTER_ENTERPRISE_QUERY = "10002";
	/** 11在线 */
	public static final String ENTER_MY_APPROVAL = "10003";
	/** 11在线 */
	public static final String ENTER_FILL_OUT_CODE = "10004";
	/** 11在线 */
	public static final String ENTER_WEBVIEW = "10005";
	/** 11在线 */
	public static final String ENTER_PUBLIC_HISTORY = "10006";
	/** 11在线 */
	public static final String ENTER_INTERACT = "10007";
	/** 11在线 */
	public static final String ENTER_I_WANT_TO_COMMUNICATE = "10008";
	/** 11在线 */
	public static final String ENTER_MY_WARNING = "10009";
	/** 11在线 */
	public static final String ENTER_I_SUPPORT = "10010";
	/** 进入项目详情页面 */
	public static final String ENTER_PROJECT_DETAIL = "100011";
	/** 进入企业详情页面 */
	public static final String ENTER_CO_DETAIL = "100012";

	/**
	 * Player message codes 0 to 4, one value per playback message.
	 */
	public static final int PLAY_MSG = 0;
	public static final int PAUSE_MSG = 1;
	public static final int CONTINUE_PLAY_MSG = 2;
	public static final int PROGRESS_CHANGE = 3;
	public static final int PLAY_STOP_MSG = 4;

	/**
	 * Value 5, the same int as UPD_SIGN_NAME_REQUEST_CODE declared below.
	 */
	public static final int DOCUMENT_REQUEST_CODE = 5;

	/* 群聊天历史设置搜索RequststCode */
	public static final int CHAT_SEARCH_REQUEST = 415;

	/** 修改签名信息 */
	public static final int UPD_SIGN_NAME_REQUEST_CODE = 5;

	/** 修改地址信息 */
	public static final int UPD_ADDRESS_REQUEST_CODE = 4;

	/** 邮箱&手机信息 */
	public static final int UPD_MOBILE_OR_EMAIL_REQUEST_CODE = 6;

	/** 修改电话信息 */
	public static final int UPD_TELEPHONE_REQUEST_CODE = 3;

	/** 单聊 * */
	public static final int RESULT_CODE_FROM_CHATACTIVITY = 10;

}
