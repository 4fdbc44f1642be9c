/*
 * Binds a list of SGWDepartment objects to ListView rows, each showing the org name next to a head
 * view whose look depends on the row position and on the adapter-wide type. getView reuses a
 * recycled row through the ListViewItem tag, writes the name, then hands the head view to
 * showHeadView. showHeadView cycles through five backgrounds by position: type 0 shows an image
 * with no text, any other type shows a coloured background with one character of the name.
 * setDepartmentList and setType only replace fields and do not call notifyDataSetChanged, so the
 * caller must do that for a change to reach the screen.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.SGWDepartment;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter {
    private List<SGWDepartment> departmentList;
    private Context context;
    /**
     * Mode switch read on every bind: 0 selects image heads with empty text, any other value
     * selects coloured heads showing a character of the name.
     */
    private int type = 0;

    /**
     * The list is kept by reference, not copied, and must be non-null because getCount calls
     * size() on it.
     */
    public DepartmentAdapter(List<SGWDepartment> departmentListt, Context context, int type) {
        this.departmentList = departmentListt;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {

        return departmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return departmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem = null;
        // A new row is inflated only when there is nothing to recycle; its two TextViews are
        // looked up once and stored in the tag so later binds skip findViewById.
        if (convertView == null) {
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.address_department_list_item, null);

            listViewItem.department = (TextView) convertView.findViewById(R.id.deparment_name);
            listViewItem.headView = (TextView) convertView.findViewById(R.id.department_head);

            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        listViewItem.department.setText(departmentList.get(position).getOrgName());
        // This default is always replaced by showHeadView, because position is never negative and
        // each remainder 0 to 4 has its own case.
        listViewItem.headView.setBackgroundResource(R.drawable.address_one);
        showHeadView(position, listViewItem.headView, departmentList.get(position).getOrgName());
        return convertView;
    }

    static class ListViewItem {
        private TextView department;
        private TextView headView;
    }

    /**
     * The case is (position + 1) % 5, so positions 0, 1, 2, 3, 4 reach cases 1, 2, 3, 0, 4 and
     * position 5 starts the cycle again at case 1. In letter mode a name of three or more
     * characters shows its third character ("ABCD" gives "C"), while a shorter one shows its first
     * ("AB" gives "A"). An empty name makes substring(0, 1) throw.
     */
    private void showHeadView(int position, TextView headView, String departmentName) {
        switch ((position + 1) % 5) {

			case 1:
                if (type == 0) {
                    headView.setBackgroundResource(R.drawable.dealt_with_in);
                    // Text is cleared so that a recycled row, or one bound before setType changed
                    // the mode, does not keep a character from letter mode.
                    headView.setText("");
                } else {
                    headView.setBackgroundResource(R.drawable.address_one);
                    headView.setText(departmentName.length() >= 3 ? departmentName.substring(2, 3) : departmentName.substring(0, 1));
                }
                break;
            case 0:
                if (type == 0) {
                    headView.setBackgroundResource(R.drawable.small_sized_enterprises);
                    headView.setText("");
                } else {
                    headView.setBackgroundResource(R.drawable.address_five);
                    headView.setText(departmentName.length() >= 3 ? departmentName.substring(2, 3) : departmentName.substring(0, 1));
                }
                break;
            case 2:
                if (type == 0) {
                    headView.setBackgroundResource(R.drawable.star_enterprise);
                    headView.setText("");
                } else {
                    headView.setBackgroundResource(R.drawable.address_two);
                    headView.setText(departmentName.length() >= 3 ? departmentName.substring(2, 3) : departmentName.substring(0, 1));
                }
                break;
            case 3:
                if (type == 0) {
                    headView.setBackgroundResource(R.drawable.new_enterprise);
                    headView.setText("");
                } else {
                    headView.setBackgroundResource(R.drawable.address_three);
                    headView.setText(departmentName.length() >= 3 ? departmentName.substring(2, 3) : departmentName.substring(0, 1));
                }
                break;
            case 4:

                if (type == 0) {
                    headView.setBackgroundResource(R.drawable.investment_promotion_service_center);
                    headView.setText("");
                } else {
                    headView.setBackgroundResource(R.drawable.address_four);
                    headView.setText(departmentName.length() >= 3 ? departmentName.substring(2, 3) : departmentName.substring(0, 1));
                }
                break;

        }
    }


    public List<SGWDepartment> getDepartmentList() {
        return departmentList;
    }

    /**
     * Replaces the list by reference; getCount and getView read the new list from the next layout
     * pass onward.
     */
    public void setDepartmentList(List<SGWDepartment> departmentList) {
        this.departmentList = departmentList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
