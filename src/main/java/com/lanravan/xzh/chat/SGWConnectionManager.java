/*
 * Logs the current user in and out against web endpoints and keeps the session in static fields
 * that every caller shares. loginWeb either calls loginWebInternal or restores the session from
 * the login JSON cached in SharedPreferences. It restores from cache when the device is offline or
 * when the request fails with a network-type error. A successful online login first caches that
 * JSON and the session fields. It then, in order, syncs departments, blacklists, column and banner
 * data into the local database and files, and only at the end marks the web login as done. The
 * bound-mailbox fields are reconciled with the database by initCurUserBundEmail, while
 * getGroupInfo fetches groups and hands each discussion to getGroupChat for storage.
 */
package com.lanravan.xzh.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.SGWDepartment;
import com.lanravan.xzh.chat.bean.SGWEmail;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWBeanUtil;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.FileUtils;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * All state and methods are static and the constructor is private, so the whole app sees one
 * logged-in user.
 */
public final class SGWConnectionManager {
	
	/**
	 * Last parsed login response. Set by online login, by cache restore, and lazily by
	 * getLoginInfo and getCurrentUserId; logout sets it back to null.
	 */
	private static SGWLoginInfo loginInfo = null;
	
	/**
	 * Always assigned together with loginInfo, from its user id.
	 */
	private static String currUserId = null;
	
	/**
	 * The four bound-mailbox fields are set together by initCurUserBundEmail and
	 * addCurUserBundEmail, and nulled together by clearCurUserBundEmail.
	 */
	private static String bundEmail = null;
	
	private static String bundEmailPwd = null;
	
	private static String bundEmailSmtpServerAddr = null;
	
	private static String bundEmailPopServerAddr = null;
	
	/**
	 * JID from the login response, returned by getCurrentUserBareJID. getCurrentUserId does not
	 * restore it, so it can stay null while the user id is known.
	 */
	private static String currUserFullJID = null;

	private SGWConnectionManager() {

	}

	/**
	 * SUCCESS, SUCCESS_OPTIONAL_UPGRADE and ABORT_FORCE_UPGRADE come from the update flag after a
	 * result code of "0". FAILED_OTHER also covers unknown codes, a null response, exceptions, and
	 * offline login with no cache.
	 */
	public static enum LoginResult {
		SUCCESS, SUCCESS_OPTIONAL_UPGRADE, FAILED_PARAM_ERROR, FAILED_PARAM_PARSE_ERROR, FAILED_PASSWORD_ERROR,
		FAILED_USER_NOT_EXIST, FAILED_FORBIDEN, FAILED_LOCK, FAILED_OTHER, ABORT_FORCE_UPGRADE, FAILED_OTHER_MOBILE_PHONE_ACCOUNT_BOUND
	}

