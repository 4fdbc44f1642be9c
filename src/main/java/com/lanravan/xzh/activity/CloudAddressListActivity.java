/*
 * Lets the user browse an organisation tree of departments, page through a department's contacts
 * or a server keyword search, and open a contact's details. When started with a nonzero
 * transferCode, it becomes a picker instead: the user ticks contacts and returns them to a new
 * group chat (code 10) or adds them to an existing discussion group (code 11). getDepartment
 * replaces the local department table and shows the top level. Taps go through setClickItem, which
 * drills down, pushes a breadcrumb into list_mail and loads contacts via getAddressList once a
 * leaf is reached. Results from parseUser go either to AddressListResultAdapter or, in picker
 * mode, to setGroupAdapter. The fields flag, searchFlag, currentPage/totalPage and selectData are
 * shared by the tap, scroll-paging and menu handlers.
 */
package com.lanravan.xzh.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.AddressListResultAdapter;
import com.lanravan.xzh.adapter.ChatGroupContactAdapter;
import com.lanravan.xzh.adapter.DepartmentAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWDepartment;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.definedview.SearchView;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import io.rong.imlib.RongIMClient;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.SmackException;

/**
 * Registers itself as the scroll listener of searchResultList, and that listener drives paging.
 * The View.OnClickListener implementation has an empty body.
 */
