package com.lanravan.xzh.common;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.provider.SGWWebUrlProvider;

public class WebUrlProvider implements SGWWebUrlProvider {
	/**
	 * Prepended only to host values taken from the server info; the two getters based on the
	 * string resource add no scheme of their own.
	 */
	private static final String URL_PREFIX = "http://";

	@Override
	public String getQueryAddressListUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/addressList";
	}

	@Override
	public String getQueryDepartmentsUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/queryDepartments";
	}

	@Override
	public String getDownloadFilePath() {
		// The only getter that reads the doc server, and its path sits under /wdweb rather than
		// /xzhweb.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getDocServer()
				+ "/wdweb/downloadDoc";
	}

	@Override
	public String getModifyUserInfoUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/modUserInfo";
	}

	@Override
	public String getModifyPasswordUrl() {

		// Unlike the other getters, no server info is read here and the result is null, so callers
		// get no address from this method.
		return null;
	}

	@Override
	public String getQueryUserInfoListUrl() {
		// This path has no /interface segment, unlike most web-server paths in this class.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/getUserInfoList";
	}

	@Override
	public String getDownloadVersionUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/version/versionInfo/downloadVersion";
	}

	@Override
	public String getInterestedOAListUrl() {

		// Public-server endpoints all live under /xzhpublic; this one and the later gzh/inf paths
		// share that prefix.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/inf/gzhlist";

	}

	@Override
	public String getCheckVersionUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/version/versionInfo/checkVersion";

	}

	@Override
	public String getLogoutUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/logout";

	}

	@Override
	public String getUsersHeadUrl() {

		// The query string already carries the method parameter, so any further parameter a caller
		// adds must start with "&", not "?".
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer()
				+ "/headerManager.do?method=getUsersHeadInfo";

	}

	@Override
	public String getUploadImageUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer()
				+ "/imageManager.do";

	}

	@Override
	public String getPublicHisMsgUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/inf/hismes";

	}

	@Override
	public String getUploadSoundUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer()
				+ "/soundManager.do";

	}

	@Override
	public String getLocationUrl() {
		// The base comes from the string resource rather than the login info, so this address does
		// not change with the current server info. Only "/xzhweb" is appended.
		return SGWChat.getContext().getString(R.string.Url)
								+ "/xzhweb";
	}

	@Override
	public String getFileRootUrl() {
		// Returns the bare file-server root with no path, for callers that append their own path.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer();
	}

	@Override
	public String getSetPortraitUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer()
				+ "/headerManager.do?method=setHead";

	}

	@Override
	public String getCancelForcedUrl() {

		// Ends with "?", so the caller appends "name=value" pairs straight after it.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/inf/disFollowGZH?";

	}

	@Override
	public String getUploadLogUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/errorLogs";

	}

	@Override
	public String getDisReceiveMsgUrl() {

		// Ends with "?", so callers add their parameters directly, as with the other trailing-"?"
		// public-server addresses.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/inf/disreceivemsg?";

	}

	@Override
	public String getUploadVideoUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer()
				+ "/videoManager.do";

	}

	@Override
	public String getIsReceiveMsgUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/inf/isreceivemsg?";

	}

	@Override
	public String getForwadPublicMsgTomail() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/sendEmail";

	}

	@Override
	public String getThinkChageLoginUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/qrcodeLogin";

	}

	@Override
	public String getCollectionDocumentsUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/fileCollection";

	}

	@Override
	public String getDocumentManagementUrl() {

		// Ends with "token=", so the caller's token is appended as is. For example, "abc" gives
		// ".../xzhweb/fileManage?token=abc".
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/fileManage?token=";

	}

	@Override
	public String getEmailRemindBindingUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/notifyEmailBund";

	}

	@Override
	public String getEmailRemindUnboundUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/notifyEmailUnbund";

	}

	@Override
	public String getEmailReportPassword() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/notifyEmailPwd";

	}

	@Override
	public String getSerchEmailServerUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/searchEmailServer";

	}

	public String getProjectRelaUserUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/getProjectRelaUser";
	}

	@Override
	public String getCreateGroupUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/createGroup";
	}

	@Override
	public String getDelGroupUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/delGroup";
	}

	@Override
	public String getGroupInfoUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/getGroupInfo";
	}

	@Override
	public String getUpdateGroupInfo() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/updateGroupInfo";
	}

	@Override
	public String getIndexBannerUrl() {

		// Ends with "?", so callers append the query parameters directly.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/getIndexBanner?";
	}

	@Override
	public String getColumnInfoUrl() {

		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/getColumnInfo?";
	}

	@Override
	public String getPublicImageUrl() {

		// Ends with "uuid=", so the material's uuid is concatenated onto the end to form the full
		// detail address.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/material/materialDetail?uuid=";
	}

	@Override
	public String getAddressListByOrgIdUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/addressListByOrgId";
	}

	@Override
	public String getProjectListUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/project/getProjectList";
	}

	@Override
	public String getMyAuditTaskListUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/approval/GetMyAuditTaskList";
	}

	@Override
	public String getCommunicate() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/communication/GetCommunicate";
	}

	@Override
	public String getCompanyListUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/company/getCompanyList";
	}

	@Override
	public String getBlackNameListUrl() {
		return URL_PREFIX+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()+"/xzhweb/interface/getBlackNameList";
	}

	@Override
	public String getOpBlackNameListUrl() {
		return URL_PREFIX+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()+"/xzhweb/interface/opBlackNameList";
	}

	@Override
	public String getSetPrivateUrl() {
		return URL_PREFIX+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()+"/xzhweb/interface/setPrivate";
	}

	@Override
	public String getWitingPicUrl() {
		// Like getLocationUrl, this getter uses the string resource base instead of the login
		// info, but it appends the full interface path itself.
		return SGWChat.getContext().getString(R.string.Url)
		+ "/xzhweb/interface/getWitingPic";
	}

	@Override
	public String getInteractionHismesUrl() {
		// Reads the public server, so this address follows that host rather than the web server.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer()
				+ "/xzhpublic/gzh/inf/interactionHismes";	}

	@Override
	public String getMyPreAlarmListUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/warn/GetMyPreAlarmList";
	}

	@Override
	public String getProject2CodeUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/projectCode/GetProject2Code";
	}

	@Override
	public String getMySupportListUrl() {
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/xzh/support/GetMySupportList";
	}

	@Override
	public String getUploadSupportPicUrl() {
		// The host comes from the web server, but the path begins with /xzhfile, not /xzhweb. Both
		// the host and the path must match the server layout when either one is changed.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhfile/interface/uploadSupportPic";
	}

	@Override
	public String getMyTaskUrl() {
		// Like the other web-server getters, this one re-reads the login info on every call.
		return URL_PREFIX
				+ SGWConnectionManager.getLoginInfo().getServerInfo().getWebServer()
				+ "/xzhweb/interface/getMyTask";
	}

}
