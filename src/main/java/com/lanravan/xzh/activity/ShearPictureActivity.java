/*
 * Lets the user crop an image whose path arrives as the "filePath" extra. ClipImageLayout shows
 * it, and the toolbar's crop action saves the clipped bitmap as a JPEG in the external cache. The
 * saved path goes back to the caller under "filePath" with result code 2.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.control.ClipImageLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShearPictureActivity extends BaseActivity {

	private Toolbar mToolbar;

	private ClipImageLayout mClipImageLayout;

	private TextView mTitle;

	private String imagePath;

	private Bundle bundle;

	private File file;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);

		this.initToolbar();

		bundle = getIntent().getExtras();
		// Callers must pass extras holding "filePath"; getExtras gives null when no extras were
		// sent.
		imagePath = bundle.getString("filePath");
		this.initView();

		// initView must run first so mClipImageLayout is set.
		mClipImageLayout.setImage(imagePath);
	}

	private void initToolbar(){
		this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.mTitle = (TextView) this.findViewById(R.id.toolbar_title);
		this.mToolbar.setTitle("");
		this.setSupportActionBar(mToolbar);
		mTitle.setText(R.string.shearPicture);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.shear_layout);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_shear_picture;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_shear_btn, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.shear_btn:

			Bitmap bitmap = mClipImageLayout.clip();
			// Named by the current time from DateUtil.getNow() with a ".jpg" suffix.
			file = new File(this.getExternalCacheDir(), DateUtil.getNow() + ".jpg");

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Quality 100; the bitmap is recycled once written, so it cannot be drawn again.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				bitmap.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.head_upload_fail, Toast.LENGTH_SHORT).show();
				// If the file cannot be opened, no result is set and the screen stays open.
				return true;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}

			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("filePath", file.getAbsolutePath());
			data.putExtras(bundle);
			// Callers must check for result code 2, not RESULT_OK.
			this.setResult(2, data);
			this.finish();

			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
