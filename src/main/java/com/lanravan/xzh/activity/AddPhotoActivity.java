/*
 * Collects photos for a project, taken with the camera or picked from a gallery screen, and
 * uploads them as one zip archive. Each new photo is saved into a cache folder for the user type
 * and project, rewritten upright using its EXIF rotation, and given a small thumbnail. The
 * thumbnail goes into the shared static Bimp.tempSelectBitmap list that backs the grid, and the
 * photo is recorded in SGWChatDB under loanId. doOnCreate must run first, because it builds the
 * folders and compressionPath that every other path uses. Upload zips the image folder in the
 * background and posts it with the token, user type and project id; destroying the screen clears
 * the folders, archive, thumbnail list and records.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.GalleryImageAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.Bimp;
import com.lanravan.xzh.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class AddPhotoActivity extends BaseActivity {
	private Toolbar mToolbar;
    private TextView mTitle;

	private static final int TAKE_PICTURE = 1;

	private String filename;

	private GridView gridView;
	private GalleryImageAdapter adapter;

	private ProgressDialog mDialog;

	private File outputImage;
	private File projectFolder;
	private File imageFolder;
	private File loanFolder;
	private Uri imageUri;
	private String ProjectId;
	private String loanId;

	private Button upload;


    private String compressionPath;
    //最大允许图片数
	private int maxPhotoNum = 50;


	public ArrayList<String> newPicPathList = new ArrayList<String>();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
        initToolbar();
		// loanId is "1" for owners and "2" for everyone else; it names the middle cache folder and
		// keys every photo record in SGWChatDB.
		loanId = "1".equals(SGWConnectionManager.getLoginInfo().getIsOwner()) ? "1" : "2";


		ProjectId = getIntent().getStringExtra("projectId");

		DisplayMetrics disp = getResources().getDisplayMetrics();

		int screnWidth = disp.widthPixels;

		// Splits the screen into four grid cells after reserving 80 px; for example, a 1080 px
		// wide screen gives (1080 - 80) / 4 = 250 px per cell.
		int itemWidth = (screnWidth -80)/4;

		// The list is static and shared, so clearing it here starts each visit with an empty grid;
		// its size also decides which grid position is the add cell.
		Bimp.tempSelectBitmap.clear();

		adapter = new GalleryImageAdapter(AddPhotoActivity.this,itemWidth,maxPhotoNum);

		gridView = (GridView) findViewById(R.id.gridview);

		initGridClick();
		loanFolder = new File(getExternalCacheDir() + File.separator + "loan");
		if (!loanFolder.exists()) {
			loanFolder.mkdirs();
		}
		projectFolder = new File(loanFolder.getAbsolutePath()+ File.separator + loanId);
		if (!projectFolder.exists()) {
			projectFolder.mkdirs();
		}
		// The resulting layout is cache/loan/<loanId>/<projectId>. The zip path below is
		// cache/loan/<projectId>.zip, so the archive sits outside the folder it archives.
		imageFolder = new File(projectFolder.getAbsolutePath()+ File.separator + ProjectId);
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}
		compressionPath = loanFolder.getAbsolutePath() +File.separator + ProjectId + ".zip";

		upload = (Button) findViewById(R.id.upload);
		    upload.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					upload();
				}
		    	
		    });
	}

  @Override
  protected int getContentViewId() {
    return R.layout.activity_add_photo;
  }
    private void initToolbar(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText(R.string.pics_upload);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 is set before finishing, matching onBackPressed, so the caller
                // gets the same code whichever way the user leaves.
                setResult(1);
                finish();
            }
        });
    }

	public void initGridClick() {
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap at an index equal to the thumbnail count, the cell just past the last
				// thumbnail, starts adding a photo. Any other index opens GalleryActivity with
				// every record for loanId and the tapped position; request code 5 brings back
				// whether photos were deleted.
				if (position == Bimp.tempSelectBitmap.size()) {
					selectOrTakePhotos();
				} else {
					Intent picIntent = new Intent(AddPhotoActivity.this,GalleryActivity.class);
					
					Bundle b = new Bundle();
					b.putSerializable("fileList",(ArrayList)SGWChatDB.getAllPhotoInformation(loanId));
					
					picIntent.putExtra("position", position);
					
					picIntent.putExtras(b);
					startActivityForResult(picIntent, 5);
				}

			}
		});
	}

	public void upload() {
		// With no thumbnails in the shared list, nothing is sent and only a toast is shown.
		if (Bimp.tempSelectBitmap.size() != 0) {
			mDialog = ProgressDialog.show(AddPhotoActivity.this, null,"正在上传中，请稍等...");
			addAsyncTask(new SafeAsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params)
						throws Exception {

                    // This runs before zipping, so whatever it removes from the image folder is
                    // left out of the archive.
                    FileUtils.deleteCompressFile(imageFolder.getAbsolutePath(), "_compress.jpg");

                    int i = FileUtils.zip(compressionPath, new File[]{imageFolder});
                    // Photo files stay in place here. They are removed only after the server
                    // reports success.
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
					mpEntity.addPart("userType", new StringBody(loanId));
					mpEntity.addPart("projectId", new StringBody(ProjectId));
					mpEntity.addPart("data",new FileBody(new File(compressionPath)));
					// The raw reply text returned here is the argument that onSuccess parses.
					String result = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadSupportPicUrl(),mpEntity);
					return result;
				}

				@Override
				protected void onSuccess(String t) throws Exception {
					mDialog.dismiss();
					String result = t;
					// resultCode is compared as a string: "0" is success, three known error codes
					// get their own messages, and any other code gets a generic error toast.
					Map<?, ?> map = SGWJSONUtil.json2Obj(result, Map.class);
					if (map != null) {
						if ("0".equals(map.get("resultCode"))) {
							// projectFolder is the loanId folder, so this removes the photo
							// folders of every project under this user type, not only the current
							// one.
							FileUtils.deleteFile(projectFolder);
							Toast.makeText(getApplicationContext(),
									R.string.pic_upload_sucess, Toast.LENGTH_LONG)
									.show();
						} else if ("1001001".equals(map.get("resultCode"))) {
							Toast.makeText(getApplicationContext(),R.string.web_rtncode_param_parse_err,Toast.LENGTH_LONG).show();
						} else if ("1001002".equals(map.get("resultCode"))) {
							Toast.makeText(getApplicationContext(),R.string.web_rtncode_param_err,Toast.LENGTH_LONG).show();
						} else if ("1001010".equals(map.get("resultCode"))) {
							Toast.makeText(getApplicationContext(), R.string.web_rtncode_relogin, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),R.string.system_eorr, Toast.LENGTH_LONG).show();
						}
					}
					// The archive is removed after every parsed reply, even a failed one. After a
					// failed reply the photos are kept and the screen stays open.
					FileUtils.deleteFile(new File(compressionPath));
					// A reply that cannot be parsed into a map also closes the screen, with no
					// toast.
					if (map == null || "0".equals(map.get("resultCode"))) {
						AddPhotoActivity.this.finish();
					}
				}

				@Override
				protected void onException(Exception e) {
					mDialog.dismiss();
					// Only network errors are handled here, with a toast and removal of the
					// archive; any other exception goes to the base task handler.
					if (e instanceof SGWWebException
							&& SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
						Toast.makeText(getApplicationContext(),
								R.string.pic_upload_fail, Toast.LENGTH_SHORT)
								.show();
						FileUtils.deleteFile(new File(compressionPath));
					} else {
						super.onException(e);
					}
				}
			});
		}else{
			Toast.makeText(this, "请添加照片", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unused")
	private byte[] long2bytes(long l) {
		byte[] tmp = new byte[8];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = (byte) ((l >> 8 * (tmp.length - i - 1)) & 0xFF);
		}
		return tmp;
	}


	// 拍照
	public void photo() {
		// The timestamp names the file. filename and outputImage are kept in fields because the
		// camera writes to this path and onActivityResult reads them when the capture returns.
		outputImage = new File(imageFolder, DateUtil.getNow() + ".jpg");
		filename =  outputImage.getAbsolutePath();
		imageUri = Uri.fromFile(outputImage);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onBackPressed() {
		// setResult runs before super.onBackPressed(), which may begin finishing the activity.
		setResult(1);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();

		// Destroying the screen removes the cached photos, the archive, the shared thumbnails and
		// every database record for this loanId, so no selection is kept between visits.
		FileUtils.deleteFile(projectFolder);
        FileUtils.deleteFile(new File(compressionPath));

        Bimp.tempSelectBitmap.clear();
		SGWChatDB.deleteAllPhotoInfo(loanId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		OutputStream oss =null,cmpOss=null;
		// A cancelled result from any request code returns here, so the cases below never see a
		// cancel.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
			case TAKE_PICTURE:
				// Once the list holds maxPhotoNum thumbnails (50), a returning capture is not
				// added to the grid or the database.
				if (Bimp.tempSelectBitmap.size() < maxPhotoNum && resultCode == RESULT_OK) {
					try {
						newPicPathList.add(filename);
						// The capture is loaded with 1280*720 = 921,600 as the size argument. The
						// EXIF angle is read before the file is overwritten, because the JPEG
						// written by Bitmap.compress keeps no EXIF orientation.
						Bitmap bm = SGWImageUtil.getBitmapFromFile(filename,1280*720);
						int bitmapDegree = getBitmapDegree(filename);
						if (bitmapDegree != 0) {
							// 旋转图片
							bm = rotateBitmapByDegree(bm, bitmapDegree);// 这个就是我们需要得到的图片

						}
						oss = new FileOutputStream(new File(filename));
						bm.compress(Bitmap.CompressFormat.JPEG, 100, oss);
						oss.close();
						bm.recycle();

						// The thumbnail is decoded from the file just rewritten, so it is already
						// upright.
						Bitmap cmpBitmap = SGWImageUtil.getBitmapFromFile(filename, 150*150, 5);
						String compressFilePath = Bimp.getComPressPath(filename);

                        File file = new File(compressFilePath);
                        file.createNewFile();
                        cmpOss = new FileOutputStream(file);
                        cmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, cmpOss);

						// Thumbnails are appended in the order photos arrive, which is the order
						// the grid shows them.
						Bimp.tempSelectBitmap.add(Bimp.revitionImageSize(cmpBitmap));
						SGWChatDB.savePhotoInfo(loanId,filename,outputImage.getName(), DateUtil.long2DateStr(DateUtil.getNow()));
						// The check uses equality, so the limit toast appears once, on the photo
						// that reaches 50; "@num" in the message is replaced with the limit.
						if(Bimp.tempSelectBitmap.size()==maxPhotoNum){
							
							Toast.makeText(this, getResources().getString(R.string.loan_Photo_max_tip).replace("@num", String.valueOf(maxPhotoNum)), Toast.LENGTH_LONG).show();
						}
						loadgridViewData();

						// Scrolls the grid to its end so the newest thumbnail and the add cell are
						// in view.
						gridView.setSelection(Bimp.tempSelectBitmap.size());
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						try {
							if(oss != null){
								oss.close();
							}
							if(cmpOss != null){
								cmpOss.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The record is saved only together with its thumbnail, inside the block above.
				}
				break;
			case 5:
				// GalleryActivity reports through the "isDelete" flag; the grid is rebuilt only
				// when photos were removed.
				Bundle bdata = data.getExtras();
				boolean isDelete = bdata.getBoolean("isDelete");
				if(isDelete){
					loadgridViewData();
					Bimp.reFresh(loanId);
					
					// Setting the adapter again makes the grid redraw every cell, not only the
					// ones whose data changed.
					initGridClick(); 
				}
				break;
			case 8:
				// The limit is checked before the loop and again for each picked image, so the
				// count stops at maxPhotoNum.
				if (Bimp.tempSelectBitmap.size() < maxPhotoNum) {
					ArrayList<String> list = data.getStringArrayListExtra("image_map");

					// Each picked path is copied into the image folder under a new timestamp name
					// and then goes through the same rotate, rewrite, thumbnail and record steps
					// as a camera capture.
					for (int i = 0; i < list.size() && Bimp.tempSelectBitmap.size() < maxPhotoNum; i++) {

						try {
							outputImage = new File(imageFolder, DateUtil.getNow() + ".jpg");
							filename = outputImage.getAbsolutePath();
							FileUtils.copy(list.get(i), filename);
							imageUri = Uri.fromFile(outputImage);

							newPicPathList.add(filename);

							Bitmap bm = SGWImageUtil.getBitmapFromFile(filename,1280*720);
							int bitmapDegree = getBitmapDegree(filename);
							if (bitmapDegree != 0) {
								// 旋转图片
								bm = rotateBitmapByDegree(bm, bitmapDegree);// 这个就是我们需要得到的图片

							}
							oss = new FileOutputStream(new File(filename));
							bm.compress(Bitmap.CompressFormat.JPEG, 100, oss);
							oss.close();
							bm.recycle();

							Bitmap cmpBitmap = SGWImageUtil.getBitmapFromFile(filename, 150*150, 5);
							String compressFilePath = Bimp.getComPressPath(filename);

                            File file = new File(compressFilePath);
                            file.createNewFile();
							cmpOss = new FileOutputStream(file);
							cmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, cmpOss);

                            Bimp.tempSelectBitmap.add(Bimp.revitionImageSize(cmpBitmap));
							SGWChatDB.savePhotoInfo(loanId, filename,
									outputImage.getName(),
									DateUtil.long2DateStr(DateUtil.getNow()));
							if(Bimp.tempSelectBitmap.size()==maxPhotoNum){
								
								Toast.makeText(this, getResources().getString(R.string.loan_Photo_max_tip).replace("@num", String.valueOf(maxPhotoNum)), Toast.LENGTH_LONG).show();
							}
							loadgridViewData();

							gridView.setSelection(Bimp.tempSelectBitmap.size());
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							try {
								if(oss != null){
									oss.close();
								}
								if(cmpOss != null){
									cmpOss.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * The refresh is posted through the handler, which is created with the activity on the main
	 * thread, so notifyDataSetChanged runs on the UI thread.
	 */
	public void loadgridViewData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	//读取图片EXIF中的旋转角度
	public static int getBitmapDegree(String fileName) {
		// Only the three plain rotation tags map to an angle; normal, flipped or unknown
		// orientations and unreadable files all give 0, which callers take as no rotation needed.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(fileName);
			// 获取图片的旋转信息

			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(fileName + ",,," + degree);
		return degree;
	}

	/**
	 * If rotating throws OutOfMemoryError, the original bitmap comes back unrotated. The input is
	 * recycled only when createBitmap returned a different object, so the caller always gets a
	 * live bitmap.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
	//选择拍照或从相册添加图片
	private void selectOrTakePhotos() {
		new AlertDialog.Builder(this).setTitle(R.string.news_context_select).setItems(getResources().getStringArray(R.array.setFaceImageDialogItem), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 opens the camera. Choice 1 opens ImageGridActivity with type 6 under
				// request code 8, whose reply carries the picked paths in "image_map".
				switch (which) {
					case 0:{
						photo();
						break;
					}
					case 1:{
						Intent openCameraIntent = new Intent(AddPhotoActivity.this,ImageGridActivity.class);
					   	openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					   	openCameraIntent.putExtra("type", 6);
					   	startActivityForResult(openCameraIntent, 8);

						break;
					}

				}
				// The network notice is shown after either choice, though neither choice itself
				// needs the network.
				if(!SGWConnectionManager.isNetworkConnected()){
					Toast.makeText(getApplicationContext(),
							R.string.network_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}).show().setCanceledOnTouchOutside(true);
	}
}
