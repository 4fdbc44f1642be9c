/*
 * Seals every framework lifecycle callback as final and forwards each to an empty doOnXxx hook
 * that subclasses override, wrapping the hooks with shared setup and teardown. onCreate sends the
 * user back to automatic login when no current user id is set, then builds the content view, a
 * Volley request queue and a weak-keyed task map, and registers the activity with ActivityManager
 * and as a contact listener. onResume turns message notifications off and onStop turns them back
 * on once the app has left the foreground. onDestroy cancels pending HTTP requests and unfinished
 * tracked tasks before unregistering. Contact callbacks reach the doAfterContact hooks through
 * SafeAsyncTask's onSuccess.
 */
package com.lanravan.xzh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWMsgNotificationManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * base activity without action bar, providing some default behaviours,
 * which includes restarting the app if its process was killed by the system.
 * <p/>
 * and you must override doOnCreate method to do initialization things rather than use onCreate
 * <p/>
 */
public abstract class BaseNoActBarActivity extends Activity implements SGWContactListener {

	/**
	 * Used as a set: every value is null, and the weak keys let a finished task that nothing else
	 * references drop out without explicit removal.
	 */
	private WeakHashMap<SafeAsyncTask<?, ?, ?>, String> tasks;

	/**
	 * Created in onCreate and stopped in onDestroy, so addHttpRequest only works between those two
	 * calls.
	 */
	private RequestQueue requestQueue;

	/**
	 * don't override this method,override <code>doOnCreate</code> to do initialization things rather than use onCreate
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// The loading, login and webview screens may open without a logged-in user; any other
		// screen finding an empty current user id assumes the process was restarted and its
		// session state lost.
		if(!this.getClass().equals(LoadingActivity.class)
				&& !this.getClass().equals(LoginActivity.class)
				&&(SGWStringUtil.isEmpty(SGWConnectionManager.getCurrentUserId())
				&&!this.getClass().equals(WebviewActivity.class))){
			SGWLog.i("!!!app process has been killed. we need to restart it.");
			ActivityManager.getInstance().turn2AutomaticLogin(getApplicationContext());
			// finish() only schedules the close, so the setup below still runs for this instance.
			this.finish();
		}
		super.onCreate(savedInstanceState);
		// Runs before setContentView because Android accepts window feature requests only before
		// content is set.
		doRequestWindowFeature();
		setContentView(getContentViewId());

		requestQueue = Volley.newRequestQueue(getApplicationContext());

		tasks = new WeakHashMap<SafeAsyncTask<?, ?, ?>, String>();

		// Both registrations are undone at the end of onDestroy.
		ActivityManager.getInstance().addActivity(this);
		SGWContactManager.getInstance().addContactListener(this);
		SGWLog.d(getClass().getSimpleName() + ">>: doOnCreate start...");
		doOnCreate(savedInstanceState);
		SGWLog.d(getClass().getSimpleName() + ">>: doOnCreate end.");
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		doOnRestart();
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnResume start...");
		doOnResume();
		SGWLog.d(getClass().getSimpleName() + ">>: doOnResume end.");
		// Runs after doOnResume, so notifications stay off while any of these screens is visible.
		SGWMsgNotificationManager.getInstance().disableNotification();
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
		doOnPause();
	}
	
	@Override
	protected final void onStop() {
		super.onStop();
		doOnStop();
		// onStop also fires when switching between the app's own screens, so notifications are
		// enabled only if no process with this package name is in the foreground and the user has
		// notices switched on.
		if(!isAppOnForeground() && SGWChatOptions.getInstance().isMessageNoticeSwitchOn()) {
			SGWMsgNotificationManager.TransferParams params = SGWMsgNotificationManager.getInstance().new TransferParams();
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

		// A filter that accepts every request cancels everything still queued, so no response
		// callback runs against the destroyed activity.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		requestQueue.stop();

		// cancel AsyncTasks
		if (ifCancelAsyncTaskOnDestroy()) {
			Set<Map.Entry<SafeAsyncTask<?, ?, ?>, String>> entrys = tasks.entrySet();
			Iterator<Map.Entry<SafeAsyncTask<?, ?, ?>, String>> iterator = entrys
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<SafeAsyncTask<?, ?, ?>, String> entry = iterator.next();
				SafeAsyncTask<?, ?, ?> task = entry.getKey();
				// Tasks that already finished are skipped; cancel(true) allows a running task to
				// be interrupted.
				if (!task.isDone()) {
					// cancel task, if it's not finished.
					task.cancel(true);
				}
			}
		}


		// Subclass cleanup runs after requests and tasks are cancelled but while the activity is
		// still registered as a contact listener.
		doOnDestroy();
		SGWContactManager.getInstance().removeContactListener(this);
		ActivityManager.getInstance().removeActivity(this);
	}
	
	protected SharedPreferences getSharedPreference(){
        // One preferences file per user; if the current user id is null, Java string concatenation
        // makes the name end in "null".
        String fileName = "application_setting_"+SGWConnectionManager.getCurrentUserId();
		SharedPreferences settingInfo = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return settingInfo;
	}

	/**
	 * add AsyncTask to task list.
	 * 
	 * @param task
	 */
	public <Param, Progress, Result, T extends SafeAsyncTask<Param, Progress, Result>> 
		void addAsyncTask(T task, Param... params) {
		// Executed first and tracked afterwards, so the task is running before it can be cancelled
		// by onDestroy.
		task.execute(params);
		
		tasks.put(task, null);
	}

