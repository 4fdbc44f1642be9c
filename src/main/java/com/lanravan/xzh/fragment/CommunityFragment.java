/*
 * Shows a one-entry grid of apps above a list of information columns read from the local chat
 * database. Tapping the grid entry whose name equals the address-book string opens
 * CloudAddressListActivity. The column list is rebuilt in every onResume, so it needs
 * mColumnListView from onCreateView. The activity cached in onAttach is used by both adapters and
 * by the intent.
 */
package com.lanravan.xzh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.BaseFragment;
import com.lanravan.xzh.activity.CloudAddressListActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.adapter.ColumnListAdapter;
import com.lanravan.xzh.adapter.FindFragmentAdapter;
import com.lanravan.xzh.chat.SGWChatDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Information tab: the app entries (the organisation's address book) above the information
 * columns stored at login, whose tiles open articles and official-account histories.
 */
public class CommunityFragment extends BaseFragment<NewsMainActivity> {

    private NewsMainActivity mActivity;
    private ListView mColumnListView;
    private List<Map<String, Object>> mApps = new ArrayList<Map<String, Object>>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept in a field because the grid adapter, the click handler and onResume all
        // need it, and onAttach runs before onCreateView.
        mActivity = getRealActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        GridView appGrid = (GridView) view.findViewById(R.id.community_apps);
        mColumnListView = (ListView) view.findViewById(R.id.community_column_list);

        Map<String, Object> addressBook = new HashMap<String, Object>();
        addressBook.put("appName", getString(R.string.cloud_address));
        addressBook.put("appLocalIcon", R.drawable.address_list);
        // mApps is a field and onCreateView runs again each time the view is recreated, so without
        // the clear the address-book entry would be added once more each time.
        mApps.clear();
        mApps.add(addressBook);
        appGrid.setAdapter(new FindFragmentAdapter(mActivity, mApps));
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is found by position in mApps, the list the adapter shows, and matched
                // by its localized name. An entry with any other name does nothing.
                String appName = (String) mApps.get(position).get("appName");
                if (getString(R.string.cloud_address).equals(appName)) {
                    Intent intent = new Intent(mActivity, CloudAddressListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("transferCode", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Columns are synchronised at each login, so they are read again whenever the tab shows.
        List<Map<String, String>> columns = SGWChatDB.getInstance().getColumnInfo();
        // A new adapter is built on every resume from the freshly read columns, with the screen
        // width in pixels passed in.
        mColumnListView.setAdapter(new ColumnListAdapter(mActivity, columns,
                getResources().getDisplayMetrics().widthPixels));
    }
}
