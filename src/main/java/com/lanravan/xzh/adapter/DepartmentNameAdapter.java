/*
 * Lists department names and filters them by a search key that is looked up in the database.
 * getFilter creates one DataFilter lazily and returns it on every call. performFiltering runs on
 * the Filter's worker thread: it asks SGWChatDB for matches only when the key has two or more
 * characters, sorts them with PinyinComparator and returns them. publishResults runs on the UI
 * thread, clears the adapter's list, copies the results into it and notifies the view. Because the
 * list is emptied and refilled in place, the list given to the constructor is the one that
 * changes.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.SGWDepartment;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DepartmentNameAdapter extends BaseAdapter implements Filterable{

    private LayoutInflater mInflater;
    private List<SGWDepartment> departmentList;
    private DataFilter filter;


    public DepartmentNameAdapter(Context context,List<SGWDepartment> listInfos){
        mInflater = LayoutInflater.from(context);
        this.departmentList = listInfos;
    }
    @Override
    public int getCount() {
        // A null list shows zero rows; publishResults creates a list the first time results
        // arrive.
        return departmentList!=null?departmentList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name string, not the SGWDepartment; callers that need the object use
        // getDataList.
        return departmentList.get(position).getOrgName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem;

        if(null==convertView){
            convertView= mInflater.inflate(R.layout.department_name_item,null);
            listViewItem = new ListViewItem();
            listViewItem.department = (TextView) convertView.findViewById(R.id.departmentName);
            convertView.setTag(listViewItem);
        }else{
            listViewItem = (ListViewItem) convertView.getTag();
        }

        SGWDepartment info = departmentList.get(position);
        listViewItem.department.setText(info.getOrgName());

        return convertView;
    }

    static class ListViewItem{
        private TextView department;
    }

    @Override
    public Filter getFilter() {
        if(filter==null){
            filter = new DataFilter();
        }
        return filter;
    }

    /**
     * Returns the live list that filtering clears and refills, not a snapshot.
     */
    public List<SGWDepartment> getDataList(){
        return departmentList;
    }

    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence searchkey) {
            FilterResults filterResults = new FilterResults();
            List<SGWDepartment> dataList =new ArrayList<SGWDepartment>();
            // A null key or a one-character key leaves dataList empty, so typing "a" publishes
            // zero rows and clears what was shown.
            if(searchkey!=null&&searchkey.length()>=2) {
                dataList = SGWChatDB.getInstance().getDepartment(searchkey.toString());
            }
            // Sorting runs here on the worker thread, so the UI thread only copies the list that
            // is already in order.
            sortByPinyin(dataList);
            filterResults.values = dataList;
            filterResults.count = dataList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {
            List<SGWDepartment> queryList = (List<SGWDepartment>)results.values;
            if(departmentList==null){
                departmentList = new ArrayList<SGWDepartment>();
            }
            // The list is cleared in place rather than replaced, so every holder of this list
            // reference sees the new contents.
            if(departmentList.size()>0){
                departmentList.clear();
            }
            // The view is notified whether or not there are matches, so an emptied list is shown
            // as empty.
            if(queryList!=null&&queryList.size()>0) {
                for (SGWDepartment department : queryList) {
                    departmentList.add(department);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Lists of zero or one element are returned as they are.
     */
    private void sortByPinyin(List<SGWDepartment> dataList){
        if(dataList.size()>1) {
            Comparator pinyinComparator = new PinyinComparator();
            Collections.sort(dataList,pinyinComparator);
        }
    }

    /**
     * Names that match alphabet (an ASCII letter, then only letters, digits or underscores) sort
     * before all others, and each group is ordered by a collator for Locale.CHINA. "Abc1"
     * therefore comes before any name containing a space or a non-ASCII character. A null name is
     * compared as "", which does not match and so falls into the second group.
     */
    private class PinyinComparator implements Comparator<SGWDepartment> {

        private String alphabet = "^[a-zA-Z][a-zA-Z0-9_]*$";

        @Override
        public int compare(SGWDepartment o1, SGWDepartment o2) {
            String username1 = o1.getOrgName()!=null?o1.getOrgName():"";
            String username2= o2.getOrgName()!=null?o2.getOrgName():"";
            boolean o1Alphabet = username1.matches(alphabet);
            boolean o2Alphabet = username2.matches(alphabet);
            // A collator is fetched on every comparison, so a sort of n names asks for one O(n log
            // n) times.
            RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
            if (!o1Alphabet && o2Alphabet) {
                return 1;
            } else if (o1Alphabet && !o2Alphabet) {
                return -1;
            } else {
                return collator.compare(username1, username2);
            }
        }
    }
}
