/*
 * Lets the user bind a new email account or re-enter the password of the account already bound,
 * chosen by the "type" extra. Each text change refreshes the fields' clear icons and the button
 * state; tapping the button checks the address format and looks up SMTP and POP3 servers for the
 * domain in local resource arrays. If the domain is not listed (new binding only), a remote lookup
 * supplies the servers. Credentials are then checked through EmailSender and posted to the server,
 * and a "0" result is saved to SGWChatDB before the activity finishes with a result code.
 * sendingServer and acceptServer are shared between the lookup, the background tasks and the save
 * step.
 */
package com.lanravan.xzh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.email.EmailSender;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	添加邮箱
 */
public class AddMailActivity extends BaseActivity implements View.OnClickListener{

	private EditText account;
	private EditText password;
	private Button addEmail;
	private TextView tips;
	private Toolbar mToolbar;
	private TextView mTitle;
	private ProgressDialog dialog;
	private String addEmailUrl;
	private String searchEmailServerUrl;
	private int type;// 0:表示重新绑定 1:表示绑定新邮箱
	private boolean isExist;
	/**
	 * Read as parallel arrays: the domain at index i of emailStuff pairs with the SMTP host at
	 * smtpItems[i] and the POP3 host at popItems[i].
	 */
	private String[] smtpItems, popItems, emailStuff;
	/**
	 * Filled by the bound account's settings (rebind), the local table, or the remote lookup on a
	 * background thread; used by EmailSender validation and stored on success.
	 */
	private String sendingServer;
	private String acceptServer;
	private String dialogMessage;
	/**
	 * Captured on each button click and read again later by the tasks' onSuccess callbacks.
	 */
	private String emailaccount, emailpassword, address;

