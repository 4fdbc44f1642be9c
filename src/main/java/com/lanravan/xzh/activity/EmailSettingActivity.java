/*
 * Settings screen for the bound email account: it shows the bound address and routes taps to
 * checking mail, writing mail, clearing local email records, or unbinding the account. The account
 * TextView's text is the key that every clear and unbind step reads, so it must hold the address
 * set in initview. Clearing is local only; unbinding first posts to the server and runs the local
 * cleanup only when the reply's resultCode is "0", then returns result code 2 and finishes.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EmailSettingActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar actionBar;
	private TextView checkEmail;
	private TextView writeEmail;
	private TextView removeEmail;
	private Button deleteEmail;
	private TextView account;
	private ProgressDialog progressialog;
	private Toolbar mToolbar;
	private TextView mTitle;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initToolbar();
		initview();
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		// The toolbar's own title is blanked so only mTitle shows the screen name; the navigation
		// icon closes the screen.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.mail_setting);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initview() {
		checkEmail = (TextView) findViewById(R.id.activity_check_email);
		writeEmail = (TextView) findViewById(R.id.activity_write_email);
		removeEmail = (TextView) findViewById(R.id.email_remove_record);
		deleteEmail = (Button) findViewById(R.id.email_delete);
		account = (TextView) findViewById(R.id.email_setting_account);
		// Shows the address from SGWConnectionManager; later dialogs read it back from this view
		// rather than from the manager.
		account.setText(SGWConnectionManager.getBundEmail());
		checkEmail.setOnClickListener(this);
		writeEmail.setOnClickListener(this);
		removeEmail.setOnClickListener(this);
		deleteEmail.setOnClickListener(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_email_setting;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_check_email:
			Intent checkIntent = new Intent(this, CheckEmailActivity.class);
			this.startActivity(checkIntent);
			break;
		case R.id.activity_write_email:
			Intent intent = new Intent(this, WriteEmailActivity.class);
			this.startActivity(intent);
			break;
		case R.id.email_remove_record:
			// After confirmation this touches only local data: message states in SGWChatDB for
			// this account, the fixed email conversation in SGWChatManager, and the downloaded
			// files under the external cache's emailDownload folder for the current user id.
			// show() returns the dialog, so tapping outside it also cancels.
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.news_context_select))
					.setMessage(getResources().getString(R.string.email_empty_record))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SGWChatDB.getInstance().updateEmailMessgaeAllState(account.getText().toString());
							SGWChatManager.getInstance().removeAllMessages("email@msgtestsvr.com");
							SGWChatManager.getInstance().removeOneConversation("email@msgtestsvr.com");
							FileUtils.deleteFile(new File(getExternalCacheDir() + File.separator + "emailDownload" + File.separator
									+ SGWConnectionManager.getCurrentUserId()));
							Toast.makeText(EmailSettingActivity.this, getString(R.string.email_clear_record), Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show().setCanceledOnTouchOutside(true);
			break;
		case R.id.email_delete:
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.news_context_select))
					.setMessage(getResources().getString(R.string.email_delect_tips))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog is dismissed in onSuccess and in onException.
							progressialog = ProgressDialog.show(EmailSettingActivity.this, null, "正在解绑中......");
							EmailSettingActivity.this.addAsyncTask(new SafeAsyncTask<String, Void, String>() {
								@Override
								protected String doInBackground(String... params) throws Exception {
									// Posts the login token and the bound address (params[0], the
									// account text passed below) as JSON, and returns the reply's
									// resultCode field cast to String.
									String url = SGWChat.getWebUrlProvider().getEmailRemindUnboundUrl();
									Map<String, Object> param = new HashMap<String, Object>();
									param.put("token", SGWConnectionManager.getLoginInfo().getToken());
									param.put("email", params[0]);
									String response = SGWHTTPUtil.postJSON(url, param);
									String rtnCode = (String) SGWJSONUtil.json2Obj(response, Map.class).get("resultCode");
									return rtnCode;
								}

								@Override
								protected void onSuccess(String t) throws Exception {
									super.onSuccess(t);
									progressialog.dismiss();
									// Only "0" counts as success; any other code, including a
									// missing one, shows the failure toast and keeps the screen
									// open.
									if ("0".equals(t)) {
										// Removes the account's stored email record and all its
										// messages, then the email conversation, then the bound
										// address held by SGWConnectionManager, before reporting
										// back.
										SGWChatDB.getInstance().deleteEmailInformation(account.getText().toString());
										SGWChatDB.getInstance().deleteAllEmailMessage(account.getText().toString());
										SGWChatManager.getInstance().removeAllMessages("email@msgtestsvr.com");
										SGWChatManager.getInstance().removeOneConversation("email@msgtestsvr.com");
										SGWConnectionManager.clearCurUserBundEmail();
										Toast.makeText(EmailSettingActivity.this, getString(R.string.unbundling_success), Toast.LENGTH_SHORT)
												.show();
										Intent intent=new Intent();
											// Result code 2 with an empty intent goes back to the
											// launching screen.
											setResult(2,intent);
										finish();
									} else {
										Toast.makeText(EmailSettingActivity.this, getString(R.string.unbundling_failure), Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								protected void onException(Exception e) {
									progressialog.dismiss();
									if (e instanceof SGWWebException) {
										// Network failures get their own long toast and stop here;
										// every other exception goes to the SafeAsyncTask default
										// handling.
										if (SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
											Toast.makeText(EmailSettingActivity.this.getApplicationContext(), R.string.network_not_available,
													Toast.LENGTH_LONG).show();
											return;
										}
									}
									super.onException(e);
								}
							}, account.getText().toString());

						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show().setCanceledOnTouchOutside(true);
			break;
		default:
			break;
		}
	}
}
