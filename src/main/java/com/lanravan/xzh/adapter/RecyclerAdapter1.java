/*
 * Binds each attachment's name into the tv_name view of the caller's layout. On a tap, it builds
 * an ACTION_VIEW intent from the attachment path. A null list shows no rows.
 */
package com.lanravan.xzh.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspPolicyDetail;

import java.util.List;

/**
 * Attachments of a policy, one row per file, inflated from the layout the caller gives. A tap
 * opens the attachment's address in an outside viewer.
 */
public class RecyclerAdapter1 extends RecyclerView.Adapter<RecyclerAdapter1.ViewHolder> {

    /**
     * Any layout passed here must contain a TextView with id tv_name; otherwise name is null and
     * setText throws during binding.
     */
    private int mLayoutId;
    private List<RspPolicyDetail.ListBean.ANNEXBean> mData;

    public RecyclerAdapter1(int layoutId, List<RspPolicyDetail.ListBean.ANNEXBean> data) {
        this.mLayoutId = layoutId;
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener can capture this row's attachment. A new listener
        // is set on every bind, replacing the one a recycled row had before.
        final RspPolicyDetail.ListBean.ANNEXBean annex = mData.get(position);
        holder.name.setText(annex.getANNEXNAME());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse accepts any text. startActivity throws ActivityNotFoundException when
                // no installed app handles the address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(annex.getANNEXPATH()));
                v.getContext().startActivity(intent);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
