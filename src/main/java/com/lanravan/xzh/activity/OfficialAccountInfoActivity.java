/*
 * Shows the details of one official account passed in the "publicInfo" extra: its cached portrait,
 * name, account id and abstract. The history entry opens OfficialAccountHistoryMsgActivity and
 * finishes this screen, which the history screen later starts anew. The message entry opens
 * OfficialAccountChatActivity on top of this screen, and the options menu deletes the account's
 * stored messages from SGWChatDB.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;

import java.text.DecimalFormat;

/**
 * 公众号详情
 */
public class OfficialAccountInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final int RESULT_CODE_FROM_PUBLIC_OLD_MSG = 5;
    private ImageView ivPng;
    private TextView tvTitle;
    private TextView tvTitleDesc;
    private TextView tvFuncDesc;
    private boolean isGetMsg = true;//是否嗜收消息
    private boolean isGiveAddress = false;//是否给出地理位置
    private Location lastTimeLocation = null;
    private LocationManager locationManager;
    private DecimalFormat df = new DecimalFormat("###.000000");
    /**
     * Account shown here, read from the extra in doOnCreate and passed unchanged to both follow-on
     * screens.
     */
    private SGWOfficialAccountInfo publicInfo;
    private Toolbar mToolbar;
    private TextView mTitle;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_public_info;
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.publicDesc);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes this screen.
                finish();
            }
        });
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        init();
        // Requires the "publicInfo" extra; with no extras at all getExtras() returns null and this
        // line throws.
        publicInfo = (SGWOfficialAccountInfo) getIntent().getExtras().getSerializable("publicInfo");
        //提取关注的公众号详情内容并绑定到控件
        loadContactPortrait(publicInfo.getPubaccount(), ivPng);
        tvTitle.setText(publicInfo.getPubname());
        tvTitleDesc.setText(publicInfo.getPubaccount());
        tvFuncDesc.setText(publicInfo.getPubabstract());

        //设置历史消息和查看消息的点击事件
        findViewById(R.id.OldMsg).setOnClickListener(this);
        findViewById(R.id.SearchMsg).setOnClickListener(this);


    }

    private void init() {
        ivPng = (ImageView) findViewById(R.id.ivPng);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitleDesc = (TextView) findViewById(R.id.tvTitleDesc);
        tvFuncDesc = (TextView) findViewById(R.id.tvFuncDesc);

        String contextService = Context.LOCATION_SERVICE;  //获取定位服务
        locationManager = (LocationManager) getSystemService(contextService);
    }

    /**
     * Looks the portrait up in SGWPortraitManager's cache by account id, passing
     * R.drawable.public_icon as the default for the publicAccount type, and sets the bitmap on the
     * given ImageView.
     */
    public void loadContactPortrait(String userId, ImageView head) {
        //从缓存中加载图片
        Bitmap portrait = SGWPortraitManager.getInstance().getCachedPortrait(userId, getResources(),
                R.drawable.public_icon, SGWPortraitManager.PortraitType.publicAccount);
        head.setImageBitmap(portrait);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.public_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.clear_content:
                //删除当前公众号的所有消息
                SGWChatDB.getInstance().deleteOAInfo(publicInfo.getPubaccount());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //历史消息和查看消息的跳转事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //OldMsg：历史消息
            case R.id.OldMsg: {
                // The same account travels in the "publicInfo" extra, which the history screen
                // requires.
                Intent oldMsgIntent = new Intent(getApplicationContext(), OfficialAccountHistoryMsgActivity.class); //创建Intent对象
                Bundle bundle = new Bundle();
                bundle.putSerializable("publicInfo", publicInfo);
                oldMsgIntent.putExtras(bundle);
                //通过startActivityForResult(intent，requestCode)启动Activity;
                startActivityForResult(oldMsgIntent, RESULT_CODE_FROM_PUBLIC_OLD_MSG);
                // This screen finishes right after starting the history screen, so leaving history
                // returns to the fresh instance that screen starts, not to this one.
                finish();
                break;
            }
            //SearchMsg：查看消息
            case R.id.SearchMsg: {
                Intent searchMsgIntent = new Intent(getApplicationContext(), OfficialAccountChatActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("publicInfo", publicInfo);
                searchMsgIntent.putExtras(b);
                // Unlike the history entry, this one keeps the details screen in the back stack.
                startActivity(searchMsgIntent);
                break;
            }
        }
    }
}