	/**
	 * 用户登录(WEB模式)
	 *
	 * @param loginUrl 登录地址
	 * @param comId 公司编号
	 * @param loginId 用户名
	 * @param password 密码
	 * @return 登录结果
	 * @throws SGWWebException
	 */
	public static LoginResult loginWeb(String loginUrl, String comId, String loginId, String password)
			throws SGWWebException {
		// 登录完成前先标记为未登录
		SharedPreferencesUtil.setIsWebLogined(false);

		LoginResult result;
		// Offline, no request is sent at all; the result is SUCCESS only if a cached login JSON
		// exists. The web-logined flag stays false on this path.
		if (!isNetworkConnected()) {
			result = useCachedLoginInfo() ? LoginResult.SUCCESS : LoginResult.FAILED_OTHER;
		} else {
			result = LoginResult.FAILED_OTHER;
			// The catch takes every Exception, including the IllegalStateException from a missing
			// URL provider, so loginWeb never actually throws. Only a NETWORK_ERROR falls back to
			// the cache.
			try {
				result = loginWebInternal(loginUrl, comId, loginId, password);
			} catch (Exception e) {
				// Only a network-type SGWWebException falls back to the cached login. Any other
				// exception leaves result as FAILED_OTHER.
				if (e instanceof SGWWebException) {
					if (SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
						result = useCachedLoginInfo() ? LoginResult.SUCCESS : LoginResult.FAILED_OTHER;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns false when the cached JSON is empty, which is the case after logout because logout
	 * stores "". Otherwise it parses the cache and restores loginInfo, currUserId and
	 * currUserFullJID.
	 */
	private static boolean useCachedLoginInfo() {
		boolean result;
		String oldLoginInfo = SharedPreferencesUtil.getLoginJsonInfo();
		if (SGWStringUtil.isEmpty(oldLoginInfo)) {
			result = false;
		} else {
			SGWLoginInfo user = SGWJSONUtil.json2Obj(SharedPreferencesUtil.getLoginJsonInfo(),
					SGWLoginInfo.class);
			loginInfo = user;
			currUserId = user.getUserId();
			currUserFullJID = user.getUserJid();
			result = true;
		}
		return result;
	}

	protected static LoginResult loginWebInternal(String loginUrl, String comId, String loginId, String password)
			throws SGWWebException {
		// Precondition: the URL provider must be set. Later steps also read the sync, logout and
		// group URLs from it.
		if (SGWChat.getWebUrlProvider() == null) {
			throw new IllegalStateException(
					"WebUrlProvider cannot be null. Please call SGWChat.setWebUrlProvider first.");
		}
		TelephonyManager tm = (TelephonyManager) SGWChat.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, Object> params = new HashMap<String, Object>();
		// 登陆
		params.put("loginId", loginId);
		params.put("comId", comId);
		params.put("password", password);

		params.put("clientType", "0");
		// Only "zh" and "en" are mapped, to "2052" and "1033". Any other language, for example
		// "fr", is sent as its own code.
		String lang = Locale.getDefault().getLanguage();
		if ("zh".equalsIgnoreCase(lang)) {
			lang = "2052";
		} else if ("en".equalsIgnoreCase(lang)) {
			lang = "1033";
		}
		params.put("lang", lang);
		// Stays null, and is sent as null, when the package lookup fails.
		String versionNo = null;
		PackageManager packageManager = SGWChat.getContext().getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(SGWChat.getContext().getPackageName(), 0);
			versionNo = SGWStringUtil.replaceStr(packInfo.versionName, ".", "");
		} catch (PackageManager.NameNotFoundException e1) {
			// nothing
		}
		params.put("versionNo", versionNo);
		// A missing device id is sent as the literal text "null".
		params.put("deviceID", tm.getDeviceId() == null ? "null" : tm.getDeviceId());

		// Only this login request uses an explicit five-second timeout; the follow-up requests
		// call postJSON or get without one.
		String response = SGWHTTPUtil.postJSONWithTimeOut(loginUrl, params, 5 * 1000);
		SGWLoginInfo user = SGWJSONUtil.json2Obj(response, SGWLoginInfo.class);
		// The string to be cached is re-serialized from the parsed bean, so it holds only the
		// fields SGWLoginInfo maps.
		response = SGWJSONUtil.obj2Json(user);
		LoginResult result;
		if (user == null) {
			result = LoginResult.FAILED_OTHER;
		} else if (!"0".equals(user.getResultCode())) {
			result = "1001002".equals(user.getResultCode()) ? LoginResult.FAILED_PARAM_ERROR

					: "1001001".equals(user.getResultCode()) ? LoginResult.FAILED_PARAM_PARSE_ERROR

							: "1001003".equals(user.getResultCode()) ? LoginResult.FAILED_PASSWORD_ERROR

									: "1001004".equals(user.getResultCode()) ? LoginResult.FAILED_USER_NOT_EXIST

											: "1001005".equals(user.getResultCode()) ? LoginResult.FAILED_FORBIDEN

													: "1001113".equals(user.getResultCode()) ? LoginResult.FAILED_LOCK

															: "1001118".equals(user.getResultCode())
																	? LoginResult.FAILED_OTHER_MOBILE_PHONE_ACCOUNT_BOUND

																	: LoginResult.FAILED_OTHER;

		} else {

			// The cache and session fields are written before any sync runs. If a later sync
			// throws a network error, loginWeb's catch still restores this fresh session and
			// returns SUCCESS.
			SharedPreferencesUtil.cacheLoginJsonInfo(response);
			loginInfo = user;
			currUserId = user.getUserId();
			currUserFullJID = user.getUserJid();

			// The own portrait loads on a background task that is not awaited, so login can return
			// before it finishes.
			new SafeAsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) throws Exception {
					// 先导入登陆用户自己的头像地址
					SGWPortraitManager.getInstance().loadPortrait(SGWConnectionManager.currUserId,
							SGWPortraitManager.PortraitType.person);
					return null;
				}
			}.execute();
			// Copies the login bean into a user row so the current user exists in the local user
			// table.
			SGWUser userInfo = new SGWUser();
			SGWBeanUtil.copyProperties(loginInfo, userInfo);
			SGWChatDB.getInstance().insertOrReplaceUser(userInfo);

			SGWLog.d(">>login user id from web: " + currUserId);


			// 获取组织架构信息
			params.clear();
			// The department query sends the token and the last stored timestamp. The default
			// "00000000" is used when none is stored.
			params.put("token", loginInfo.getToken());
			SharedPreferences sharedPreferences = SGWChat.getContext().getSharedPreferences(
					"depart_updateTime_info", Context.MODE_PRIVATE);
			params.put("timestamp", sharedPreferences.getString("timestamp", "00000000"));

			String queryDeptResponse = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getQueryDepartmentsUrl(),
					params);
			System.out.println("wqeqwe:" + queryDeptResponse + "");
			// 返回结果
			Map<?, ?> rtnMap = SGWJSONUtil.json2Obj(queryDeptResponse, Map.class);
			if ("0".equals(rtnMap.get("resultCode")) ) {
				List<String> orgids = (List<String>) rtnMap.get("orgId");
				List<String> orgnames = (List<String>) rtnMap.get("orgName");
				List<String> parentids = (List<String>) rtnMap.get("parentId");
				List<String> sort = new ArrayList<String>();
				if (rtnMap.containsKey("sort")) {
					sort = (List<String>) rtnMap.get("sort");
				}
				// The department table is replaced only when at least one orgId comes back. An
				// empty list keeps the existing rows, and the timestamp is left unchanged.
				if (orgids != null && orgids.size() > 0) {

					SGWChatDB.getInstance().deleteAllDepartment();
					for (int i = 0; i < orgids.size(); i++) {
						SGWDepartment info = new SGWDepartment();
						info.setOrgId(orgids.get(i));
						// orgName, parentId and sort are indexed in parallel with orgId, so each
						// list must be at least as long as orgId. The name is cut at the first
						// "/": "Sales/East" becomes "Sales", and a name with no "/" is kept whole.
						if (orgnames != null && orgnames.size() > 0) {
							info.setOrgName(
									orgnames.get(i).substring(0,
											orgnames.get(i).indexOf("/") == -1 ? orgnames.get(i).length()
													: orgnames.get(i).indexOf("/")));
						}

						info.setParentId(parentids.get(i));
						if (sort.size() > 0) {
							info.setSortId(sort.get(i));
						}

						SGWChatDB.getInstance().insertOrReplaceDepartment(info);
					}
					// Stores the server's timestamp so the next login asks only for changes since
					// then.
					sharedPreferences.edit().putString("timestamp", (String) rtnMap.get("timestamp")).commit();
				}

			}


			// 调取获取黑名单列表
			params.clear();
			// Blacklist sync sends just the token. The shown code only saves entries and deletes
			// none before saving.
			params.put("token", loginInfo.getToken());
			String backInfoResponse = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getBlackNameListUrl(), params);
			Map<?, ?> backResultMap = SGWJSONUtil.json2Obj(backInfoResponse, Map.class);
			if ("0".equals(backResultMap.get("resultCode"))) {
				// 自己配置的黑名单
				List<Map<String, String>> myBackNameList = (List<Map<String, String>>) backResultMap
						.get("myBackNameList");
				if (myBackNameList != null && !myBackNameList.isEmpty()) {
					// 将自己拉的黑名单的信息存入本地
					for (Map<String, String> map : myBackNameList) {
						SGWChatDB.getInstance().saveMyBackInfo(map);
					}
				}
				// 将系统黑名单的配置信息存入SharedPreferences

				SharedPreferencesUtil.saveIsSysBlackName((String) backResultMap.get("isSysBlackName"));
				// 将被拉黑过的人存进数据库
				List<String> otherBlackNameList = (List<String>) backResultMap.get("otherBlackNameList");
				if (otherBlackNameList != null && !otherBlackNameList.isEmpty()) {
					for (String userId : otherBlackNameList) {
						SGWChatDB.getInstance().saveOtherBlackInfo(userId);
					}
				}
			}

			// Followed official accounts load in the background and are not awaited.
			new SafeAsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) throws Exception {
					// 公众号
					SGWOfficialAccountManager.getInstance().getInterestedAccounts();
					return null;
				}
			}.execute();