	protected <T>void addHttpRequest(Request<T> r) {
		requestQueue.add(r);
	}

	/**
	 * returns the layout resource id used as content view.
	 */
	protected abstract int getContentViewId();
	
	/**
	 * override this method to do initialization things.
	 * 
	 * @param savedInstanceState
	 */
	protected void doOnCreate(Bundle savedInstanceState) {
	}
	
	protected void doOnSaveInstanceState(Bundle outState) {
	}
	
	protected void doOnRestoreInstanceState(Bundle savedInstanceState) {
	}

	protected void doOnStart() {
	}

	protected void doOnRestart() {
	}

	protected void doOnResume() {
	}

	protected void doOnPause() {
	}

	protected void doOnStop() {
	}

	protected void doOnDestroy() {
	}

	protected void doRequestWindowFeature() {

	}

	/**
	 * you can decide whether cancel async tasks on destroy.<br>
	 * 
	 * default result is <b>true</b>, override it if you don't want to
	 * cancel the tasks
	 * 
	 * @return
	 */
	protected boolean ifCancelAsyncTaskOnDestroy() {
		return true;
	}
	
	// whether app on foreground or background.
	protected boolean isAppOnForeground() {
		boolean result = false;
		// Returns true only if a running process named exactly as the package has
		// IMPORTANCE_FOREGROUND; a null process list yields false.
		android.app.ActivityManager manager = (android.app.ActivityManager) this.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
		String myPackageName = this.getApplicationContext().getPackageName();
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(myPackageName)
						&& process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break ;
				}
			}
		}
		return result;
	}

	@Override
	public final void onContactAdded(
			final List<SGWUser> contacts,
			final SGWContactListener.ContactChangeMode mode) {

		SafeAsyncTask<Void, Void, Void> asyncTask;

		// The background step does nothing; the task only serves to call the hook from onSuccess.
		// These relay tasks are not put in the task map, so onDestroy does not cancel them.
		asyncTask = new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactAdded(contacts, mode);
			}
		};
		asyncTask.execute(new Void[] {});
	}

	@Override
	public final void onContactUpdated(final SGWUser contact) {

		SafeAsyncTask<Void, Void, Void> asyncTask;

		asyncTask = new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactUpdated(contact);
			}
		};
		asyncTask.execute(new Void[] {});

	}

	@Override
	public final void onContactPortraitUpdated(final String contactId) {

		SafeAsyncTask<Void, Void, Void> asyncTask;

		asyncTask = new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactPortraitUpdated(contactId);
			}
		};
		asyncTask.execute(new Void[] {});

	}

	@Override
	public final void onContactRemoved(final String[] contactJIDs, final SGWContactListener.ContactChangeMode mode) {

		SafeAsyncTask<Void, Void, Void> asyncTask;

		asyncTask = new SafeAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				return null;
			}

			@Override
			protected void onSuccess(Void t) throws Exception {
				doAfterContactDeleted(contactJIDs, mode);
			}
		};
		asyncTask.execute(new Void[] {});

	}

	/**
	 * Default no-op hooks; subclasses override the ones they need.
	 */
	protected void doAfterContactAdded(
			List<SGWUser> contacts,
			SGWContactListener.ContactChangeMode mode) {
	}

	protected void doAfterContactUpdated(SGWUser contact) {
	}

	protected void doAfterContactPortraitUpdated(String contactId) {
	}

	protected void doAfterContactDeleted(String[] contactJIDs, SGWContactListener.ContactChangeMode mode) {
	}
}
