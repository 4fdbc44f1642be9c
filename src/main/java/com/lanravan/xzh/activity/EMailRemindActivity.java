/*
 * Shows the user's bound mailbox and lets them bind one, re-enter its password, open its settings
 * or unbind it. The screen state is first built from the stored email record, then changed by
 * results from the child screens (request codes 1 to 3), by the unbind server call, and by an
 * "emailAuthFail" common message this activity listens for. The flag field decides where a tap on
 * the account row leads. After a new mailbox is bound, getEmail pulls recent mail over POP3 in the
 * background, stores unseen messages and their attachment info, and posts one summary message into
 * the email conversation.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWCommonMsgManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.EmailAttachInfo;
import com.lanravan.xzh.chat.bean.SGWEmail;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.chat.bean.SGWGeneralMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.listener.SGWCommonMsgListener;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.dto.MyAuthenticator;
import com.lanravan.xzh.email.ReciveOneMail;
import com.lanravan.xzh.fragment.ChatFragment;
import com.sun.mail.pop3.POP3Folder;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * 邮箱提醒
 */
public class EMailRemindActivity extends BaseActivity implements View.OnClickListener, SGWCommonMsgListener {
	private Button addMail, deleteMail;
	private TextView account, isSynchronization, mTitle;
	private View view;
	private RelativeLayout layout;
	private ProgressDialog progressdialog;
	/**
	 * Created with the activity, so it is bound to the thread that constructs it;
	 * onMessageReceived posts through it to change views there.
	 */
	private Handler handler = new Handler();
	/**
	 * 标记当前密码是否输入错误
	 */
	private boolean flag;
	/**
	 * Read once in initview to choose the starting layout; getEmail reads its own fresh copy.
	 */
	private SGWEmail email;
	private Toolbar mToolbar;
	/**
	 * Upper bound on how many of the newest inbox messages getEmail fetches; set in doOnCreate
	 * from a string resource, so that resource must hold a plain integer.
	 */
	private int emailMaxLength;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initToolbar();
		initview();
		// Paired with removeListener in doOnDestroy, so auth-failure messages only reach a live
		// screen.
		SGWCommonMsgManager.getInstance().addListener(this);
		emailMaxLength = Integer.parseInt(getResources().getString(R.string.email_max_length));
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.my_mail);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		account = (TextView) findViewById(R.id.add_mail_textview);
		addMail = (Button) findViewById(R.id.add_mail_btn);
		view = findViewById(R.id.add_mail_view);
		deleteMail = (Button) findViewById(R.id.add_mail_delete);
		isSynchronization = (TextView) findViewById(R.id.email_synchronize_pwd);
		layout = (RelativeLayout) findViewById(R.id.add_mail_relative);

		email = SGWChatDB.getInstance().getEmailInformation();

		// A null account means no mailbox is bound; only then does the row stay hidden and the add
		// button stay visible.
		if (email.getAccount() != null) {
			account.setText(email.getAccount());

			addMail.setVisibility(View.GONE);
			deleteMail.setVisibility(View.GONE);

			// A sync value of "0" marks a failed password: the warning and delete button show, the
			// account text is disabled and flag becomes true.
			if (email.getIsSynchronization().equals("0")) {
				isSynchronization.setVisibility(View.VISIBLE);
				deleteMail.setVisibility(View.VISIBLE);
				account.setEnabled(false);
				flag = true;
			} else {
				isSynchronization.setVisibility(View.GONE);
				deleteMail.setVisibility(View.GONE);
				flag = false;
			}
		} else {
			account.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			flag = false;
		}

		addMail.setOnClickListener(this);
		deleteMail.setOnClickListener(this);
		layout.setOnClickListener(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_email_remind;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_mail_relative:
			// 密码错误时跳转到重新输入密码界面，否则跳转到邮箱设置界面
			if (flag) {
				Intent intentpwd = new Intent(EMailRemindActivity.this, AddMailActivity.class);
				Bundle bundlepwd = new Bundle();
				bundlepwd.putInt("type", 0);
				intentpwd.putExtras(bundlepwd);
				startActivityForResult(intentpwd, 3);
			} else {
				Intent intent1 = new Intent(EMailRemindActivity.this, EmailSettingActivity.class);
				Bundle bundle1 = new Bundle();
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 2);
			}

			break;
		case R.id.add_mail_btn:
			Intent addintent = new Intent(EMailRemindActivity.this, AddMailActivity.class);
			Bundle bundle = new Bundle();
			// Type 1 asks AddMailActivity for a fresh binding, as opposed to type 0 for
			// re-entering the password.
			bundle.putInt("type", 1);
			addintent.putExtras(bundle);
			startActivityForResult(addintent, 1);
			break;
		case R.id.add_mail_delete:
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.news_context_select))

			.setMessage(getResources().getString(R.string.email_delect_tips))

			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Kept in a field so both onSuccess and onException can dismiss it.
					progressdialog = ProgressDialog.show(EMailRemindActivity.this, null, "正在解绑中......");
					addAsyncTask(new SafeAsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) throws Exception {
							String url = SGWChat.getWebUrlProvider().getEmailRemindUnboundUrl();
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("token", SGWConnectionManager.getLoginInfo().getToken());
							// params[0] is the account text passed as the task argument after the
							// anonymous task below.
							param.put("email", params[0]);
							String response = SGWHTTPUtil.postJSON(url, param);

							Map<String, String> rtnMap = SGWJSONUtil.json2Obj(response, Map.class);
							// The server's resultCode string is the task result; onSuccess treats
							// only "0" as success.
							String rtnCode = rtnMap.get("resultCode");
							return rtnCode;
						}

						protected void onSuccess(String t) throws Exception {
							super.onSuccess(t);
							progressdialog.dismiss();
							if ("0".equals(t)) {
								// On success, local data is removed in order: account record,
								// stored mail, the email conversation's messages, then the
								// conversation itself.
								SGWChatDB.getInstance().deleteEmailInformation(account.getText().toString());
								SGWChatDB.getInstance().deleteAllEmailMessage(account.getText().toString());
								SGWChatManager.getInstance().removeAllMessages("email@msgtestsvr.com");
								SGWChatManager.getInstance().removeOneConversation("email@msgtestsvr.com");
								Toast.makeText(EMailRemindActivity.this, getString(R.string.unbundling_success), Toast.LENGTH_SHORT)
										.show();
								layout.setVisibility(View.GONE);
								view.setVisibility(View.GONE);
								addMail.setVisibility(View.VISIBLE);
								deleteMail.setVisibility(View.GONE);
								// Clearing the bound email also matters to a running getEmail,
								// which checks getBundEmail on its last message and deletes local
								// data if it is gone.
								SGWConnectionManager.clearCurUserBundEmail();
							} else {
								Toast.makeText(EMailRemindActivity.this, getString(R.string.unbundling_failure), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						protected void onException(Exception e) {
							progressdialog.dismiss();
							// Network failures get a specific toast; any other exception goes to
							// the base task's handling.
							if (e instanceof SGWWebException && SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
								Toast.makeText(getApplicationContext(), R.string.network_not_available, Toast.LENGTH_LONG).show();
							} else {
								super.onException(e);
							}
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

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();
		SGWCommonMsgManager.getInstance().removeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; any other result is expected to carry extras for codes
		// 1 and 3.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
			// Both a new binding (1) and a re-entered password (3) return the account name and
			// reset the screen to the normal bound state with flag false.
			case 3:
				Bundle bundle = data.getExtras();
				account.setText(bundle.getString("account"));
				account.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				addMail.setVisibility(View.GONE);
				account.setEnabled(true);
				deleteMail.setVisibility(View.GONE);
				isSynchronization.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				flag = false;
				// Only a new binding fetches mail; the current message ids are snapshotted first
				// so getEmail can skip messages already stored.
				if (requestCode == 1) {
					ChatFragment.allMessageId = ChatFragment.getAllMessageId();
					getEmail();
				}

				break;

			// Returning from settings with a result shows the unbound layout, with only the add
			// button visible.
			case 2:
				layout.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				addMail.setVisibility(View.VISIBLE);
				deleteMail.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	}

	// 获取邮件数据
	public void getEmail() {
		addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) throws Exception {
				Folder folder = null;
				Store store = null;
				try {
					SGWEmail email = SGWChatDB.getInstance().getEmailInformation();
					// These keys go into the process-wide system properties, so they stay set for
					// later sessions in the same process.
					Properties props = System.getProperties();
					props.put("mail.pop3.host", email.getAcceptServer());
					props.put("mail.pop3.starttls.enable", "true");
					props.put("mail.smtp.host", email.getSendingServer());
					props.put("mail.smtp.auth", "true");
					props.put("mail.store.protocol", "pop3");
					// The stored account and password are given to the session through the
					// authenticator, so the no-argument connect uses them.
					MyAuthenticator auth = new MyAuthenticator(email.getAccount(), email.getPassword());
					Session session = Session.getInstance(props, auth);
					store = session.getStore("pop3");
					store.connect();
					folder = store.getFolder("INBOX");
					folder.open(Folder.READ_WRITE);
					int msgcount = folder.getMessageCount();
					// An empty inbox ends the task with false before any message is read.
					if (msgcount <= 0)
						return false;
					Message[] message = null;
					// Only the newest emailMaxLength messages are taken, e.g. 50 messages with a
					// limit of 20 gives the range 31 to 50, which is 20 messages.
					if (msgcount > emailMaxLength) {
						message = folder.getMessages(folder.getMessageCount() - (emailMaxLength - 1), folder.getMessageCount());
					} else {
						message = folder.getMessages();
					}

					if (message.length > 0) {
						System.out.println("Messages's length: " + message.length);
						for (int i = 0; i < message.length; i++) {
							ReciveOneMail pmm = new ReciveOneMail((MimeMessage) message[i]);
							// 获取邮件内容
							pmm.getMailContent(message[i]);
							SGWEmailMessage emailMessage = new SGWEmailMessage();
							emailMessage.setAccount(email.getAccount());
							emailMessage.setBodyContent(pmm.getBodyText());
							emailMessage.setCarbonCopyAddress(pmm.getMailAddress("cc", true));
							emailMessage.setCarbonCopyName(pmm.getMailAddress("cc", false));
							emailMessage.setEmailSubject(pmm.getSubject());
							emailMessage.setIsnew(true);
							// The POP3 UID serves as the message id, which is what the duplicate
							// check against ChatFragment.allMessageId compares.
							emailMessage.setMessageId(((POP3Folder) folder).getUID(message[i]));
							emailMessage.setRecipientAddress(pmm.getMailAddress("to", true));
							emailMessage.setRecipientName(pmm.getMailAddress("to", false));
							emailMessage.setSecretSendAddress(pmm.getMailAddress("bcc", true));
							emailMessage.setSecretSendName(pmm.getMailAddress("bcc", false));
							emailMessage.setSenderAddress(pmm.getFrom(true));
							emailMessage.setSenderName(pmm.getFrom(false));
							emailMessage.setSentDate(pmm.getSentDate());
							emailMessage.setAttachment(pmm.isContainAttach(message[i]));
							emailMessage.setState(0);

							// Messages whose UID was in the snapshot are neither saved nor added
							// as email contacts again.
							if (!ChatFragment.allMessageId.contains(emailMessage.getMessageId())) {
								SGWChatDB.getInstance().saveEmailMessage(emailMessage);
								ChatFragment.saveEmailContact(emailMessage);
							}

							// Attachment info is read only from multipart messages, one entry per
							// body part that has a disposition.
							if (message[i].isMimeType("multipart/*")) {
								Multipart multipart = (Multipart) message[i].getContent();
								int bodyCounts = multipart.getCount();
								for (int j = 0; j < bodyCounts; j++) {
									BodyPart bodypart = multipart.getBodyPart(j);
									if (bodypart.getDisposition() != null) {
										String filename = bodypart.getFileName();
										// A file name beginning with "=?" is a MIME encoded word
										// and is decoded to readable text.
										if (filename != null && filename.startsWith("=?")) {
											filename = MimeUtility.decodeText(filename);
										}
										if (!ChatFragment.allMessageId.contains(((POP3Folder) folder).getUID(message[i]))) {
											System.out.println("附件" + j + ":文件名" + filename + " 附件大小：" + (bodypart.getSize() / 4 * 3));
											EmailAttachInfo attachInfo = new EmailAttachInfo();
											attachInfo.setAttachmentName(filename);
											attachInfo.setAttachmentNumber(j + "");
											// The stored size is three quarters of the raw part
											// size, by integer division, e.g. 402 becomes 402 / 4
											// * 3 = 300.
											attachInfo.setAttachmentSize((bodypart.getSize() / 4 * 3) + "");
											attachInfo.setMessageId(((POP3Folder) folder).getUID(message[i]));
											SGWChatDB.getInstance().saveEmailAttachments(attachInfo);
										}
									}
								}
							}
							// Work for the last message in the range runs once per fetch, after
							// every message has been processed.
							if (i == message.length - 1) {

								// While an email is still bound, one unread general message
								// carrying the last mail's id, time, sender and subject is saved,
								// and the email chat is recorded as a common-message chat.
								if (SGWConnectionManager.getBundEmail() != null) {
									SGWMessage sgwMessage = new SGWMessage();
									sgwMessage.setMsgId(emailMessage.getMessageId());
									sgwMessage.setMsgTime(emailMessage.getSendTimeMil());
									sgwMessage.setBody(emailMessage.getSenderName() + ":" + emailMessage.getEmailSubject());
									sgwMessage.setType(SGWMessage.Type.GENERAL);
									sgwMessage.setStatus(SGWMessage.Status.SELF_UNREAD);
									sgwMessage.setFrom("email@msgtestsvr.com");
									SGWChatDB.getInstance().saveMessage(sgwMessage);
									SGWChatDB.getInstance().saveChat("email@msgtestsvr.com", SGWMessage.ChatType.COMMONMSG);
								} else {
									// If the binding was cleared while fetching, this wipes the
									// local data just stored, as the unbind path does.
									SGWChatDB.getInstance().deleteEmailInformation(emailMessage.getAccount());
									SGWChatDB.getInstance().deleteAllEmailMessage(emailMessage.getAccount());
									SGWChatManager.getInstance().removeAllMessages("email@msgtestsvr.com");
									SGWChatManager.getInstance().removeOneConversation("email@msgtestsvr.com");
								}

							}

						}
					} else {
						Toast.makeText(EMailRemindActivity.this, "没有邮件", Toast.LENGTH_SHORT).show();

					}
				} catch (NoSuchProviderException e) {
					// Every failure is printed and reported as false, so onException here does not
					// see mail errors.
					e.printStackTrace();
					return false;
				} catch (MessagingException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// Folder and store are closed on all paths; close(true) expunges messages
					// flagged as deleted.
					if (folder != null && folder.isOpen()) {
						folder.close(true);
					}
					if (store != null) {
						store.close();
					}
				}
				return true;
			}

			// The true or false result is not used beyond the base class.
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
			}

			@Override
			protected void onException(Exception e) {
				// Only network errors show a toast; all other exceptions pass without a message.
				if (e instanceof SGWWebException && SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
					Toast.makeText(EMailRemindActivity.this, R.string.network_not_available, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 消息接收器，判断当前账号和密码是否输入错误
	@Override
	public void onMessageReceived(SGWMessage message) {
		// Messages are expected to carry a general extension; only the "emailAuthFail" interface
		// name changes the screen.
		SGWGeneralMessageExtension ex = (SGWGeneralMessageExtension) message.getExtension();
		if (ex.getInterfaceName().equals("emailAuthFail")) {
			// The listener may be called off the UI thread, so the view changes go through the
			// handler; they match the password-failure state set in initview.
			handler.post(new Runnable() {

				@Override
				public void run() {
					isSynchronization.setVisibility(View.VISIBLE);
					deleteMail.setVisibility(View.VISIBLE);
					account.setEnabled(false);
					flag = true;
				}
			});
		}

	}
}