			// 获取栏目信息
			Map<String, String> getMap = new HashMap<String, String>();
			SharedPreferences columnSharedPreferences = SGWChat.getContext()
					.getSharedPreferences("columnInfo_updateTime_info", Context.MODE_PRIVATE);


			// An empty timeStamp is sent every time. The column timestamp saved below is never
			// read in this method.
			getMap.put("timeStamp", "");
            /*
			 *  1为区域管理员 0为非区域管理员
			 * */
			String owner = getLoginInfo().getIsOwner();
			// Sends "1" only when the login info says "1"; "0", null or any other value sends "0".
			if ("1".equals(owner)) {
				getMap.put("isOwner", "1");
			} else if ("0".equals(owner)) {
				getMap.put("isOwner", "0");
			} else {
				getMap.put("isOwner", "0");
			}

			String columnResponse = SGWHTTPUtil.get(SGWChat.getWebUrlProvider().getColumnInfoUrl(), getMap);
			Map<String, Object> responseMap = SGWJSONUtil.json2Obj(columnResponse, Map.class);
            /*
			 * 从服务器拉取数据
             * */
			if (!responseMap.isEmpty() && responseMap.get("resultCode").equals("0")) {
				List<Map<String, ?>> columns = (List<Map<String, ?>>) responseMap.get("columnInfo");
				// Existing column rows, column images and the files/columnInfo directory are wiped
				// only when at least one column comes back.
				if (columns != null && !columns.isEmpty()) {
					// 相应做一遍本地的更新操作
					// 先清空数据库和删除文件的操作
					SGWChatDB.getInstance().deleteColumnInfo();
					SGWChatDB.getInstance().deleteColumnImage();
					String path2 = SGWChat.getContext().getFilesDir()
							+ "/columnInfo";
					File file = new File(path2);
					FileUtils.deleteFile(file);

					// Each column's "order" is stored as the columnId of its elements, which links
					// image rows to column rows.
					for (int i = 0; i < columns.size(); i++) {
						// 获取一个栏目Map
						Map<String, ?> columnMap = columns.get(i);
						Map<String, String> columnTypeMap = new HashMap<String, String>();
						// 栏目id
						String order = (String) columnMap.get("order");
						String columnName = (String) columnMap.get("columnName");
						String sizeType = (String) columnMap.get("sizeType");
						columnTypeMap.put("columnName", columnName);
						columnTypeMap.put("order", order);
						columnTypeMap.put("sizeType", sizeType);

						// 把栏目信息存入数据库
						SGWChatDB.getInstance().saveColumnInfo(columnTypeMap);
						// 获取element内容
						List<Map<String, ?>> element = (List<Map<String, ?>>) columnMap.get("element");
						// The element list must be present for every column.
						if (!element.isEmpty()) {
							for (Map<String, ?> map : element) {
								Map<String, String> localMap = new HashMap<String, String>();
								// 获取每个element的type
								String type = (String) map.get("type");
								// 获取每个图标的路径
								String picPath = (String) map.get("picPath");
								// 获取图标代表的地址
								String advertHref = (String) map.get("advertHref");
								// 栏目编号
								String columnId = order;
								String orderBy = (String) map.get("orderBy");
								String publicId = (String) map.get("publicId");
								String hasNews = (String) map.get("hasNew");
								String functionTitle = (String) map.get("title");
								localMap.put("columnId", columnId);
								localMap.put("orderBy", orderBy);
								// 存入类型
								localMap.put("type", type);
								// 存入公众号编号
								localMap.put("publicId", publicId);
								// 存入是否通知编号
								localMap.put("hasNew", hasNews);
								localMap.put("title", functionTitle);
								if (TextUtils.isEmpty(advertHref)) {
									// 网址是空的放空字符串
									localMap.put("advertHref", "");
								} else {
									// 网址不为空则放真实的网址
									localMap.put("advertHref", advertHref);
								}
								if (TextUtils.isEmpty(picPath)) {
									// 图标路径为空的小图标使用本地默认图片
									localMap.put("picPath", "");
								} else {
									// 图标路径不为空，下载在线网址对应的图片
									String path = SGWChat.getContext().getFilesDir()
											+ "/columnInfo";
									// 以当前时间命名图片文件

									File file2 = new File(path,
											DateUtil.getNow() + ".jpg");

									try {
										// 这里我是使用了完整的图片url
										SGWHTTPUtil.downloadFile(
												SGWChat.getContext().getResources()
														.getString(R.string.Url)
														+ "/xzhweb" + picPath,
												file2);
										// 然后把对应的栏目id和图片地址一起存入数据库中
										localMap.put("picPath",
												file2.getAbsolutePath());
									} catch (Exception e) {
										// 如果到这步直接解析失败就存入空的字符串，使用本地的图片作为小图标
										localMap.put("picPath", "");
										e.printStackTrace();
									}
								}
								// 把element中的存入数据库
								SGWChatDB.getInstance().saveColumnImage(localMap);
							}
							// Written after each column that has elements, so it ends up holding
							// the time the last such column was processed.
							columnSharedPreferences
									.edit()
									.putString("timeStamp",
											DateUtil.long2yyyyMMddHHmmss(DateUtil.getNow())).commit();

						}


					}
				}
			}

