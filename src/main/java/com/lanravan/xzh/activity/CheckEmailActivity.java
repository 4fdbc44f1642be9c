/*
 * Shows the locally stored email list page by page and lets the user open, delete and fetch mail
 * from a POP3 inbox. doOnCreate loads the first page, works out the page count and registers for
 * push messages. Scrolling onto the footer appends the next page to the shared data list. getEmail
 * downloads the newest inbox messages in the background and stores only those whose UID is not
 * already in ChatFragment.allMessageId, so that set must be refreshed before each call. Afterwards
 * it reloads the first page into the adapter.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.CheckEmailAdapter;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWCommonMsgManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.EmailAttachInfo;
import com.lanravan.xzh.chat.bean.SGWEmail;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.chat.bean.SGWGeneralMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.listener.SGWCommonMsgListener;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.dto.MyAuthenticator;
import com.lanravan.xzh.email.ReciveOneMail;
import com.lanravan.xzh.fragment.ChatFragment;
import com.lanravan.xzh.utils.FileUtils;
import com.sun.mail.pop3.POP3Folder;

import java.io.File;
import java.util.List;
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
 * 获取邮件列表
 * 
 */
public class CheckEmailActivity extends BaseActivity implements
		AbsListView.OnScrollListener, SGWCommonMsgListener {
	private ListView checkListView;
	private CheckEmailAdapter adapter;
	private Handler handler = new Handler();
	private ProgressDialog dialog;
	/**
	 * Reset to false at the start of getEmail and set to true whenever a message is newly saved;
	 * onSuccess reads it to decide whether to show the no-new-mail toast.
	 */
	private boolean flag;// 控制获取邮件过程中是否有新邮件

	/**
	 * Used both as the database row limit per page and as the divisor for totalPage.
	 */
	private int pageDataSize = 10;
	/**
	 * Updated in onScroll. It counts the footer row, so it equals adapter.getCount() exactly when
	 * the footer is on screen.
	 */
	private int lastVisibleIndex;
	private ProgressBar progressBar;
	private TextView refreshTxt;
	/**
	 * currentPage starts at 1 because doOnCreate already loads the first page. The default
	 * totalPage of 2 is always overwritten in doOnCreate.
	 */
	private int currentPage = 1;
	private int totalPage = 2;
	/**
	 * The same list object is handed to the adapter. Page loads append to it in place, while
	 * reloads replace it and pass the new list through setData.
	 */
	private List<SGWEmailMessage> data;
	/**
	 * Read from a string resource and caps how many of the newest inbox messages getEmail
	 * downloads.
	 */
	private int emailMaxLength;

	private Toolbar mToolbar;
	private TextView mTitle;
	private View mLine;
	private ActionBar actionBar;
	private SGWEmailMessage message;

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mLine = findViewById(R.id.line);
		mLine.setVisibility(View.GONE);
		// The title shows the bound email address rather than a fixed label.
		mToolbar.setTitle(SGWConnectionManager.getBundEmail());
		mToolbar.setTitleTextColor(getResources().getColor(R.color.c_FFFFFF));
		mToolbar.setSubtitleTextColor(getResources().getColor(R.color.c_FFFFFF));

		setSupportActionBar(mToolbar);

		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initToolbar();
		initView();

		// The first page is taken from offset 0 with pageDataSize rows.
		data = SGWChatDB.getInstance().getEmailMessagesByWithLimit(pageDataSize,
				0);
		emailMaxLength = Integer.parseInt(getResources().getString(
				R.string.email_max_length));
		int length = SGWChatDB.getInstance().getEmailMessageLength();
		// This is a ceiling division. For example, 25 stored emails give 25/10 = 2 plus 1 = 3
		// pages, and 20 give exactly 2. With 0 emails totalPage is 0, so scrolling never loads
		// more.
		if (length % pageDataSize == 0) {
			totalPage = length / pageDataSize;
		} else {
			totalPage = length / pageDataSize + 1;
		}
		adapter = new CheckEmailAdapter(this, data);
		checkListView.setAdapter(adapter);
		// Registering here lets onMessageReceived start a fetch when the server pushes an email
		// notification.
		SGWCommonMsgManager.getInstance().addListener(this);
		// Created once and reused; only the menu fetch action shows it, while every fetch outcome
		// dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取邮件中......");
	}

	private void initView() {
		checkListView = (ListView) findViewById(R.id.check_email_listview);
		RelativeLayout footView = (RelativeLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.refresh_foot_view, null);
		progressBar = (ProgressBar) footView
				.findViewById(R.id.loading_progress_id);
		refreshTxt = (TextView) footView.findViewById(R.id.loading_remind_txt);
		progressBar.setVisibility(View.INVISIBLE);
		refreshTxt.setVisibility(View.INVISIBLE);
		// The footer is added as not selectable, so item clicks and long clicks only arrive for
		// positions inside data.
		checkListView.addFooterView(footView, null, false);
		checkListView.setOnScrollListener(this);
		checkListView.setOnItemClickListener(clickListener);
		checkListView.setOnItemLongClickListener(longClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* 使用xml填充menu对象 */
		getMenuInflater().inflate(R.menu.actionbar_mail_list_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/* 动作项点击事件的处理 */
		switch (item.getItemId()) {
		case R.id.actionbar_email_write:
			Intent intentWrite = new Intent(CheckEmailActivity.this,
					WriteEmailActivity.class);
			startActivity(intentWrite);
			break;
		case R.id.actionbar_email_setting:
			Intent intentSetting = new Intent(CheckEmailActivity.this,
					EmailSettingActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.actionbar_email_get:
			// The known-UID set is refreshed before fetching because getEmail uses it to skip
			// messages that are already stored.
			ChatFragment.allMessageId = ChatFragment.getAllMessageId();
			dialog.show();
			getEmail();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_check_email;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More rows load only when scrolling stops with the footer visible and pages remain. For
		// example, 10 rows occupy positions 0–9 and the footer is at 10; with firstVisibleItem 3
		// and 8 visible items, lastVisibleIndex is 10, which equals the count.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& currentPage < totalPage) {
			// currentPage is advanced before the task runs, so a second idle event during loading
			// compares against the new page number.
			currentPage++;
			progressBar.setVisibility(View.VISIBLE);
			refreshTxt.setVisibility(View.VISIBLE);
			refreshTxt.setText(R.string.listview_pull_up_loading_hint);
			addAsyncTask(
					new SafeAsyncTask<String, Void, Boolean>() {
						private List<SGWEmailMessage> searchdata;

						@Override
						protected Boolean doInBackground(String... params)
								throws Exception {
							// The offset is the number of rows already loaded, so the query
							// returns the rows immediately after those already shown.
							searchdata = SGWChatDB
									.getInstance()
									.getEmailMessagesByWithLimit(pageDataSize,
											data.size());
							return true;
						}

						@Override
						protected void onSuccess(Boolean result)
								throws Exception {
							progressBar.setVisibility(View.INVISIBLE);
							// Once the last page has been loaded, the footer switches to the
							// all-loaded hint instead of the normal hint.
							if (currentPage >= totalPage) {
								refreshTxt
										.setText(R.string.loading_all_data_hint);
							} else {
								refreshTxt
										.setText(R.string.listview_footer_hint_normal);
							}
							data.addAll(searchdata);
							adapter.notifyDataSetChanged();
						}

					}, new String[] {});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5 with 6 visible items gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();
		SGWCommonMsgManager.getInstance().removeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		switch (requestCode) {
		// Request code 1 comes from the preview started in the click listener. The reload takes as
		// many rows as are currently loaded from offset 0, so read state refreshes without
		// shrinking the list.
		case 1:
			data = SGWChatDB.getInstance().getEmailMessagesByWithLimit(
					data.size(), 0);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			message = data.get(position);
			// The message is marked read (1) in the database before the preview opens. The list
			// shows the change only after the reload in onActivityResult.
			SGWChatDB.getInstance().updateEmailRead(message.getAccount(),
					message.getMessageId(), 1);
			Intent intent = new Intent(CheckEmailActivity.this,
					EmailPreviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("email", message.getAccount());
			bundle.putString("messageId", message.getMessageId());
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
	};

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new AlertDialog.Builder(CheckEmailActivity.this)
					.setTitle(
							getResources().getString(
									R.string.news_context_select))
					.setMessage(
							getResources().getString(
									R.string.email_delete_determine))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The position is captured when the long press happens and is
									// used again when the dialog is confirmed.
									SGWEmailMessage message = data.get(position);
									SGWChatDB.getInstance()
											.updateEmailMessgeState(
													message.getAccount(),
													message.getMessageId());
									// Downloaded files for this message are cached under
									// externalCache/emailDownload/<current user id>/<messageId>,
									// and that directory is removed together with the row.
									FileUtils.deleteFile(new File(
											getExternalCacheDir()
													+ File.separator
													+ "emailDownload"
													+ File.separator
													+ SGWConnectionManager
															.getCurrentUserId()
													+ File.separator
													+ message.getMessageId()));
									// The row is removed from the in-memory list directly after
									// the database state change, so no reload is needed.
									data.remove(position);
									adapter.setData(data);
									adapter.notifyDataSetChanged();
									Toast.makeText(CheckEmailActivity.this,
											getString(R.string.email_delect_toast), Toast.LENGTH_SHORT)
											.show();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show().setCanceledOnTouchOutside(true);
			return true;
		}

	};

	@Override
	protected void doOnRestart() {
		super.doOnRestart();
		// Coming back to the activity reloads the same number of rows from offset 0 so that
		// changes made elsewhere appear.
		if (adapter != null) {
			data = SGWChatDB.getInstance().getEmailMessagesByWithLimit(
					data.size(), 0);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
	}

	public void getEmail() {
		flag = false;
		addAsyncTask(
				new SafeAsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params)
							throws Exception {
						Store store = null;
						Folder folder = null;
						try {
							SGWEmail email = SGWChatDB.getInstance()
									.getEmailInformation();
							// 创建属性
							Properties props = System.getProperties();
							// 设置接收邮件服务器
							props.put("mail.pop3.host",
									email.getAcceptServer());
							// 设置发送邮件服务器
							props.put("mail.smtp.host",
									email.getSendingServer());

							props.put("mail.smtp.auth", "true");

							props.put("mail.store.protocol", "pop3");
							// 设置身份验证信息
							MyAuthenticator auth = new MyAuthenticator(
									email.getAccount(), email.getPassword());
							// 创建邮件会话对象
							Session session = Session.getInstance(props, auth);
							store = session.getStore("pop3");
							store.connect();
							// 创建文件夹对象，获取收件箱
							folder = store.getFolder("INBOX");
							// 以读取-删除模式打开收件箱
							folder.open(Folder.READ_WRITE);
							// 获得收件箱中邮件总数
							int msgcount = folder.getMessageCount();
							// An empty inbox returns false, so onSuccess skips the reload and,
							// with flag still false, shows the no-new-mail toast.
							if (msgcount <= 0) {
								return false;
							}
							Message[] message;
							// Message numbers are 1-based and the range is inclusive. For example,
							// with 120 messages and a cap of 50 this asks for 71 to 120, which is
							// 50 messages.
							if (msgcount > emailMaxLength) {
								message = folder.getMessages(folder
										.getMessageCount()
										- (emailMaxLength - 1), folder
										.getMessageCount());
							} else {
								// 得到收件箱中的所有邮件
								message = folder.getMessages();
							}
							if (message.length > 0) {
								System.out.println("Messages's length: "
										+ message.length);
								for (int i = 0; i < message.length; i++) {
									ReciveOneMail pmm = new ReciveOneMail(
											(MimeMessage) message[i]);
									pmm.getMailContent(message[i]);
									SGWEmailMessage emailMessage = new SGWEmailMessage();
									emailMessage
											.setAccount(email.getAccount());
									emailMessage
											.setBodyContent(pmm.getBodyText());
									emailMessage
											.setCarbonCopyAddress(pmm
													.getMailAddress("cc", true));
									emailMessage
											.setCarbonCopyName(pmm
													.getMailAddress("cc", false));
									emailMessage.setEmailSubject(pmm
											.getSubject());
									emailMessage.setIsnew(true);
									// The POP3 UID serves as the message id. It is the
									// deduplication key against allMessageId, the database key and
									// the name of the attachment cache folder.
									emailMessage
											.setMessageId(((POP3Folder) folder)
													.getUID(message[i]));
									emailMessage
											.setRecipientAddress(pmm
													.getMailAddress("to", true));
									emailMessage
											.setRecipientName(pmm
													.getMailAddress("to", false));
									emailMessage
											.setSecretSendAddress(pmm
													.getMailAddress("bcc", true));
									emailMessage
											.setSecretSendName(pmm
													.getMailAddress("bcc", false));
									emailMessage.setSenderAddress(pmm
											.getFrom(true));
									emailMessage.setSenderName(pmm
											.getFrom(false));
									emailMessage.setSentDate(pmm.getSentDate());
									emailMessage.setAttachment(pmm
											.isContainAttach(message[i]));
									emailMessage.setState(0);
									// Only UIDs not already known are saved and added as contacts.
									// The set is not updated inside this loop.
									if (!ChatFragment.allMessageId
											.contains(emailMessage
													.getMessageId())) {
										SGWChatDB.getInstance()
												.saveEmailMessage(emailMessage);
										ChatFragment
												.saveEmailContact(emailMessage);
										flag = true;
									}

									// Attachments are recorded only for multipart messages whose
									// UID is not yet known, using the same UID check as above.
									if (message[i]
											.isMimeType("multipart/*")) {
										Multipart multipart = (Multipart) message[i]
												.getContent();
										int bodyCounts = multipart.getCount();
										for (int j = 0; j < bodyCounts; j++) {
											BodyPart bodypart = multipart
													.getBodyPart(j);
											// Only parts with a disposition (attachment or inline)
											// are treated as attachments.
											if (bodypart.getDisposition() != null) {
												String filename = bodypart
														.getFileName();
												// Filenames in MIME encoded-word form
												// ("=?charset?...") are decoded into readable text.
												if (filename != null && filename.startsWith("=?")) {
													filename = MimeUtility.decodeText(filename);
												}
												if(!ChatFragment.allMessageId
														.contains(((POP3Folder) folder)
														.getUID(message[i]))){
													System.out.println("附件" + j
															+ ":文件名"
															+ filename
															+ " 附件大小："
															+ (bodypart.getSize() / 4 * 3));
													EmailAttachInfo attachInfo = new EmailAttachInfo();
													attachInfo
															.setAttachmentName(filename);
													// The attachment number is the part index j, stored
													// as a string.
													attachInfo
															.setAttachmentNumber(j
																	+ "");
													// The size is scaled by three quarters, the base64
													// expansion ratio, dividing first with integer math.
													// For example, 4000 gives 3000 and 4003 gives 3000.
													attachInfo
															.setAttachmentSize(bodypart
																	.getSize()
																	/ 4
																	* 3
																	+ "");
													attachInfo
															.setMessageId(((POP3Folder) folder)
																	.getUID(message[i]));
													SGWChatDB.getInstance().saveEmailAttachments(
															attachInfo);
												}
											}
										}
									}
								}
							} else {
								Toast.makeText(CheckEmailActivity.this,
										"没有邮件", Toast.LENGTH_SHORT).show();
							}
						} catch (NoSuchProviderException e) {
							e.printStackTrace();
							throw e;
						} catch (MessagingException e) {
							e.printStackTrace();
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						} finally {
							// The folder is closed with expunge=true before its store, and both
							// are closed even when an error occurred.
							if (folder != null && folder.isOpen()) {
								folder.close(true);
							}
							if (store != null) {
								store.close();
							}
						}
						return true;
					}

					@Override
					protected void onSuccess(Boolean success) throws Exception {
						// Runs after any completed background run, so the dialog is dismissed and
						// the toast logic runs whether the result is true or false.
						super.onSuccess(success);
						dialog.dismiss();
						if (!flag) {
							Toast.makeText(CheckEmailActivity.this, "暂无新邮件!",
									Toast.LENGTH_SHORT).show();
						}
						
						// After a successful fetch only the first page is reloaded, which replaces
						// any extra pages loaded by scrolling.
						if (success) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									data = SGWChatDB.getInstance()
											.getEmailMessagesByWithLimit(
													pageDataSize, 0);
									currentPage = 1;
									int length = SGWChatDB.getInstance().getEmailMessageLength();
									if (length % pageDataSize == 0) {
										totalPage = length / pageDataSize;
									} else {
										totalPage = length / pageDataSize + 1;
									}
									adapter.setData(data);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}

					// The dialog is always dismissed here. An SGWWebException shows a message only
					// for network errors; any other error shows a failure message.
					@Override
					protected void onException(Exception e) {
						dialog.dismiss();
						if (e instanceof SGWWebException) {
							if (SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e)
									.getErrorType()) {
								Toast.makeText(CheckEmailActivity.this,
										R.string.network_not_available,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(CheckEmailActivity.this, "获取邮件失败!",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new String[] {});
	}

	@Override
	public void onMessageReceived(SGWMessage message) {
		// The extension is cast without a type check, so every received message is assumed to
		// carry an SGWGeneralMessageExtension.
		SGWGeneralMessageExtension ex = (SGWGeneralMessageExtension) message
				.getExtension();
		// A pushed "emailNotify" starts a fetch after refreshing the known UIDs, without showing
		// the progress dialog.
		if (ex.getInterfaceName().equals("emailNotify")) {
			// 获取邮件列表
			ChatFragment.allMessageId = ChatFragment.getAllMessageId();
			getEmail();
		}
	}
}
