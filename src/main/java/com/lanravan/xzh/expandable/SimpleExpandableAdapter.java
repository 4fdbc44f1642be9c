/*
 * Binds policy labels to an expandable RecyclerView. The library base class flattens each label
 * and its child policies into rows, calling the parent callbacks for label rows and the child
 * callbacks for policy rows. Label rows use the local holder to show the name and count, and
 * policy rows use SimpleChildViewHolder. Tapping a policy starts the detail screen with the policy
 * id and a permission flag computed from the current login.
 */
package com.lanravan.xzh.expandable;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.PolicyDetailActivity;
import com.lanravan.xzh.bean.RspAllPolicy;
import com.lanravan.xzh.chat.SGWConnectionManager;

import java.util.List;

/**
 * Policies grouped by label: a label row with its policy count expands to one row per policy, and
 * a policy row opens PolicyDetailActivity.
 */
public class SimpleExpandableAdapter extends ExpandableRecyclerAdapter<ParentViewHolder, SimpleChildViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The same list object is handed to the base class constructor, and clear() empties it through
     * this reference.
     */
    private List<RspAllPolicy.ListBean.POLICYLABELBean> mLabels;

    public SimpleExpandableAdapter(Context context, List<RspAllPolicy.ListBean.POLICYLABELBean> labels) {
        super(labels);
        this.mContext = context;
        this.mLabels = labels;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Empties the list, for a search that found nothing.
     */
    public void clear() {
        // Both the label list and the base class's flattened row list are emptied before the
        // notify. The rows already built from the labels stay in the flattened list until it is
        // cleared too.
        mLabels.clear();
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(R.layout.expandable_parent_item, parentViewGroup, false);
        return new LabelViewHolder(view);
    }

    @Override
    public SimpleChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = mInflater.inflate(R.layout.expandable_child_item, childViewGroup, false);
        return new SimpleChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // The cast assumes every parent item is a label bean, as the constructor's list type
        // requires. The text is the name with the count in parentheses, so a label with 4 policies
        // reads "Name(4)".
        RspAllPolicy.ListBean.POLICYLABELBean label = (RspAllPolicy.ListBean.POLICYLABELBean) parentListItem;
        ((LabelViewHolder) parentViewHolder).mTvLabel.setText(label.getLABELNAME() + "(" + label.getPOLICYCOUNT() + ")");
    }

    @Override
    public void onBindChildViewHolder(SimpleChildViewHolder childViewHolder, int position, Object childListItem) {
        // The cast assumes every child row is a policy bean.
        final RspAllPolicy.ListBean.POLICYLABELBean.POLICYLISTBEAN policy =
                (RspAllPolicy.ListBean.POLICYLABELBean.POLICYLISTBEAN) childListItem;
        childViewHolder.mTvContent.setText(policy.getPOLICYTITLE());
        // A fresh listener is set on each bind because holders are reused across positions, and
        // each listener captures only this row's policy.
        childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is computed when the row is tapped, not when it is bound, so it
                // reflects the login info at that moment.
                Intent intent = new Intent(mContext, PolicyDetailActivity.class);
                intent.putExtra("policyId", policy.getPOLICYID());
                // The same rule PolicyDetailActivity applies before opening a chat.
                intent.putExtra("mIsHavePower", !"3".equals(SGWConnectionManager.getLoginInfo().getIsOwner()));
                mContext.startActivity(intent);
            }
        });
    }

    static class LabelViewHolder extends ParentViewHolder {

        TextView mTvLabel;

        LabelViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder; onBindParentViewHolder only writes text into it.
            mTvLabel = (TextView) itemView.findViewById(R.id.parent_list_item_view);
        }
    }
}
