/*
 * Supplies the server endpoint strings the app calls, with one no-argument getter per feature,
 * covering groups, address lists, departments, tasks, alarms, blacklists, uploads of images,
 * sound, video and logs, version checks, public messages and e-mail reminder binding. Every getter
 * returns a plain String, so callers receive whatever form an implementation produces. Some
 * getters are named for a path, a password or a feature rather than a URL, but they go through the
 * same contract.
 */
package com.lanravan.xzh.provider;

public interface SGWWebUrlProvider {
    String getGroupInfoUrl();

    String getLogoutUrl();

    String getCompanyListUrl();

    String getCreateGroupUrl();

    String getDelGroupUrl();

    String getProjectListUrl();

    String getQueryAddressListUrl();

    String getSetPortraitUrl();

    String getMyTaskUrl();

    String getMyPreAlarmListUrl();

    String getLocationUrl();

    String getBlackNameListUrl();

    String getOpBlackNameListUrl();

    String getUploadImageUrl();

    String getPublicImageUrl();

    String getWitingPicUrl();

    String getSerchEmailServerUrl();

    String getProject2CodeUrl();

    String getSetPrivateUrl();

    /**
     * Named for a password rather than an address, but returned through the same String contract
     * as the URLs.
     */
    String getEmailReportPassword();

    String getThinkChageLoginUrl();

    String getModifyPasswordUrl();

    String getDocumentManagementUrl();

    String getCheckVersionUrl();

    /**
     * Named as a root address, unlike most getters here, which name a single endpoint.
     */
    String getFileRootUrl();

    String getIndexBannerUrl();

    String getColumnInfoUrl();

    String getQueryDepartmentsUrl();

    String getAddressListByOrgIdUrl();

    String getQueryUserInfoListUrl();

    String getUploadSoundUrl();

    String getUploadLogUrl();

    String getUsersHeadUrl();

    String getInteractionHismesUrl();

    String getCommunicate();

    /**
     * Named for a file path rather than a URL.
     */
    String getDownloadFilePath();

    String getUpdateGroupInfo();

    String getCollectionDocumentsUrl();

    String getModifyUserInfoUrl();

    String getUploadVideoUrl();

    String getDownloadVersionUrl();

    String getInterestedOAListUrl();

    String getDisReceiveMsgUrl();

    String getIsReceiveMsgUrl();

    String getPublicHisMsgUrl();

    String getCancelForcedUrl();

    String getUploadSupportPicUrl();

    String getForwadPublicMsgTomail();

    String getMyAuditTaskListUrl();

    String getMySupportListUrl();

    String getEmailRemindBindingUrl();

    String getEmailRemindUnboundUrl();
}
