/*
 * Renders a list of content columns, where each row has a title and a grid of images that
 * SGWChatDB loads by the column's "order" value. The grid's column count and cell size depend on
 * how many images the column has and on its "sizeType". The grid's tag remembers which column
 * position it last showed, so a recycled row is rebuilt only when it moves to a different column.
 * Tapping a grid cell reads that tag, reloads the same column's images and opens WebviewActivity
 * with extras chosen by the image's "type".
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumnListAdapter extends BaseAdapter {

    /**
     * Outer list of column descriptors, where each map is read for the keys "columnName", "order"
     * and "sizeType".
     */
    private List<Map<String, String>> columnsList = new ArrayList<Map<String, String>>();
    /**
     * Scratch holder for the images of the column being bound, overwritten on every rebuild in
     * getView.
     */
    private List<Map<String, String>> columnList = new ArrayList<Map<String, String>>();
    private LayoutInflater mInflater;
    private Context ctx;
    private int itemPosition;
    /**
     * Full available width in pixels, supplied by the caller, from which the cell sizes are
     * derived.
     */
    private int screnWidth;
    private int detaileWidth;
    private int detaileHight;

    public ColumnListAdapter(Context ctx, List<Map<String, String>> columnsList, int screnWidth) {
        this.ctx = ctx;
        this.columnsList = columnsList;
        this.screnWidth = screnWidth;
        this.mInflater = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return columnsList.size();
    }

    public Object getItem(int position) {
        return columnsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_column, parent, false);
            holder.imageGrid = (GridView) convertView.findViewById(R.id.column_info);
            holder.columnName = (TextView) convertView.findViewById(R.id.column_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebuilds only when the grid has no adapter yet or its tag holds another position; the
        // tag is a boxed Integer, so it is compared with equals.
        if (holder.imageGrid.getAdapter() == null || !Integer.valueOf(position).equals(holder.imageGrid.getTag())) {

            holder.imageGrid.setOnItemClickListener(columnInfoListener);
            holder.imageGrid.setTag(position);

            String name = columnsList.get(position).get("columnName");

            holder.columnName.setText(name);

            columnList = SGWChatDB.getInstance().getColumnImage(columnsList.get(position).get("order"));

            String sizeType = columnsList.get(position).get("sizeType");

            // One image spans the width and two images sit side by side; three or more use three
            // columns for sizeType "1", two for "2" and one otherwise. For example, with
            // screnWidth 1080, two images and dip2px returning 30 for 10, each cell is (1080 - 30)
            // / 2 = 525 px wide and (int)(525 * 0.527) = 276 px high.
            if (!columnList.isEmpty()) {
                if (columnList.size() == 1) {
                    holder.imageGrid.setNumColumns(1);
                    detaileWidth = (screnWidth - DensityUtil.dip2px(ctx, 5));
                    detaileHight = (int) (detaileWidth * 0.333);
                } else if (columnList.size() == 2) {
                    holder.imageGrid.setNumColumns(2);
                    detaileWidth = (screnWidth - DensityUtil.dip2px(ctx, 10)) / 2;
                    detaileHight = (int) (detaileWidth * 0.527);
                } else if (sizeType.equals("1")) {
                    holder.imageGrid.setNumColumns(3);
                    detaileWidth = (screnWidth - DensityUtil.dip2px(ctx, 10)) / 3;
                    detaileHight = (int) (detaileWidth * 1.144);
                } else if (sizeType.equals("2")) {
                    holder.imageGrid.setNumColumns(2);
                    detaileWidth = (screnWidth - DensityUtil.dip2px(ctx, 10)) / 2;
                    detaileHight = (int) (detaileWidth * 0.527);
                } else {
                    holder.imageGrid.setNumColumns(1);
                    detaileWidth = (screnWidth - DensityUtil.dip2px(ctx, 5));
                    detaileHight = (int) (detaileWidth * 0.333);
                }

                InsAdapter insAdapter = new InsAdapter(ctx, columnList, detaileWidth, detaileHight);
                holder.imageGrid.setAdapter(insAdapter);
            } else {
                // Clearing the adapter stops a recycled grid from keeping another column's images
                // when this column has none.
                holder.imageGrid.setAdapter(null);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        GridView imageGrid;
        TextView columnName;
    }

    private AdapterView.OnItemClickListener columnInfoListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            // the grid's tag holds the position of its column in the outer list
            final int positionParent = (int) arg0.getTag();
            // A fresh list is loaded on each click instead of reading the columnList field,
            // because that field holds whichever column was bound last, not necessarily the tapped
            // one.
            final List<Map<String, String>> columnList = new ArrayList<>();

            columnList.addAll(SGWChatDB.getInstance().getColumnImage(columnsList.get(positionParent).get("order")));

            Intent intent = new Intent(ctx, WebviewActivity.class);

            // arg2 is the tapped cell's index in the grid, which matches its index in the reloaded
            // image list.
            Map<String, String> map = columnList.get(arg2);
            if (map.get("type").equals("1")) {
                intent.putExtra("type", "10005");
                intent.putExtra("title", map.get("title"));
                intent.putExtra("webview", map.get("advertHref"));
            } else if (map.get("type").equals("2")) {
                intent.putExtra("type", "10006");

                // Type "2" builds a history URL that carries the token, user id and public account
                // id as query parameters, and type "3" below leaves out the user id.
                String httpUrl = SGWChat.getWebUrlProvider().getPublicHisMsgUrl();
                httpUrl += "?token=" + SGWConnectionManager.getLoginInfo().getToken();
                httpUrl += "&userid=" + SGWConnectionManager.getCurrentUserId();
                httpUrl += "&pubaccount=" + map.get("publicId");
                intent.putExtra("title", map.get("title"));
                intent.putExtra("webview", httpUrl);
            } else if (map.get("type").equals("3")) {
                String httpUrl = SGWChat.getWebUrlProvider().getInteractionHismesUrl();
                httpUrl += "?token=" + SGWConnectionManager.getLoginInfo().getToken();
                httpUrl += "&pubaccount=" + map.get("publicId");
                intent.putExtra("type", "10007");
                intent.putExtra("title", map.get("title"));
                intent.putExtra("webview", httpUrl);
            }

            // A type other than "1", "2" or "3" still starts the activity, only without extras.
            ctx.startActivity(intent);

        }
    };

    /**
     * Despite the name, these read and replace the same column list that getView uses.
     */
    public List<Map<String, String>> getCompanyList() {
        return columnsList;
    }

    public void setCompanyList(List<Map<String, String>> companyList) {
        this.columnsList = companyList;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

}
