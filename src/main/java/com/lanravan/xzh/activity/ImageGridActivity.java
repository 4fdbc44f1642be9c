/*
 * Shows the device's photos as a grid and hands the chosen image paths back to the screen that
 * opened it. The "type" extra, kept in the static imagetype, picks the mode: types 0, 4 and 6 let
 * the user tick several pictures through ImageGridAdapter, whose static map gathers the chosen
 * paths and drives the counter on the toolbar's send item; types 1, 2, 3 and 5 return the single
 * tapped path at once. The album popup refills the same grid list through onBucketSelected.
 * Leaving by the toolbar arrow or the back key clears that static map, so ticks do not carry into
 * the next visit.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ImageGridAdapter;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.gallery.AlbumHelper;
import com.lanravan.xzh.gallery.BitmapBucket;
import com.lanravan.xzh.gallery.ImageItem;
import com.lanravan.xzh.gallery.PhotoBucketWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PhotoBucketWindow.OnBucketSelectedListener {
    public final String TAG = getClass()
            .getSimpleName();
    public static final String IMAGE_MAP = "image_map";

    /**
     * Mode read from the "type" extra in doOnCreate; being static, it keeps the last screen's
     * value until the next doOnCreate overwrites it.
     */
    public static int imagetype = 0 ;
    private AlbumHelper helper;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private TextView tip;
    private Button bucketBtn;
    private List<ImageItem> dataList = new ArrayList<ImageItem>();
    /**
     * Placeholder bitmap decoded from default_photo on each create; public and static, so it
     * outlives this screen.
     */
    public static Bitmap def;
    private PhotoBucketWindow bucketWindow;
    private LinearLayout anchor;
    private int mScreenWidth, mScreenHeight;
    private MenuItem sendItem;
    private TextView mTitle;
    private Toolbar mToolbar;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        SGWImageUtil.clearImageDiskCache();
        SGWImageUtil.clearImageMemoryCache();
        def = BitmapFactory.decodeResource(getResources(), R.drawable.default_photo);
        // Must be read before initView, which hands it to the adapter and checks it in the counter
        // callback.
        imagetype = getIntent().getIntExtra("type", 0);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.gallery);

        mToolbar.setNavigationIcon(R.drawable.return_btn);
        //为退出按钮设置点击事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection map is static, so it is emptied here or the ticked paths would
                // still be there when the grid is opened again.
                ImageGridAdapter.map.clear();
                finish();
            }
        });
    }

    
    /**
     * 初始化view视图
     */
    private void initView() {
        // The helper is initialised with this context before any bucket or image list is queried
        // below.
        helper = AlbumHelper.getHelper();
        helper.init(this);
        bucketBtn = (Button) findViewById(R.id.sel_bucket);
        gridView = (GridView) findViewById(R.id.image_grid);
        tip = (TextView) findViewById(R.id.grid_tip);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        anchor = (LinearLayout) findViewById(R.id.layout_footer);
        // The popup spans the full width and 0.618 of the screen height; on a 1920 px tall screen
        // that is (int) 1186.56 = 1186 px.
        bucketWindow = new PhotoBucketWindow(this, anchor, helper
                .getImageBucketList(false), mHandler, mScreenWidth,
                (int) (0.618 * mScreenHeight));
        bucketWindow.setSelectedListener(this);
        // Undoes the dimming that onClick applies when the popup is shown, putting the window back
        // to full opacity.
        bucketWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        dataList.addAll(helper.getAllImageList(true));
        // With an empty gallery the adapter stays null and bucketBtn gets no click listener, so
        // the album popup, and onBucketSelected which uses the adapter, cannot be reached.
        if (dataList.isEmpty())//空图库
        {
            gridView.setVisibility(View.GONE);
            anchor.setVisibility(View.GONE);
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
            adapter = new ImageGridAdapter(this, dataList, mHandler, imagetype);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            bucketBtn.setOnClickListener(this);
            // Called with the number of ticked pictures; if BitmapBucket.max were 9, a count of 3
            // gives "发送(3/9)", or "确定(3/9)" in type 6. It relies on sendItem, which
            // onCreateOptionsMenu assigns.
            adapter.setTextCallBack(new ImageGridAdapter.TextCallBack() {
                @Override
                public void onListen(int count) {
                    if(imagetype == 6){
                        sendItem.setTitle("确定" + "(" + count + "/" + BitmapBucket.max + ")");
                    }else {
                        sendItem.setTitle("发送" + "(" + count + "/" + BitmapBucket.max + ")");
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_image_send, menu);
        // Three title modes: with no pictures the item reads as cancel; types 0, 4 and 6 show a
        // counter that starts from BitmapBucket.bitlist's size; every other type hides the item,
        // since those modes return a single tapped picture instead.
        sendItem = menu.findItem(R.id.send);
        if(dataList.isEmpty()){
            sendItem.setTitle(getResources().getString(R.string.cancel));
        }else if(imagetype == 0 || imagetype == 4 || imagetype == 6){
            if(imagetype == 6){
                sendItem.setTitle("确定" + "(" + BitmapBucket.bitlist.size() + "/" + BitmapBucket.max + ")");
            }else {
                sendItem.setTitle("发送" + "(" + BitmapBucket.bitlist.size() + "/" + BitmapBucket.max + ")");
            }
        }else{
            sendItem.setVisible(false);
            sendItem.setTitle("");
        }

        return true;
    }

    /**
     * 监听点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Items without a path are ignored. Types 0, 4 and 6 only open a preview of the local
        // file, leaving selection to the adapter; types 1, 2, 3 and 5 return the one path under
        // IMAGE_MAP with result code 8 and close. setResult hands the intent to the caller, so the
        // class set on it does not decide where the result goes. Any other type does nothing.
        if (dataList.get(position).imagePath != null) {
            switch (imagetype) {
                case 0:
                case 4:
                case 6:
                    Intent intent = new Intent();
                    intent.setClass(this, ChatImageMessageInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("originalImageUrl", null);
                    bundle.putString("thumbFilePath", null);
                    bundle.putString("originalFilePath", dataList.get(position).imagePath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent();
                    intent.setClass(this, ChatGroupInfoActivity.class);
                    bundle = new Bundle();
                    bundle.putString(IMAGE_MAP, dataList.get(position).imagePath);
                    intent.putExtras(bundle);
                    setResult(8, intent);
                    finish();
                    break;
                case 2:
                    intent = new Intent();
                    intent.setClass(this, PersonalInfoActivity.class);
                    bundle = new Bundle();
                    bundle.putString(IMAGE_MAP, dataList.get(position).imagePath);
                    intent.putExtras(bundle);
                    setResult(8, intent);
                    finish();
                    break;
                case 3:
                    intent = new Intent();
                    intent.setClass(this, ChatNewGroupActivity.class);
                    bundle = new Bundle();
                    bundle.putString(IMAGE_MAP, dataList.get(position).imagePath);
                    intent.putExtras(bundle);
                    setResult(8, intent);
                    finish();
                    break;
                case 5:
                    Intent mIntent = new Intent(this, WriteEmailActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(IMAGE_MAP, dataList.get(position).imagePath);
                    mIntent.putExtras(mBundle);
                    setResult(8, mIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择相册监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sel_bucket:
                // The window is dimmed to 0.3 while the popup is open; the dismiss listener set in
                // initView restores it.
                bucketWindow.show();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBucketSelected(List<ImageItem> imageList) {
        // The list object handed to the adapter at creation is refilled in place rather than
        // replaced, so notifyDataSetChanged redraws the chosen album.
        dataList.clear();
        dataList.addAll(imageList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives messages from the adapter and the album popup, both given this handler; what 0,
     * shown as a limit toast quoting BitmapBucket.max, is the only one handled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ImageGridActivity.this, "最多选择" + BitmapBucket.max + "张图片", 400).show();
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.img_grid_activity;
    }

    /**
     * 获取顶部工具条菜单监听
     *发送
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.send:
                // With pictures on screen, the destination class follows the mode: 1 goes to
                // ChattingActivity, 6 to AddPhotoActivity, anything else to
                // OfficialAccountChatActivity. The map's values are copied into a new list before
                // the static map is cleared, else the result would carry an empty list. With an
                // empty gallery the item reads as cancel and the screen just closes with no
                // result.
                if (!dataList.isEmpty()) {
                    Intent intent = new Intent();
                    if (imagetype == 1) {
                        intent.setClass(this, ChattingActivity.class);
                    }else if (imagetype == 6){
                        intent.setClass(this, AddPhotoActivity.class);
                    } else {
                        intent.setClass(this, OfficialAccountChatActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    ArrayList<String> list=new ArrayList<String>(ImageGridAdapter.map.values());
                    ImageGridAdapter.map.clear();
                    bundle.putStringArrayList("image_map", list);
                    intent.putExtras(bundle);
                    setResult(8, intent);
                }
                finish();
                break;
            default:
                // Other items return false so the framework's default handling still runs.
                return false;
        }
        return true;
    }

    /**
     * 点击手机自带的返回键
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back empties the shared selection and closes without a result; every other key
            // returns false without reaching the base class.
            case KeyEvent.KEYCODE_BACK://返回清空
                ImageGridAdapter.map.clear();
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();
        // Drops the image loader's in-memory bitmaps once the grid is gone.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
