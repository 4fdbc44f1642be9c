/*
 * Shows one contact's card from a user object passed in the launching intent under "userInfo",
 * then lets the viewer call, text, chat, add or remove a common contact, or toggle the blacklist.
 * The card is drawn from the intent copy at once, and again after updateUserInfo gets a fresh copy
 * from the server. transferUserInfo is the state every handler reads. It must be set by
 * initSessionData before initView runs. The blacklist button's label holds the current blacklist
 * state that its click handler reads back. Work off the main flow goes through addAsyncTask with
 * SafeAsyncTask callbacks.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CloudAddressInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Department line prefix: with an empty department the prefix alone is shown; with department
	 * "Sales" the line reads "企业： Sales".
	 */
	private static final String DEPARTMENT_NO = "企业： ";

	/**
	 * Starts as the intent's parcelable and may be replaced by the server copy; if the extra is
	 * absent it stays null and initView throws on getUserId.
	 */
	private SGWUser transferUserInfo;
	private Toolbar mToolbar;
	private TextView mTitle;
	private TextView mOperationBlackListBtn;

	private ImageView mSendNote;
	private ImageView mDialPhone;
	private ImageView mDialFixedTelePhone;

	private ImageView mSendEmail;

	private ImageView mImageViewHead;
	private TextView mTextViewName;
	private TextView mTextViewDepartment;
	private TextView mTextViewPhoneNum;
	private TextView mFixedTelephone;
	private RelativeLayout mSendMessageLayout;

	private TextView mDepartment;
	private TextView mAddress;
	private TextView mEmail;
	private TextView mPosition;
	private TextView mCompanyProfile;

	private TextView mAddView;

	private ProgressDialog mDialog;

	/**
	 * Last number picked by a click handler; showCallDialog reads this field instead of taking the
	 * number as a parameter, so it must be set first.
	 */
	private String mPhoneNum = null;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Order matters: initView calls showData, which dereferences transferUserInfo, so the
		// session data must be loaded first.
		initSessionData();
		initToolbar();
		initView();
	}

	private void initSessionData() {
		transferUserInfo = getIntent().getParcelableExtra("userInfo");
	}

	/**
	 * 初始化Toolbar
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		// The built-in title is cleared so only the separate toolbar_title view shows text.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.email_preview_detail);

		mToolbar.setNavigationIcon(R.drawable.return_btn);

		mToolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mOperationBlackListBtn = (TextView) findViewById(R.id.cloud_info_blacklist);
		mOperationBlackListBtn.setOnClickListener(this);
		mSendNote = (ImageView) findViewById(R.id.iv_send_note);
		mDialPhone = (ImageView) findViewById(R.id.iv_dial_phone);
		mDialFixedTelePhone = (ImageView) findViewById(R.id.iv_fixed_telephone_dial_phone);
		mSendEmail = (ImageView) findViewById(R.id.iv_email);
		mSendEmail.setOnClickListener(this);
		mDialPhone.setOnClickListener(this);
		mDialFixedTelePhone.setOnClickListener(this);
		mSendNote.setOnClickListener(this);
		mImageViewHead = (ImageView) findViewById(R.id.iv_contact_info_head);
		mTextViewName = (TextView) findViewById(R.id.tv_contact_info_name);
		mTextViewDepartment = (TextView) findViewById(R.id.tv_contact_info_department);
		mTextViewPhoneNum = (TextView) findViewById(R.id.txt_mainphone);
		mSendMessageLayout = (RelativeLayout) findViewById(R.id.layout_send_message);
		mSendMessageLayout.setOnClickListener(this);
		mFixedTelephone = (TextView) findViewById(R.id.fixed_telephone);
		mDepartment = (TextView) findViewById(R.id.info_department);
		mAddress = (TextView) findViewById(R.id.info_address);
		mEmail = (TextView) findViewById(R.id.info_email);
		mPosition = (TextView) findViewById(R.id.info_position);
		mCompanyProfile = (TextView) findViewById(R.id.info_company_profile);

		mAddView = (TextView) findViewById(R.id.cloud_info_add);
		mAddView.setOnClickListener(this);
		// Default label; it switches to the remove string only when a local blacklist record
		// exists, and onClick later compares this label to choose "add" or "del".
		mOperationBlackListBtn.setText(R.string.pull_into_blacklist);
		// Draws the intent copy right away so the card is filled before the server refresh in
		// updateUserInfo returns.
		showData();
		// 是自己显示，不显示发短信，添加到常用联系人
		if (transferUserInfo.getUserId().equals(
				SGWConnectionManager.getCurrentUserId())) {
			// Own card: blacklisting, common-contact toggling and chatting with oneself are
			// hidden.
			mOperationBlackListBtn.setVisibility(View.GONE);
			mAddView.setVisibility(View.GONE);
			mSendMessageLayout.setVisibility(View.GONE);
		} else {
			// 判断黑名单状态并设置相应字符串
			if (!SGWChatDB.getInstance().getMyBackInfo(
					transferUserInfo.getUserId()).isEmpty()) {
				// Only the local database is consulted here, so the label reflects what this
				// device recorded.
				mOperationBlackListBtn.setText(R.string.remove_blacklist);
			}
			// 判断添加状态并设置相应字符串
			if (!isContact(transferUserInfo.getUserId())) {
				mAddView.setText(R.string.add_from_the_common_contact);
				// The flag sent to the server mirrors the local common-contact state: "0" when not
				// a common contact, "1" when it is.
				updateUserInfo("0");
			} else {
				mAddView.setText(R.string.removed_from_the_common_contact);
				updateUserInfo("1");
			}

		}
	}

	/**
	 * Fetches a fresh user in the background; a non-null result replaces transferUserInfo and
	 * redraws through showData, which also reloads the portrait. A null result leaves the intent
	 * copy on screen.
	 */
	private void updateUserInfo(final String isCommon) {
		addAsyncTask(new SafeAsyncTask<String, Void, SGWUser>() {

			@Override
			protected SGWUser doInBackground(String... params) throws Exception {
				SGWUser user = SGWContactManager.getInstance()
						.getUpdatedContactFromServer(
								transferUserInfo.getUserId(), isCommon);
				if (user != null) {
					return user;
				}
				return null;
			}

			@Override
			protected void onSuccess(SGWUser t) throws Exception {
				super.onSuccess(t);
				if (t != null) {
					transferUserInfo = t;
					showData();
				}

			}
		});

	}

	/**
	 * Renders the header and detail rows from transferUserInfo; it runs once from initView and
	 * again after a refresh, so each branch sets every field and icon it controls.
	 */
	private void showData() {
		// 名片头像
		getPortrait();
		// 名片姓名
		mTextViewName.setText(transferUserInfo.getName());
		// 名片部门
		if (StringUtil.isEmpty(transferUserInfo.getDepartment())) {
			mTextViewDepartment.setText(DEPARTMENT_NO);
		} else {
			mTextViewDepartment.setText(DEPARTMENT_NO.concat(transferUserInfo
					.getDepartment()));
		}
		// 权限判断

		if (!transferUserInfo.getUserId().equals(
				SGWConnectionManager.getCurrentUserId())
				&& SGWConnectionManager.getLoginInfo()
						.getIsForceViewPrivate().equals("0")
				&& transferUserInfo.getIsForcePubInfo().equals("0")
				&& transferUserInfo.getIsOpenOwnerPrivate().equals("0")) {
			// Reached only when all four hold: the card is not the viewer's own, the login's
			// IsForceViewPrivate is "0", and the user's IsForcePubInfo and IsOpenOwnerPrivate are
			// both "0". If any of those flags is "1", for example the viewer's own
			// IsForceViewPrivate, the full details are shown instead.
			mTextViewPhoneNum.setText(R.string.unpublished);
			mFixedTelephone.setText(R.string.unpublished);
			mDepartment.setText(R.string.unpublished);
			mAddress.setText(R.string.unpublished);
			mEmail.setText(R.string.unpublished);
			mPosition.setText(R.string.unpublished);
			mDialPhone.setVisibility(View.GONE);
			mDialFixedTelePhone.setVisibility(View.GONE);
			mSendEmail.setVisibility(View.GONE);
			mSendNote.setVisibility(View.GONE);
		} else {
			// Icons are set back to VISIBLE because an earlier render of the same screen may have
			// hidden them.
			mTextViewPhoneNum.setText(transferUserInfo.getMobilephone1());
			mFixedTelephone.setText(transferUserInfo.getTelephone());
			mDepartment.setText(transferUserInfo.getDepartment());
			mAddress.setText(transferUserInfo.getAddress());
			mEmail.setText(transferUserInfo.getEmail());
			mPosition.setText(transferUserInfo.getPositonName());
			mDialPhone.setVisibility(View.VISIBLE);
			mDialFixedTelePhone.setVisibility(View.VISIBLE);
			mSendEmail.setVisibility(View.VISIBLE);
			mSendNote.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_cloud_address_info;
	}

	/**
	 * 获取头像
	 */
	private void getPortrait() {
		// Loads the portrait in the background, with the default avatar drawable passed as a
		// fallback resource, and shows the result in onSuccess.
		addAsyncTask(new SafeAsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) throws Exception {
				return SGWPortraitManager.getInstance().getPortrait(
						transferUserInfo.getUserId(), getResources(),
						R.drawable.cab_list_ico_default_ava,
						SGWPortraitManager.PortraitType.person);
			}

			@Override
			protected void onSuccess(Bitmap t) throws Exception {
				super.onSuccess(t);
				mImageViewHead.setImageBitmap(t);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the toolbar shows no menu items.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_send_message:
			// A user not yet stored locally is inserted with "0", the same value updateUserInfo
			// sends for a non-common contact, before chat opens.
			if (SGWChatDB.getInstance().getUser(transferUserInfo.getUserId()) == null) {
				SGWChatDB.getInstance().insertOrReplaceContactWithUser(
						transferUserInfo, "0");
			}
			startChatActivity();
			break;
		case R.id.iv_send_note:
			// Both the SMS and dial cases do nothing for an empty number; ACTION_DIAL only opens
			// the dialer with the number filled in and does not place the call.
			mPhoneNum = transferUserInfo.getMobilephone1();
			if (!SGWStringUtil.isEmpty(mPhoneNum)) {
				Intent smsIntent = new Intent();
				smsIntent.setAction(Intent.ACTION_SENDTO);
				smsIntent.setData(Uri.parse("smsto:" + mPhoneNum));
				startActivity(smsIntent);
			}
			break;
		case R.id.iv_dial_phone:
			mPhoneNum = transferUserInfo.getMobilephone1();
			if (!SGWStringUtil.isEmpty(mPhoneNum)) {
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + mPhoneNum));
				startActivity(callIntent);
			}
			break;

		case R.id.iv_fixed_telephone_dial_phone:
			// The fixed-line icon dials the telephone field, not the mobile number.
			mPhoneNum = transferUserInfo.getTelephone();
			if (!SGWStringUtil.isEmpty(mPhoneNum)) {
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + mPhoneNum));
				startActivity(callIntent);
			}
			break;
		case R.id.cloud_info_add:

			// The choice is made from the local common-contact table at click time, not from the
			// button label.
			if (!isContact(transferUserInfo.getUserId())) {
				addContact();
			} else {
				deleteContact();
			}
			break;
		case R.id.cloud_info_blacklist:
			// The label is the state here, so it must stay in step with the local blacklist
			// record, which the task's onSuccess keeps by updating both together.
			if (mOperationBlackListBtn.getText().equals(
					getString(R.string.remove_blacklist))) {
				operationBlackList("del");

			} else {
				operationBlackList("add");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a blocking progress dialog, posts toUserId, the login token and opType ("add" or
	 * "del") to the blacklist URL, and parses the JSON reply into a Map. Both onSuccess and
	 * onException dismiss the dialog.
	 */
	private void operationBlackList(final String opType) {
		mDialog = ProgressDialog.show(this, "", "请稍候......");

		addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {

			@Override
			protected Map<?, ?> doInBackground(String... params)
					throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("toUserId", transferUserInfo.getUserId());
				map.put("token", SGWConnectionManager.getLoginInfo().getToken());
				map.put("opType", opType);
				String reponse = SGWHTTPUtil.postJSON(
						SGWChat.getWebUrlProvider().getOpBlackNameListUrl(),
						map);
				return SGWJSONUtil.json2Obj(reponse, Map.class);
			}

			@Override
			protected void onSuccess(Map<?, ?> t) throws Exception {
				super.onSuccess(t);
				mDialog.dismiss();
				// Only resultCode "0" changes local state and the label; any other code just
				// closes the dialog with no message.
				if (((String) t.get("resultCode")).equals("0")) {
					if (opType.equals("add")) {
						// The saved id, name and portrait URL form the local record that initView
						// later checks through getMyBackInfo.
						Map<String, String> data = new HashMap<String, String>();
						data.put("userId", transferUserInfo.getUserId());
						data.put("name", transferUserInfo.getName());
						data.put("portraitUrl",
								transferUserInfo.getPortraitUrl());
						SGWChatDB.getInstance().saveMyBackInfo(data);
						Toast.makeText(CloudAddressInfoActivity.this,
								getString(R.string.add_success),
								Toast.LENGTH_SHORT).show();
						mOperationBlackListBtn
								.setText(R.string.remove_blacklist);
					} else {
						mOperationBlackListBtn
								.setText(R.string.pull_into_blacklist);
						Toast.makeText(CloudAddressInfoActivity.this,
								getString(R.string.remove_success),
								Toast.LENGTH_SHORT).show();
						SGWChatDB.getInstance().deleteMyBackInfo(
								transferUserInfo.getUserId());
					}
				}

			}

			@Override
			protected void onException(Exception e) {
				mDialog.dismiss();
				// Only network errors produce a message; any other exception just closes the
				// progress dialog.
				if (e instanceof SGWWebException) {
					if (SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e)
							.getErrorType()) {
						Toast.makeText(CloudAddressInfoActivity.this,
								R.string.network_not_available,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * The user id is passed as both userId and userJid; this screen finishes so going back from
	 * chat skips the card.
	 */
	private void startChatActivity() {
		Intent msgIntent = new Intent(this, ChattingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userId", transferUserInfo.getUserId());
		bundle.putString("userJid", transferUserInfo.getUserId());
		bundle.putString("chatType", SGWMessage.ChatType.CHAT.getName());
		msgIntent.putExtras(bundle);
		startActivity(msgIntent);
		this.finish();
	}

	/**
	 * Asks for confirmation first; cancelling or touching outside leaves the contact unchanged.
	 */
	private void deleteContact() {
		new AlertDialog.Builder(this)
				.setMessage(
						"将" + transferUserInfo.getName() + "移出常用联系人?")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								// 关闭對話框
								dialog.cancel();

								// Removal is only broadcast to contact listeners, with -1 and no
								// value, marked as the user's own. This screen then closes rather
								// than updating its own button.
								SGWContactManager.getInstance().addInitiativeRemovedContactJid(transferUserInfo.getUserId());
								SGWContactManager
										.getInstance()
										.fireContactListeners(
												transferUserInfo.getUserId(),
												-1,
												null);
								CloudAddressInfoActivity.this.finish();

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								// 关闭對話框
								dialog.cancel();
							}
						}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * After confirmation, fires the contact listeners with 1 and "1" inside a background task, and
	 * closes this screen only when that task succeeds. An exception leaves the screen open, since
	 * onException only calls the parent.
	 */
	private void addContact() {
		new AlertDialog.Builder(this)
				.setMessage(
						"添加" + transferUserInfo.getName() + "到常用联系人?")
				.setPositiveButton(R.string.add,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								// 关闭對話框
								dialog.cancel();

								addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {

									@Override
									protected Boolean doInBackground(
											String... params) throws Exception {
										SGWContactManager
												.getInstance()
												.fireContactListeners(
														transferUserInfo
																.getUserId(),
														1,
														"1");
										return true;
									}

									@Override
									protected void onException(Exception e) {
										super.onException(e);
									}

									@Override
									protected void onSuccess(Boolean t)
											throws Exception {
										super.onSuccess(t);
										CloudAddressInfoActivity.this.finish();
									}

								});

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								// 关闭對話框
								dialog.cancel();
							}
						}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * The viewer's own id always counts as a contact, even with no common-user row, so an own card
	 * is never offered "add".
	 */
	private boolean isContact(String contactId) {
		return contactId.equals(SGWConnectionManager.getCurrentUserId())
				|| SGWChatDB.getInstance().getCommonUser(contactId) != null;
	}

	/**
	 * Builds a chooser with a dial item and, when itemSize is 2, an SMS item; itemSize 0 throws on
	 * items[0], and sizes above 2 leave null entries. Item 0 dials and item 1 texts mPhoneNum as
	 * it stands when the item is tapped.
	 */
	private void showCallDialog(int itemSize) {
		String[] items = new String[itemSize];
		items[0] = getResources().getString(R.string.call_phone) + " "
				+ mPhoneNum;
		if (itemSize == 2) {
			items[1] = getResources().getString(R.string.send_sms_message);
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.news_context_select)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent callIntent = new Intent();
							callIntent.setAction(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:" + mPhoneNum));
							startActivity(callIntent);
							break;
						case 1:
							Intent smsIntent = new Intent();
							smsIntent.setAction(Intent.ACTION_SENDTO);
							smsIntent.setData(Uri.parse("smsto:" + mPhoneNum));
							startActivity(smsIntent);
							break;
						}

					}
				}).show().setCanceledOnTouchOutside(true);
	}

}
