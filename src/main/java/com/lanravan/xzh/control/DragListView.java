/*
 * Turns vertical drags in onTouchEvent into the height of a header that starts at height 0; the
 * header's LayoutParams height is the only record of how far the list has been pulled. The
 * refreshing and loadingMore flags block another refresh or load until the caller calls
 * stopRefresh or stopLoadMore. Upward pull is counted only while the last row is visible and is
 * checked only on release. onTouchEvent returns early only while it resizes the header; otherwise
 * ListView's own scrolling also gets the event.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravan.xzh.utils.DensityUtil;

/**
 * Pull-to-refresh ListView: pulling down past the header's height and releasing calls onRefresh
 * (the header then shows a spinner until stopRefresh); pulling up at the last row calls
 * onLoadMore; every drag calls onMove. The refresh header is the list's first header view
 * (position 0).
 */
public class DragListView extends ListView {

    /** Drag distance is divided by this, so the header follows the finger at a slower rate. */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IDragListViewListener {
        void onRefresh();

        void onLoadMore();

        void onMove();
    }

    /**
     * Optional; each callback is skipped while it is null.
     */
    private IDragListViewListener listener;

    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Height of the header's content row; it is the release threshold for a refresh, the height
     * the header holds while refreshing, and the upward pull needed for load-more.
     */
    private int headerContentHeight;

    /**
     * -1 means no finger position is recorded; set on down, cleared on up or cancel.
     */
    private float lastY = -1;
    /**
     * Upward drag gathered during the current gesture while the last row is visible; reset on down
     * and after release.
     */
    private float pullUpDistance;
    private boolean refreshing;
    private boolean loadingMore;

    public DragListView(Context context) {
        super(context);
        initHeader(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        headerContentHeight = DensityUtil.dip2px(context, 60);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        headerProgress = new ProgressBar(context);
        int progressSize = DensityUtil.dip2px(context, 24);
        content.addView(headerProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
        headerProgress.setVisibility(View.GONE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        headerHint = new TextView(context);
        headerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerHint.setText("下拉刷新");
        texts.addView(headerHint);
        headerTime = new TextView(context);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerTime);
        content.addView(texts);

        header = new LinearLayout(context);
        // The fixed-height content sits at the bottom of the header, so as the header grows from 0
        // it is uncovered from its lower edge upward.
        header.setGravity(Gravity.BOTTOM);
        header.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
        // Height 0 hides the header; adding it as not selectable keeps it at position 0 without it
        // being clickable.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setDragListViewListener(IDragListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh started by a pull: hides the header.
     */
    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /**
     * Time of the last refresh, shown under the hint.
     */
    public void setRefreshTime(String time) {
        headerTime.setText("最近更新：" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Positive when the finger moves down; lastY moves on every event so each step is
                // counted once.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (listener != null) {
                    listener.onMove();
                }
                // Resizes the header at the top when it is already open or the finger moves down,
                // so pushing up shrinks an open header before the list scrolls; e.g. a 90 px
                // downward move adds 90 / 1.8 = 50 px.
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    headerHint.setText(getHeaderHeight() > headerContentHeight ? "松开刷新" : "下拉刷新");
                    // Holds the list at its top while the header grows, and returning true keeps
                    // ListView from scrolling as well.
                    setSelection(0);
                    return true;
                }
                // Only upward moves (negative delta) at the last row add to pullUpDistance.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    pullUpDistance -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // Released past the content height, the header snaps to exactly that height
                    // and stays until stopRefresh; released short of it, the header closes.
                    if (getHeaderHeight() > headerContentHeight) {
                        refreshing = true;
                        setHeaderHeight(headerContentHeight);
                        headerProgress.setVisibility(View.VISIBLE);
                        headerHint.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (!loadingMore && pullUpDistance > headerContentHeight
                        && getLastVisiblePosition() == getCount() - 1) {
                    loadingMore = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                pullUpDistance = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Heights clamp at 0, so pushing past closed leaves the header hidden rather than
        // negative.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }
}
