/*
 * Shows one stored email, looked up by the account and message id passed in the starting intent,
 * with its sender, recipients, CC, subject, date, HTML body and a list of attachment rows.
 * doOnCreate reads the extras, loads the message and its attachments from SGWChatDB, then builds
 * the views, wires the clicks and sets up the toolbar, in that order. The message and attachment
 * fields are shared by every handler. Clicks on addresses, mailto links, attachment rows and
 * overflow menu items all start other activities (WriteEmailActivity or
 * DownloadEmailAttachActivity) with Bundle extras. The read-mark toggle and the delete
 * confirmation write back to SGWChatDB.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatOverFlowAdapter;
import com.lanravan.xzh.cache.EmailContactCache;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.EmailAttachInfo;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.utils.DensityUtil;
import com.lanravan.xzh.utils.StringUtil;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class EmailPreviewActivity extends BaseActivity implements View.OnClickListener{
	
	
	private Toolbar mToolbar;
    private TextView mTitle;
	/**
	 * Message id of the shown email, taken from the "messageId" extra and used with email as the
	 * database key.
	 */
	private String uId;
	/**
	 * Account the message belongs to, taken from the "email" extra.
	 */
	private String email;
	/**
	 * Stays null when the message has no attachment flag, so initView has to treat null and empty
	 * lists alike.
	 */
	private List<EmailAttachInfo> attachs;
	/**
	 * Loaded once in doOnCreate and reloaded by the read-mark click so that its isnew flag is
	 * current.
	 */
	private SGWEmailMessage message;
    private ListView mOverFlowListView;
    /**
     * Built lazily on the first overflow request and reused afterwards; mOverFlowListView is its
     * content.
     */
    private PopupWindow mOverflow;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The extras must be read first because both queries below are keyed by email and uId.
		getExtraParam();
		message = SGWChatDB.getInstance().getEmailMsgByIdAct(email, uId);
		// Attachments are queried only when the message says it has some, and before initView,
		// which builds one row per entry.
		if(message.isAttachment()){
			attachs = SGWChatDB.getInstance().getEmailAttachsByMsgId(uId);
		}
		// initView and boundClickEvent use findViewById, so the layout from getContentViewId must
		// already be set when this method runs.
		initView();
		boundClickEvent();
		initToolbar();
		super.doOnCreate(savedInstanceState);
	}
	
	private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.email_preview);

        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reports RESULT_CANCELED to the caller, and no data is returned.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

	private void boundClickEvent() {
		//收件人和抄送人展开
		findViewById(R.id.detailBtn).setOnClickListener(this);
		// The attachment-count view is null-checked here, while detailBtn and the mark view are
		// assumed to exist in the layout.
		if(findViewById(R.id.email_preview_attachNum)!=null)
			findViewById(R.id.email_preview_attachNum).setOnClickListener(this);
		findViewById(R.id.email_preview_mark).setOnClickListener(this);
		
	}

	private void initView() {
		// Null and empty attachment lists both leave the attachment header and list hidden.
		// Otherwise one clickable row is added per attachment.
		if(attachs==null||attachs.size()==0){}else{
			findViewById(R.id.email_preview_attach_tip_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.email_preview_attach_line).setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.email_preview_attachNum);
			// Every "X" in the tip string is replaced by the count, so a tip of "X attachments"
			// with 3 entries reads "3 attachments".
			tv.setText(getResources().getString(R.string.email_attach_tip).replaceAll("X", String.valueOf(attachs.size())));
			LinearLayout layout = (LinearLayout) findViewById(R.id.email_preview_attachs);
			// Counts rows from 1 so that the divider check below can tell when the last row has
			// been added.
			int i = 0;
			for(EmailAttachInfo eai:attachs){
				i++;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout view = new RelativeLayout(this);
				view.setPadding(10, 10, 10, 10);
				view.setLayoutParams(lp);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each row captures its own eai and hands the download screen everything
						// it needs: account, message id, attachment number, name and size, the
						// bound POP password and server address.
						Intent addintent = new Intent(EmailPreviewActivity.this,DownloadEmailAttachActivity.class);
						Bundle bundles=new Bundle();
						bundles.putString("email", message.getAccount());
						bundles.putString("messageId", message.getMessageId());
						// Attachment number and size are stored as strings and must parse as ints,
						// otherwise parseInt throws inside the click handler.
						bundles.putInt("attchIndex", Integer.parseInt(eai.getAttachmentNumber()));
						bundles.putString("password", SGWConnectionManager.getBundEmailPwd());
						bundles.putString("fileName", eai.getAttachmentName());
						bundles.putInt("fileSize", Integer.parseInt(eai.getAttachmentSize()));
						bundles.putString("emailHost", SGWConnectionManager.getBundEmailPopServerAddr());
						addintent.putExtras(bundles);
						startActivity(addintent);
					}
				});
				
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				ImageView iv = new ImageView(this);
				iv.setImageResource(StringUtil.getEmailAttachPicId(eai.getAttachmentName()));
				iv.setLayoutParams(param);
				// Generated ids let the RIGHT_OF and BELOW rules below refer to the icon and name
				// views within the same RelativeLayout.
				iv.setId(StringUtil.getGeneratedId());
				RelativeLayout.LayoutParams paramTv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramTv.addRule(RelativeLayout.RIGHT_OF,iv.getId());
				paramTv.leftMargin = 10;
				TextView attachName = new TextView(this);
				attachName.setLayoutParams(paramTv);
				attachName.setText(eai.getAttachmentName());
				attachName.setId(StringUtil.getGeneratedId());
				
				RelativeLayout.LayoutParams paramaAttachSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramaAttachSize.addRule(RelativeLayout.RIGHT_OF,iv.getId());
				paramaAttachSize.addRule(RelativeLayout.BELOW,attachName.getId());
				paramaAttachSize.leftMargin = 10;
				paramaAttachSize.topMargin = 30;
				TextView attachSize = new TextView(this);
				attachSize.setLayoutParams(paramaAttachSize);
				// Converts the byte count to a label with two decimals. 3145728 gives "3.00M",
				// 1536 gives "1.50KB" and 500 gives "500b". Exactly 1048576 is not greater than
				// 1024*1024, so it shows as "1024.00KB".
				int size = Integer.parseInt(eai.getAttachmentSize());
				String strSize;
				DecimalFormat df = new DecimalFormat("#.00");
				if (size > 1024 * 1024){
					strSize = df.format(size / (1024.000 * 1024.000))+"M";
				}
				else if (size > 1024 ){
					strSize = df.format(size / (1024.0 ))+"KB";
				}
				else {
					strSize = size +"b";
				}
				attachSize.setText(strSize);
				
				// A 1 px high divider, created for every row but added only between rows.
				RelativeLayout.LayoutParams lineParama = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
				View line = new View(this);
				line.setLayoutParams(lineParama);
				line.setBackgroundColor(getResources().getColor(R.color.line_bg));
				
				RelativeLayout.LayoutParams nextIconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				nextIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
				ImageView nextIcon = new ImageView(this); 
				nextIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nextIcon.setImageResource(R.drawable.common_list_arrow_right);
				nextIcon.setLayoutParams(nextIconParam);
				view.addView(iv);
				view.addView(attachName);
				view.addView(attachSize);
				view.addView(nextIcon);
				layout.addView(view);
				// Skips the divider after the last row, so n rows get n-1 dividers.
				if(i!=attachs.size()){
					layout.addView(line);
				}
				
			}
		}
		
		
		// Sender, recipient and CC fields are rendered as tappable name chips via
		// showClickEmailAddr.
		showClickEmailAddr((TextView) findViewById(R.id.email_preview_senderName), message.getSenderName(), message.getSenderAddress());
		showClickEmailAddr((TextView) findViewById(R.id.email_preview_reciverName), message.getRecipientName(), message.getRecipientAddress());
		TextView subject = (TextView) findViewById(R.id.email_preview_subject);
		TextPaint tp = subject.getPaint();
		tp.setFakeBoldText(true);
		subject.setText(message.getEmailSubject());
		
		((TextView) findViewById(R.id.email_preview_sendDate)).setText(message.getSentDate());
		// The CC field is filled only when a CC address exists. The detail toggle in onClick
		// applies the same check to the CC layout.
		if(StringUtils.isNotEmpty(message.getCarbonCopyAddress())){
			showClickEmailAddr((TextView) findViewById(R.id.email_preview_ccName), message.getCarbonCopyName(), message.getCarbonCopyAddress());
		}
		
		//设置mimeType和编码格式
        WebView ww = (WebView)findViewById(R.id.email_preview_webview); 
		// The body is arbitrary mail HTML and is rendered with JavaScript off. onPageFinished
		// turns it off again after every load.
		ww.getSettings().setJavaScriptEnabled(false);
		ww.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		ww.getSettings().setBuiltInZoomControls(true);
        ww.getSettings().setDisplayZoomControls(false);
        ww.getSettings().setSupportZoom(true);
        // Wide viewport plus the zoom settings let wide mail layouts be pinch-zoomed without
        // on-screen zoom buttons.
        ww.getSettings().setUseWideViewPort(true);
        ww.requestFocus();
        String content = message.getBodyContent();
        // Overview mode, which fits the page to the screen width, is turned on only for bodies
        // that contain an img tag.
        if(content.contains("<img")){
        	ww.getSettings().setLoadWithOverviewMode(true);
        }
        // pb is assigned before the content is loaded because the WebViewClient callbacks toggle
        // it.
        pb = (ProgressBar) findViewById(R.id.email_processBar);
        // The body string is loaded directly as UTF-8 HTML with no base URL, so nothing is fetched
        // to get the main document.
        ww.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        // The client installed here intercepts mailto links and drives the progress bar.
        ww.setWebViewClient(new MyWebViewClient());
	}
	ProgressBar pb;

	/**
	 * Turns comma-separated name and address strings into clickable chips appended to tv, each
	 * followed by "; ", including the last.
	 */
	private void showClickEmailAddr(TextView tv,String nameStr, String addrStr) {
    	
    	String[] addrs = addrStr.split(",");
    	String[] names = nameStr.split(",");
    	if(names.length!=addrs.length){
    		
    	}
    	for(int i=0;i<addrs.length;i++){
    		final String addr = addrs[i];
    		String name ;
    		// Names are paired with addresses by index only when both lists have the same length.
    		if(names.length == addrs.length){
    			name = names[i];
    		}else{
    			name = EmailContactCache.getContact(addr);
    			if(StringUtils.isEmpty(name)){
    				name = addr.substring(0, addr.indexOf("@"));
    			}
    		}
    		
    		SpannableString spStr = new SpannableString(name);
    		NoLineClickSpan clickSpan = new NoLineClickSpan(name, addr);
            spStr.setSpan(clickSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(spStr);
            // LinkMovementMethod is required for the ClickableSpan to receive taps. Setting it on
            // every pass repeats the same assignment.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.append("; ");
    	}
		
	}
    /**
     * Span that draws an address as white text on a green background without an underline and
     * opens a fast-send compose screen for that address.
     */
    private class NoLineClickSpan extends ClickableSpan {    
        String name;
        String addr;
        public NoLineClickSpan(String name,String addr) {
            super();
            this.name = name;
            this.addr = addr;
        }    
        @Override    
        public void updateDrawState(TextPaint ds) {    
            ds.setColor(getResources().getColor(R.color.c_FFFFFF));   
            ds.setUnderlineText(false);      //去掉下划线 
            ds.bgColor = getResources().getColor(R.color.c_77CC66);
        }
		@Override
		public void onClick(View widget) {
			Toast.makeText(EmailPreviewActivity.this, name, Toast.LENGTH_SHORT).show();
			Intent in = new Intent(EmailPreviewActivity.this, WriteEmailActivity.class);
			Bundle b = new Bundle();
			b.putString("name", name);
			b.putString("addr", addr);
			// "fastSend" together with name and addr are the extras WriteEmailActivity receives
			// from every address tap in this screen.
			b.putString("opType","fastSend");
			in.putExtras(b);
			startActivity(in);
		}    
    }
    /**
     * Routes mailto links in the body to the compose screen and shows pb while a page loads.
     */
    private class MyWebViewClient extends WebViewClient{  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            boolean ret = false;  
            // Only mailto URLs are consumed, by returning true. Any other URL goes to the default
            // WebViewClient handling.
            if(url != null && url.startsWith("mailto:") )  {
            	String addr = url.substring(url.indexOf(":")+1, url.length());
            	addr = URLDecoder.decode(addr);
            	String name =addr;
            	// The display name comes from the contact cache when one exists. Otherwise it is
            	// the local part before '@', or the whole address when
            	// there is no '@'.
            	if(EmailContactCache.isExistContact(addr)){
            		name = EmailContactCache.getContact(addr);
            	}else if(addr.contains("@")){
            		name = addr.substring(0, addr.indexOf("@"));
            	}
            	Intent in1 = new Intent(EmailPreviewActivity.this, WriteEmailActivity.class);
            	Bundle b1 = new Bundle();
            	b1.putString("name", name);
    			b1.putString("addr", addr);
    			b1.putString("opType","fastSend");
    			in1.putExtras(b1);
    			startActivity(in1);
        		ret = true;
            }  
            else ret = super.shouldOverrideUrlLoading(view, url);  
            return ret;  
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        	pb.setVisibility(View.GONE);
            view.getSettings().setJavaScriptEnabled(false);
            super.onPageFinished(view, url);
        } 
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pb.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Span drawn in the paint's link colour without an underline. Its click passes the stored text
     * to processHyperLinkClick.
     */
    private class MyClickSpan extends ClickableSpan{
		String text ;
		public MyClickSpan(String text) {
			super();
			this.text = text;
		}  
		@Override    
		public void updateDrawState(TextPaint ds) {    
			ds.setColor(ds.linkColor);   
			ds.setUnderlineText(false);      //去掉下划线 
		}
		@Override
		public void onClick(View widget) {
			processHyperLinkClick(text);
		}
		private void processHyperLinkClick(String linkText) {
		}
	}
    
	
	
	
	
	/**
	 * Requires extras with non-null "email" and "messageId" strings. A missing bundle or key
	 * throws a NullPointerException here, before any view is built.
	 */
	public void getExtraParam(){
		Bundle bundle =   getIntent().getExtras(); 
		email = bundle.getString("email").toString();
		uId = bundle.getString("messageId").toString(); 
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_email_preview;
	}

	
	@Override
	public void onClick(View view) {
		// Every click branch runs inside one try, so a failure is logged with the view id instead
		// of reaching the activity.
		try{
		switch (view.getId()) {
		// Toggles the recipient block, the read mark and, when a CC exists, the CC block together,
		// and swaps the button text between the hide and detail strings.
		case R.id.detailBtn:
			TextView db = (TextView)findViewById(R.id.detailBtn);
			RelativeLayout r = (RelativeLayout)findViewById(R.id.email_receiver_layout);
			TextView epm = (TextView)findViewById(R.id.email_preview_mark);
			RelativeLayout ccr = (RelativeLayout)findViewById(R.id.email_cc_layout);
			if(r.getVisibility() == View.GONE){
				r.setVisibility(View.VISIBLE);
				epm.setVisibility(View.VISIBLE);
				if(StringUtils.isNotEmpty(message.getCarbonCopyAddress())){
					ccr.setVisibility(View.VISIBLE);
				}
				db.setText(getResources().getString(R.string.email_preview_hide));
			}else{
				r.setVisibility(View.GONE);
				epm.setVisibility(View.GONE);
				if(StringUtils.isNotEmpty(message.getCarbonCopyAddress())){
					ccr.setVisibility(View.GONE);
				}
				db.setText(getResources().getString(R.string.email_preview_detail));
			}
			
	    	break;
			
		case R.id.email_preview_mark:
			// The message is re-read first so that the toggle is based on the stored isnew flag,
			// not on the copy loaded at creation.
			message = SGWChatDB.getInstance().getEmailMsgByIdAct(email,uId);
			// A message that is not new is written with 0 and labelled with email_isnew_mark. A
			// new one is written with 1 and labelled with email_new_mark.
			if(!message.isIsnew()){
				SGWChatDB.getInstance().updateEmailRead(email,uId,0);
				((TextView)findViewById(R.id.email_preview_mark)).setText(getResources().getString(R.string.email_isnew_mark));
			}else{
				SGWChatDB.getInstance().updateEmailRead(email,uId,1);
				((TextView)findViewById(R.id.email_preview_mark)).setText(getResources().getString(R.string.email_new_mark));
			}
			
			break;
		// Shows or hides the attachment row list built in initView.
		case R.id.email_preview_attachNum:
			LinearLayout repa = (LinearLayout)findViewById(R.id.email_preview_attachs);
			if(repa.getVisibility() == View.GONE){
				repa.setVisibility(View.VISIBLE);
			}else{
				repa.setVisibility(View.GONE);
			}
			break;
		}
		}catch(Exception e){
			SGWLog.e("EmailPreviewActivity click "+view.getId()+" error",e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single overflow item with id 1, which onOptionsItemSelected maps to showOverflow.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1,Menu.NONE,"overflow").setIcon(R.drawable.ic_action_overflow),2);
        return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
			case 1:
				showOverflow();
				break;
		default:
			break;
		}
		// The result of super is returned even after the overflow has been handled.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the overflow popup once and then shows it below the action bar at the top right each
	 * time it is called.
	 */
	private void showOverflow() {
        if (mOverFlowListView == null) {
        	mOverFlowListView = new ListView(getApplicationContext());
        	mOverFlowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Items are identified by comparing their text with the resource strings, so
					// the order in data does not matter, but the labels must stay distinct.
					String itemString = (String) mOverFlowListView.getItemAtPosition(position);
					if(getResources().getString(R.string.email_reply).equals(itemString)) {
						Intent i = new Intent(EmailPreviewActivity.this,WriteEmailActivity.class);
						Bundle b = new Bundle();
						b.putString("opType","reply");
						b.putString("messageId",message.getMessageId());
						i.putExtras(b);
						startActivity(i);
					} else if(getResources().getString(R.string.email_reply_all).equals(itemString)) {	
						Intent i = new Intent(EmailPreviewActivity.this,WriteEmailActivity.class);
						Bundle b = new Bundle();
						b.putString("opType","replyAll");
						b.putString("messageId", message.getMessageId());
						i.putExtras(b);
						startActivity(i);
					} else if(getResources().getString(R.string.email_forward).equals(itemString)) {
						Intent i = new Intent(EmailPreviewActivity.this,WriteEmailActivity.class);
						Bundle b = new Bundle();
						b.putString("opType","forward");
						b.putString("messageId", message.getMessageId());
						i.putExtras(b);
						startActivity(i);
					} else if(getResources().getString(R.string.email_delete).equals(itemString)) {
						// Delete asks for confirmation. On OK the message state is updated in the
						// database, a toast is shown and the activity finishes.
						new AlertDialog.Builder(EmailPreviewActivity.this)
		                .setTitle(getResources().getString(R.string.news_context_select))
		                .setMessage(getResources().getString(R.string.email_delete_determine))
		                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {        
		                    	SGWChatDB.getInstance().updateEmailMessgeState(message.getAccount(), message.getMessageId());
		                    	Toast.makeText(EmailPreviewActivity.this, getString(R.string.email_delect_toast), Toast.LENGTH_SHORT).show();
		                    	finish();
		                    }
		                })
		                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	dialog.dismiss();
		                    }
		                })
		                .show().setCanceledOnTouchOutside(true);
					}
					// The popup closes after any item tap, including delete, so the confirmation
					// dialog stands on its own.
					mOverflow.dismiss();
				}
        	});
        	
        	List<String> data = new ArrayList<String>();
    		data.add(getResources().getString(R.string.email_reply));
    		data.add(getResources().getString(R.string.email_reply_all));
    		data.add(getResources().getString(R.string.email_forward));
			data.add(getResources().getString(R.string.email_delete));

    		mOverFlowListView.setAdapter(new ChatOverFlowAdapter(EmailPreviewActivity.this, data));
        	mOverFlowListView.setDividerHeight(0);
        	mOverflow = new PopupWindow(mOverFlowListView, DensityUtil.dip2px(getApplicationContext(), 150), DensityUtil.dip2px(getApplicationContext(), 300));
        	mOverflow.setFocusable(true);
        	// A non-null background drawable is what lets a PopupWindow close on outside touches
        	// and the back key.
        	mOverflow.setBackgroundDrawable(new BitmapDrawable());
        	mOverflow.setOutsideTouchable(true);
        	mOverflow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Removes the key listener added on show, so a new tap counter starts with
					// each showing.
					mOverFlowListView.setOnKeyListener(null);
				}
			});
        }
        
		Rect frame = new Rect();
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The y offset is the top of the visible display frame plus the action bar height, which
        // places the popup just under the toolbar, 10 px from the right edge.
        mOverflow.showAtLocation(getWindow().getDecorView(), Gravity.TOP|Gravity.RIGHT, 10, frame.top+getSupportActionBar().getHeight());
        mOverFlowListView.setOnKeyListener(new View.OnKeyListener() {
			private int tap = 0;
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// tap counts every key event the list receives, with down and up counted
				// separately, and the listener returns true so all keys are consumed.
				tap++;
				// The popup closes only when the menu key produces the second event, for example
				// the release of the first menu press.
				if(keyCode == KeyEvent.KEYCODE_MENU && tap == 2) {
					mOverflow.dismiss();
				}
				return true;
			}
		});
    }
	
	
}
