/*
 * Lists official accounts under two tabs, followed and recommended. Each tab click goes through
 * initData, which puts a fetching placeholder in detailContainer. The followed tab then fetches
 * its list in a background task, while the recommended tab binds a null list at once, and both
 * paths end in bindData. bindData highlights the tab, records it in displayFlag, puts the list
 * view back and feeds the adapter. Pull-to-refresh reloads by displayFlag, and returning from a
 * tapped account's details rebuilds the controls and reloads the followed tab.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.OfficialAccountListAdapter;
import com.lanravan.xzh.chat.SGWOfficialAccountManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.DragListView;
import com.lanravan.xzh.utils.DateUtil;

import java.util.List;

/**
 * 公众号
 */
public class OfficialAccountListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int REQUEST_CODE_TO_PUBLIC_INFO = 0;
    private static final int DISPLAY_INTERESTED = 0;
    private static final int DISPLAY_RECOMMENDED = 1;
    private RelativeLayout detailContainer;
    private OfficialAccountListAdapter mAdapter;
    private DragListView mListView;
    private TextView tvFetchingData;//正在获取数据的显示内容
    private TextView tvFollowed;
    private TextView tvRecommend;
    /**
     * Current tab, DISPLAY_INTERESTED or DISPLAY_RECOMMENDED; set only in bindData and read by
     * pull-to-refresh.
     */
    private int displayFlag;
    private Toolbar mToolbar;
    private TextView mTitle;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_public_follow;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        initControl();
        // The followed tab is loaded first; initData chooses its branch from the view's id.
        initData(tvFollowed);
        //设置点击事件
        mListView.setOnItemClickListener(this);
        //拖动监听器
        mListView.setDragListViewListener(listViewDragListener);
        findViewById(R.id.tvFollowed).setOnClickListener(this);     //关注的选项
        findViewById(R.id.tvRecommend).setOnClickListener(this);    //推荐的选项
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.public_title);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the options menu has no items.
        return true;
    }

    private void initControl() {
        tvFollowed = (TextView) findViewById(R.id.tvFollowed);  //关注
        // Followed starts highlighted to match the initial load in doOnCreate.
        tvFollowed.setBackgroundColor(getResources().getColor(R.color.c_D3D3D3));
        mListView = (DragListView) findViewById(R.id.publicListView);   //公众号列表
        tvRecommend = (TextView) findViewById(R.id.tvRecommend);    //推荐
        detailContainer = (RelativeLayout) findViewById(R.id.detailContainer);

        //提示语
        tvFetchingData = new TextView(this);
        // Built in code rather than in the layout; it occupies detailContainer while data loads.
        tvFetchingData.setText("正在获取数据");

        // The adapter starts with a null list; bindData and pull-to-refresh replace it.
        mAdapter = new OfficialAccountListAdapter(getApplicationContext(), null, this);
        mListView.setAdapter(mAdapter);
    }

    private void initData(View v) {
        //正在调用接口获取数据
        detailContainer.removeAllViews();
        // Whatever the container holds is replaced by the placeholder until bindData adds the list
        // view again.
        detailContainer.addView(tvFetchingData);

        // Only the followed tab triggers a fetch; any other view binds a null list straight away.
        if (R.id.tvFollowed == v.getId()) {   //点击关注按钮，获取关注的公众号列表
            addAsyncTask(new SafeAsyncTask<Void, Void, List<SGWOfficialAccountInfo>>() {
                             @Override
                             protected List<SGWOfficialAccountInfo> doInBackground(Void... params) throws Exception {
                                 return SGWOfficialAccountManager.getInstance().getInterestedAccounts();
                             }

                             @Override
                             protected void onSuccess(List<SGWOfficialAccountInfo> officialAccountList) throws Exception {
                                 bindData(v, officialAccountList);
                             }

                             @Override
                             protected void onException(Exception e) {
                                 // On failure the followed tab is still selected and bound with a
                                 // null list, then a failure toast is shown.
                                 bindData(v, null);
                                 String refreshNg = getResources().getString(R.string.list_refreshNg);
                                 Toast.makeText(OfficialAccountListActivity.this, refreshNg,
                                         Toast.LENGTH_SHORT).show();
                             }
                         }
                    , new Void[]{}
            );
        } else {    //点击推荐按钮
            bindData(v, null);
        }
    }

    private void bindData(View v, List<SGWOfficialAccountInfo> dataList) {
        // The view id chooses the tab colours and displayFlag; an id matching neither tab leaves
        // both unchanged.
        switch (v.getId()) {
            case R.id.tvFollowed:   //关注
                tvFollowed.setBackgroundColor(getResources().getColor(R.color.c_D3D3D3));
                tvRecommend.setBackgroundColor(getResources().getColor(R.color.light_grey));
                displayFlag = DISPLAY_INTERESTED;
                break;
            case R.id.tvRecommend:  //推荐
                tvFollowed.setBackgroundColor(getResources().getColor(R.color.light_grey));
                tvRecommend.setBackgroundColor(getResources().getColor(R.color.c_D3D3D3));
                displayFlag = DISPLAY_RECOMMENDED;
                break;
        }

        // Drops the placeholder and puts the list view back before the adapter receives its data.
        detailContainer.removeAllViewsInLayout();
        //加入公众号列表
        detailContainer.addView(mListView);
        //绑定公众号信息
        mAdapter.setOfficialAccountList(dataList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        initData(view);
    }

    public void loadContactPortrait(String userId, ImageView head) {
        //从缓存中加载头像
        Bitmap portrait = SGWPortraitManager.getInstance().getCachedPortrait(userId, getResources(),
                R.drawable.public_icon, SGWPortraitManager.PortraitType.publicAccount);
        head.setImageBitmap(portrait);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Row positions are offset by one from adapter items, so row 1 maps to item 0.
        SGWOfficialAccountInfo officialAccountInfo = mAdapter.getItem(position - 1);
        Intent intent = new Intent(this, OfficialAccountInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("publicInfo", officialAccountInfo);
        intent.putExtras(bundle);
        // If an OfficialAccountInfoActivity is already running in this task, the activities above
        // it are closed and it receives this intent instead of a new copy. Request code 37 is the
        // one onActivityResult listens for.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 37);
    }

    //list拖动监听器
    private DragListView.IDragListViewListener listViewDragListener = new DragListView.IDragListViewListener() {
        @Override
        public void onRefresh() {
            addAsyncTask(new SafeAsyncTask<Void, Void, List<SGWOfficialAccountInfo>>() {
                             @Override
                             protected List<SGWOfficialAccountInfo> doInBackground(Void... params)
                                     throws Exception {
                                 // On the recommended tab the list stays null, so a refresh there
                                 // binds a null list and still shows the success toast.
                                 List<SGWOfficialAccountInfo> list = null;
                                 if (displayFlag == DISPLAY_INTERESTED) {
                                     list = SGWOfficialAccountManager.getInstance().getInterestedAccounts();
                                 } else {
                                     //TODO 推荐的公众号
                                 }

                                 return list;
                             }

                             @Override
                             protected void onSuccess(List<SGWOfficialAccountInfo> list)
                                     throws Exception {
                                 mAdapter.setOfficialAccountList(list);
                                 mAdapter.notifyDataSetChanged();

                                 // The refresh and load-more indicators are stopped on both
                                 // success and failure, so the list leaves its refreshing state
                                 // either way.
                                 mListView.stopRefresh();
                                 mListView.stopLoadMore();
                                 mListView.setRefreshTime(DateUtil.getSystemTimesMillionSecond());

                                 String refreshOk = getResources().getString(R.string.list_refreshOk);
                                 Toast.makeText(mListView.getContext(), refreshOk,
                                         Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             protected void onException(Exception e) {
                                 // On failure the adapter keeps its previous list.
                                 mListView.stopRefresh();
                                 mListView.stopLoadMore();

                                 String refreshNg = getResources().getString(R.string.list_refreshNg);
                                 Toast.makeText(mListView.getContext(), refreshNg,
                                         Toast.LENGTH_SHORT).show();
                             }
                         }
                    , new Void[]{});
        }

        // Move and load-more events are ignored; only refresh does work.
        @Override
        public void onMove() {
        }

        @Override
        public void onLoadMore() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request 37, raised by onItemClick, is handled, whatever resultCode came back.
        // initControl creates a new adapter and placeholder, and the followed tab is reloaded,
        // returning the screen to its first tab.
        switch (requestCode) {
            case 37:
                initControl();
                initData(tvFollowed);
                break;
        }
    }
}
