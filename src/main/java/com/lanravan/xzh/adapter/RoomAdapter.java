/*
 * Shows rooms in a RecyclerView as a single-choice list built from item_room. Tapping a room's
 * rel_room area marks only that room as selected. When a YYRESULT is attached, the tap also writes
 * the room's CODE into it as the room type code. Every row is then refreshed so the highlight
 * moves. Clicks on the row view itself go to the registered OnItemClickListener with the position
 * saved in the row's tag.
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
import com.lanravan.xzh.bean.YYRESULT;

import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> implements View.OnClickListener{

    private Context context;
    private List<Room> rooms;
    /**
     * Optional; while it is null, taps still change the selection but no code is written.
     */
    private YYRESULT yyresult;

    // 让外部可以拿到点击事件，创建一个接口
    public static interface OnItemClickListener {
        void  onItemClick(View view, int postion);
    }
    private OnItemClickListener mOnItemClickListener = null;
    public RoomAdapter(Context context, List<Room> data) {
        this.context = context;
        rooms = data;
    }
    @Override
    public void onClick(View v)
    {
        // The tag holds the Integer position from the latest bind, and the cast unboxes it.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    public void setYYRESULT(YYRESULT yyresult){
        this.yyresult = yyresult;
    }

    @Override
    public RoomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        v.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * setBackground exists from API level 16; the annotation only quiets lint.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final RoomAdapter.ViewHolder holder, final int position) {
        if(rooms.get(position).isSelelct()){
            holder.rel_room.setBackground(context.getResources().getDrawable(R.drawable.radiobutton_background_checked1));
            holder.tv_room.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.rel_room.setBackground(context.getResources().getDrawable(R.drawable.radiobutton_background_unchecked));
            holder.tv_room.setTextColor(context.getResources().getColor(R.color.main_title_color));
        }
        holder.itemView.setTag(position);
        holder.tv_room.setText(rooms.get(position).getName());
        // A new listener is attached on each bind and captures that bind's position; the rebind
        // that follows notifyDataSetChanged keeps the position current.
        holder.rel_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks all rooms so that exactly one ends up selected; with rooms A, B and C and
                // a tap on B, only B is true afterwards.
                for(int i=0;i<rooms.size();i++){
                    if(i==position){
                        rooms.get(i).setSelelct(true);
                        if(yyresult!=null&&!"".equals(yyresult)){
                            // Appending an empty string converts the code to its text form.
                            yyresult.setROOMTYPECODE(rooms.get(i).getCODE()+"");
                        }
                    }else{
                        rooms.get(i).setSelelct(false);
                    }
                }
                // Rebinds every row, because both the old and the new selection change appearance.
                RoomAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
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
