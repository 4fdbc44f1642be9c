/*
 * Lets the signed-in user view and edit their profile: a list with a portrait header, and the
 * other screens each row opens. List taps start other activities with fixed request codes, and
 * onActivityResult sends each result on by its code. A portrait change runs camera (1) or gallery
 * (8), then crop (2), then upload. Phone and address edits (3, 4) write the returned value into
 * the shared login info. Web edits of mobile or email (6) reload that field from the server, and
 * the type field links the launch to the result.
 */
package com.lanravan.xzh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.MyProfileAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Header view takes list position 0, so adapter rows start at position 1 in onItemClick.
 */
public class PersonalInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Toolbar mToolbar;
	private TextView mTitle;
	private MyProfileAdapter mAdapter;
	private ImageView faceImage;
	/**
	 * Target file for the camera or gallery copy; set before launching capture and read again when
	 * its result arrives.
	 */
	private File file;
	private Uri imageUri;
	/**
	 * Selects which contact field is edited: 4 means email, 1, 2 and 3 select mobilephone1 to
	 * mobilephone3. It is read both when building the web page URL and when the request-6 result
	 * picks which server field to copy back.
	 */
	private int type;
	private String urlPrefix;
	/**
	 * True when started with the "settingPage" extra; only then is headUrl returned to the caller
	 * on exit.
	 */
	private boolean fromPageFlg;
	private String headUrl = null;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_personal_info;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		fromPageFlg = getIntent().getBooleanExtra("settingPage", false);
		initToolbar();
		urlPrefix = "http://" + SGWConnectionManager.getLoginInfo().getServerInfo().getFileServer();
		mAdapter = new MyProfileAdapter(getApplicationContext());
		ListView listView = (ListView) findViewById(R.id.myprofile_list);
		View portraitItemView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.myprofile_portrait_item, null);
		faceImage = (ImageView) portraitItemView
				.findViewById(R.id.faceImageId);
		loadPortrait(SGWConnectionManager.getCurrentUserId());
		// The header must be added before setAdapter so it appears above the adapter rows.
		listView.addHeaderView(portraitItemView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.my);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets RESULT_OK and "headUrl" only when both conditions hold;
				// otherwise the activity just finishes with no result set.
				if (fromPageFlg && !StringUtil.isEmpty(headUrl)) {
					Intent intent = new Intent();
					intent.putExtra("headUrl", headUrl);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The guard ignores positions 1 through 4, so only rows 0, 5, 6 and 7 react.
		if (position != 1 && position != 2 && position != 3 && position != 4) {
			final SGWLoginInfo userInfo = SGWConnectionManager.getLoginInfo();
			switch (position) {
				case 0:
					setPortrait();
					break;
				case 5:
					// Position 5 edits email through the web page; the result comes back under
					// request code 6.
					type = 4;
					updMobileOrEmail(userInfo);
					break;
				case 4:
					type = 1;
					updMobileOrEmail(userInfo);
					break;
				case 6:
					// 修改电话
					Intent updTelephone = new Intent(PersonalInfoActivity.this,
							UpdPersonalInfoActivity.class);
					updTelephone.putExtra("content", userInfo.getTelephone());
					updTelephone.putExtra("updContentName", "telephone");
					// Request code 3 makes onActivityResult copy "updValue" into the telephone
					// field.
					startActivityForResult(updTelephone, 3);
					break;
				case 7:
					// 修改地址
					Intent updAddress = new Intent(PersonalInfoActivity.this,
							UpdPersonalInfoActivity.class);
					updAddress.putExtra("content", userInfo.getAddress());
					updAddress.putExtra("updContentName", "address");
					startActivityForResult(updAddress, 4);
					break;
			}
		}
	}

	/**
	 * Builds the web page URL from the web server host: type 4 uses the email page with the user
	 * id, other types use the mobile page with the token and the type number. The bundle "type"
	 * the webview receives is "5" for email, "2" for type 2 and "4" for anything else, so type 1
	 * sends "4".
	 */
	private void updMobileOrEmail(final SGWLoginInfo userInfo) {
		String url = "http://" + userInfo.getServerInfo().getWebServer();
		Intent intent = new Intent(PersonalInfoActivity.this, WebviewActivity.class);
		Bundle bundle = new Bundle();
		if (4 == type) {
			url += "/xzhweb/modEmailPage?userId="+userInfo.getUserId();
			bundle.putString("type", "5");
		} else {
			if (2 == type) {
				url += "/xzhweb/modMobileNumPage?token=" + userInfo.getToken()
						+ "&type="+String.valueOf(type);
				bundle.putString("type", "2");
			} else {
				url += "/xzhweb/modMobileNumPage?token=" + userInfo.getToken()
						+ "&type="+String.valueOf(type);
				bundle.putString("type", "4");
			}
		}
		bundle.putString("webview", url);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6);
	}

	private void setPortrait() {
		new AlertDialog.Builder(PersonalInfoActivity.this)
				.setTitle(R.string.news_context_select)
				.setItems(
						getResources()
								.getStringArray(R.array.setFaceImageDialogItem),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Choice 0 is camera capture into the cache file, choice 1 is the
								// in-app image picker with request code 8.
								switch (which) {
									case 0:
										file = new File(getExternalCacheDir(),
												"faceImage" + ".jpg");
										imageUri = Uri.fromFile(file);

										//打开本地相机，直接获取图片
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										//判断内存卡是否可用，可用的话就进行储存
										if (hasSdcard()) {
											// EXTRA_OUTPUT makes the camera write the full picture
											// to imageUri, which request 1 later hands to the
											// cropper.
											intentFromCapture.putExtra(
													MediaStore.EXTRA_OUTPUT,
													imageUri);
											startActivityForResult(
													intentFromCapture,
													1);
										}
										else{
											Toast.makeText(getApplicationContext(),
													"未找到存储卡，无法存储照片！",
													Toast.LENGTH_LONG).show();
										}
										break;

									case 1:
										Intent imageIntent = new Intent(
												PersonalInfoActivity.this,
												ImageGridActivity.class);
										imageIntent.putExtra("type", 2);
										startActivityForResult(imageIntent, 8);
										break;

								}
								//判断网络
								if(!SGWConnectionManager.isNetworkConnected()) {
									Toast.makeText(getApplicationContext(),
											R.string.network_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * 判断SD卡是否存在
	 **/
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only the mounted state counts; read-only or absent storage returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is 0, so any other result code, including a custom one, is handled.
		if (resultCode != 0) {
			switch (requestCode) {
		/*进行裁剪*/
				case 1:
					// The camera result carries no data; the picture is read from imageUri set
					// when the dialog launched it.
					startPhotoZoom(imageUri);
					break;
				case 2:
					// The crop screen returns the path of the cropped picture, which is uploaded
					// as the new portrait.
					String path = data.getStringExtra("filePath");
					uploadHeader(path);
					break;
				case 3:
					SGWConnectionManager.getLoginInfo().setTelephone(data.getStringExtra("updValue"));
					mAdapter.refreshUserInfo();
					break;
				case 4:
					SGWConnectionManager.getLoginInfo().setAddress(data.getStringExtra("updValue"));
					mAdapter.refreshUserInfo();
					break;
				case 5:
					SGWConnectionManager.getLoginInfo().setSignName(data.getStringExtra("updValue"));
					mAdapter.refreshUserInfo();
					break;
				case 6:
					final SharedPreferences updTimePreference = getSharedPreference();
					final SGWLoginInfo loginInfo = SGWConnectionManager.getLoginInfo();
					// Fetches fresh user info after the web edit, sending the last saved timestamp
					// (empty the first time) with the user id and token.
					addAsyncTask(new SafeAsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) throws Exception {
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("userIds", loginInfo.getUserId());
							param.put("timestamp", updTimePreference.getString("timestamp", ""));
							param.put("token", loginInfo.getToken());
							String s = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getQueryUserInfoListUrl(), param);
							return s;
						}

						@Override
						protected void onSuccess(String s) throws Exception {
							Map<?, ?> result = SGWJSONUtil.json2Obj(s, Map.class);
							String resultCode = (String) result.get("resultCode");
							// Any resultCode other than "0" is ignored silently; only thrown
							// exceptions show the refresh-failed toast.
							if ("0".equals(resultCode)) {
								// Saves the server timestamp so the next query sends it back.
								updTimePreference.edit().putString("timestamp", (String) result.get("timestamp")).commit();
								ContentValues contentValues = new ContentValues();
								String updMobileval = "";
								String beforeVal = "";
								// Copies only the field matching type into the login info and the
								// DB. An empty server value keeps the old one; for example, if
								// "mobilephones" is empty and mobilephone1 was "123", "123" is
								// written back unchanged.
								if (type == 1) {
									updMobileval = (String) result.get("mobilephones");
									beforeVal = loginInfo.getMobilephone1();
									if (SGWStringUtil.isEmpty(updMobileval)) {
										loginInfo.setMobilephone1(beforeVal);
										contentValues.put("mobilephone1", beforeVal);
									} else {
										loginInfo.setMobilephone1(updMobileval);
										contentValues.put("mobilephone1", updMobileval);
									}
								} else if (type == 2) {
									updMobileval = (String) result.get("mobilephone2s");
									beforeVal = loginInfo.getMobilephone2();
									if (SGWStringUtil.isEmpty(updMobileval)) {
										loginInfo.setMobilephone2(beforeVal);
										contentValues.put("mobilephone2", beforeVal);
									} else {
										loginInfo.setMobilephone2(updMobileval);
										contentValues.put("mobilephone2", updMobileval);
									}
								} else if (type == 3) {
									updMobileval = (String) result.get("mobilephone3s");
									beforeVal = loginInfo.getMobilephone3();
									if (SGWStringUtil.isEmpty(updMobileval)) {
										loginInfo.setMobilephone3(beforeVal);
										contentValues.put("mobilephone3", beforeVal);
									} else {
										loginInfo.setMobilephone3(updMobileval);
										contentValues.put("mobilephone3", updMobileval);
									}
								} else {
									updMobileval = (String) result.get("emails");
									beforeVal = loginInfo.getEmail();
									if (SGWStringUtil.isEmpty(updMobileval)) {
										loginInfo.setEmail(beforeVal);
										contentValues.put("email", beforeVal);
									} else {
										loginInfo.setEmail(updMobileval);
										contentValues.put("email", updMobileval);
									}
								}
								SGWChatDB.getInstance().updateUserInfo(contentValues);
								mAdapter.refreshUserInfo();
							}
						}

						@Override
						protected void onException(Exception e) {
							Toast.makeText(getApplicationContext(), R.string.userinfo_refresh_fail, Toast.LENGTH_SHORT).show();
							super.onException(e);
						}

					}, new Void[0]);

					break;
				case 8:
					// 相册获取图片
					final String imagePath = data.getStringExtra("image_map");
					// A random name gives each gallery pick its own file in the cache directory.
					file = new File(getExternalCacheDir(), UUID.randomUUID()
							.toString() + ".jpg");
					File[] files = new File(getExternalCacheDir().toString())
							.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name) {
									return name.endsWith(".jpg");
								}
							});
					// Deletes every ".jpg" already in the cache directory, including an earlier
					// camera "faceImage.jpg". The new file has no content yet, so it is not
					// removed.
					if (files.length != 0) {
						for (int i = 0; i < files.length; i++) {
							files[i].delete();
						}
					}
					file.getParentFile().mkdirs();
					// Loads the picked image scaled by SGWImageUtil with the limits passed, then
					// re-encodes it as JPEG at quality 80 into the cache file.
					Bitmap bitmap = SGWImageUtil.getBitmapFromFile(imagePath,
							921600, 50);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						bitmap.recycle();
					} catch (FileNotFoundException err) {
						Toast.makeText(getApplicationContext(),
								R.string.head_upload_fail, Toast.LENGTH_LONG)
								.show();
						// Leaves the switch without cropping; the finally block still closes the
						// stream first.
						break;
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
						}
					}

					// The crop step reads the path of this copy, not the original gallery file.
					imageUri = Uri.fromFile(file);
					startPhotoZoom(imageUri);
					break;
			}
		}
		// Runs for every request code and result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadHeader(final String path) {
		// A null path, e.g. when the cropper returned no "filePath", skips the upload.
		if (path != null) {
			addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params)
						throws Exception {
					return SGWPortraitManager.getInstance().setPortrait(
							SGWConnectionManager.getCurrentUserId(),
							new File(path), SGWPortraitManager.PortraitType.person);
				}

				@Override
				protected void onSuccess(Boolean t) throws Exception {
					super.onSuccess(t);
					// On success the header is reloaded from the portrait cache, so it shows the
					// new image.
					if (t == true) {
						loadPortrait(SGWConnectionManager.getCurrentUserId());
						Toast.makeText(getApplicationContext(),
								R.string.head_upload_success, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.head_upload_fail, Toast.LENGTH_LONG)
								.show();
					}
				}
			}, new String[0]);
		}
	}

	/**
	 * 图片截取
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(PersonalInfoActivity.this,
				ShearPictureActivity.class);
		Bundle bundle = new Bundle();
		// Passes a file-system path, which is why both callers build the URI with Uri.fromFile.
		bundle.putString("filePath", uri.getPath());
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back key does what the toolbar navigation does and consumes the event; other
				// keys go to the superclass.
				if (fromPageFlg && !StringUtil.isEmpty(headUrl)) {
					Intent intent = new Intent();
					intent.putExtra("headUrl", headUrl);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadPortrait(String userId) {
		// Shows the cached portrait, with the default avatar drawable passed for use when none is
		// cached.
		faceImage.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(
				userId, PersonalInfoActivity.this.getResources(),
				R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));

	}
}
