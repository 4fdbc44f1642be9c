/*
 * Builds a popup window whose content is a ListView backed by an ArrayAdapter over actionItems, so
 * addAction updates both the list and what the adapter shows. Each row is a white text view
 * showing the item's title. A click first dismisses the window, then calls the listener with the
 * item and its index. The window is focusable and closes on touches outside it.
 */
package com.lanravan.xzh.definedview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravan.xzh.chat.bean.ActionItem;
import com.lanravan.xzh.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of ActionItems shown under an anchor (the title bar's menu button); picking an
 * item dismisses the menu and reports the item and its position.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    /**
     * This list is shared with the adapter, so add items only through addAction, which tells the
     * adapter about each change.
     */
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private final ArrayAdapter<ActionItem> adapter;
    private OnItemOnClickListener itemOnClickListener;

    public TitlePopup(Activity activity, int width, int height) {
        super(activity);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ee333333")));

        final int padding = DensityUtil.dip2px(activity, 12);
        // Layout id 0 is never inflated, because getView builds its own rows.
        adapter = new ArrayAdapter<ActionItem>(activity, 0, actionItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and its padding, colour, size and text are all set
                // again, so nothing carries over from its former item.
                TextView textView = convertView != null ? (TextView) convertView : new TextView(getContext());
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setText(getItem(position).getTitle());
                return textView;
            }
        };
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (itemOnClickListener != null) {
                    // position indexes actionItems directly, since the adapter shows that same
                    // list in the same order.
                    itemOnClickListener.onItemClick(actionItems.get(position), position);
                }
            }
        });
        LinearLayout content = new LinearLayout(activity);
        content.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    public void addAction(ActionItem action) {
        actionItems.add(action);
        adapter.notifyDataSetChanged();
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    /**
     * Shows the menu below the anchor, aligned to its right edge.
     */
    public void show(LinearLayout anchor) {
        // Measures the content before it is shown, because the content view has no width until it
        // has been laid out.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = getContentView().getMeasuredWidth();
        // The x offset lines up the popup's right edge with the anchor's right edge. For example,
        // a 100 px anchor and 300 px content give -200, which shifts the popup left.
        showAsDropDown(anchor, anchor.getWidth() - popupWidth, 0);
    }
}