public class CloudAddressListActivity extends BaseActivity
		implements AbsListView.OnScrollListener, View.OnClickListener {
	private Toolbar mToolbar;
	private TextView mTitle;
	
    /**
     * Hidden whenever search results or the top level are shown; setClickItem shows it again on a
     * department tap while searchFlag is false.
     */
    private LinearLayout mAddressList;
    private ProgressBar progressBar;
    private TextView refreshTxt;              // 下拉刷新的更多
    private ListView searchResultList;        // 搜索结果list
    /**
     * Compared with the adapter count to detect that the footer row is in view. With 10 data rows
     * plus the footer, the footer sits at index 10, which equals getCount() of 10.
     */
    private int lastVisibleIndex;             // 最后一个可显示item的position
    /**
     * Created only in getAddressList(String), so it can still be null when searchData's error
     * handler runs.
     */
    private ProgressDialog pd;
    private SearchView searchEditText;             // 输入框

    private RecyclerView recyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Renders list_mail as a horizontal breadcrumb and shares that same list instance, so its
	 * removals also shrink list_mail.
	 */
	private MyAdapter mAdapter;
	
    /**
     * Set back to 1 inside each first-page request and incremented before every next-page request;
     * the requests read it when they build their parameters.
     */
    private int currentPage = 1;              // 当前页
    /**
     * Parsed from a String in department-contact responses but from a Double in search responses.
     */
    private int totalPage;                    // 当前搜索结果的总页数
    private AddressListResultAdapter adapter;    // 联系人展示适配器
    /**
     * Sent as a String to the department-contact endpoint and as an int to the search endpoint.
     */
    private int pageDataSize = 10;            // 每页最多展示结果数
    /**
     * Never reassigned here, so every department-contact request carries this initial value.
     */
    private String timestamp = "00000000";
    /**
     * Departments at the level currently shown. It is replaced on drill-down, on breadcrumb taps
     * and after the initial fetch.
     */
    private List<SGWDepartment> mData = new ArrayList<>();
	/**
	 * Breadcrumb trail whose first entry is always the root with org id "0"; each later entry is a
	 * department the user entered.
	 */
	public List<Mail> list_mail = new ArrayList<>();
    /**
     * Tap and paging mode. Values 0 and 1 mean department taps drill down, 2 means a leaf
     * department was reached, and 3 means a contact list or search is showing, which enables
     * scroll paging for departments.
     */
    private int flag = 0;
    /**
     * Set true once a server search starts, which makes scroll paging call onScrollLoadData;
     * typing two or more characters sets it false again.
     */
    private boolean searchFlag = false;
    private String searchKey;
    /**
     * The only value assigned in this class is "byCommon", set on the IME search action.
     * setGroupAdapter reads it to choose which next-page loader to call.
     */
    private String searchType;
    private String addressOrgId;
    /**
     * Org id used by the parameterless getAddressList when it fetches further pages of the same
     * department.
     */
    private String currentOrgId;
    private boolean titleFlg;
    /**
     * Created only in getDepartment's success handler. The watcher, setClickItem and the
     * breadcrumb clicks all dereference it afterwards.
     */
    private DepartmentAdapter departmentAdapter;
    //标记选择的联系人列表
    private ChatGroupContactAdapter mChatGroupContactsAdapter = null;
    //从其他界面起的界面需要传递的code
    private int transferCode = 0;
    //其他界面传过来的联系人列表
    private List<SGWUser> transferContactList;
    //联系人选中状态
    private HashMap<Integer,Boolean> contactChoseFlgList;
    //已选择的联系人
    private Map<String,SGWUser> selectData = new HashMap<>();
    /**
     * Exists only when transferCode is nonzero, because the menu is inflated only then.
     * setClickItem's picker branch relies on this.
     */
    private MenuItem doneItem;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cloud_address_list;
    }

    /**
     * Order matters: the extras are read before the search listener is wired and the list is set
     * up, and the department fetch comes last because its result needs searchResultList and its
     * footer to exist.
     */
    @Override
    protected void doOnCreate(Bundle bundle) {
        super.doOnCreate(bundle);
		//初始化工具栏
		initToolbar();

        //获得其他界面发起的code，默认为0
        transferCode = CloudAddressListActivity.this.getIntent().getExtras().getInt("transferCode",0);

        System.out.println("transferCode===="+transferCode);

        // In picker mode the passed list is kept. For code 10 it pre-ticks contacts; for code 11
        // setGroupAdapter uses it to drop people who are already members.
        if(transferCode != 0){
            //获得其他界面传递的联系人列表
            transferContactList = (List<SGWUser>) CloudAddressListActivity.this.getIntent().getSerializableExtra("contactList");

            System.out.println("transferContactList===="+transferContactList);

            //如果是创建新聊天发起，将传递过来的好友选择状态同步
            if(10 == transferCode){
                for(SGWUser user:transferContactList){
                    selectData.put(user.getUserId(), user);
                }
            }
        }

        searchEditText = (SearchView) findViewById(R.id.project_management_searchview);
        searchEditText.addTextChangedListener(watcher);
        // Handles the keyboard's search key by starting a server search; it returns true only for
        // that action, consuming it whether or not a search ran.
        searchEditText
            .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    boolean flag = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Input shorter than two characters shows a reminder toast instead of
                        // querying.
                        if (searchEditText.length() >= 2) {

                            searchKey = searchEditText.getText().toString();
                            searchType = "byCommon";
                            // Sets the outer mode field, not the local variable of the same name,
                            // so the scroll-paging condition holds for these results.
                            CloudAddressListActivity.this.flag = 3;
                            // 在此执行搜索操作
                            mAddressList.setVisibility(View.GONE);
                            searchData();
                        }else{
                        	Toast.makeText(CloudAddressListActivity.this,
                                R.string.cloud_address_search_remind_msg,
                                Toast.LENGTH_LONG).show();
                        }
                        flag = true;
                    }

                    return flag;
                }
            });
        
        mAddressList = (LinearLayout) findViewById(R.id.address_list_layout);

		recyclerView =  (RecyclerView) findViewById(R.id.recyclerView);
		// Horizontal layout, so the breadcrumb reads left to right.
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		// The root crumb carries org id "0", the parent id under which top-level departments are
		// stored, so tapping it reloads the first level.
		Mail title = new Mail("通讯录","0");
		list_mail.add(title);
		mAdapter = new MyAdapter(list_mail);
		recyclerView.setAdapter(mAdapter);

        // Starts with a null user list; setClickItem tests getUserList() for null before opening a
        // contact.
        adapter = new AddressListResultAdapter(getApplicationContext(), null,
                this);
        searchResultList = (ListView) findViewById(R.id.search_resut_list);

        RelativeLayout footView = (RelativeLayout) LayoutInflater.from(
                getApplicationContext()).inflate(
            R.layout.refresh_foot_view,
            null);
        progressBar = (ProgressBar) footView
            .findViewById(R.id.loading_progress_id);
        refreshTxt = (TextView) footView.findViewById(R.id.loading_remind_txt);
        progressBar.setVisibility(View.INVISIBLE);
        refreshTxt.setVisibility(View.INVISIBLE);
        // The footer is added as non-selectable, so taps on it never reach resultClickListener. It
        // also makes the list one row longer than the adapter, which the paging check relies on.
        searchResultList.addFooterView(footView, null, false);
        searchResultList.setOnScrollListener(this);
        searchResultList.setOnItemClickListener(resultClickListener);
        
        getDepartment();
    }
    
    /**
     * Posts the token and a fixed timestamp to the departments URL. The reply lists departments as
     * parallel arrays, which are written to the local database before the top level is displayed.
     */
    private void getDepartment() {
        addAsyncTask(new SafeAsyncTask<Void, Void, String>() {

            @SuppressWarnings("unchecked")
            @Override
            protected String doInBackground(Void... params) throws Exception {

                Map<String, Object> map = new HashMap<>();
                SGWChat.getContext().getSharedPreferences("depart_updateTime_info", Context.MODE_PRIVATE);
                
                String token = SGWConnectionManager.getLoginInfo().getToken();
                String timestamp ="00000000";
                map.put("token", token);
                map.put("timestamp", timestamp);
                
                String qdUrl = SGWChat.getWebUrlProvider().getQueryDepartmentsUrl();
                String response = SGWHTTPUtil.postJSON(qdUrl, map);
                return response;
            }

            protected void onSuccess(String t) throws Exception {
                System.out.println("onSuccess"+t);
                Map<?, ?> resultMap = SGWJSONUtil.json2Obj(t, Map.class);
                // Any resultCode other than "0" is ignored silently, leaving the list without an
                // adapter.
                if("0".equals(resultMap.get("resultCode"))){
                    // These parallel lists are aligned by index, and orgName and parentId are read
                    // at each index of orgId, so they must be at least as long.
                    List<String> orgId = (List<String>) resultMap.get("orgId");
                    List<String> orgName = (List<String>) resultMap.get("orgName");
                    List<String> parentId = (List<String>) resultMap.get("parentId");
                    List<String> sort = new ArrayList<>();
                    if(resultMap.containsKey("sort")){
                    	sort = (List<String>) resultMap.get("sort");
                    }

                    // The table is replaced only when orgId is non-empty; an empty reply keeps the
                    // old rows and attaches no adapter.
                    if(null != orgId && orgId.size() > 0){
                        // The table is cleared first so departments missing from this reply do not
                        // remain locally.
                        SGWChatDB.getInstance().deleteAllDepartment();
                    	 for (int i = 0; i < orgId.size(); i++) {
                             SGWDepartment info = new SGWDepartment();
                             info.setOrgId(orgId.get(i));
                             if(null != orgName && orgName.size() > 0){
                                 // Keeps the text before the first "/". For example, "Sales/East"
                                 // becomes "Sales", and a name without "/" is kept whole.
                                 info.setOrgName(orgName.get(i).substring(0, orgName.get(i).indexOf("/") == -1?orgName.get(i).length():orgName.get(i).indexOf("/")));
                             }
                             info.setParentId(parentId.get(i));
                             // sort defaults to an empty list, so without a "sort" key the sortId
                             // stays unset and the comparator's null branch applies.
                             if(sort.size() > 0){
                            	 info.setSortId(sort.get(i));
                             }
                             SGWChatDB.getInstance().insertOrReplaceDepartment(info);
                             // Rereads the top-level rows after every insert; only the read after
                             // the final insert determines what is shown.
                             mData = SGWChatDB.getInstance().getParentDepartment("0");
                         }
                    	 for(int j = 0;j< mData.size();j++){
                    			System.out.println("name"+j+mData.get(j).getOrgName());
                    			System.out.println("sortID"+j+mData.get(j).getSortId());
                    	 }

                    	 // Type 0 is passed for the top level, whereas drilled-in levels and
                    	 // breadcrumb crumbs after the root use type 1.
                    	 sortOfData(mData);
    					System.out.println("mData=="+String.valueOf(mData));

    					departmentAdapter = new DepartmentAdapter(mData, getApplicationContext(),0);
    					searchResultList.setAdapter(departmentAdapter);
                    }
                }
            };

            @Override
            protected void onException(Exception e) {
                Toast.makeText(CloudAddressListActivity.this.getApplicationContext(), R.string.userinfo_refresh_fail, Toast.LENGTH_SHORT).show();
                super.onException(e);
            }
        }, new Void[0]);
    
    }
    
    /**
     * Reorders the given list in place, ascending by sortId parsed as an integer.
     */
    private void sortOfData(final List<SGWDepartment> dataList) {
		//按SortId排序
    	Collections.sort(dataList, new Comparator<SGWDepartment>() {
			public int compare(SGWDepartment a, SGWDepartment b) {
				// A null sortId sorts after a present one, and two null sortIds compare equal.
				if (a.getSortId() == null || b.getSortId() == null) {
					return a.getSortId() == null ? (b.getSortId() == null ? 0 : 1) : -1;
				} else if(Integer.parseInt(a.getSortId()) > Integer.parseInt(b.getSortId())){
					return 1;
				}else if(Integer.parseInt(a.getSortId()) == Integer.parseInt(b.getSortId())){
					//sortId相同时按拼音排序
					return new PinyinComparator().compare(a, b);
				}
				return -1;
			}
		});
	}
    
    private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		// The toolbar's own title is blanked because the heading is shown by the separate
		// toolbar_title view.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.cloud_address);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		// Hides the soft keyboard before finishing, so it does not stay open over the previous
		// screen.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	//隐藏虚拟键盘
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(CloudAddressListActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });
	}
    
	/**
	 * The done button exists only in picker mode. For example, with 3 contacts selected its title
	 * becomes the done string followed by "(3)".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//添加按钮，只有点开从创建群聊和添加成员界面的联系人界面才有
		if(transferCode != 0){
			getMenuInflater().inflate(R.menu.actionbar_newgroup_add_members_item, menu);
            doneItem = menu.findItem(R.id.done);
            if(selectData.isEmpty()){
            	doneItem.setTitle(getResources().getString(R.string.chat_group_add_members_done));
            }else{
            	doneItem.setTitle(getResources().getString(R.string.chat_group_add_members_done) + "(" + selectData.size() + ")");
            }
    	}
		
		return true;
	}
	//点击item后的相应回调
    private void setClickItem(final int position) {
    	// Routes a row tap by mode. While flag is below 2 it drills into a department. In picker
    	// mode it toggles a contact's tick. Otherwise it opens the tapped contact's detail screen.
    	if(!searchFlag){
        	mAddressList.setVisibility(View.VISIBLE);
        }
    	if(flag < 2){
    		// Reads the children of the tapped department from the local table, using the
    		// adapter's list to find the department at that position.
    		List<SGWDepartment> data = SGWChatDB.getInstance().getParentDepartment(departmentAdapter.getDepartmentList().get(position).getOrgId());
    		System.out.println("data=="+data);
    		
    		// Takes the id from the adapter's list, which also holds the name filter's results.
    		addressOrgId = departmentAdapter.getDepartmentList().get(position).getOrgId();
    		// For a leaf department, mData is left unchanged; the contacts load below replaces
    		// what is shown.
    		if (!data.isEmpty()) {
    			mData = data;
    		}
    		
    		System.out.println("addressOrgId=="+addressOrgId);
    		
    		// A crumb is pushed for leaves as well, so the trail always ends at the department
    		// being viewed.
    		Mail mails = new Mail(departmentAdapter.getDepartmentList().get(position).getOrgName(), addressOrgId);
    		list_mail.add(mails);

    		sortOfData(mData);
    		departmentAdapter.setDepartmentList(mData);
    		departmentAdapter.setType(1);
    		searchResultList.setAdapter(departmentAdapter);
    		
    		mAdapter.updateData(list_mail);
    		// Scrolls the breadcrumb so the newest crumb stays visible.
    		recyclerView.scrollToPosition(list_mail.size() - 1);
			
			// flag becomes 2 so the next tap on a contact row takes the contact branches instead
			// of drilling down.
			if(data.isEmpty()){
				flag = 2;
				// In picker mode, when getSaveIsSysBlackName() returns "1", the web_rtn_err_1006
				// toast is shown and no contacts are loaded.
				if(transferCode != 0 && flag == 2 && SharedPreferencesUtil.getSaveIsSysBlackName().equals("1")){
                    System.out.println("==123123123");
                	Toast.makeText(getApplicationContext(), R.string.web_rtn_err_1006, Toast.LENGTH_LONG).show();
				}else{
					// The tapped department's id: the adapter's list was replaced by mData above.
					getAddressList(addressOrgId);
				}
			}
    	}else if(transferCode != 0) {

    		//设置全局点击的结果集
            if(mChatGroupContactsAdapter.isSelected.get(position)){
            	// Flips the adapter's tick for the tapped row itself.
            	mChatGroupContactsAdapter.isSelected.put(position,false);
            }else{
            	mChatGroupContactsAdapter.isSelected.put(position,true);
            }
            // Every row with the tapped contact's userId is toggled together. For example, if a
            // user appears at rows 2 and 7, tapping row 2 flips both rows' entries in
            // contactChoseFlgList and adds or removes one selectData entry.
            for(int i=0 ; i<mChatGroupContactsAdapter.getCount() ; i++){
                if(mChatGroupContactsAdapter.mContactsList.get(position).getUserId()
                    .equals(mChatGroupContactsAdapter.mContactsList.get(i).getUserId())){
                    //首先判断当前点击对象的状态，然后根据状态将这个对象与另一个相同userId的同时改变状态即可。
                    if(contactChoseFlgList.get(i)){
                        //此处修改了源点击对象的状态
                        contactChoseFlgList.put(i,false);
                        //移除删除的项
                        selectData.remove(mChatGroupContactsAdapter.mContactsList.get(i).getUserId());
                    }else{
                        contactChoseFlgList.put(i,true);
                        //向已选择的联系人列表添加
                        selectData.put(mChatGroupContactsAdapter.mContactsList.get(position).getUserId(), mChatGroupContactsAdapter.mContactsList.get(i));
                    }
                }
            }
            // The count comes from selectData, so a contact shown on two rows adds one to it.
            doneItem.setTitle(getResources().getString(R.string.chat_group_add_members_done) + "(" + selectData.size() + ")");
            mChatGroupContactsAdapter.notifyDataSetChanged();
        }else{
    		// With no contact page loaded yet, a toast is shown instead of the detail screen.
    		if(adapter.getUserList() != null) {
    			SGWUser userInfo = (SGWUser) adapter.getItem(position);
    			Intent intent = new Intent(this, CloudAddressInfoActivity.class);
    			Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", userInfo);
                intent.putExtras(bundle);
                startActivity(intent);

                System.out.println("userInfo=="+userInfo);
    		}else{
    			Toast.makeText(getApplicationContext(), R.string.web_rtn_err_1006,
                    Toast.LENGTH_LONG).show();
    		}
    	}

    }
    
    /**
     * Loads the first contact page of a department and remembers the org id for later pages. The
     * blocking progress dialog is dismissed on both success and failure.
     */
    private void getAddressList(final String orgId) {
        //显示查询进度对话框
        currentOrgId = orgId;
        pd = ProgressDialog.show(this, null, "正在查询联系人...");

        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected Map<?, ?> doInBackground(String... params)
                    throws Exception {

                // Paging restarts here, so a new department never continues the page count of a
                // previous one.
                currentPage = 1;
                Map<String, Object> map = new HashMap<>();
                String token = SGWConnectionManager.getLoginInfo()
                    .getToken();
                map.put("token", token);
                map.put("page", String.valueOf(currentPage));
                map.put("orgId", orgId);
                map.put("timestamp", timestamp);
                map.put("pageSize", String.valueOf(pageDataSize));

                String addressListUrl = SGWChat.getWebUrlProvider()
                    .getAddressListByOrgIdUrl();
                String response = SGWHTTPUtil.postJSON(addressListUrl, map);
				System.out.println("CloudAddress"+response);
                return SGWJSONUtil.json2Obj(response, Map.class);
            }

            // On failure the list's adapter is removed. A network error gets its own toast;
            // anything else is passed to the base handler.
            protected void onException(Exception e) {
                pd.dismiss();
                searchResultList.setAdapter(null);
                if (e instanceof SGWWebException
                        && SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e)
                            .getErrorType()) {
                    Toast.makeText(CloudAddressListActivity.this,
                        R.string.network_not_available, Toast.LENGTH_SHORT)
                        .show();
                } else {
                    super.onException(e);
                }
            };

            protected void onSuccess(Map<?, ?> resultMap) throws Exception {
                super.onSuccess(resultMap);
                LogUtils.sys("resultMap===" + resultMap);
                String resultCode = (String) resultMap.get("resultCode");

                if ("0".equals(resultCode)) {
                    
                    // totalPage arrives as a String from this endpoint; a missing or non-numeric
                    // value makes Integer.valueOf throw.
                    String tempPage = (String) resultMap.get("totalPage");
                    totalPage = Integer.valueOf(tempPage);
                    if (searchResultList.getVisibility() == View.INVISIBLE) {
                        searchResultList.setVisibility(View.VISIBLE);
                    }

                    List<SGWUser> userList = parseUser(resultMap);
                    LogUtils.sys("userList===" + userList);
                    // When more pages remain, the footer is shown with its current text. On the
                    // last page with more than 5 users, it shows the all-loaded hint. Otherwise it
                    // is left as it was.
                    if (currentPage < totalPage) {
                        refreshTxt.setVisibility(View.VISIBLE);
                    } else if (userList.size() > 5) {

                        refreshTxt.setVisibility(View.VISIBLE);
                        refreshTxt.setText(R.string.loading_all_data_hint);
                    }

                    // In picker mode the page is filtered and tickable; otherwise it replaces the
                    // plain result adapter's data.
                    if(transferCode != 0){
                    	setGroupAdapter(userList, false);
                    }else{
                    	adapter.setDataList(userList);
                        searchResultList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.search_resut_list).setVisibility(View.VISIBLE);
                    }

                    titleFlg = true;
                    // flag 3 enables scroll paging and stops further taps from drilling into
                    // departments.
                    flag = 3;
                    
                } else {
                    // On a non-zero result the contact data is cleared and the list hidden; the
                    // toast depends on which resultCode came back.
                    adapter.setDataList(null);
                    if ("1001006".equals(resultCode)) {
                        searchResultList.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(),
                            R.string.web_rtn_err_1006, Toast.LENGTH_LONG)
                            .show();
                    } else if ("1001010".equals(resultCode)) {
                        searchResultList.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(),
                            R.string.relogin_msg, Toast.LENGTH_LONG).show();
                    } else {
                        searchResultList.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(),
                            R.string.resultCode_1001111, Toast.LENGTH_LONG)
                            .show();
                    }
                }
                pd.dismiss();
            };

        }, new String[0]);
    }
    
    // 按条件搜索结果
    private void searchData() {
        
        // Hides the footer and resets its text so hints from an earlier listing do not carry over.
        refreshTxt.setVisibility(View.INVISIBLE);
        refreshTxt.setText(R.string.listview_footer_hint_normal);
        addAsyncTask(new SafeAsyncTask<Void, Void, Map<?, ?>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected Map<?, ?> doInBackground(Void... params)
                    throws Exception {
                // searchFlag is set before the reply arrives, which routes later scroll paging to
                // onScrollLoadData.
                searchFlag = true;
                currentPage = 1;
                Map<String, Object> map = new HashMap<>();
                map.put("searchType", searchType);
                map.put("searchKey", searchKey);
                // Unlike the department endpoint, page and pageSize are sent as numbers, together
                // with a fixed clientType of 1.
                map.put("clientType", 1);
                map.put("token", SGWConnectionManager.getLoginInfo()
                    .getToken());
                map.put("page", currentPage);
                map.put("pageSize", pageDataSize);

                String addressListUrl = SGWChat.getWebUrlProvider()
                    .getQueryAddressListUrl();
                String response = SGWHTTPUtil.postJSON(addressListUrl, map);
                return SGWJSONUtil.json2Obj(response, Map.class);
            }

            protected void onSuccess(Map<?, ?> resultMap) throws Exception {
                super.onSuccess(resultMap);
                String resultCode = (String) resultMap.get("resultCode");

                if ("0".equals(resultCode)) {
                    
                    // Here totalPage is parsed as a Double; for example, 3.0 is truncated to 3
                    // pages.
                    double tempPage = (Double) resultMap.get("totalPage");
                    totalPage = (int)tempPage;
                    if (searchResultList.getVisibility() == View.INVISIBLE) {
                        searchResultList.setVisibility(View.VISIBLE);
                    }

                    List<SGWUser> userList = parseUser(resultMap);
                    if (currentPage < totalPage) {
                        refreshTxt.setVisibility(View.VISIBLE);
                    } else if (userList.size() > 5) {

                        refreshTxt.setVisibility(View.VISIBLE);
                        refreshTxt.setText(R.string.loading_all_data_hint);
                    }
                    
                    if(transferCode != 0){
                    	setGroupAdapter(userList, false);
                    }else{
                    	adapter.setDataList(userList);
                        searchResultList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.search_resut_list).setVisibility(View.VISIBLE);
                    }

                    // flag is not changed here; the IME action already set it to 3 before calling
                    // this.
                    titleFlg = true;
                } else if ("1001006".equals(resultCode)) {

                    searchResultList.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),
                        R.string.web_rtn_err_1006, Toast.LENGTH_LONG)
                        .show();
                } else if ("1001010".equals(resultCode)) {
                    searchResultList.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),
                        R.string.relogin_msg, Toast.LENGTH_LONG).show();
                } else {
                    searchResultList.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),
                        R.string.resultCode_1001111, Toast.LENGTH_LONG)
                        .show();
                }
            };

            protected void onException(Exception e) {
                // pd is null if no department contact list has ever been loaded on this screen.
                if (pd != null) {
                    pd.dismiss();
                }
                searchResultList.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.search_fail,
                    Toast.LENGTH_LONG).show();
                super.onException(e);
            };

        }, new Void[0]);
    }

    /**
     * Builds one SGWUser per index of the userId list from the parallel lists in the reply. userId
     * and name are read directly and must be present; the other fields go through getDetailInfo,
     * which tolerates a missing or empty list.
     */
    @SuppressWarnings("unchecked")
    private List<SGWUser> parseUser(Map<?, ?> resultMap) {
        List<SGWUser> userList = new ArrayList<SGWUser>();
        List<String> userId = (List<String>) resultMap.get("userId");
        List<String> userJid = (List<String>) resultMap.get("userJid");
        List<String> name = (List<String>) resultMap.get("name");
        List<String> department = (List<String>) resultMap.get("department");
        List<String> address = (List<String>) resultMap.get("address");
        List<String> email = (List<String>) resultMap.get("email");
        List<String> mobilephone1 = (List<String>) resultMap.get("mobilePhone1");
        List<String> telephone = (List<String>) resultMap.get("telephone");
        List<String> portraitUrl = (List<String>) resultMap.get("portraitUrl");
        List<String> sex = (List<String>) resultMap.get("sex");
        List<String> isLXUser = (List<String>) resultMap.get("isLXUser");
        List<String> isForcePubInfo = (List<String>) resultMap.get("isForcePubInfo");
        List<String> isOpenOwnerPrivate = (List<String>) resultMap.get("isOpenOwnerPrivate");
        List<String> isOwner = (List<String>) resultMap.get("isOwner");
        
        // The row count comes from userId alone, so any other non-empty list must have at least as
        // many entries.
        for (int i = 0; i < userId.size(); i++) {
            SGWUser contact = new SGWUser();
            contact.setUserId(userId.get(i));
            contact.setIsForcePubInfo(getDetailInfo(i,isForcePubInfo));
            contact.setIsOpenOwnerPrivate(getDetailInfo(i,isOpenOwnerPrivate));
            contact.setUserJid(getDetailInfo(i, userJid));
            contact.setName(name.get(i));
            contact.setDepartment(getDetailInfo(i,department));
            contact.setAddress(getDetailInfo(i,address));
            contact.setEmail(getDetailInfo(i, email));
            contact.setMobilephone1(getDetailInfo(i,mobilephone1));
            contact.setTelephone(getDetailInfo(i, telephone));
            contact.setPortraitUrl(getDetailInfo(i,portraitUrl));
            contact.setIsOwner(getDetailInfo(i, isOwner));
            // sex is only checked for null; a present but shorter list throws
            // IndexOutOfBoundsException.
            if(null != sex){
                contact.setSex(sex.get(i));
            }
            // The name's spelling is stored alongside the name.
            contact.setNamePinYin(SGWCharacterParser.getSpelling(name.get(i)));
            userList.add(contact);
        }
        
        return userList;
    }
    
    /**
     * Returns null when the list is null or empty. A non-empty list shorter than i + 1 throws
     * IndexOutOfBoundsException.
     */
    private String getDetailInfo(int i,List<String> information){
                String str = null;
                if(null != information && information.size() >0 ){
                    str = information.get(i);
                }
                return str;
    }

    /**
     * Shows the cached portrait for userId, falling back to the default avatar drawable.
     */
    public void loadPortrait(String userId, ImageView portrait,
            String portraitUrl) {
        portrait.setImageBitmap(SGWPortraitManager.getInstance()
            .getCachedPortrait(userId,
                getResources(),
                R.drawable.cab_list_ico_default_ava,
                SGWPortraitManager.PortraitType.person));
    }

    private AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            setClickItem(position);
        }

    };

    /**
     * Only onTextChanged acts: two or more characters switch the list to a local department
     * search, while shorter text leaves the list as it is.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchEditText.length() >= 2) {
            	// Resets to department mode so tapping a result drills into it, and clears
            	// searchFlag so scrolling stops loading server search pages.
            	flag = 0;
                searchKey = searchEditText.getText().toString().trim();
                searchFlag = false;
                mAddressList.setVisibility(View.GONE);
                refreshTxt.setVisibility(View.GONE);
                
                List<SGWDepartment> dataList = new ArrayList<>();
                // The key is trimmed after the outer length check. For example, "a " passes the
                // check, but its trimmed form "a" does not, so an empty list is shown.
                if(null != searchKey && searchKey.length() >= 2) {
                	dataList = SGWChatDB.getInstance().getDepartment(searchKey.toString());
                }
                
        		if(!searchResultList.isShown()){
        			searchResultList.setVisibility(View.VISIBLE);
        		}
        		
        		sortOfData(dataList);
        		
        		// Reuses the department adapter; it is assumed to exist from the initial fetch.
        		departmentAdapter.setDepartmentList(dataList);
        		searchResultList.setAdapter(departmentAdapter);
        		departmentAdapter.notifyDataSetChanged();
        		
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // With first visible row 5 and 6 rows visible, the last visible index is 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any scroll state change hides the soft keyboard.
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);

        // A next page loads only when four conditions all hold: a contact or search listing (or
        // picker mode) is active, scrolling has stopped, the last visible index equals the data
        // count of the relevant adapter (meaning the footer row is showing), and more pages
        // remain.
        if ((flag == 3 || searchFlag||transferCode != 0)
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && (lastVisibleIndex == adapter.getCount() || (mChatGroupContactsAdapter != null?lastVisibleIndex == mChatGroupContactsAdapter.getCount():false))
                && currentPage < totalPage) {

            // When offline, the page counter is not advanced, so the same page can be retried
            // later.
            if (!SGWConnectionManager.isNetworkConnected()) {
                Toast.makeText(getApplicationContext(),
                    R.string.network_not_available, Toast.LENGTH_SHORT)
                    .show();
            } else {
                // The counter is advanced before the request because the loaders read currentPage
                // when building their parameters.
                currentPage++;

                progressBar.setVisibility(View.VISIBLE);
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setText(R.string.listview_pull_up_loading_hint);

                // Search paging takes priority; otherwise the department endpoint is used with
                // currentOrgId.
                if (searchFlag) {
                    onScrollLoadData();
                } else if (flag == 3||transferCode != 0) {
                    getAddressList();
                }

            }

        }
    }

    /**
     * Fetches page currentPage of the current search and appends it, without resetting the counter
     * or touching flag.
     */
    private void onScrollLoadData() {
        addAsyncTask(new SafeAsyncTask<Void, Void, Map<?, ?>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected Map<?, ?> doInBackground(Void... params)
                    throws Exception {
                // 不可后台操作UI组件，向服务器发起获取新数据，填到list里
                Map<String, Object> map = new HashMap<>();
                map.put("searchType", searchType);
                map.put("searchKey", searchKey);
                map.put("clientType", 1);
                map.put("token", SGWConnectionManager.getLoginInfo()
                    .getToken());
                map.put("page", currentPage);
                map.put("pageSize", pageDataSize);

                String addressListUrl = SGWChat.getWebUrlProvider()
                    .getQueryAddressListUrl();
                String response = SGWHTTPUtil.postJSON(addressListUrl,
                    map);
                return SGWJSONUtil.json2Obj(response, Map.class);

            }

            protected void onSuccess(Map<?, ?> resultMap)
                    throws Exception {
                super.onSuccess(resultMap);
                String resultCode = (String) resultMap.get("resultCode");

                // Stops the spinner and restores the normal footer text before the result is
                // checked.
                progressBar.setVisibility(View.INVISIBLE);
                refreshTxt
                    .setText(R.string.listview_footer_hint_normal);

                if ("0".equals(resultCode)) {
                    // Once the last page is reached, the footer switches to the all-loaded hint,
                    // and the paging condition stops further loads.
                    if (currentPage >= totalPage) {
                        refreshTxt.setText(R.string.loading_all_data_hint);
                    }

                    List<SGWUser> userList = parseUser(resultMap);
                    // In picker mode the page is appended through setGroupAdapter so tick states
                    // are rebuilt for the whole list.
                    if(transferCode != 0){
                    	setGroupAdapter(userList, true);
                    }else{
                    	adapter.addDataList(userList);
                    	adapter.notifyDataSetChanged();
                    }
                } else if ("1001006".equals(resultCode)) {

                    Toast.makeText(getApplicationContext(),
                        R.string.web_rtn_err_1006, Toast.LENGTH_LONG)
                        .show();
                } else if ("1001010".equals(resultCode)) {
                    Toast.makeText(getApplicationContext(),
                        R.string.relogin_msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                        R.string.resultCode_1001111, Toast.LENGTH_LONG)
                        .show();
                }
            };

            protected void onException(Exception e) {
                Toast.makeText(getApplicationContext(),
                    R.string.data_load_fail, Toast.LENGTH_SHORT).show();
                super.onException(e);
            };

        }, new Void[0]);
    }
    
    /**
     * Fetches page currentPage of the department in currentOrgId and appends it; unlike the
     * first-page overload, it shows no dialog and keeps the counter.
     */
    private void getAddressList() {
        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected Map<?, ?> doInBackground(String... params)
                    throws Exception {

                Map<String, Object> map = new HashMap<>();
                String token = SGWConnectionManager.getLoginInfo()
                    .getToken();
                map.put("token", token);
                map.put("page", String.valueOf(currentPage));
                map.put("orgId", currentOrgId);
                map.put("timestamp", timestamp);
                map.put("pageSize", String.valueOf(pageDataSize));

                String addressListUrl = SGWChat.getWebUrlProvider()
                    .getAddressListByOrgIdUrl();
                String response = SGWHTTPUtil.postJSON(addressListUrl,
                    map);
                return SGWJSONUtil.json2Obj(response, Map.class);
            }

            protected void onException(Exception e) {
                if (e instanceof SGWWebException
                        && SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e)
                            .getErrorType()) {
                    Toast.makeText(CloudAddressListActivity.this,
                        R.string.network_not_available,
                        Toast.LENGTH_SHORT).show();
                } else {
                    super.onException(e);
                }
            };

            protected void onSuccess(Map<?, ?> resultMap) throws Exception {
                super.onSuccess(resultMap);
                String resultCode = (String) resultMap.get("resultCode");
                progressBar.setVisibility(View.INVISIBLE);
                refreshTxt.setText(R.string.listview_footer_hint_normal);

                if ("0".equals(resultCode)) {
                    String tempPage = (String) resultMap.get("totalPage");
                    // totalPage is refreshed from every page's reply.
                    totalPage = Integer.valueOf(tempPage);
                    
                    if (currentPage >= totalPage) {
                        refreshTxt.setText(R.string.loading_all_data_hint);
                    }

                    if (searchResultList.getVisibility() == View.INVISIBLE) {
                        searchResultList.setVisibility(View.VISIBLE);
                    }

                    List<SGWUser> userList = parseUser(resultMap);
                    if(transferCode != 0){
                    	setGroupAdapter(userList, true);
                    }else{
                    	adapter.addDataList(userList);
                    	adapter.notifyDataSetChanged();
                    	findViewById(R.id.search_resut_list).setVisibility(View.VISIBLE);
                    }

                    titleFlg = true;
                } else if ("1001006".equals(resultCode)) {

                    Toast.makeText(getApplicationContext(),
                        R.string.web_rtn_err_1006, Toast.LENGTH_LONG)
                        .show();
                } else if ("1001010".equals(resultCode)) {
                    Toast.makeText(getApplicationContext(),
                        R.string.relogin_msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                        R.string.resultCode_1001111, Toast.LENGTH_LONG)
                        .show();
                }
            };
        }, new String[0]);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Stays empty until a contact adapter exists, so pressing done before any contacts are
		// listed returns no one.
		List<SGWUser> transferList = new ArrayList<>();
		switch (menuItem.getItemId()){
            case R.id.done:
            	
            	if(null != mChatGroupContactsAdapter){
            		for(String key : selectData.keySet()){
            			transferList.add(selectData.get(key));
            		}
            	}
            	// Code 10 returns the picks to the caller. Any other code adds them to the
            	// discussion group named in the extras.
            	if(10 == transferCode){
                    transferBackNewGroup(transferList);
	            }else{
		        	transferBackGroupInfo(transferList);
	            }
                break;
		}
		
		// Always falls through to the base handler after handling done.
		return super.onOptionsItemSelected(menuItem); 
	}
	
	/**
	 * Returns the picks with result code 10 and closes the screen. The cast to ArrayList holds
	 * because onOptionsItemSelected builds the list as an ArrayList.
	 */
	private void transferBackNewGroup(List<SGWUser> transferList){
        //向创建群聊跳转
        Intent intent = new Intent();
        intent.setClass(CloudAddressListActivity.this, ChatNewGroupCreateActivity.class);
        Bundle bundle = new Bundle();
        
        ArrayList<SGWUser> finalContackChoseList = (ArrayList<SGWUser>) transferList;
        bundle.putParcelableArrayList("contackChoseList",finalContackChoseList);

        intent.putExtras(bundle);
        //标注返回标志为成功
        setResult(10,intent);
        finish();
	}
	
	/**
	 * Reads groupJid from the extras and applies a 50-member cap to existing plus new members. For
	 * example, 45 existing and 6 picked makes 51, which shows a toast and sends nothing.
	 */
	private void transferBackGroupInfo(final List<SGWUser> transferList){
		//添加成员
        final String groupJid = CloudAddressListActivity.this.getIntent().getExtras().getString("groupJid");

        if ((transferContactList.size() + transferList.size()) > 50){
        	Toast.makeText(getApplicationContext(),getResources().getString(R.string.group_add_members_lots),Toast.LENGTH_SHORT).show();

        } else {
        	
        	final List<String> addMembers = new ArrayList<>();
            for(SGWUser user: transferList){
            	addMembers.add(user.getUserId());
            }
			// The user ids are first added to the discussion through the RongIM client; only on
			// its success is the server group record updated.
			RongIMClient.getInstance().addMemberToDiscussion(groupJid, addMembers,
				new RongIMClient.OperationCallback(){
					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
						Toast.makeText(getApplicationContext(), R.string.resultCode_1001111, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess() {
						//接口更新群信息
						updateGroup(groupJid, addMembers, transferList);
					}
				});

		}
	}
	
	/**
	 * Posts the group id, an empty name, the added ids and an empty removal list to the group
	 * update URL.
	 */
	private void updateGroup(final String groupJid, final List<String> addMembers, final List<SGWUser> transferList){
		addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
            @Override
            protected Map<?, ?> doInBackground(String... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				String token = SGWConnectionManager.getLoginInfo().getToken();
				
				map.put("token", token);
				map.put("groupId", groupJid);
				map.put("name", "");
				map.put("addMembers", addMembers);
				map.put("delMembers", new ArrayList<String>());

				String updateGroupInfoUrl = SGWChat.getWebUrlProvider().getUpdateGroupInfo();
				String response = SGWHTTPUtil.postJSON(updateGroupInfoUrl, map);
				return SGWJSONUtil.json2Obj(response, Map.class);
            }
            @Override
            protected void onException(Exception e) {
				super.onException(e);
            }
            @Override
			protected void onSuccess(Map<?, ?> t) throws Exception {
				super.onSuccess(t);
				String resultCode = (String) t.get("resultCode");

				// On "0", invites the picked users through the group chat manager and then closes
				// with result 11. If that call throws NotConnectedException, the trace is printed,
				// a network message is shown and the screen stays open.
				if (resultCode.equals("0")){
					try {
						SGWGroupChatManager.getInstance().inviteToGroupChat(groupJid, transferList);
					    //跳转回群信息界面
			            Intent intent = new Intent();
			            intent.setClass(CloudAddressListActivity.this, ChatGroupInfoActivity.class);
			            CloudAddressListActivity.this.setResult(11, intent);
			            CloudAddressListActivity.this.finish();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
					}
	            }
			}
        }, new String[0]);
	}
	
	@Override
	public void onClick(View v) {
	}

	/*
	 * 对list进行排序：a-z
	 * */
	private void sortByPinyin(List<SGWDepartment> list) {
		// Lists with zero or one element are left as they are.
		if (list.size() > 1) {
			PinyinComparator pinyinComparator = new PinyinComparator();
			Collections.sort(list, pinyinComparator);
		}
	}
	
	/*
	 * 对中文字符串进行首字母排序
	 * */
	private class PinyinComparator implements Comparator<SGWDepartment> {	
		/**
		 * Matches names that start with an ASCII letter followed only by letters, digits or
		 * underscores. For example, "HR" matches, but "HR部" and "1A" do not.
		 */
		private String alphabet = "^[a-zA-Z][a-zA-Z0-9_]*$";

		public int compare(SGWDepartment lhs, SGWDepartment rhs) {
			// A null name is compared as an empty string.
			String a = lhs.getOrgName() != null ? lhs.getOrgName() : "";
			String b = rhs.getOrgName() != null ? rhs.getOrgName() : "";

			boolean ah = a.matches(alphabet);
			boolean bh = b.matches(alphabet);

			// 按照是否英文字母优先排序
			if (!ah && bh) {
				return 1;
			} else if (ah && !bh) {
				return -1;
			} else {
				// When both names are in the same class, they are compared with the Chinese-locale
				// collator, giving ascending order. A new collator is fetched for each comparison.
				RuleBasedCollator collator = (RuleBasedCollator) Collator
						.getInstance(Locale.CHINA);
				// 默认升序
				return collator.compare(a, b);
			}
		}
	}

	/**
	 * Back hides the keyboard and finishes the screen, then still passes the key to the base
	 * class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)   {    
        switch (keyCode)  {
        case KeyEvent.KEYCODE_BACK:
        	//隐藏虚拟键盘
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(CloudAddressListActivity.this.getWindow().getDecorView().getWindowToken(), 0);
             finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Prepares a page of contacts for picking. It removes blacklisted contacts and the logged-in
	 * user, rebuilds the tick map, drops existing members for code 11, and re-ticks anyone in
	 * selectData. A false flag means a fresh list with a new adapter; true means the page is
	 * appended to the existing adapter.
	 */
	private void setGroupAdapter(List<SGWUser> contactList, boolean flag){

		for(int j = 0; j < contactList.size() ; j++){

			//设置隐藏黑名单列表的功能
			if(SGWChatDB.getInstance().getOtherBlackInfo(contactList.get(j).getUserId())){
				contactList.remove(j);
				// The index is stepped back after a removal so the element that shifted into this
				// slot is checked. For example, in [A, B, C] with B removed at 1, the loop next
				// checks C at 1.
				j--;
				continue;
			}
			
			//隐藏当前登录人
			if(contactList.get(j).getUserId().equals(SGWConnectionManager.getCurrentUserId())){
				contactList.remove(j);
				j--;
			}
		}

		// On append, the map covers every row of the adapter after addDataList; on a fresh list it
		// covers only contactList.
		contactChoseFlgList = new HashMap<>();
		
		if(flag){
			mChatGroupContactsAdapter.addDataList(contactList);
			for(int k = 0;k < mChatGroupContactsAdapter.mContactsList.size();k++){
				contactChoseFlgList.put(k,false);
		    }		
		}else{
			for(int k = 0;k < contactList.size();k++){
				contactChoseFlgList.put(k, false);
			}
		}
		
		
		//设置联系人列表是否打勾
		if(10 == transferCode){
        	//创建新聊天
			if(flag){
				// init runs before the rows are re-ticked by userId from selectData, because the
				// appended list changes which rows exist.
				mChatGroupContactsAdapter.init();
				//设置以选中的用户对应的属性打勾
				//因为是追加数据比如mChatGroupContactsAdapter.mContactsList.size()=100，但是contactList.size()=10
				for(int k = 0; k < mChatGroupContactsAdapter.mContactsList.size() ; k++){
					if(selectData.get(mChatGroupContactsAdapter.mContactsList.get(k).getUserId()) != null){
						mChatGroupContactsAdapter.isSelected.put(k, true);
						//修改contactChoseFlgList对应点击对象的状态。
		                contactChoseFlgList.put(k,true);
					}
				}
			}else{
				// Each fresh page gets a new adapter, replacing the one whose isSelected and
				// mContactsList setClickItem reads.
				mChatGroupContactsAdapter = new ChatGroupContactAdapter(this,contactList,null);
				//设置以选中的用户对应的属性打勾
				for(int k = 0; k < contactList.size() ; k++){
					if(selectData.get(contactList.get(k).getUserId()) != null){
						mChatGroupContactsAdapter.isSelected.put(k, true);
						//修改contactChoseFlgList对应点击对象的状态。
		                contactChoseFlgList.put(k,true);
					}
				}
			}
        	
        }else if(11 == transferCode){
        	//添加成员
			if(flag){
				mChatGroupContactsAdapter.init();
				// Rows whose userId belongs to a member passed in transferContactList are removed,
				// so current members cannot be picked again.
				for(int j = 0 ; j < transferContactList.size() ; j++){
					for(int k = 0; k < mChatGroupContactsAdapter.mContactsList.size() ; k++){
						if(transferContactList.get(j).getUserId().equals(mChatGroupContactsAdapter.mContactsList.get(k).getUserId())){
							mChatGroupContactsAdapter.mContactsList.remove(k);
							k--;
						}
					}
				}
				
				for(int k = 0; k < mChatGroupContactsAdapter.mContactsList.size() ; k++){
					if(selectData.get(mChatGroupContactsAdapter.mContactsList.get(k).getUserId()) != null){
						mChatGroupContactsAdapter.isSelected.put(k, true);
						//修改contactChoseFlgList对应点击对象的状态。
			            contactChoseFlgList.put(k,true);
					}
				}
			}else{
				for(int j = 0 ; j < transferContactList.size() ; j++){
					for(int k = 0; k < contactList.size() ; k++){
						if(transferContactList.get(j).getUserId().equals(contactList.get(k).getUserId())){
							contactList.remove(k);
							k--;
						}
					}
				}
				
				// If filtering leaves a fresh page empty, the next page is requested at once,
				// using searchType to pick the loader. For example, if all 10 users on page 1 are
				// already members, page 2 is fetched and appended.
				if(contactList.size() == 0 && currentPage < totalPage){
					currentPage++;
					if("byCommon".equals(searchType)){
		                onScrollLoadData();
	                }else{
	                	getAddressList();
	                }
				}
				mChatGroupContactsAdapter = new ChatGroupContactAdapter(this,contactList,null);
				//设置以选中的用户对应的属性打勾
				for(int k = 0; k < contactList.size() ; k++){
					if(selectData.get(contactList.get(k).getUserId()) != null){
						mChatGroupContactsAdapter.isSelected.put(k, true);
						//修改contactChoseFlgList对应点击对象的状态。
		                contactChoseFlgList.put(k,true);
					}
				}
			}
        }
		
		// Tells the adapter to render rows in its add-members style.
		mChatGroupContactsAdapter.setItemDifferenceFlg("AddMembersItem");
		// An append only refreshes the adapter that is already attached, while a fresh list
		// attaches the new adapter.
		if(flag){
			mChatGroupContactsAdapter.notifyDataSetChanged();
		}else{
			searchResultList.setAdapter(mChatGroupContactsAdapter);
		}
	}

	// Mail Adapter
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		private List<Mail> mMail;

		/**
		 * The next view is a separator shown before every crumb except the first.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			TextView next;
			TextView mail;
			public ViewHolder(View itemView) {
				super(itemView);
				next = (TextView) itemView.findViewById(R.id.next);
				mail = (TextView) itemView.findViewById(R.id.mail);
			}
		}

		public MyAdapter(List<Mail> data){
			mMail = data;
		}

		public void updateData(List<Mail> data) {
			// Replaces the reference and redraws. Since setClickItem passes list_mail itself, this
			// mainly triggers the redraw.
			mMail = data;
			notifyDataSetChanged();
		}

		@Override
		public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_maillst, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder , final int position) {
			if (position == 0){
				holder.next.setVisibility(View.GONE);
			}else {
				holder.next.setVisibility(View.VISIBLE);
			}
			
			// The last crumb is shown as plain dark text. Earlier crumbs are underlined and
			// coloured so they read as links.
			if (position == mMail.size() - 1) {
				holder.mail.setText(mMail.get(position).getMail());
				holder.mail.setTextColor(getResources().getColor(R.color.c_3d3d3d));
			} else {
				holder.mail.setText(Html.fromHtml("<u>"+mMail.get(position).getMail()+"</u>"));
				holder.mail.setTextColor(getResources().getColor(R.color.c_3beada));
			}
			
			holder.mail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returning to a level puts taps back into department drill-down mode.
					flag = 0;
					if (position == 0){
						// The root crumb's id is "0", so this reloads the top level. Type 0 is
						// used here, and the breadcrumb layout and footer are hidden as they are
						// for the initial view.
						mData = SGWChatDB.getInstance().getParentDepartment(mMail.get(position).getAddressOrgId());
						sortOfData(mData);
						departmentAdapter.setDepartmentList(mData);
						departmentAdapter.setType(0);
						searchResultList.setAdapter(departmentAdapter);

						if(!searchResultList.isShown()){
							searchResultList.setVisibility(View.VISIBLE);
						}
			            mAddressList.setVisibility(View.GONE);
			            refreshTxt.setVisibility(View.GONE);
					}else {
						mData = SGWChatDB.getInstance().getParentDepartment(mMail.get(position).getAddressOrgId());
						sortOfData(mData);
						departmentAdapter.setDepartmentList(mData);
						departmentAdapter.setType(1);
						searchResultList.setAdapter(departmentAdapter);
				          
						if(!searchResultList.isShown()){
							searchResultList.setVisibility(View.VISIBLE);
						}
					}
					
					// Removes every crumb after the tapped one and never the root. For example,
					// with [root, A, B, C] and a tap on A at position 1, indexes 3 and 2 are
					// removed, leaving [root, A].
					for (int i=mMail.size()-1; i > 0; i--){
						if (i > position) {
							mMail.remove(i);
						}
					}
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return mMail == null ? 0 : mMail.size();
		}

	}

	// Mail class
	class Mail {
		/**
		 * Label shown for the crumb.
		 */
		private String mail;
		/**
		 * Department id whose children are loaded when this crumb is tapped; "0" for the root.
		 */
		private String addressOrgId;

		public Mail( ) { }
		public Mail(String mail,String addressOrgId) {
			this.mail = mail;
			this.addressOrgId = addressOrgId;
		}

		public String getMail( ) {
			return mail;
		}

		public void setMail(String mail) {
			this.mail = mail;
		}

		public String getAddressOrgId( ) {
			return addressOrgId;
		}

		public void setAddressOrgId(String addressOrgId) {
			this.addressOrgId = addressOrgId;
		}

		@Override
		public String toString( ) {
			// Used by the debug printing of crumbs.
			return "Mail{" + "mail='" + mail + '\'' + ", addressOrgId='" + addressOrgId + '\'' + '}';
		}
	}
	
}