			// 获取首页轮播信息接口
			getMap.clear();
			SharedPreferences bannerSharedPreferences = SGWChat.getContext()
					.getSharedPreferences("banner_updateTime_info", Context.MODE_PRIVATE);

			// As with columns, the banner query always sends an empty timeStamp.
			getMap.put("timeStamp", "");

			String response2 = SGWHTTPUtil.get(SGWChat.getWebUrlProvider().getIndexBannerUrl(), getMap);
			System.out.println("getIndexBannerUrl--" + response2 + "");
			Map<?, ?> rtnMap2 = SGWJSONUtil.json2Obj(response2, Map.class);
			if (!rtnMap2.isEmpty() && rtnMap2.get("resultCode").equals("0")) {
				List<Map<?, ?>> bannerList = (List<Map<?, ?>>) rtnMap2.get("bannerInfo");
				// The banner table and the files/banner directory are cleared only when at least
				// one banner comes back.
				if (bannerList != null && !bannerList.isEmpty()) {
					// 先清空数据库
					SGWChatDB.getInstance().deleteImage();
					String path2 = SGWChat.getContext().getFilesDir() + "/banner";
					File file = new File(path2);
					FileUtils.deleteFile(file);

					for (int i = 0; i < bannerList.size(); i++) {
						// 获取到首页对应的i个对象Map
						Map<?, ?> map = bannerList.get(i);
						Map<String, String> imageMap = new HashMap<String, String>();
						// Image实体类map对应
						String picPath = (String) map.get("picPath");
						// 获取图标代表的地址
						String advertHref = (String) map.get("advertHref");
						String orderBy = (String) map.get("orderBy");
						imageMap.put("orderBy", orderBy);

						if (TextUtils.isEmpty(advertHref)) {
							// 网址是空的放空字符串
							imageMap.put("advertHref", "");
						} else {
							// 网址不为空则放真实的网址
							imageMap.put("advertHref", advertHref);
						}
						if (TextUtils.isEmpty(picPath)) {
							// 图标路径为空的小图标使用本地默认图片
							imageMap.put("picPath", "");
						} else {
							// 图标路径不为空，下载在线网址对应的图片
							// 根据图片链接创建文件
							String path3 = picPath.substring(picPath.indexOf("/") + 1);
							File file3 = new File(path2, path3);

							// A path that resolves outside files/banner is neither downloaded nor
							// stored. For example "/../x.jpg" becomes "../x.jpg", which resolves
							// to files/x.jpg and gets an empty picPath.
							if (isInsideDir(file, file3)) {
								try {
									// 这里我是使用了完整的图片url
									SGWHTTPUtil.downloadFile(SGWChat.getContext().getResources().getString(R.string.Url)
											+ "/xzhweb" + picPath, file3);
									imageMap.put("picPath", file3.getAbsolutePath());
								} catch (Exception e) {
									imageMap.put("picPath", "");
									e.printStackTrace();
								}
							} else {
								imageMap.put("picPath", "");
							}
						}
						// 把轮播图信息存入数据库
						SGWChatDB.getInstance().saveImage(imageMap);
					}
					bannerSharedPreferences
							.edit()
							.putString("timeStamp",
									DateUtil.long2yyyyMMddHHmmss(DateUtil.getNow())).commit();
				}
			}


