/*
 * Builds the home screen as one ListView: a header holds the banner ViewPager, the search box and
 * the function grid, and the list rows are the stored columns. Banners and columns come from
 * SGWChatDB. Task badges come from a server call (getMyTask), which runs when the view is created,
 * on the EventBus "refreshTask" event and whenever NewsMainActivity calls it. The common-message
 * listener and the EventBus subscription are added in onCreateView and removed in onDestroyView.
 * The banner auto-advance runs on mHandler only between onResume and onPause.
 */
package com.lanravan.xzh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AllPolicyActivity;
import com.lanravan.xzh.activity.AskQuestionActivity;
import com.lanravan.xzh.activity.BaseFragment;
import com.lanravan.xzh.activity.CoServiceOAActivity;
import com.lanravan.xzh.activity.EMailRemindActivity;
import com.lanravan.xzh.activity.ExamActivity;
import com.lanravan.xzh.activity.FormActivity;
import com.lanravan.xzh.activity.MyQuestionActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.ProjectActivity;
import com.lanravan.xzh.activity.WarnActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.adapter.ColumnListAdapter;
import com.lanravan.xzh.adapter.GridViewAdapter;
import com.lanravan.xzh.adapter.ImageVPagerAdapter;
import com.lanravan.xzh.bean.MessageEvent;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWCommonMsgManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWGeneralMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.listener.SGWCommonMsgListener;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab: the banner carousel and the column tiles stored at login, the enterprise search, and a
 * grid of functions, some with a badge of open tasks (getMyTask). Task screens are started through
 * NewsMainActivity, which asks this tab to reload the counts when one returns result 10000.
 */
public class HomeFragment extends BaseFragment<NewsMainActivity> implements SGWCommonMsgListener {

    /**
     * Keys of the getMyTask reply, as GridViewAdapter reads them.
     */
    private static final String[] TASK_KEYS = {"PROJECTNUM", "AUDITTASKNUM", "TOCODEPROJECTNUM", "SUPPORTNUM",
            "PREALARMNUM", "TODOAPPLICATIONNUM"};

    /**
     * Delay in milliseconds between two automatic banner moves, and before the first one after
     * resume.
     */
    private static final long BANNER_INTERVAL = 4000;

    /**
     * Used both for setNumColumns and for the row count in setGridViewHeight, so the two always
     * agree.
     */
    private static final int GRID_COLUMNS = 4;

    /**
     * SERVETYPE of the consultation tiles: questions about the enterprise-service policies.
     */
    private static final int SERVETYPE_POLICY = 1;

    private NewsMainActivity mActivity;
    private ListView mColumnListView;
    private ViewPager mBannerPager;
    private GridView mGridView;
    private EditText mSearchEdit;
    private ImageVPagerAdapter mBannerAdapter;
    private GridViewAdapter mGridAdapter;
    /**
     * One map per tile, with "name" (the localized label) and "image" (a drawable id). Clicks are
     * routed by the "name" value, not by position.
     */
    private List<Map<String, Object>> mGridData = new ArrayList<Map<String, Object>>();
    /**
     * Replaced as a whole by loadImage. bannerRunnable reads its size to decide whether there is
     * anything to scroll.
     */
    private List<ImageView> mBannerImages = new ArrayList<ImageView>();
    /**
     * Handler bound to the looper of the thread that creates the fragment; bannerRunnable is
     * posted to it.
     */
    private Handler mHandler = new Handler();