	/**
	 * Shared by both fields, so editing either one refreshes both clear icons and the button
	 * state.
	 */
	private TextWatcher tbxTextChanged = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			clearImageBound();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			addBtnStyle();
		}
	};

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// initToolbar runs before initview because in rebind mode initview overwrites the title
		// text on mTitle, which initToolbar must have looked up first.
		super.doOnCreate(savedInstanceState);
		initToolbar();
		initview();
	}
	
	/**
	 * The Toolbar's own title is blanked so that only the custom mTitle TextView shows text; the
	 * navigation icon simply finishes the activity.
	 */
	private void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.add_mail);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initview(){
		// getInt returns 0 when "type" is absent, which selects rebind mode; getExtras() returns
		// null if the Intent has no extras at all.
		type = getIntent().getExtras().getInt("type");
		account = (EditText)findViewById(R.id.add_mail_account);
		password = (EditText)findViewById(R.id.add_mail_pwd);
		addEmail = (Button)findViewById(R.id.add_email_btn);
		tips = (TextView) findViewById(R.id.add_mail_tips);
		account.addTextChangedListener(tbxTextChanged);
		password.addTextChangedListener(tbxTextChanged);
		account.setOnTouchListener(accountTouch);
		password.setOnTouchListener(pwdTouch);
		addEmail.setOnClickListener(this);
		smtpItems = getResources().getStringArray(R.array.email_server_address_smtp);
		popItems = getResources().getStringArray(R.array.email_server_address_pop3);
		emailStuff = getResources().getStringArray(R.array.email_address_stuff);
		// Sets the initial icons and button state; in rebind mode the later account.setText also
		// fires the watcher, which runs both again.
		clearImageBound();
		addBtnStyle();
		// Rebind mode: the address is shown as a fixed label, while the hidden EditText still
		// holds it so addBtnStyle and onClick can read it. The servers come from the bound
		// account, and searchEmailServerUrl is left unset because onClick never starts the remote
		// lookup when type is 0.
		if (type == 0){
			TextView account_upPwd = (TextView)findViewById(R.id.add_mail_account_pwd);
			account_upPwd.setText(SGWConnectionManager.getBundEmail());
			account_upPwd.setVisibility(View.VISIBLE);
			account.setText(SGWConnectionManager.getBundEmail());
			account.setVisibility(View.GONE);
			mTitle.setText(R.string.email_synchronize_password);
			addEmailUrl = SGWChat.getWebUrlProvider().getEmailReportPassword();
			addEmail.setText(getString(R.string.ok));
			tips.setText(getResources().getString(R.string.email_add_text_tips));
			dialogMessage = getResources().getString(R.string.email_confirm_password_dialog);
			sendingServer = SGWConnectionManager.getBundEmailSmtpServerAddr();
			acceptServer = SGWConnectionManager.getBundEmailPopServerAddr();
		}else{
			searchEmailServerUrl = SGWChat.getWebUrlProvider().getSerchEmailServerUrl();
			addEmailUrl = SGWChat.getWebUrlProvider().getEmailRemindBindingUrl();
			dialogMessage = getResources().getString(R.string.email_add_dialog);
		}
	}
	
	/**
	 * Each field always keeps its leading icon; the trailing delete icon appears only while the
	 * field has text, matching the zone the touch listeners treat as "clear".
	 */
	private void clearImageBound(){
		if (account.length() > 0){
			account.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_email), 
					null, getResources().getDrawable(R.drawable.login_label_delete), null);
		}else{
			account.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_email), 
					null, null, null);
		}
		if (password.length() > 0){
			password.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_password), 
					null, getResources().getDrawable(R.drawable.login_label_delete), null);
		}else{
			password.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_password), 
					null, null, null);
		}
	}
	
	/**
	 * The button is enabled only while both fields are non-empty; in rebind mode the account is
	 * prefilled, so only the password decides.
	 */
	private void addBtnStyle(){
		if (account.length() > 0 && password.length() > 0){
			addEmail.setEnabled(true);
			addEmail.setBackgroundResource(R.drawable.add_email_blue);
		}else{
			addEmail.setEnabled(false);
			addEmail.setBackgroundResource(R.drawable.add_email_gray);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_add_mail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_email_btn:
			// Only the account is trimmed; the password is sent exactly as typed, spaces included.
			emailaccount = account.getText().toString().trim();
			emailpassword = password.getText().toString();
			if (isEmail(emailaccount)){
				address = emailaccount.substring(emailaccount.indexOf("@")+1, emailaccount.length());
				// getServerAddress is evaluated first in every mode, so in rebind mode a listed
				// domain replaces the bound servers with the table entries before binding.
				if (getServerAddress(address) || type == 0){
					bundEmail();
				}else{
					getEmailServerFromRemot();
				}
			}else{
				Toast.makeText(this, getResources().getString(R.string.email_add_invalid_format), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The task receives {account, password}. The credentials are first checked against the SMTP
	 * server; a failed check returns the local code "1001" without contacting the backend.
	 * Otherwise it posts token, email and password to addEmailUrl and returns the backend's
	 * resultCode.
	 */
	private void bundEmail() {
		dialog = ProgressDialog.show(this, null,
				dialogMessage);
		addAsyncTask(new SafeAsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params)
					throws SGWWebException {
				EmailSender sender = new EmailSender();
				sender.setProperties(sendingServer, "", params[0], params[1]);
				String rtnCode;
				if (!sender.validationEmail(sendingServer, params[0], params[1])){
					rtnCode = "1001";
				}else{
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("token", SGWConnectionManager.getLoginInfo().getToken());
					param.put("email", params[0]);
					param.put("password", params[1]);
					String response = SGWHTTPUtil.postJSON(addEmailUrl, param);
					Map rtnMap = SGWJSONUtil.json2Obj(response, Map.class);
					// A response without "resultCode" yields null, which matches no branch in
					// onSuccess and shows the generic failure toast.
					rtnCode = (String) rtnMap.get("resultCode");
				}
				return rtnCode;
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				dialog.dismiss();
				if ("0".equals(t)){
					Intent intent = new Intent(AddMailActivity.this, EMailRemindActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("account", emailaccount);
					intent.putExtras(bundle);
					// In add mode acceptServer is looked up again by domain. The loop has no
					// break, so the last matching entry wins; with no match, the value from the
					// remote lookup stays.
					if (type == 1){
						for (int i = 0; i < emailStuff.length; i++){
							if (emailStuff[i].equals(address)){
								acceptServer = popItems[i];
							}
						}
						SGWChatDB.getInstance().saveEmailInformation(emailaccount, emailpassword, sendingServer, acceptServer, "1");
						Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_success), Toast.LENGTH_SHORT).show();
						// Result 1 means a new binding and 3 a password sync; the Intent only
						// carries "account" back to the caller through setResult and is never
						// started.
						setResult(1, intent);
					}else{
						SGWChatDB.getInstance().updateEmailInformation(1);
						SGWChatDB.getInstance().updateEmailInformationPwd(emailpassword);
						Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_synchronize_success), Toast.LENGTH_SHORT).show();
						setResult(3, intent);
					}
					SGWConnectionManager.addCurUserBundEmail();
					finish();
				}else if ("1004001".equals(t)){
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_existing), Toast.LENGTH_SHORT).show();
				}else if ("1001".equals(t)){
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_tips), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_failure), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				// Only network errors get their own toast; any other exception goes to
				// SafeAsyncTask's default handling.
				if (e instanceof SGWWebException
						&& SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
					Toast.makeText(AddMailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				}else{
					super.onException(e);
				}
			}
		}, new String[]{emailaccount, emailpassword});
	}

	/**
	 * Used only for new bindings whose domain is not in the local table. It posts the credentials
	 * plus the app name to searchEmailServerUrl. A non-"0" resultCode becomes the local code
	 * "1004002", and an authResult of "fail" becomes "1001". Otherwise it stores the returned
	 * servers, updates the dialog text, then validates and binds the same way bundEmail does.
	 */
	private void getEmailServerFromRemot() {
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.email_server_search_prompt));
		addAsyncTask(new SafeAsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params)
					throws SGWWebException {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("token", SGWConnectionManager.getLoginInfo().getToken());
				param.put("email", params[0]);
				param.put("password", params[1]);
				param.put("appName", getResources().getString(R.string.app_name));
				String response = SGWHTTPUtil.postJSON(searchEmailServerUrl, param);
				Map resultMap = SGWJSONUtil.json2Obj(response, Map.class);
				String rtnCode = null;
				if (resultMap != null) {
					if (!((String)resultMap.get("resultCode")).equals("0")){
						rtnCode = "1004002";
						return rtnCode;
					}
					acceptServer = resultMap.get("pop3Server").toString();
					sendingServer = resultMap.get("smtpServer").toString();
					if (resultMap.get("authResult") != null){
						if ("fail".equals(resultMap.get("authResult").toString())){
							return "1001";
						}
					}
				}
				// The Message goes to handle, which was created on the main thread, so the dialog
				// text changes on the UI thread while this task keeps running.
				Bundle b = new Bundle();
				b.putString("key", "searchCmplt");
				Message msg = new Message();
				msg.setData(b);
				handle.sendMessage(msg);
				EmailSender sender = new EmailSender();
				sender.setProperties(sendingServer, "", params[0], params[1]);
				if (!sender.validationEmail(sendingServer, params[0], params[1])){
					rtnCode = "1001";
				}else{
					// Reuses the lookup's parameter map, so the bind request also carries
					// "appName".
					response = SGWHTTPUtil.postJSON(addEmailUrl, param);
					Map rtnMap = SGWJSONUtil.json2Obj(response, Map.class);
					rtnCode= (String) rtnMap.get("resultCode");
				}
				return rtnCode;
			}

			@Override
			protected void onSuccess(String t) throws Exception {
				super.onSuccess(t);
				dialog.dismiss();
				if ("0".equals(t)){
					Intent intent = new Intent(AddMailActivity.this, EMailRemindActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("account", emailaccount);
					intent.putExtras(bundle);
					if (type == 1){
						for (int i = 0; i < emailStuff.length; i++){
							if (emailStuff[i].equals(address)){
								acceptServer = popItems[i];
							}
						}
						SGWChatDB.getInstance().saveEmailInformation(emailaccount, emailpassword, sendingServer, acceptServer, "1");
						Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_success), Toast.LENGTH_SHORT).show();
						setResult(1, intent);
					}else{
						SGWChatDB.getInstance().updateEmailInformation(1);
						SGWChatDB.getInstance().updateEmailInformationPwd(emailpassword);
						Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_synchronize_success), Toast.LENGTH_SHORT).show();
						setResult(3, intent);
					}
					SGWConnectionManager.addCurUserBundEmail();
					finish();
				}else if ("1004001".equals(t)){
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_existing), Toast.LENGTH_SHORT).show();
				}else if ("1004002".equals(t)){
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_server_search_fail_prompt), Toast.LENGTH_SHORT).show();
				}else if ("1001".equals(t)){
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_tips), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(AddMailActivity.this, getResources().getString(R.string.email_add_failure), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				if (e instanceof SGWWebException
						&& SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
					Toast.makeText(AddMailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				}else{
					super.onException(e);
				}
			}
		}, new String[]{emailaccount, emailpassword});
	}

	/**
	 * Every message must carry a "key" string in its data, because equals is called on it
	 * directly; only "searchCmplt" changes the dialog text.
	 */
	public Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.getData().getString("key").equals("searchCmplt")) {
				dialog.setMessage(getResources().getString(R.string.email_server_search_success_prompt));
			}
		}
	};

	/**
	 * The domain must equal an entry exactly (String.equals is case-sensitive); the first match
	 * sets both servers, and no match leaves them unchanged and returns false.
	 */
	private boolean getServerAddress(String address) {
		boolean exists = false;
		for (int i = 0; i < emailStuff.length; i++) {
			if (emailStuff[i].equals(address)) {
				sendingServer = smtpItems[i];
				acceptServer = popItems[i];
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	private static boolean isEmail(String strEmail) {
	    String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(strEmail);
	    return m.matches();
	}
	
	// Width in pixels of the clear-text zone at the right edge of the input fields
	private static final int deleteZoneWidth = 155;
	/**
	 * On ACTION_UP inside the right-hand zone of a non-empty field, the text is cleared and the
	 * event is still passed to the EditText while its input type is TYPE_NULL, and the original
	 * type is restored afterwards. For a 600-pixel-wide field the zone is x > 445. Any other
	 * event, or a tap outside the zone, falls through to default, calls performClick and returns
	 * false so the EditText handles it normally.
	 */
	private View.OnTouchListener accountTouch = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - deleteZoneWidth){
					if (!TextUtils.isEmpty(account.getText())){
						account.setText("");
						int cacheInputType = account.getInputType();
						account.setInputType(InputType.TYPE_NULL);
						account.onTouchEvent(event);
						account.setInputType(cacheInputType);
						consumed = true;
						break;
					}
				}
			default:
				v.performClick();
				break;
			}
			return consumed;
		}
		
	};
	
	/**
	 * Same clear-zone behaviour as accountTouch, applied to the password field; clearing fires the
	 * watcher, which hides the icon and disables the button.
	 */
	private View.OnTouchListener pwdTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - deleteZoneWidth){
					if (!TextUtils.isEmpty(password.getText())){
						password.setText("");
						int cacheInputType = password.getInputType();
						password.setInputType(InputType.TYPE_NULL);
						password.onTouchEvent(event);
						password.setInputType(cacheInputType);
						consumed = true;
						break;
					}
				}
			default:
				
				v.performClick();
				break;
			}
			return consumed;
		}
	};
}
