/*
 * Feeds a ListView with followed official accounts, inflating one public_list_item row per
 * account, or showing a single placeholder TextView row when the list is null or empty. getCount,
 * getItem and getView all branch on the same null-or-empty test, so the placeholder path yields
 * exactly one row. Each bound row wires its follow icon to a confirmation dialog. Confirming
 * removes the account from the caller-owned list, refreshes the view, marks the account not
 * interested and writes it through SGWChatDB.
 */
package com.lanravan.xzh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.OfficialAccountListActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountListAdapter extends BaseAdapter {
    private List<SGWOfficialAccountInfo> mOaList;
    /**
     * One-element list holding a placeholder entity, used by getCount and getItem whenever mOaList
     * has nothing to show.
     */
    private List<SGWOfficialAccountInfo> emptyList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OfficialAccountListActivity mActivity;
    /**
     * A single TextView is reused for the placeholder row; the count is then 1, so only one
     * position ever receives it.
     */
    private TextView emptyView;

    public OfficialAccountListAdapter(Context context, List<SGWOfficialAccountInfo> oal, OfficialAccountListActivity activity) {
        mInflater = LayoutInflater.from(context);
        mOaList = oal;
        mContext = context;
        mActivity = activity;

        emptyList = new ArrayList<>();
        SGWOfficialAccountInfo smapleEntity = new SGWOfficialAccountInfo();
        smapleEntity.setPubname("没有数据");
        emptyList.add(smapleEntity);

        emptyView = new TextView(mContext);
        emptyView.setText(emptyList.get(0).getPubname());
    }

    @Override
    public int getCount() {
        // Null and empty both fall back to the placeholder, giving a count of 1, so the list never
        // shows zero rows.
        return mOaList != null && !mOaList.isEmpty() ? mOaList.size() : emptyList.size();
    }

    @Override
    public SGWOfficialAccountInfo getItem(int position) {
        // On the placeholder path only position 0 is valid, and it returns the entity whose name
        // is "没有数据".
        return mOaList != null && !mOaList.isEmpty() ? mOaList.get(position) : emptyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mOaList != null && !mOaList.isEmpty()) {
            ViewHolder holder;
            // A recycled view can be the bare placeholder TextView, which has no ViewHolder tag,
            // so it is treated like null and a real row is inflated.
            if (convertView == null || convertView instanceof TextView) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.public_list_item, null);
                holder.publicImage = (ImageView) convertView.findViewById(R.id.ivPublic);
                holder.publicName = (TextView) convertView.findViewById(R.id.tvPublicName);
                holder.publicContent = (TextView) convertView.findViewById(R.id.tvPublicContent);
                holder.followImage = (ImageView) convertView.findViewById(R.id.ivFollow);
                convertView.setTag(holder);
            }
            SGWOfficialAccountInfo publicInfo = mOaList.get(position);
            // The holder is read back from the tag so freshly inflated and recycled rows take the
            // same path.
            holder = (ViewHolder) convertView.getTag();
            initView(holder, publicInfo);
        } else {
            //加载无数据
            convertView = emptyView;
        }

        return convertView;
    }


    private void initView(ViewHolder viewHolder, final SGWOfficialAccountInfo publicInfo) {
        // The portrait is loaded by the activity, keyed on the account id.
        mActivity.loadContactPortrait(publicInfo.getPubaccount(), viewHolder.publicImage);
        viewHolder.publicName.setText(publicInfo.getPubname());
        viewHolder.publicContent.setText(publicInfo.getPubabstract());

        // Every row here is a followed account, so the icon is always the followed drawable.
        viewHolder.followImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_nav_ico_followed));

        // A new listener is set on each bind, so a recycled row captures the account now at its
        // position rather than the one it showed before.
        viewHolder.followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.followTitle)).setMessage(mActivity.getString(R.string.followMsg))
                        .setPositiveButton(mActivity.getString(R.string.cancelFollow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The account is removed from the shown list immediately and then
                                // persisted as no longer followed via insertOrReplacePublic.
                                // Removal relies on the list's equals to find the same entry.
                                mOaList.remove(publicInfo);
                                // If this was the last account, the list is now empty and the
                                // refresh falls back to the single placeholder row.
                                notifyDataSetChanged();
                                publicInfo.setInterested(false);
                                SGWChatDB.getInstance().insertOrReplacePublic(
                                        publicInfo);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.cancelOk), Toast.LENGTH_SHORT).show();
                            }

                        }).setNegativeButton(mActivity.getString(R.string.fCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();

            }
        });
    }

    /**
     * @return the list
     */
    public List<SGWOfficialAccountInfo> getOfficialAccountList() {
        return mOaList;
    }

    /**
     * @param oaList the list to set
     */
    public void setOfficialAccountList(List<SGWOfficialAccountInfo> oaList) {
        // Only the reference is replaced; the caller must call notifyDataSetChanged for the
        // ListView to redraw.
        this.mOaList = oaList;
    }

    /**
     * Caches a row's child views in its tag so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        private ImageView publicImage;
        private ImageView followImage;
        private TextView publicName;
        private TextView publicContent;
    }

}