			// Refreshes every contact id already in the database. The web-logined flag turns true
			// only after all the syncs above have completed without throwing.
			SGWContactManager.getInstance().updateContact(SGWChatDB.getInstance().getAllContactIds());
			SharedPreferencesUtil.setIsWebLogined(true);
			// Update flag "2" gives ABORT_FORCE_UPGRADE and "1" gives SUCCESS_OPTIONAL_UPGRADE.
			// The session stays cached in both cases.
			result = "2".equals(user.getUpdateFlag()) ? LoginResult.ABORT_FORCE_UPGRADE
					: "1".equals(user.getUpdateFlag()) ? LoginResult.SUCCESS_OPTIONAL_UPGRADE : LoginResult.SUCCESS;
		}
		return result;
	}

	// 根据登录信息同步本地保存的绑定邮箱
	public static void initCurUserBundEmail() {
		// Reads the loginInfo field directly rather than through getLoginInfo, so a login or cache
		// restore must have run first.
		SGWEmail emailInfo = SGWChatDB.getInstance().getEmailInformation();
		String bundE = loginInfo.getBundEmail();
		// This branch covers no stored mailbox row, or a row with an empty account. If the login
		// info has no bound email either, nothing changes, including the static fields.
		if (emailInfo == null || !StringUtils.isNotEmpty(emailInfo.getAccount())) {
			if (StringUtils.isNotEmpty(loginInfo.getBundEmail())) {
				// loginInfo.getBundEmail等于A，直接保存至数据库。密码为空
				String acceptServer = loginInfo.getBundEmailPopSvr();
				String sendingServer = loginInfo.getBundEmailSmtpSvr();
				SGWChatDB.getInstance().saveEmailInformation(bundE, "", sendingServer, acceptServer, "0");
				bundEmail = bundE;
				bundEmailSmtpServerAddr = sendingServer;
				bundEmailPopServerAddr = acceptServer;
				bundEmailPwd = "";
			}
			// else loginInfo.getBundEmail为null或空串，什么也不用处理
		} else {
			if (SGWStringUtil.isEmpty(bundE)) {
				// loginInfo.getBundEmail等于null或空串，删除数据库中该用户已存信息、邮件、会话。
				SGWChatDB.getInstance().deleteEmailInformation(emailInfo.getAccount());
				SGWChatDB.getInstance().deleteAllEmailMessage(emailInfo.getAccount());
				SGWChatManager.getInstance().removeAllMessages("email@msgtestsvr.com");
				SGWChatManager.getInstance().removeOneConversation("email@msgtestsvr.com");
				// 设置成null
				clearCurUserBundEmail();
			} else if (emailInfo.getAccount().equals(bundE)) {
				// loginInfo.getBundEmail等于A,和数据库中本地保存的A一样
				bundEmail = emailInfo.getAccount();
				// Keeps the password stored in the database, so a mailbox password entered earlier
				// survives a new login.
				bundEmailPwd = emailInfo.getPassword();
				bundEmailSmtpServerAddr = emailInfo.getSendingServer();
				bundEmailPopServerAddr = emailInfo.getAcceptServer();
			} else {
				// loginInfo.getBundEmail等于B,和数据库中本地保存的A不一样
				// 删除用户A邮箱的邮件信息。
				SGWChatDB.getInstance().deleteAllEmailMessage(emailInfo.getAccount());
				// 更新为B的邮箱信息，密码为空。
				String acceptServer = loginInfo.getBundEmailPopSvr();
				String sendingServer = loginInfo.getBundEmailSmtpSvr();
				SGWChatDB.getInstance().updateEmailInfo(bundE, "", sendingServer, acceptServer, "0");
				bundEmail = bundE;
				bundEmailSmtpServerAddr = sendingServer;
				bundEmailPopServerAddr = acceptServer;
				bundEmailPwd = "";
			}
		}
	}

	// 绑定之后的动作，从本地数据库读取邮箱信息。
	public static void addCurUserBundEmail() {
		// Expects a stored mailbox row; getEmailInformation must not return null here.
		SGWEmail emailInfo = SGWChatDB.getInstance().getEmailInformation();
		bundEmail = emailInfo.getAccount();
		bundEmailPwd = emailInfo.getPassword();
		bundEmailSmtpServerAddr = emailInfo.getSendingServer();
		bundEmailPopServerAddr = emailInfo.getAcceptServer();
	}

	// 解绑后动作
	public static void clearCurUserBundEmail() {
		// Resets only these fields; database rows are left as they are.
		bundEmail = null;
		bundEmailPwd = null;
		bundEmailSmtpServerAddr = null;
		bundEmailPopServerAddr = null;
	}

	/**
	 * Runs on a background task. If the database already holds a group with the same jid, only its
	 * member list is refreshed. Otherwise the group, its members and its head picture are stored.
	 */
	public static void getGroupChat(final SGWGroupChat groupChat) {
		new SafeAsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) throws Exception {
				SGWGroupChat deleteGroupChat = null;
				try {
					SGWGroupChat localGroupChat = SGWChatDB.getInstance().getGroupChat(groupChat.getJid());
					deleteGroupChat = new SGWGroupChat();
					deleteGroupChat = localGroupChat;
					if ((localGroupChat != null) && (localGroupChat.getJid().equals(groupChat.getJid()))) {
						SGWGroupChatManager.getInstance().saveGroupMembersInfo(groupChat.getJid(),
								groupChat.getMembers());
						return true;
					} else {
						if (groupChat != null) {
							List<String> membersJidList = groupChat.getMembers();
							// A new row keeps status "1" when getGroupStatus finds an earlier
							// status for this jid, and null otherwise.
							if (SGWChatDB.getInstance().getGroupStatus(groupChat.getJid()) != null) {
								SGWChatDB.getInstance().saveGroup(groupChat, "1");
							} else {
								SGWChatDB.getInstance().saveGroup(groupChat, null);
							}
							SGWGroupChatManager.getInstance().saveGroupMembersInfo(groupChat.getJid(),
									membersJidList);
							if (groupChat.getGroupChatHeadURL() != null) {
								// The head picture is downloaded from the file root URL joined
								// with the group's head URL. It goes to the path the portrait
								// manager uses for group portraits, so later portrait loads can
								// find it.
								File toFile = new File(SGWPortraitManager.getInstance()
										.getCachedPortraitPath(groupChat.getJid(), SGWPortraitManager.PortraitType.group));
								SGWHTTPUtil.downloadFile(
										SGWChat.getWebUrlProvider().getFileRootUrl()
												+ groupChat.getGroupChatHeadURL(),
										toFile);
							}
						}
					}

					if (deleteGroupChat != null) {
						SGWChatManager.getInstance().removeAllMessages(deleteGroupChat.getJid());
						SGWGroupChatManager.getInstance().removeOneConversation(deleteGroupChat.getJid());
						SGWGroupChatManager.getInstance().deleteGroup(deleteGroupChat.getJid());
						SGWChatDB.getInstance().ClearGroupMembers(deleteGroupChat.getJid());
					}
				} catch (SGWWebException e) {
					e.printStackTrace();
				}
				return true;
			}
		}.execute();

	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links before the comparison.
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Requiring a trailing separator means a sibling such as files/banner2 is not counted
			// as inside files/banner, and the directory itself returns false. An IOException also
			// gives false.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static List<String> getUserJid(List<SGWUser> users) {
		// One JID per user, in input order; null JIDs are kept.
		List<String> jids = new ArrayList<String>();
		for (SGWUser u : users) {
			jids.add(u.getUserJid());
		}
		return jids;
	}

	public static SGWLoginInfo getLoginInfo() {
		// The cache is parsed again on every call while loginInfo stays null, for example after
		// logout.
		if (loginInfo == null) {
			loginInfo = SGWJSONUtil.json2Obj(SharedPreferencesUtil.getLoginJsonInfo(), SGWLoginInfo.class);
		}
		return loginInfo;
	}

	/**
	 * 获取当前用户
	 * 
	 * @return
	 */
	public static String getCurrentUserId() {
		// Restores loginInfo and currUserId from the cache when the id is empty, but not
		// currUserFullJID.
		if (SGWStringUtil.isEmpty(currUserId)) {
			if (!SGWStringUtil.isEmpty(SharedPreferencesUtil.getLoginJsonInfo())) {
				SGWLoginInfo user = SGWJSONUtil.json2Obj(SharedPreferencesUtil.getLoginJsonInfo(),
						SGWLoginInfo.class);
				if (user != null) {
					loginInfo = user;
					currUserId = user.getUserId();
				}
			}
		}
		return currUserId;
	}

	/**
	 * 用户退出帐号
	 * 
	 * @throws SGWWebException
	 */
	public static void logout() throws SGWWebException {

		// 注销时清空保存的密码
		SharedPreferencesUtil.clearSavedPassword();
		// The password and the cache are cleared before the request. Even if the logout request
		// throws, a later offline login can no longer restore the session.
		SharedPreferencesUtil.cacheLoginJsonInfo("");

		// 统一退出
		String logoutUrl = SGWChat.getWebUrlProvider().getLogoutUrl();
		// logoutWeb reads loginInfo's token, so the finally block must run after it; there, the
		// fields are cleared whether or not the request succeeded.
		try {
			logoutWeb(logoutUrl);
		} finally {
			loginInfo = null;
			currUserId = null;
			currUserFullJID = null;
		}
	}

	private static String logoutWeb(String logoutUrl) throws SGWWebException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Needs loginInfo to be non-null. logout ignores the result code that comes back.
		params.put("token", loginInfo.getToken());
		String response = SGWHTTPUtil.postJSON(logoutUrl, params);

		Map<?, ?> rtnMap = SGWJSONUtil.json2Obj(response, Map.class);
		String rtnCode = (String) rtnMap.get("resultCode");
		return rtnCode;
	}

	/**
	 * 获取当前登陆用户的JID
	 * 
	 * @return
	 */
	public static String getCurrentUserBareJID() {
		// Set on web login and when the session is restored from cache.
		return currUserFullJID;
	}

	public static boolean isNetworkConnected() {

		ConnectivityManager mConnectivityManager = (ConnectivityManager) SGWChat.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only with an active network that reports isConnected and is in state
		// CONNECTED; a missing service gives false.
		if (mConnectivityManager != null) {

			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static String getBundEmail() {
		return bundEmail;
	}

	public static void setBundEmail(String bundEmail) {
		SGWConnectionManager.bundEmail = bundEmail;
	}

	public static String getBundEmailPwd() {
		return bundEmailPwd;
	}

	public static void setBundEmailPwd(String bundEmailPwd) {
		SGWConnectionManager.bundEmailPwd = bundEmailPwd;
	}

	public static String getBundEmailSmtpServerAddr() {
		return bundEmailSmtpServerAddr;
	}

	public static void setBundEmailSmtpServerAddr(String bundEmailSmtpServerAddr) {
		SGWConnectionManager.bundEmailSmtpServerAddr = bundEmailSmtpServerAddr;
	}

	public static String getBundEmailPopServerAddr() {
		return bundEmailPopServerAddr;
	}

	public static void setBundEmailPopServerAddr(String bundEmailPopServerAddr) {
		SGWConnectionManager.bundEmailPopServerAddr = bundEmailPopServerAddr;
	}

	public static void getGroupInfo() {
		// Fetches groups in the background; an empty groupId is sent with the token.
		new SafeAsyncTask<String, Void, Map<?, ?>>() {
			@Override
			protected Map<?, ?> doInBackground(String... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("token", getLoginInfo().getToken());
				map.put("groupId", "");
				String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getGroupInfoUrl(), map);
				return SGWJSONUtil.json2Obj(response, Map.class);
			}

			protected void onSuccess(Map<?, ?> result) throws Exception {
				super.onSuccess(result);
				// A resultCode of "0" is expected, with a "groupInf" list of maps holding groupId,
				// headPic, name and createTime.
				if (((String) result.get("resultCode")).equals("0")) {
					List<Map<String, String>> list = (List<Map<String, String>>) result.get("groupInf");
					for (final Map<String, String> map : list) {
						// For each group, the RongIMClient discussion with the same id supplies
						// members and creator. These are merged with the server's name, picture
						// and creation time, then passed to getGroupChat. Discussion lookup errors
						// are ignored, so that group is skipped.
						RongIMClient.getInstance().getDiscussion(map.get("groupId"), new RongIMClient.ResultCallback<Discussion>() {
							@Override
							public void onSuccess(Discussion discussion) {
								SGWGroupChat groupChat = new SGWGroupChat();
								groupChat.setGroupChatHeadURL(map.get("headPic"));
								groupChat.setName(map.get("name"));
								groupChat.setJid(map.get("groupId"));
								// createTime is parsed as a yyyyMMddHHmmss string into a long.
								groupChat.setGroupCreateTime(DateUtil.yyyyMMddHHmmss2Long(map.get("createTime")));
								groupChat.setMembers(discussion.getMemberIdList());
								groupChat.setOwnerJid(discussion.getCreatorId());
								SGWConnectionManager.getGroupChat(groupChat);
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {

							}
						});
					}
				}
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}
		}.execute();
	}
}
