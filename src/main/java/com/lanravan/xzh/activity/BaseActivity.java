/*
 * Base for activities that share one lifecycle skeleton: its lifecycle callbacks are final and
 * forward to empty doOn hooks, wrapped with a login check, analytics, logging and cleanup. Each
 * instance owns a Volley queue and a weak set of SafeAsyncTasks, which addHttpRequest and
 * addAsyncTask fill and onDestroy cancels together. It registers itself with ActivityManager and
 * as a contact listener in onCreate and removes both in onDestroy. Contact changes reach
 * subclasses through the doAfter hooks, and subclasses supply the layout id and override hooks
 * instead of the lifecycle methods.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWMsgNotificationManager;
import com.lanravan.xzh.chat.SGWMsgNotificationManager.TransferParams;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.definedview.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseActivity extends ActionBarActivity implements SGWContactListener {

	private RequestQueue requestQueue;
	/**
	 * Tasks started through addAsyncTask; the weak keys let finished tasks be collected, and the
	 * value is always null.
	 */
	private WeakHashMap<SafeAsyncTask<?, ?, ?>, String> tasks;

	/**
	 * Layout id passed to setContentView during onCreate.
	 */
	protected abstract int getContentViewId();

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		// Null login info outside the loading, login and webview screens sends the user to
		// automatic login. finish only schedules the close, so the rest of onCreate, including
		// doOnCreate, still runs.
		if (!(getClass().equals(LoadingActivity.class)) 
			&& !(getClass().equals(LoginActivity.class))
			&& !(getClass().equals(WebviewActivity.class))
			&& (SGWConnectionManager.getLoginInfo() == null)) {
			
			SGWLog.i("!!!app process has been killed. we need to restart it.");
			
			ActivityManager.getInstance().turn2AutomaticLogin(getApplicationContext());
			finish();
		}

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this hook comes first.
		doRequestWindowFeature();

		setContentView(getContentViewId());

		// The queue and the task map must exist before doOnCreate, because a subclass may add
		// requests or tasks there.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		tasks = new WeakHashMap<SafeAsyncTask<?, ?, ?>, String>();

		ActivityManager.getInstance().addActivity(BaseActivity.this);
		SGWContactManager.getInstance().addContactListener(this);

		SGWLog.d(getClass().getSimpleName() + ">>: doOnCreate start...");
		doOnCreate(savedInstanceState);
		SGWLog.d(getClass().getSimpleName() + ">>: doOnCreate end.");
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The hook runs after super has saved the view state into outState.
		doOnSaveInstanceState(outState);
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		doOnRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnStart start...");
		doOnStart();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnStart end.");
	}

	@Override
	protected final void onRestart() {
		super.onRestart();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnRestart start...");
		doOnRestart();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnRestart end.");
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// Analytics resume and pause are paired between onResume and onPause.
		MobclickAgent.onResume(this);
		SGWLog.d(getClass().getSimpleName() + ">>: doOnResume start...");
		doOnResume();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnResume end.");
		
		//若上一次使用全局消息提示，本次将其关闭
		SGWMsgNotificationManager.getInstance().disableNotification();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		doOnPause();
	}

	@Override
	protected final void onStop() {
		super.onStop();
		doOnStop();

		// Notification is enabled only when no process of this package is in the foreground, a
		// user is logged in and the message notice switch is on; the next onResume turns it off
		// again.
		if (!isAppOnForeground() 
			&& SGWConnectionManager.getLoginInfo() != null
			&& (SGWChatOptions.getInstance().isMessageNoticeSwitchOn())) {
			//若app在后台，enable通知栏消息提示
			TransferParams params = SGWMsgNotificationManager.getInstance().new TransferParams();
			// The launcher icon, ChattingActivity as target class and these fixed key names
			// configure the notification manager.
			params.setIconId(R.drawable.ic_launcher);
			params.setTargetClass(ChattingActivity.class);
			params.setUserIdKey("userId");
			params.setUserJidKey("userJid");
			params.setChatType("chatType");
			params.setGroupChatName("GroupChatName");
			SGWMsgNotificationManager.getInstance().enableNotification(params);
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// A filter that matches every request cancels everything still queued, and then the
		// queue's threads are stopped.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		
		requestQueue.stop();
		// A subclass may return false from ifCancelAsyncTaskOnDestroy to let its tasks outlive the
		// activity.
		if (ifCancelAsyncTaskOnDestroy()) {
			Iterator<Map.Entry<SafeAsyncTask<?, ?, ?>, String>> it;
			for (it = tasks.entrySet().iterator(); it.hasNext();) {
				Map.Entry<SafeAsyncTask<?, ?, ?>, String> entry = it.next();
				SafeAsyncTask<?, ?, ?> task = entry.getKey();
				// Only unfinished tasks are cancelled, with interruption; entries whose task was
				// already collected are gone from the weak map.
				if(!task.isDone()) {
					task.cancel(true);
				}
			}
		}
		doOnDestroy();
		SGWContactManager.getInstance().removeContactListener(this);
		ActivityManager.getInstance().removeActivity(BaseActivity.this);
	}

	/**
	 * Preferences are kept per user: for current user id 42 the file is application_setting_42.
	 */
	protected SharedPreferences getSharedPreference() {
		String fileName = new StringBuilder()
			.append("application_setting")
			.append("_")
			.append(SGWConnectionManager.getCurrentUserId())
			.toString();
		SharedPreferences settingInfo = getSharedPreferences(fileName, MODE_PRIVATE);
		return settingInfo;
	}

	/**
	 * Starts the task at once and records it so that onDestroy can cancel it; the map exists only
	 * once onCreate has run.
	 */
	public <Param, Progress, Result, T extends SafeAsyncTask<Param, Progress, Result>> void addAsyncTask(T task,
			Param... params) {
		task.execute(params);
		tasks.put(task, null);
	}

	protected <T> void addHttpRequest(Request<T> r) {
		requestQueue.add(r);
	}

	protected void doOnCreate(Bundle savedInstanceState) {
	};

	protected void doOnSaveInstanceState(Bundle outState) {
	};

	protected void doOnRestoreInstanceState(Bundle savedInstanceState) {
	};

	protected void doOnStart() {
	};

	protected void doOnRestart() {
	};

	protected void doOnResume() {
	};

	protected void doOnPause() {
	};

	protected void doOnStop() {
	};

	protected void doOnDestroy() {
	};

	protected void doRequestWindowFeature() {
	};

	protected boolean ifCancelAsyncTaskOnDestroy() {
		return true;
	}
	
	/**
	 * True when a running process named after this package has foreground importance; a null
	 * process list counts as background.
	 */
	protected boolean isAppOnForeground() {
		boolean isForeground = false;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return isForeground;
		}

		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}

	@Override
	public final void onContactAdded(final List<SGWUser> contacts, final ContactChangeMode mode) {
        // The background step is empty and the hook runs from the task's onSuccess. These tasks
        // are not recorded in the task map, so onDestroy does not cancel them.
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) throws Exception {
                return null;
            }
            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterContactAdded(contacts, mode);
            }
        }.execute();
	}

	@Override
	public final void onContactUpdated(final SGWUser contact) {
		new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}
			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactUpdated(contact);
			}
		}.execute();
	}

	@Override
	public final void onContactPortraitUpdated(final String contactId) {
		new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}
			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactPortraitUpdated(contactId);
			}
		}.execute();
	}

	@Override
	public final void onContactRemoved(final String[] contactJIDs, final ContactChangeMode mode ) {
		new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}
			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactDeleted(contactJIDs, mode);
			}
		}.execute();
	}

	protected void doAfterContactAdded(List<SGWUser> contacts, ContactChangeMode mode) {

	}

	protected void doAfterContactUpdated(SGWUser contact) {

	}

	protected void doAfterContactPortraitUpdated(String contactId) {

	}

	protected void doAfterContactDeleted(String[] contactJIDs, ContactChangeMode mode) {

	}

	/**
	 * Shows the message with a single OK button that only dismisses the dialog.
	 */
	public void showAlertDialog(int messageId) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				BaseActivity.this);
		customBuilder.setMessage(messageId).setPositiveButton(
				R.string.btn_txt_ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		CustomDialog alertDialog = customBuilder.create();
		alertDialog.show();
	}

	/**
	 * OK runs the caller's listener, while Cancel only dismisses.
	 */
	protected void showAlertDialog(int messageId,
			OnClickListener clickListener) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				BaseActivity.this);
		customBuilder
				.setMessage(messageId)
				.setPositiveButton(R.string.btn_txt_ok, clickListener)
				.setNegativeButton(R.string.btn_txt_cancel,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		CustomDialog alertDialog = customBuilder.create();
		alertDialog.show();
	}

	protected void showAlertPositiveDialog(int messageId,
			OnClickListener clickListener) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				BaseActivity.this);
		customBuilder.setMessage(messageId).setPositiveButton(
				R.string.btn_txt_ok, clickListener);
		CustomDialog alertDialog = customBuilder.create();
		// Not cancelable, so the back key cannot close it and the user has to press OK.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Every launch from a subclass uses the base slide animations instead of the default
	 * transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	/**
	 * The closing transition plays base_slide_right_out, with no enter animation for the screen
	 * underneath.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,
				R.anim.base_slide_right_out);
	}
}
