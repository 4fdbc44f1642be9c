/*
 * Caches the three text views and the timeline marker of one list row, so an adapter can reuse
 * them without looking them up again; the constructor passes the row's view type to the marker's
 * initLine.
 */
package com.lanravan.xzh.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.github.vipulasri.timelineview.TimelineView;

class TimeLineViewHolder extends RecyclerView.ViewHolder {

    TextView mMessage, mTime,mState;
    TimelineView mTimelineView;

    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);

        mTime = (TextView) itemView.findViewById(R.id.tv_time);
        mState= (TextView) itemView.findViewById(R.id.tv_state);
        mMessage = (TextView) itemView.findViewById(R.id.tv_explain);

        mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
        // itemView must contain a time_marker view, otherwise findViewById returns null and this
        // call throws.
        mTimelineView.initLine(viewType);
    }
}