    /**
     * Moves the pager one page forward and posts itself again, so it loops until onPause removes
     * it.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBannerImages.size() > 1) {
                mBannerPager.setCurrentItem(mBannerPager.getCurrentItem() + 1);
            }
            // Reposted even with zero or one banner, so a later loadImage with more banners starts
            // scrolling without another post.
            mHandler.postDelayed(this, BANNER_INTERVAL);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getRealActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mColumnListView = (ListView) view.findViewById(R.id.home_column_list);

        // Inflated with the list as parent only for its layout params, and not attached.
        // addHeaderView attaches it.
        View header = inflater.inflate(R.layout.fragment_home_header, mColumnListView, false);
        mBannerPager = (ViewPager) header.findViewById(R.id.home_banner);
        mGridView = (GridView) header.findViewById(R.id.home_grid);
        mSearchEdit = (EditText) header.findViewById(R.id.home_search_edit);
        header.findViewById(R.id.home_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryEnterprise();
            }
        });
        // The header is added here, before getColumnInfo sets the list adapter, because older
        // Android versions reject addHeaderView after setAdapter.
        mColumnListView.addHeaderView(header);

        // The adapter starts with empty lists; loadImage fills it. loadImage returns early until
        // this adapter exists.
        mBannerAdapter = new ImageVPagerAdapter(mActivity, new ArrayList<Map<String, Object>>(), mBannerImages);
        mBannerPager.setAdapter(mBannerAdapter);

        // Must run before getMyTask, which does nothing while mGridAdapter is null.
        initGrid();

        // loadImage, getColumnInfo and getMyTask each return early until their views or adapters
        // exist, so they are called only after the header and grid are set up.
        loadImage();
        getColumnInfo();
        getMyTask();
        // Every registration here is undone in onDestroyView. Registering again on a recreated
        // view without that would make EventBus throw for a subscriber that is already registered.
        SGWCommonMsgManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so a destroyed view gets no more events or
        // messages.
        EventBus.getDefault().unregister(this);
        SGWCommonMsgManager.getInstance().removeListener(this);
    }

    /**
     * A work order completed or refused on the enterprise-service screens ("refreshTask") changes
     * the task counts.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only the exact "refreshTask" text triggers a reload; any other MessageEvent is ignored.
        if ("refreshTask".equals(event.getMessage())) {
            getMyTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A mailbox whose password must be entered again shows a badge on "my e-mail".
        mGridAdapter.setSynchronize("0".equals(SGWChatDB.getInstance().getEmailInformation().getIsSynchronization()));
        // Needed so the grid redraws the badge with the flag just read from the database.
        mGridAdapter.notifyDataSetChanged();
        // Paired with removeCallbacks in onPause, so only one copy of the runnable is queued while
        // the tab is showing.
        mHandler.postDelayed(bannerRunnable, BANNER_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(bannerRunnable);
    }

    private void initGrid() {
        // Keeps tiles from being added twice when the view is recreated.
        mGridData.clear();
        addGridItem(R.string.my_email, R.drawable.home_my_email);
        addGridItem(R.string.project_tracking, R.drawable.home_project_tracking);
        addGridItem(R.string.my_approval, R.drawable.home_my_approval);
        addGridItem(R.string.fill_out_the_code, R.drawable.home_fill_code);
        addGridItem(R.string.i_support, R.drawable.home_i_support);
        addGridItem(R.string.my_warning, R.drawable.home_my_warning);
        addGridItem(R.string.application_waiting, R.drawable.home_application_waiting);
        addGridItem(R.string.i_want_to_communicate, R.drawable.home_communicate);
        addGridItem(R.string.home_report, R.drawable.home_report);
        addGridItem(R.string.home_policy, R.drawable.home_policy);
        addGridItem(R.string.home_ask_question, R.drawable.home_ask_question);
        addGridItem(R.string.home_my_question, R.drawable.home_my_question);
        // The adapter is created after all tiles are added. Tile order on screen is the order of
        // the addGridItem calls above.
        mGridAdapter = new GridViewAdapter(mActivity, mGridData);
        mGridView.setNumColumns(GRID_COLUMNS);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(gridClickListener);
        // Called after setAdapter because it reads the count and the first item view from the
        // grid's adapter.
        setGridViewHeight();
    }

    private void addGridItem(int nameId, int imageId) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", getString(nameId));
        item.put("image", imageId);
        mGridData.add(item);
    }

    /**
     * The grid sits in a list header, where it would only measure one row; its height is set to
     * all of its rows.
     */
    private void setGridViewHeight() {
        ListAdapter adapter = mGridView.getAdapter();
        if (adapter.getCount() == 0) {
            return;
        }
        // Only the first tile is measured, with unspecified size (0, 0), and every row is taken to
        // have that height.
        View item = adapter.getView(0, null, mGridView);
        item.measure(0, 0);
        // Rows are the count divided by columns, rounded up: 12 tiles give (12+3)/4 = 3 rows; 13
        // tiles would give (13+3)/4 = 4.
        int rows = (adapter.getCount() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows;
        mGridView.setLayoutParams(params);
    }

    private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The name is compared against each label in turn. The first matching branch wins, and
            // a tile with no branch leaves intent null.
            String name = String.valueOf(mGridData.get(position).get("name"));
            Intent intent = null;
            if (name.equals(getString(R.string.my_email))) {
                // The badge flag is cleared before leaving. onResume sets it again from the stored
                // mailbox state when the tab shows.
                mGridAdapter.setSynchronize(false);
                intent = new Intent(mActivity, EMailRemindActivity.class);
            } else if (name.equals(getString(R.string.project_tracking))) {
                intent = new Intent(mActivity, ProjectActivity.class);
            } else if (name.equals(getString(R.string.my_approval))) {
                intent = new Intent(mActivity, ExamActivity.class);
            } else if (name.equals(getString(R.string.my_warning))) {
                intent = new Intent(mActivity, WarnActivity.class);
            } else if (name.equals(getString(R.string.fill_out_the_code))) {
                intent = webIntent("10004", SGWChat.getWebUrlProvider().getProject2CodeUrl());
            } else if (name.equals(getString(R.string.i_support))) {
                intent = webIntent("10010", SGWChat.getWebUrlProvider().getMySupportListUrl());
            } else if (name.equals(getString(R.string.i_want_to_communicate))) {
                intent = webIntent("10008", SGWChat.getWebUrlProvider().getCommunicate());
            } else if (name.equals(getString(R.string.application_waiting))) {
                intent = new Intent(mActivity, CoServiceOAActivity.class);
            } else if (name.equals(getString(R.string.home_report))) {
                intent = new Intent(mActivity, FormActivity.class);
            } else if (name.equals(getString(R.string.home_policy))) {
                intent = new Intent(mActivity, AllPolicyActivity.class);
            } else if (name.equals(getString(R.string.home_ask_question))) {
                intent = new Intent(mActivity, AskQuestionActivity.class).putExtra("SERVETYPE", SERVETYPE_POLICY);
            } else if (name.equals(getString(R.string.home_my_question))) {
                intent = new Intent(mActivity, MyQuestionActivity.class).putExtra("SERVETYPE", SERVETYPE_POLICY);
            }
            // A tile matched by none of the branches starts nothing.
            if (intent != null) {
                // Started by the activity so that a task page's result 10000 reaches
                // NewsMainActivity.onActivityResult, which then calls getMyTask.
                mActivity.startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Builds a WebviewActivity intent that carries the page URL as "webview" and the given code as
     * "type".
     */
    private Intent webIntent(String type, String url) {
        Intent intent = new Intent(mActivity, WebviewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("webview", url);
        return intent;
    }

    /**
     * Enterprise query: the typed key is posted to the company list page.
     */
    private void queryEnterprise() {
        // Started with startActivity from the fragment, so unlike the grid tiles its result never
        // reaches NewsMainActivity and never triggers a task reload. An empty key is still sent,
        // after trimming.
        Intent intent = webIntent("10002", SGWChat.getWebUrlProvider().getCompanyListUrl());
        intent.putExtra("key", mSearchEdit.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Rebuilds the banner carousel from the banners stored at login.
     */
    public void loadImage() {
        // This method is public and may be called before onCreateView has built the adapter; in
        // that case it does nothing.
        if (mBannerAdapter == null) {
            return;
        }
        List<Map<String, String>> banners = SGWChatDB.getInstance().getImage();
        List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
        List<ImageView> images = new ArrayList<ImageView>();
        // Each stored banner map is copied into an Object-valued map for the adapter and paired
        // with an ImageView at the same index. A banner with no picPath keeps an empty image.
        for (Map<String, String> banner : banners) {
            bannerList.add(new HashMap<String, Object>(banner));
            ImageView image = new ImageView(mActivity);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            String picPath = banner.get("picPath");
            if (!StringUtil.isEmpty(picPath)) {
                image.setImageBitmap(SGWImageUtil.getBitmapFromFile(picPath));
            }
            images.add(image);
        }
        // The field is replaced so bannerRunnable's size check sees the new banner count.
        mBannerImages = images;
        mBannerAdapter.setList(bannerList, images);
        mBannerAdapter.notifyDataSetChanged();
        if (images.size() > 1) {
            // The adapter repeats the banners endlessly; starting in the middle allows scrolling
            // both ways, and the start is a multiple of the banner count so the first one shows.
            int middle = Integer.MAX_VALUE / 2;
            // With middle 1073741823 and 5 banners, the remainder is 3, so the pager starts at
            // 1073741820. With 3 banners the remainder is 0 and it starts at 1073741823.
            mBannerPager.setCurrentItem(middle - middle % images.size(), false);
        }
        // With no stored banners the carousel is hidden rather than left as an empty strip.
        mBannerPager.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the columns stored at login, each with its tiles.
     */
    public void getColumnInfo() {
        // This method is public; before onCreateView has run there is no list to fill.
        if (mColumnListView == null) {
            return;
        }
        List<Map<String, String>> columns = SGWChatDB.getInstance().getColumnInfo();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // A new adapter replaces the old one on every call, so the rows always reflect the current
        // database contents.
        mColumnListView.setAdapter(new ColumnListAdapter(mActivity, columns, screenWidth));
    }

    /**
     * Asks the server for the open task counts and shows them as badges on the grid.
     */
    public void getMyTask() {
        // Without the grid adapter there is nowhere to show the counts.
        if (mGridAdapter == null) {
            return;
        }
        mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... params) throws Exception {
                Map<String, Object> req = new HashMap<String, Object>();
                // The request body holds only the login token of the current session.
                req.put("token", SGWConnectionManager.getLoginInfo().getToken());
                String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getMyTaskUrl(), req);
                Map<?, ?> result = SGWJSONUtil.json2Obj(response, Map.class);
                // Only a resultCode equal to the string "0" counts as success. Any other value
                // gives null and leaves the badges as they were.
                if (!"0".equals(result.get("resultCode"))) {
                    return null;
                }
                Map<String, String> counts = new HashMap<String, String>();
                // Every key in TASK_KEYS gets an entry, with missing keys as "0", so the adapter
                // always receives all six counts.
                for (String key : TASK_KEYS) {
                    counts.put(key, count(result.get(key)));
                }
                return counts;
            }

            @Override
            protected void onSuccess(Map<String, String> counts) throws Exception {
                // A null result means the server did not report success, and the badges keep their
                // previous values.
                if (counts != null) {
                    mGridAdapter.setmTaskData(counts);
                }
            }
        });
    }

    /**
     * Counts may come as numbers (parsed as Double) or as text; a missing one is "0".
     */
    private static String count(Object value) {
        // Examples: a Double 3.0 gives "3", the text "5" stays "5", null gives "0". intValue
        // truncates, so 2.7 gives "2".
        if (value == null) {
            return "0";
        } else if (value instanceof Number) {
            return String.valueOf(((Number) value).intValue());
        }
        return String.valueOf(value);
    }

    /**
     * The server asks for the mailbox password again: the mailbox is marked out of sync (so the
     * mailbox screen asks for the password) and "my e-mail" gets its badge.
     */
    @Override
    public void onMessageReceived(SGWMessage message) {
        // The message is acted on only for a general extension named "reqBundEmailPwd", and only
        // while the fragment has an activity.
        if (message.getExtension() instanceof SGWGeneralMessageExtension
                && "reqBundEmailPwd".equals(((SGWGeneralMessageExtension) message.getExtension()).getInterfaceName())
                && mActivity != null) {
            // Storing 0 makes onResume's "0" check show the e-mail badge again later.
            SGWChatDB.getInstance().updateEmailInformation(0);
            // The grid is changed through runOnUiThread, because the listener may be called off
            // the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGridAdapter.setSynchronize(true);
                    mGridAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
