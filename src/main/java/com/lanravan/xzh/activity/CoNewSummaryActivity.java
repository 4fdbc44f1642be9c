/*
 * Screen for creating a summary with a picture. Images chosen through ImageSelectorActivity are
 * copied into a cache folder per entpriseId, rotated by their reported degree and rewritten, and a
 * smaller compressed copy and bitmap are kept in Bimp. On commit, uploadPic zips that folder and
 * then, on a SafeAsyncTask, posts the token, the typed text, entpriseId and the last picked image
 * as a multipart form, closing the screen on a successful reply. mPicUrl, the folder fields and
 * compressionPath are shared by the pick handler, the upload task and onDestroy, which deletes the
 * cached files and photo records.
 */
package com.lanravan.xzh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.GridImageAdapter;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.Bimp;
import com.lanravan.xzh.utils.FileUtils;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.view.FullyGridLayoutManager;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/** 新增总结 */
public class CoNewSummaryActivity extends AppCompatActivity {

	@Bind(R.id.back)
	ImageView mBack;
	@Bind(R.id.tv_title)
	TextView mTvTitle;
	@Bind(R.id.iv_add_pic)
	ImageView mIvAddPic;
	@Bind(R.id.et_text)
	EditText mEtText;
	@Bind(R.id.btn_commit)
	Button mBtnCommit;
	@Bind(R.id.btn_exit)
	Button mBtnExit;
	@Bind(R.id.recycler)
	RecyclerView mRecycler;
	/**
	 * Read from the launching intent. The token goes into the upload form, and entpriseId is
	 * copied to mSupportprojectid, which names the image folder and the zip.
	 */
	private String mToken;
	private String mEntpriseId;
	/**
	 * The same list instance is handed to the adapter, so picks appended in onActivityResult show
	 * up after notifyDataSetChanged.
	 */
	private List<String> selectList = new ArrayList<>();
	private GridImageAdapter adapter;
	/**
	 * Path of the last picked image. It stays null until a pick arrives, and uploadPic refuses to
	 * upload while it is null.
	 */
	private String mPicUrl;
	private File outputImage;
	private String mSupportprojectid;
	private ProgressDialog mDialog;
	private String filename;
	private File loanFolder;
	private File projectFolder;
	private File imageFolder;
	private String compressionPath;
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_co_new_summary);
		// Binding must come before initData, which writes to mTvTitle.
		ButterKnife.bind(this);
		initData();
		mToken = getIntent().getStringExtra("token");
		mEntpriseId = getIntent().getStringExtra("entpriseId");
		FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4,
				GridLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(manager);
		adapter = new GridImageAdapter(this, onAddPicClickListener);
		adapter.setSelectMax(1);
		adapter.setList(selectList);
		mRecycler.setAdapter(adapter);
		// Must be set before initFile, which builds the folder and zip paths from it. If the extra
		// is missing, those paths contain the text null.
		mSupportprojectid = mEntpriseId;
		initFile();
	}

	private void initFile() {
		// Builds cache/loan/2/<id> for the copied images and a zip path in loan. For id 15 the zip
		// is loan/15 followed by DateUtil.getNow() and .zip.
		loanFolder = new File(getExternalCacheDir() + File.separator + "loan");
		if (!loanFolder.exists())
			loanFolder.mkdirs();
		projectFolder = new File(loanFolder.getAbsolutePath() + File.separator
				+ 2);
		if (!projectFolder.exists())
			projectFolder.mkdirs();
		imageFolder = new File(projectFolder.getAbsolutePath() + File.separator
				+ mSupportprojectid);
		if (!imageFolder.exists())
			imageFolder.mkdirs();
		compressionPath = loanFolder.getAbsolutePath() + File.separator
				+ mSupportprojectid + DateUtil.getNow() + ".zip";
	}

	private void initData() {
		mTvTitle.setText("企业");
	}

	/** 点击添加图片时打开图片选择 */
	private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
		@Override
		public void onAddPicClick() {
			ImageSelectorActivity.start(CoNewSummaryActivity.this, 1,
					2, true, true, false);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving selectList and mPicUrl unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 图片选择结果回调
				case 66:
					List<String> selectList1 = (ArrayList<String>) data.getSerializableExtra("outputList");
					// New picks are appended rather than replacing earlier ones, so selectList
					// grows across repeated selections.
					selectList.addAll(selectList1);
					adapter.setList(selectList);
					adapter.notifyDataSetChanged();
					LogUtils.i("111111", "onActivityResult:" + selectList.size());
					LogUtils.i("111111", "onActivityResult:" + selectList.get(0).toString());
					// The upload later sends only this last path, which is the originally picked
					// file, not the rotated copy.
					mPicUrl = selectList.get(selectList.size() - 1).toString();

					FileOutputStream oss = null;
					FileOutputStream stream = null;
					if (!imageFolder.exists())
						imageFolder.mkdirs();
					// Each picked file is copied into imageFolder under a name from
					// DateUtil.getNow(). The copy is then decoded, rotated by the degree
					// AddPhotoActivity reports and written back over itself as a quality-100 JPEG.
					for (int i = 0; i < selectList1.size(); i++) {
						try {
							outputImage = new File(imageFolder, DateUtil.getNow() + ".jpg");
							filename = outputImage.getAbsolutePath();
							FileUtils.copy(selectList1.get(i),filename);
							imageUri = Uri.fromFile(outputImage);
							newPicPathList.add(filename);
							Bitmap sourceBm = SGWImageUtil.getBitmapFromFile(filename, 921600);
							int degree = AddPhotoActivity.getBitmapDegree(filename);
							if (degree != 0) {
								Matrix matrix = new Matrix();
								matrix.postRotate(degree);
								sourceBm = Bitmap.createBitmap(sourceBm, 0, 0, sourceBm.getWidth(), sourceBm.getHeight(), matrix, true);
							}
							oss = new FileOutputStream(new File(filename));
							sourceBm.compress(Bitmap.CompressFormat.JPEG, 100,oss);
							oss.close();
							sourceBm.recycle();

							// A second decode of the rewritten copy is saved at Bimp's compress
							// path, and its bitmap is added to the static Bimp.tempSelectBitmap
							// list, which onDestroy clears.
							Bitmap bm = SGWImageUtil.getBitmapFromFile(filename, 22500, 5);
							String comPressFilePath = Bimp.getComPressPath(filename);
							File f = new File(comPressFilePath);
							f.createNewFile();
							stream = new FileOutputStream(f);
							bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							Bimp.tempSelectBitmap.add(Bimp.revitionImageSize(bm));

						} catch (Exception e) {
							e.printStackTrace();
							// Any failure skips the database record for this image. The finally
							// block still runs and closes the streams first.
							continue;
						} finally {
							try {
								if (oss != null)
									oss.close();
								if (stream != null)
									stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Records the copy under key 2, the same key onDestroy deletes by and the
						// same segment used in the folder path.
						SGWChatDB.savePhotoInfo(2 + "",filename,outputImage.getName(),DateUtil.long2DateStr(DateUtil.getNow()));
					}
					break;
			}
		}
	}

	/**
	 * Collects the path of each copy in imageFolder. A path is added right after its copy, even if
	 * a later step for that image fails.
	 */
	public ArrayList<String> newPicPathList = new ArrayList<>();

	@OnClick({ R.id.back, R.id.iv_add_pic, R.id.btn_exit, R.id.btn_commit })
	public void onClick(View view) {
		// Back and exit both just finish. The add-picture icon opens the same selector as the
		// grid's add tile.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_add_pic:
			ImageSelectorActivity.start(CoNewSummaryActivity.this, 1,
					2, true, true, false);
			break;
		case R.id.btn_exit:
			finish();
			break;
		case R.id.btn_commit:
			uploadPic();
			break;
		}
	}

	/**
	 * Generic helper that only starts the task with the given params. The upload passes none.
	 */
	public <Param, Progress, Result, T extends SafeAsyncTask<Param, Progress, Result>> void addAsyncTask(
			T task, Param... params) {
		task.execute(params);
	}

	private void uploadPic() {
		// Uploading needs at least one pick; otherwise a toast asks the user to choose.
		if (mPicUrl != null) {
			mDialog = ProgressDialog.show(CoNewSummaryActivity.this, null,
					"正在上传中，请稍等...");
			addAsyncTask(new SafeAsyncTask<String, Void, String>() {
				@Override
				protected void onException(Exception e) {
					mDialog.dismiss();
					// Only network errors get the upload-failed toast and the zip removal here.
					// Any other exception goes to SafeAsyncTask's own onException.
					if (e instanceof SGWWebException
							&& SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e)
									.getErrorType()) {
						Toast.makeText(getApplicationContext(),
								R.string.pic_upload_fail, Toast.LENGTH_SHORT)
								.show();
						FileUtils.deleteFile(new File(compressionPath));
					} else {
						super.onException(e);
					}
				}

				@Override
				protected String doInBackground(String... params)
						throws Exception {
					// 压缩图片目录，再上传图片
					FileUtils.deleteCompressFile(imageFolder.getAbsolutePath(),
							"_compress.jpg");
					// deleteCompressFile runs with the _compress.jpg suffix before zipping. When
					// zip returns 0, the whole project folder, imageFolder included, is deleted,
					// and a later pick recreates imageFolder through mkdirs.
					int i = FileUtils.zip(compressionPath,
							new File[] { imageFolder });
					if (i == 0)
						FileUtils.deleteFile(projectFolder);
					// Only the token, text, entpriseId and mPicUrl go into the form. The zip at
					// compressionPath is not attached.
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("token", new StringBody(mToken));
					// The text is encoded as UTF-8 explicitly, while the other string parts use
					// StringBody's default charset.
					mpEntity.addPart("textarea", new StringBody(mEtText.getText().toString(), Charset.forName("UTF-8")));
					mpEntity.addPart("entpriseId", new StringBody(mSupportprojectid + ""));
					mpEntity.addPart("filePic", new FileBody(new File(mPicUrl)));
					String result = SGWHTTPUtil.postMultiPart(getPicUrl(),
							mpEntity);
					System.out.println(result + "--result");
					return result;
				}

				@Override
				protected void onSuccess(String t) throws Exception {
					mDialog.dismiss();
					String result = t;
					// Expects a JSON object with a boolean success field. getBoolean throws
					// JSONException when the field is missing or not boolean, which skips the
					// toasts and the zip deletion below.
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_LONG).show();
						// Only a successful reply closes the screen, so a failure leaves it open
						// for another try.
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.pic_upload_fail, Toast.LENGTH_SHORT)
								.show();
					}
					// The zip is deleted after either reply.
					FileUtils.deleteFile(new File(compressionPath));
				}
			});
		} else {
			com.lanravan.xzh.utils.T.showShort(getApplicationContext(), "请选择条件！");
		}
	}

	public String getPicUrl() {
		String url = "http://"
				+ SGWConnectionManager.getLoginInfo().getServerInfo()
						.getWebServer()
				+ "/xzhweb/xzh/company/imgFileUploadForApp";
		return url;
	}

	@Override
	protected void onDestroy() {
		// Removes what the pick and upload steps created: the project folder with the copied
		// images, the zip, the static Bimp bitmap list and the photo rows stored under key 2.
		super.onDestroy();
		FileUtils.deleteFile(projectFolder);
		FileUtils.deleteFile(new File(compressionPath));
		Bimp.tempSelectBitmap.clear();
		SGWChatDB.deleteAllPhotoInfo(2+"");
	}
}
