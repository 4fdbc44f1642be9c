/*
 * Renders a public-account article message as a chat bubble, in one of two layouts built once in
 * init. One is a single-article card with title, time, wide picture, description and a read-more
 * label; the other is a multi-article card with a cover picture under an overlaid title, then one
 * row per further article. Both start hidden, and setData picks one from the list of article maps
 * it receives and makes only that one visible. Each map is read by the keys title, desc, picPath
 * and elmtId; pictures are loaded from local files through the shared ImageLoader, and tapping an
 * article opens WebviewActivity on the provider's public image URL plus elmtId. loadData instead
 * shows raw HTML in a WebView that is added on demand.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class PublicDisplayer extends LinearLayout implements IMsgDisplayer {
    private RelativeLayout       mMoreBigLayout;
    private TextView             mTitle, mDesc, mTime, mMoreDesc, mReadMore,
            mSingleDesc;
    private ImageView            mSingleLogo, mMoreLogo;
    private LinearLayout         mSingleLayout, mMoreLayout, mMoreOtherLayout;
    /**
     * Kept from the constructor: every child view is created with it, and the click handlers start
     * activities from it.
     */
    private Context              context;
    private WebView              webView;
    /**
     * Shared Universal Image Loader singleton; displayImage needs it to have been initialised
     * before this view binds any data.
     */
    private ImageLoader          imageLoader = ImageLoader.getInstance();
    /**
     * Read when an article is tapped, not when setData runs, so setPublicName may be called before
     * or after setData and still reaches the opened page.
     */
    private String               publicName;

    public PublicDisplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    public PublicDisplayer(Context context) {
        super(context);
        this.context = context;
        init();

    }

    /**
     * Builds both layouts up front and hides them, so setData only toggles visibility and fills
     * content instead of creating views for every message. Padding and sizes go through
     * DensityUtil.dip2px so they scale with screen density.
     */
    private void init() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        mSingleLayout = new LinearLayout(context);
        mSingleLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSingleLayout.setOrientation(LinearLayout.VERTICAL);
        mSingleLayout.setPadding(DensityUtil.dip2px(context, 10),
                DensityUtil.dip2px(context, 10),
                DensityUtil.dip2px(context, 10),
                DensityUtil.dip2px(context, 10));
        addView(mSingleLayout);

        // 第一层布局
        setOrientation(LinearLayout.VERTICAL);
        // 第二层布局
        // 标题
        mTitle = new TextView(context);
        mTitle.setTextColor(getResources().getColor(R.color.c_000000));
        mTitle.setTextSize(16);
        mTitle.setPadding(0, 0, 0, DensityUtil.dip2px(context, 5));
        mSingleLayout.addView(mTitle);
        // 时间
        mTime = new TextView(context);
        mTime.setTextColor(getResources().getColor(R.color.c_8d8d8d));
        mTime.setPadding(0, 0, 0, DensityUtil.dip2px(context, 5));
        mTime.setTextSize(14);
        mSingleLayout.addView(mTime);

        // 图片
        mSingleLogo = new ImageView(context);
        // A fixed 150dp height with CENTER_CROP makes any picture fill the full width, cropped
        // rather than letterboxed.
        mSingleLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSingleLogo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 150)));
        mSingleLogo.setPadding(0, DensityUtil.dip2px(context, 15), 0,
                DensityUtil.dip2px(context, 15));
        mSingleLayout.addView(mSingleLogo);

        // 描述
        mDesc = new TextView(context);
        mDesc.setTextColor(getResources().getColor(R.color.c_8d8d8d));
        mDesc.setPadding(0, DensityUtil.dip2px(context, 20), 0,
                DensityUtil.dip2px(context, 25));
        mDesc.setTextSize(14);
        mSingleLayout.addView(mDesc);

        mReadMore = new TextView(context);
        mReadMore.setTextSize(14);
        mReadMore.setText(R.string.read_more);
        mSingleLayout.addView(mReadMore);
        // Hidden until setData chooses the single-article form.
        mSingleLayout.setVisibility(View.GONE);

        mMoreLayout = new LinearLayout(context);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        mMoreLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMoreLayout);
        // 主标题
        mMoreBigLayout = new RelativeLayout(context);
        mMoreBigLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMoreBigLayout.setPadding(DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5));
        mMoreLayout.addView(mMoreBigLayout);
        // 主标题中图标
        mMoreLogo = new ImageView(context);
        mMoreLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMoreLogo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 150)));

        mMoreBigLayout.addView(mMoreLogo);

        // 标题
        mMoreDesc = new TextView(context);
        mMoreDesc.setPadding(DensityUtil.dip2px(context, 2),
                DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 2));
        mMoreDesc.setBackgroundColor(getResources().getColor(
                R.color.c_60000000));
        mMoreDesc.setTextColor(getResources().getColor(R.color.c_FFFFFF));
        mMoreDesc.setTextSize(18);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the title to the bottom edge of the cover; with the translucent background it reads
        // as a caption over the lower part of the picture.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMoreDesc.setLayoutParams(layoutParams);
        mMoreBigLayout.addView(mMoreDesc);

        // Holds the divider and the row for each article after the first; seImagetData empties and
        // refills it on every call.
        mMoreOtherLayout = new LinearLayout(context);
        mMoreOtherLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMoreOtherLayout.setOrientation(LinearLayout.VERTICAL);
        mMoreLayout.addView(mMoreOtherLayout);

        // Hidden until seImagetData shows it.
        mMoreLayout.setVisibility(View.GONE);

    }

    /**
     * Later calls reuse the same WebView, so each call replaces the page instead of stacking
     * views. The WebView is appended after both card layouts, so it sits below whichever of them
     * is visible.
     */
    public void loadData(String html) {
        // webView is created and added to the bubble on the first call.
        if (webView == null) {
            webView = new WebView(context);
            addView(webView);
        }
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }

    /**
     * The four IMsgDisplayer callbacks here are no-ops, because this bubble has no send or read
     * status icon.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void markSendOK() {

    }

    @Override
    public void markReceiptOK() {

    }

    @Override
    public void hideStatus() {

    }

    /**
     * Chooses the layout. Exactly one article with a non-empty desc uses the single card. Anything
     * else goes to seImagetData: one article with an empty desc, several articles, or an empty
     * list. For example, two articles give a cover plus one row, while an empty list shows the
     * multi card, leaves the cover untouched and adds no rows. The time is not set here; callers
     * use setTime for that.
     */
    public void setData(final List<Map<String, String>> message) {

        if (message.size() == 1 && !message.get(0).get("desc").isEmpty()) {
            mSingleLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.GONE);
            setTitle(message.get(0).get("title"));
            setDesc(message.get(0).get("desc"));
            imageLoader.displayImage("file://" + message.get(0).get("picPath"),
                    mSingleLogo);
            // Set on every call, replacing any earlier listener, so a reused bubble opens the
            // article it currently shows. The list itself is captured, so later changes to it
            // change the opened link.
            mSingleLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    // The page URL is the provider's public image base URL with the article's
                    // elmtId appended as is, for example base plus "1024".
                    intent.putExtra(
                            "webview",
                            SGWChat.getWebUrlProvider().getPublicImageUrl()
                                    + message.get(0).get("elmtId"));

                    intent.putExtra("publicName", publicName);
                    intent.putExtra("type", "39");
                    // NEW_TASK lets startActivity work when context is not an Activity. SINGLE_TOP
                    // reuses the web page activity if it is already on top instead of stacking
                    // another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }

            });

        } else {
            seImagetData(message);
        }

    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
    }

    /**
     * Swaps a leading AM or PM marker for the Chinese label: for example, "PM 03:20" becomes "下午
     * 03:20", and other strings are shown unchanged. Only the single-article card shows this time.
     * replace changes every occurrence of the marker, not just the prefix.
     */
    public void setTime(String time) {
        mTime.setText(time);
        if (time.startsWith("AM")) {
            mTime.setText(time.replace("AM", "上午"));
        } else if (time.startsWith("PM")) {
            mTime.setText(time.replace("PM", "下午"));
        } else {
            mTime.setText(time);
        }
    }

    /**
     * Fills the multi-article card. The first entry becomes the cover picture and caption, and
     * each later entry adds a 1dp divider and a row. Rows are removed first, so binding the same
     * view again does not pile up old rows. For example, three entries leave four children: two
     * dividers and two rows. The cover's listener is replaced on each call.
     */
    public void seImagetData(final List<Map<String, String>> data) {
        mMoreLayout.setVisibility(View.VISIBLE);
        mSingleLayout.setVisibility(View.GONE);
        mMoreOtherLayout.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                imageLoader.displayImage("file://" + data.get(0).get("picPath"),
                        mMoreLogo);
                mMoreDesc.setText(data.get(0).get("title"));
                mMoreBigLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View paramView) {

                        Intent intent = new Intent(context,
                                WebviewActivity.class);
                        intent.putExtra("webview",
                                SGWChat.getWebUrlProvider().getPublicImageUrl()
                                        + data.get(0).get("elmtId"));
                        intent.putExtra("publicName", publicName);
                        intent.putExtra("type", "39");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);

                    }

                });

            } else {
                View view = new View(context);
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context, 1)));
                view.setBackgroundColor(getResources().getColor(R.color.c_e7e7eb));
                mMoreOtherLayout.addView(view);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                linearLayout.setPadding(DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5),
                        DensityUtil.dip2px(context, 5));
                TextView textView = new TextView(context);
                // MATCH_PARENT width with weight 1 makes the title take whatever width is left
                // after the fixed 60dp thumbnail; the right margin of 10 is in raw pixels, not dp.
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.rightMargin = 10;
                layoutParams.weight = 1;
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(16);
                textView.setText(data.get(i).get("title"));
                // At most two lines, with an ellipsis at the end for longer titles.
                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LayoutParams(DensityUtil.dip2px(
                        context, 60), DensityUtil.dip2px(context, 60)));
                imageLoader.displayImage("file://" + data.get(i).get("picPath"),
                        imageView);

                linearLayout.addView(textView);
                linearLayout.addView(imageView);
                mMoreOtherLayout.addView(linearLayout);
                // Copied into a final local because the anonymous listener cannot read the loop
                // index; this way each row keeps its own elmtId.
                final String url = data.get(i).get("elmtId");
                linearLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View paramView) {

                        Intent intent = new Intent(context,
                                WebviewActivity.class);
                        intent.putExtra(
                                "webview",
                                SGWChat.getWebUrlProvider().getPublicImageUrl()
                                        + url);
                        intent.putExtra("publicName", publicName);
                        intent.putExtra("type", "39");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    }

                });
            }

        }
    }

}
