/*
 * Shows a web page whose title and loading mode are chosen by the intent's "type" extra. Most
 * typed entries POST a URL-encoded JSON body that carries the login token; other types GET the
 * "webview" URL, and type "1" renders that extra as HTML. A WebViewClient switches between the
 * loading, error and page views, carries cookies onto followed links, sets the orientation and
 * clears history after a repost. Pages call back through the ClientInterface bridge to set toolbar
 * actions that run named JavaScript functions, to open other screens, or to read the login info.
 * back() reposts the first POSTed page instead of stepping back to it, and it reports a result
 * code when the screen finishes.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWOfficialAccountManager;
import com.lanravan.xzh.chat.bean.ActionItem;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.definedview.TitlePopup;
import com.lanravan.xzh.utils.StringUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends  BaseActivity {


	private LinearLayout layout;

	private WebView mWebView;
	/** component_toolbar **/
	private Toolbar mToolbar;
	private TextView mTitle;
	private TextView mNext;
	/** 关闭按钮 */
	private ImageView mCloseView;

	private LinearLayout mMenuLayout;

	private ListView mOverFlowListView;
	private boolean isHomeBackPage = false;
	/**
	 * POST parameters for the typed entry pages, filled in doOnCreate and serialized by postUrl.
	 * back() checks whether it is empty to tell whether the first history entry came from a POST
	 * and must be posted again.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
	private String strtitle;
	/**
	 * Written only by the bridge's getWayName.
	 */
	private String strUrl;
	private View errorView;




	/**
	 * Created during field initialization on the UI thread, so posted Runnables run on the main
	 * looper; setMenu needs this because bridge calls arrive on another thread.
	 */
	private Handler handler =  new Handler();
	private int select;
	private boolean state = false;;

	private View mCustomView;

	/**
	 * Parallel arrays filled by setMenu by splitting on ';': names[i] labels an item and
	 * actions[i] names the JavaScript function it runs. Both stay null until the page calls
	 * setMenu.
	 */
	private String[] munuNmmes;
	private String[] actions;

	/**
	 * When true, leaving through back() returns result code 10000 with a "task"="1" extra instead
	 * of RESULT_OK.
	 */
	private boolean isMyTask = false;
	/**
	 * Set by back() after it reposts the first page, so that onPageFinished wipes the history. SSL
	 * and load errors reset it, so a failed repost does not clear anything.
	 */
	private boolean isClear = false;

	/**
	 * The starting "webview" extra; refreshview loads it when the WebView has no URL, and back()
	 * reposts to it.
	 */
	private String curUrl;
	/** Host of the page the screen opened with; the bridge gives the login info to its pages alone. */
	private String origin;
	/** The page shown, kept from the UI thread: the bridge is called on another thread. */
	private volatile String pageUrl;

	private TitlePopup titlePopup;


    /**
     * Cookie string read when the last page finished; shouldOverrideUrlLoading sets it again on
     * the next link before loading it.
     */
    private String cookie;


    private Message msg;

	@Override
	protected int getContentViewId() {
		return R.layout.webview;
	}



	@Override
	protected void doOnCreate( Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initIntentParam();
		mWebView = (WebView) findViewById(R.id.webview);
		errorView = findViewById(R.id.errorInfo);
		layout = (LinearLayout) findViewById(R.id.webview_loading);

		// Must run before the type switch below, which writes into mTitle and mNext that
		// initToolbar looks up.
		initToolbar();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.requestFocus();
		// Exposed as window.ClientInterface to every page this WebView loads, whatever its host;
		// getParamJson applies its own host check.
		mWebView.addJavascriptInterface(new ClientInterface(),"ClientInterface");
		// The sync manager must exist before CookieSyncManager.getInstance().sync() is called in
		// shouldOverrideUrlLoading.
		CookieSyncManager.createInstance(this);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
                if(!StringUtil.isEmpty(cookie)){
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookie = cookie +";Domain=.webapp.example;Path=/";
                    cookieManager.setCookie(url, cookie);
                    CookieSyncManager.getInstance().sync();
                }

				//访问更新链接地址
				if (StringUtil.isDownloadUrl(url)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}else {
					view.loadUrl(url);
				}
				return true;
			}

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
                // Drops any pending history wipe so that it cannot apply to whatever page finishes
                // next.
                isClear = false;
            }

            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded when loading starts rather than when it ends, so getParamJson stops
				// answering as soon as a page on another host begins to load.
				pageUrl = url;
				SGWLog.d("onPageStarted:" + url);
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				layout.setVisibility(View.GONE);
				// Only pages whose URL contains getEntBasicInfo may follow the sensor's rotation;
				// every other page is locked to portrait.
				if(url.contains("getEntBasicInfo")){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

				// After a repost by back(), clearing here leaves the reposted page as the only
				// entry, so canGoBack turns false and the next back press finishes the screen.
				if(isClear){
					mWebView.clearHistory();
					isClear = false;
				}
                CookieManager cookieManager = CookieManager.getInstance();
                // Captured for the next link, which shouldOverrideUrlLoading will carry it to.
                cookie = cookieManager.getCookie(url);
				super.onPageFinished(view, url);
				// The page becomes visible only if no error is showing; onReceivedError hides the
				// WebView, and the error view stays up until refreshview hides it.
				if (errorView.getVisibility() == View.GONE){
					mWebView.setVisibility(View.VISIBLE);
				}
				SGWLog.d("onPageFinished:" + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isClear = false;
				layout.setVisibility(View.GONE);
				// 错误时隐藏
				mWebView.setVisibility(View.GONE);
				// 刷新页面 的View的显示
				errorView.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "errorCode:"+errorCode, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg,
					Message continueMsg) {
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
				SGWLog.d("Too Many Redirects.");
			}
		});
		// Used only by the type "1" branch.
		String mimetypeEncoding = "text/html; charset=UTF-8";
		Intent intent = getIntent();
		String webView = intent.getStringExtra("webview");
		curUrl = webView;
		origin = intent.hasExtra("origin") ? intent.getStringExtra("origin") : Uri.parse(StringUtil.nvl(webView)).getHost();
		// Types 10005 to 10007 only set the title from the extra and then reach the GET load at
		// the end.
		if ("10005".equals(intent.getStringExtra("type"))) {
			mTitle.setText(intent.getStringExtra("title"));
		} else if ("10006".equals(intent.getStringExtra("type"))) {
			mTitle.setText(intent.getStringExtra("title"));
		} else if ("10007".equals(intent.getStringExtra("type"))) {
			mTitle.setText(intent.getStringExtra("title"));
		}
		// 企业查询
		else if ("10002".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.enterprise_query);
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			String key = intent.getStringExtra("key");
			data.put("key", key);

			Log.e("Webview--", ""+key);
			postUrl(webView, data);
			return;
		}
		// 我的审批
		else if ("10003".equals(intent.getStringExtra("type"))) {
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			mTitle.setText(R.string.my_approval);
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 项目跟踪
		else if ("10001".equals(intent.getStringExtra("type"))) {
			String key = intent.getStringExtra("key");
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			data.put("queryType", "1");
			data.put("extend", "0");
			data.put("key", key);
			mTitle.setText(R.string.project_tracking);
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 获取项目
		else if ("100011".equals(intent.getStringExtra("type"))) {
			String queryType = intent.getStringExtra("queryType");
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			data.put("queryType", queryType);
			data.put("extend", "0");
			data.put("key", "");
			mTitle.setText(R.string.project_tracking);
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 获取项目企业信息
		else if ("100012".equals(intent.getStringExtra("type"))) {
			String queryType = intent.getStringExtra("queryType");
			// Defaults to 0 when the extra is missing; Gson writes it into the body as a number.
			int entpriseId = intent.getIntExtra("entpriseId",0);
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			data.put("entpriseId",entpriseId);
			mTitle.setText("企业信息");
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 我的填码
		else if ("10004".equals(intent.getStringExtra("type"))) {
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			mTitle.setText(R.string.fill_out_the_code);
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 我要支持
		else if ("10010".equals(intent.getStringExtra("type"))) {
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			mTitle.setText(R.string.i_support);
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 我的警告
		else if ("10009".equals(intent.getStringExtra("type"))) {
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			mTitle.setText(R.string.my_warning);
			postUrl(webView, data);
			isMyTask = true;
			return;
		}
		// 我要交流
		else if ("10008".equals(intent.getStringExtra("type"))) {
			data.put("token", SGWConnectionManager.getLoginInfo().getToken());
			mTitle.setText( R.string.i_want_to_communicate);
			postUrl(webView, data);
			return;
		}
		// 直接加载传入的HTML内容
		else if ("1".equals(intent.getStringExtra("type"))) {
			mWebView.loadData(webView, mimetypeEncoding, null);
		}
		else if ("2".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.jieshao);
		}
		//重置密码
		else if ("3".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.retrieve_password);
		}
		//修改手机
		else if ("4".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.replace_mobile_phone);
		}
		//修改邮箱
		else if ("5".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.replace_email);
		}
		//意见反馈
		else if ("6".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.feedBack);
		}else if ("39".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.public_info);
		}else if ("40".equals(intent.getStringExtra("type"))) {
			mTitle.setText(R.string.public_info);
		}else if ("open".equals(intent.getStringExtra("type"))) {
			mTitle.setText("");
		}else {
			mTitle.setText(R.string.app_name);
			mNext.setVisibility(View.GONE);
		}
		// When neither Wi-Fi nor mobile data is up, the error view replaces the page and nothing
		// is loaded.
		if(getNetState()){
			mWebView.loadUrl(webView);
		}else{
			// 错误时隐藏
			mWebView.setVisibility(View.GONE);
			// 刷新页面 的View的显示
			errorView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Clears the Toolbar's own title so that only mTitle shows text, and wires the close,
	 * overflow, navigation and right-text buttons.
	 */
	private void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mNext  = (TextView) findViewById(R.id.toolbar_right_title);
		mCloseView  = (ImageView) findViewById(R.id.toolbar_close);
		// Closes immediately, without back()'s history walk or setResult.
		mCloseView.setVisibility(View.VISIBLE);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMenuLayout  = (LinearLayout) findViewById(R.id.toolbar_menu_layout);
		mMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMenuLayout is made visible only when setMenu receives two or more names.
				showOverflow(munuNmmes,actions);
			}
		});
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the first page action; for example, after setMenu("Save","doSave") a tap
				// loads javascript:doSave().
				mWebView.loadUrl("javascript:" + actions[0] + "()");
			}
		});
	}
	/**
	 * 屏幕方向变化时通知页面切换全屏状态
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查当前屏幕方向
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWebView.loadUrl("javascript:disFullScree()");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWebView.loadUrl("javascript:fullScree()");
		}
	}
	private void initIntentParam()
	{
		if (getIntent().getBooleanExtra("isHomeToBack", false))
		{
			isHomeBackPage = true;
		}
	}
	// 判断网络是否链接
	private boolean getNetState() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		if (wifi | internet) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * When offline it does nothing, so the error view stays. When online it loads curUrl if the
	 * WebView never got a URL (for example, it started offline), and otherwise it reloads the
	 * current page.
	 */
	public void refreshview(View v) {
		if (getNetState()) {
			errorView.setVisibility(View.GONE);

			if (mWebView.getUrl() == null || "".equals(mWebView.getUrl())) {
				mWebView.loadUrl(curUrl);
			} else {
				mWebView.reload();
			}
		}
	}

	/**
	 * The body is a single form field, so {"token":"t"} is sent as
	 * data=%7B%22token%22%3A%22t%22%7D. After URL encoding the string is pure ASCII, so getBytes
	 * yields the same bytes under any default charset.
	 */
	private void postUrl(String url, Map<String, Object> data) {
		Gson gson = new Gson();
		String postJson = gson.toJson(data); // 使用Gson转换成json字符串
		try {
			// 编码问题
			postJson = "data=" + URLEncoder.encode(postJson, "UTF-8");
			byte[] bs = postJson.getBytes();
			// webView pos方式
			if(getNetState()){
				mWebView.postUrl(url, bs);

			}else{
				// When offline, the error view is shown but the WebView is not hidden.
				errorView.setVisibility(View.VISIBLE);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retValue = true;
		Intent intent ;
		switch (item.getItemId())
		{
			// Opens the starting "webview" extra in an outside app, not the page currently shown.
			case R.id.browser_open:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("webview")));
				startActivity(intent);
				break;
			case R.id.forward:
				forwardPublicToMail();
				break;
			case R.id.copy_link:
				copyUrl();
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	/**
	 * Asks for a mail address, prefilled with the login email, and forwards the public message in
	 * the background. The dialog's mShowing flag, found by reflection in the superclass, is set to
	 * false for an invalid address so the button's automatic dismissal leaves the dialog open for
	 * correction. It is set back to true before cancel() so that cancel really closes it.
	 */
	private void forwardPublicToMail(){
		final String publicName = getIntent().getStringExtra("publicName");
		final String content = getIntent().getStringExtra("webview");
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);

		final EditText inputServer = new EditText(this);
		inputServer.setText(SGWConnectionManager.getLoginInfo().getEmail());
		inputServer.setSelection(inputServer.length());
		alertbBuilder.setTitle(getResources().getString(R.string.forward_public_message_tips)).setView(inputServer)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int whichButton) {
								final String toMail = inputServer.getText().toString();
								if(StringUtil.isEmail(toMail)){
									addAsyncTask(new SafeAsyncTask<Void, Void, String>() {
										@Override
										protected String doInBackground(Void[] voids) throws Exception {
											return SGWOfficialAccountManager.getInstance().forwardPublicMsgToMail(publicName,content,toMail);
										}

										@Override
										protected void onSuccess(String s) {
											// "0" means success, four server codes have their own
											// messages, and any other reply gets the generic
											// failure text.
											if("0".equals(s)){
												Toast.makeText(getApplicationContext(), R.string.forward_public_message_success, Toast.LENGTH_LONG).show();
											}else if("1001002".equals(s)){
												Toast.makeText(getApplicationContext(), R.string.resultCode_1001002, Toast.LENGTH_LONG).show();
											}else if("1001010".equals(s)){
												Toast.makeText(getApplicationContext(), R.string.resultCode_1001010, Toast.LENGTH_LONG).show();
											}else if("1003003".equals(s)){
												Toast.makeText(getApplicationContext(), R.string.resultCode_1003003, Toast.LENGTH_LONG).show();
											}else if("1003004".equals(s)){
												Toast.makeText(getApplicationContext(), R.string.resultCode_1003004, Toast.LENGTH_LONG).show();
											}else{
												Toast.makeText(getApplicationContext(), R.string.cant_not_forward_public_msg, Toast.LENGTH_LONG).show();
											}
											try {
												Field field = dialog.getClass()
														.getSuperclass().getDeclaredField(
																"mShowing" );
												field.setAccessible( true );
												// 将mShowing变量设为true，表示对话框已自动消失
												field.set(dialog, true );
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.cancel();
										}
									});

								}else{
									try {
										Field field = dialog.getClass()
												.getSuperclass().getDeclaredField(
														"mShowing" );
										field.setAccessible( true );
										// 将mShowing变量设为false，表示对话框未自动消失
										field.set(dialog, false );
									} catch (Exception e) {
										e.printStackTrace();
									}
									Toast.makeText(getApplicationContext(), R.string.forward_public_message_tips_wrong_mail, Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing" );
									field.setAccessible( true );
									// 将mShowing变量设为true，表示对话框已自动消失
									field.set(dialog, true );
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.cancel();
							}
						}).create().setCanceledOnTouchOutside(true);
				  alertbBuilder.show();
	}
	/**
	 * Online with history: a plain goBack, unless data is non-empty and the current index is 1.
	 * For entries [POST result, linked page], that case posts data to curUrl again and sets
	 * isClear, instead of returning to the POSTed entry. Offline with history, or with no history
	 * at all, the screen finishes: result 10000 with task=1 when isMyTask is set, otherwise
	 * RESULT_OK.
	 */
	private void back()
	{
		if (mWebView.canGoBack())
		{
			if (getNetState()){
				if (data == null || data.isEmpty()){
					mWebView.goBack(); // goBack()表示返回WebView的上一页面
				}else{
					if(mWebView.copyBackForwardList().getCurrentIndex() == 1){
						postUrl(curUrl, data);
						isClear = true;
					}else{
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
					}
				}
			}else{
				if (isMyTask){
					Intent intent = new Intent(this,NewsMainActivity.class);
					intent.putExtra("task", "1");
					setResult(10000,intent);
				}else{
					setResult(RESULT_OK);
				}
				finish();
			}
		} else
		{
			if (isMyTask){
				Intent intent = new Intent(this,NewsMainActivity.class);
				intent.putExtra("task", "1");
				setResult(10000,intent);
			}else{
				setResult(RESULT_OK);
			}
			finish();// 调用系统方法
		}
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	@Override
	protected void doOnRestart()
	{
		super.doOnRestart();
	}




	/**
	 * Only types 39 and 40 get an action bar menu; returning false shows none for every other
	 * type.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		boolean retValue = true;
		if("39".equals(getIntent().getStringExtra("type"))){
			getMenuInflater().inflate(R.menu.actionbar_public_webview_item, menu);
		}else if("40".equals(getIntent().getStringExtra("type"))){
			getMenuInflater().inflate(R.menu.public_msg_info, menu);
		}else{
			retValue = false;
		}
		return retValue;
	}


	/**
	 * 带回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode)
			{
				// Request code 1 comes from uploadSupportData; the page reloads whatever result
				// code AddPhotoActivity returns.
				case 1:
					mWebView.reload();
					break;
				default:
						break;

		}

	}
	/**
	 * Copies the starting URL, not the page currently shown.
	 */
	private void copyUrl(){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(getIntent().getStringExtra("webview"));
	}
	/**
	 * Builds a new popup on every tap, and the item position indexes actions directly, so actions
	 * needs at least as many entries as there are names.
	 */
	private void showOverflow(String[] munuNmmes, final String[] actions) {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i=0; i < munuNmmes.length ; i++){
			titlePopup.addAction(new ActionItem(this, munuNmmes[i]));
		}
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				mWebView.loadUrl("javascript:" + actions[position] + "()");
			}

		});
		titlePopup.show(mMenuLayout);
	}
	/**
	 * Its methods run on the WebView's bridge thread rather than the UI thread, which is why
	 * setMenu moves its view updates onto handler.
	 */
	private class ClientInterface {
		@JavascriptInterface
		public void call(String mobile) {
			Intent teleIntent = new Intent();
			teleIntent.setAction(Intent.ACTION_CALL);
			teleIntent.setData(Uri.parse("tel:" + mobile));
			startActivity(teleIntent);
		}

		//详情
		@JavascriptInterface
		public void summary(String token,String entpriseId) {
			Intent intent =new Intent(getApplicationContext(), CoNewSummaryActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("entpriseId", entpriseId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void setMenu(String menuName,final String action){
			// "A;B" with "fa;fb" gives two items and shows the overflow layout, while "Save" gives
			// one item shown as text. An empty string still splits into one empty item, so the
			// length-0 branch is reached only by input such as ";;", which splits to nothing.
			munuNmmes = menuName.split(";");
			actions = action.split(";");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(munuNmmes.length == 0){
						mNext.setText("");
					}else if(munuNmmes.length == 1){
						mNext.setText(munuNmmes[0]);
					}else{
						mMenuLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}


		@JavascriptInterface
		public void complete() {
			// Type "3" returns result code 1; every other type returns RESULT_OK.
			if("3".equals(getIntent().getStringExtra("type"))){
				setResult(1);
			}else{
				setResult(RESULT_OK);
			}
			finish();
		}

		@JavascriptInterface
		public String getParamJson(){
			// not for a page that a link or a new window led to on another host
			if (pageUrl == null || !StringUtil.isEquals(origin, Uri.parse(pageUrl).getHost())) {
				return null;
			}
			return SGWJSONUtil.obj2Json(SGWConnectionManager.getLoginInfo());
		}
		// 获取 url 传递给下次使用
		@JavascriptInterface
		public void getWayName(String name) {
			strUrl = name;

		}
		@JavascriptInterface
		public void uploadSupportData(String supportPrjId){
			Intent i = new Intent(WebviewActivity.this,AddPhotoActivity.class);
			i.putExtra("projectId",supportPrjId);
			startActivityForResult(i,1);
		}

		@JavascriptInterface
		public void openConvers(final String userId) {
			if(SGWChatDB.getInstance().getUser(userId) == null){
				addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String[] strings) throws Exception {
						SGWUser user = SGWContactManager.getInstance().getUpdatedContactFromServer(strings[0], "0");
						return user != null ? true : false;
					}

					@Override
					protected void onSuccess(Boolean aBoolean) throws Exception {
						super.onSuccess(aBoolean);
						if(aBoolean){
							Intent i = new Intent(WebviewActivity.this,ChattingActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("userId",userId);
							bundle.putString("userJid",userId);
							bundle.putString("chatType", SGWMessage.ChatType.CHAT.getName());
							i.putExtras(bundle);
							startActivity(i);
						}else{
							Toast.makeText(getApplicationContext(), "会话创建失败" ,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected void onException(Exception e) {
						Toast.makeText(getApplicationContext(), "会话创建失败" ,
								Toast.LENGTH_LONG).show();
						super.onException(e);
					}
				},userId);
			}else{
				Intent i = new Intent(WebviewActivity.this,ChattingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId",userId);
				bundle.putString("userJid",userId);
				bundle.putString("chatType", SGWMessage.ChatType.CHAT.getName());
				i.putExtras(bundle);
				startActivity(i);
			}
		}
		
		@JavascriptInterface
		public void openInNewWin(String url){
			Intent i = new Intent(WebviewActivity.this,WebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type","open");
			bundle.putString("webview",url);
			bundle.putString("origin", origin);
			i.putExtras(bundle);
			startActivity(i);
		}
		
	}

	
}
