/*
 * Drives a vertical timeline of processing steps in a RecyclerView: each row gets a marker, a
 * time, a description, a node name, an optional score button and an optional horizontal strip of
 * images. Row view types come from the timeline library, so the first and last rows draw their
 * connecting line differently. setWETHEREVAL must be called before a row for the "已完成" node is
 * bound or its score button is tapped, and addRecycleItemListener must be called before a score
 * tap while that flag is not "1".
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.Orientation;
import com.lanravan.xzh.bean.RspCoNo3;
import com.lanravan.xzh.utils.T;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<RspCoNo3.ListBean.CLJDBean> mFeedList;
    private Orientation mOrientation;
    private boolean mWithLinePadding;
    private String WETHEREVAL;

    private Context mContext;
    private TimeLineAdapter.OnRecycleItemListener listener;

    public TimeLineAdapter(List<RspCoNo3.ListBean.CLJDBean> cljdBeen, Context context) {
        mFeedList = cljdBeen;
        this.mContext = context;
    }

    public void setWETHEREVAL(String WETHEREVAL) {
        this.WETHEREVAL = WETHEREVAL;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both the position and the total count, so a holder's line, which is
        // set once at creation, is only reused for rows of the same kind.
        return TimelineView.getTimeLineViewType(position,getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mLayoutInflater = LayoutInflater.from(mContext);
        View view;

        view = mLayoutInflater.inflate(R.layout.item_timeline_line_padding, parent, false);

        TimeLineAdapter.TimeLineViewHolder timeLineViewHolder = new TimeLineAdapter.TimeLineViewHolder(view, viewType);
        return timeLineViewHolder;
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        final RspCoNo3.ListBean.CLJDBean bean = mFeedList.get(position);
        // An empty CLSJ time selects the gray marker and any other value selects the normal one; a
        // null time would throw here.
        if (bean.getCLSJ().equals("")){
            Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.circle_item_gray);
            holder.mTimelineView.setMarker(mDrawable);
        }else {
            Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.circle_item);
            holder.mTimelineView.setMarker(mDrawable);
        }
        // Only the "已完成" node can show the score button and the images; INVISIBLE keeps the
        // score's space in the layout, while GONE removes the image strip's.
        if (bean.getNODENAME().equals("已完成")){
            if (WETHEREVAL.equals("1")){
                holder.mScore.setVisibility(View.INVISIBLE);
            }else {
                holder.mScore.setVisibility(View.VISIBLE);
            }
            if (bean.getIMAGE().size()>0){
                holder.mRecycleView.setVisibility(View.VISIBLE);
            }else {
                holder.mRecycleView.setVisibility(View.GONE);
            }
        }else {
            holder.mScore.setVisibility(View.INVISIBLE);
            holder.mRecycleView.setVisibility(View.GONE);
        }
        // The flag is read when the button is tapped, not when the row is bound, so a later
        // setWETHEREVAL call takes effect on rows already on screen.
        holder.mScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WETHEREVAL.equals("1")){
                    T.showShort(mContext,"您已评价");
                }else {
                    listener.OnRecycleItemClick(v, bean);
                }
            }
        });
        // A new layout manager and image adapter are set on every bind that has images, including
        // rows whose strip was just hidden.
        if (bean.getIMAGE().size()>0){
            holder.mRecycleView.setHasFixedSize(true);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.mRecycleView.setLayoutManager(linearLayoutManager);

            RecyclerAdapterSeverReq recyclerAdapterSeverreq = new RecyclerAdapterSeverReq(bean.getIMAGE());
            holder.mRecycleView.setAdapter(recyclerAdapterSeverreq);
        }
        holder.mTime.setText(bean.getCLSJ());
        holder.mMessage.setText(bean.getCLSM());
        holder.mState.setText(bean.getNODENAME());
    }

    public void addRecycleItemListener(OnRecycleItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (mFeedList!=null? mFeedList.size():0);
    }

    class TimeLineViewHolder extends RecyclerView.ViewHolder {
        TextView mTime, mState, mMessage,mScore;
        TimelineView mTimelineView;
        RecyclerView mRecycleView;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.tv_time);
            mState = (TextView) itemView.findViewById(R.id.tv_state);
            mMessage = (TextView) itemView.findViewById(R.id.tv_explain);
            mScore = (TextView) itemView.findViewById(R.id.tv_score);
            mRecycleView= (RecyclerView) itemView.findViewById(R.id.rv_horizitol);

            mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);

            // Shapes the line once for this view type; binding never changes it.
            mTimelineView.initLine(viewType);
        }
    }

    /**
     * The adapter stores the listener without a type argument and passes it the bound step bean.
     */
    public interface OnRecycleItemListener<T> {
        void OnRecycleItemClick(View view, T t);
    }
}
