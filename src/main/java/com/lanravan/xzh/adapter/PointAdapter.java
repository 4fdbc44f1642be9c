/*
 * Shows a list of rooms in a RecyclerView, styling each row as checked or unchecked from the
 * room's select flag and labelling it with the room's name. Rows are inflated from item_room, and
 * the adapter itself is the click listener on every row view. A click reads the position saved in
 * the row's tag during binding and passes it to the registered OnItemClickListener. The adapter
 * only reads the select flag, so to move the highlight the caller must change the flags and then
 * refresh the adapter.
 */
package com.lanravan.xzh.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.Room;

import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.ViewHolder> implements View.OnClickListener{

    private Context context;
    private List<Room> rooms;

    // 让外部可以拿到点击事件，创建一个接口
    public static interface OnItemClickListener {
        void  onItemClick(View view, int postion);
    }
    /**
     * Stays null until setOnItemClickListener is called; clicks before then are dropped.
     */
    private OnItemClickListener mOnItemClickListener = null;
    public PointAdapter(Context context, List<Room> data) {
        this.context = context;
        rooms = data;
    }
    @Override
    public void onClick(View v)
    {
        // The tag holds the Integer position set in onBindViewHolder, and the cast unboxes it, so
        // the listener gets the position from the row's latest bind.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    @Override
    public PointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // One listener, this adapter, serves every row; rows are told apart only by their tag.
        v.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * setBackground exists from API level 16; the annotation only quiets lint and adds no runtime
     * check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final PointAdapter.ViewHolder holder, final int position) {
        if(rooms.get(position).isSelelct()){
            holder.rel_room.setBackground(context.getResources().getDrawable(R.drawable.radiobutton_background_checked1));
            holder.tv_room.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.rel_room.setBackground(context.getResources().getDrawable(R.drawable.radiobutton_background_unchecked));
            holder.tv_room.setTextColor(context.getResources().getColor(R.color.main_title_color));
        }
        //将position保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(position);
        holder.tv_room.setText(rooms.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows and the list is never
        // read.
        return rooms == null ? 0 : rooms.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_room;
        RelativeLayout rel_room;
        public ViewHolder(View itemView) {
            super(itemView);
            rel_room = (RelativeLayout) itemView.findViewById(R.id.rel_room);
            tv_room = (TextView) itemView.findViewById(R.id.tv_room);
        }
    }

}
