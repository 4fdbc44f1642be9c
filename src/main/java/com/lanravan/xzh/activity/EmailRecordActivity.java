/*
 * Lets the user pick an email contact: it shows recent contacts on open, filters them as the
 * search text changes, and returns the chosen entry to the caller. Background tasks fill the
 * shared contactMap, and each onSuccess then rebuilds array and the adapter from it, so a row's
 * position and its array index stay matched for the click handler. The chosen text goes back under
 * the "email" extra, with the int from the "type" extra as the result code, and the activity then
 * finishes.
 */
package com.lanravan.xzh.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.cache.EmailContactCache;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class EmailRecordActivity extends BaseActivity {

	/**
	 * Result code for setResult, copied from the launching intent's "type" extra.
	 */
	private int type;
	private ActionBar actionBar;
	private EditText searchEditText;
	private ListView searchListView;
	private String searchKey;
	private Map<String, String> contactMap;
	/**
	 * Rows as shown in the list, each built as value + "<" + key + ">" from a contactMap entry; it
	 * is replaced together with adapter, so a clicked position indexes this array.
	 */
	private String[] array;
	private ArrayAdapter<String> adapter;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// initTransferData runs first so type is set before any click can use it, and initView
		// runs before initContactList so the list view exists when the task reports back.
		initTransferData();
		initView();
		initContactList();
	}

	@SuppressWarnings("unchecked")
	private void initContactList() {
		this.addAsyncTask(new SafeAsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) throws Exception {
				contactMap = EmailContactCache.searchLatestContacts();
				return true;
			}

			@Override
			protected void onSuccess(Boolean t) throws Exception {
				if (contactMap.size() > 0) {
					int length = contactMap.size();
					int i = 0;
					array = new String[contactMap.size()];
					for (Map.Entry<String, String> e : contactMap.entrySet()) {
						// Fills from the end, so rows appear in reverse of the map's iteration
						// order; entries A, B, C give array [C, B, A]. When the map is empty
						// nothing is rebuilt and the list keeps its current visibility.
						array[length - i - 1] = e.getValue() + "<" + e.getKey() + ">";
						i++;
					}
					adapter = new ArrayAdapter<>(EmailRecordActivity.this, android.R.layout.simple_list_item_1, array);
					searchListView.setAdapter(adapter);
					searchListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initTransferData() {
		Intent intent = this.getIntent();
		// getExtras() must be non-null here; a missing "type" key reads as 0.
		type = intent.getExtras().getInt("type");
	}

	private void initView() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		searchListView = (ListView) findViewById(R.id.email_rcord_listview);
		searchEditText = (EditText) findViewById(R.id.email_search_editText);
		searchEditText.setOnTouchListener(touchListener);
		searchEditText.addTextChangedListener(watcher);
		contactMap = new HashMap<>();
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EmailRecordActivity.this, WriteEmailActivity.class);
				Bundle bundle = new Bundle();
				// Returns the row's full display text, such as Ann<k1> for value Ann and key k1,
				// not the bare key.
				bundle.putString("email", array[position]);
				intent.putExtras(bundle);
				EmailRecordActivity.this.setResult(type, intent);
				EmailRecordActivity.this.finish();
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_emailrecord;
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Hides the list on every edit; it is shown again only when a task finds at least one
			// contact.
			searchListView.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			searchKey = searchEditText.getText().toString().trim();
			// Whitespace-only text counts as empty and reloads the recent contacts instead of
			// searching. Each change starts its own task, and the last onSuccess to run decides
			// what the list shows.
			if (!StringUtil.isEmpty(searchKey)) {
				search(searchKey);
			} else {
				initContactList();
			}
		}
	};
	// A tap near the right edge of the search box clears its text
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Width in pixels of the right-edge zone; with a 400-pixel view, a release at x 360 is
		// past 350 and counts as a clear tap.
		int i = 50;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - i) {
					if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
						searchEditText.setText("");
						int cacheInputType = searchEditText.getInputType();
						// The release event is forwarded while the input type is TYPE_NULL, then
						// the saved type is restored, and returning true consumes the touch.
						searchEditText.setInputType(InputType.TYPE_NULL);
						searchEditText.onTouchEvent(event);
						searchEditText.setInputType(cacheInputType);
						return true;
					}
				}
			// ACTION_UP outside the zone, or on an already empty box, falls through to here;
			// returning false lets the EditText still handle the touch.
			default:
				v.performClick();
				break;
			}
			return false;
		};
	};

	@SuppressWarnings("unchecked")
	private void search(String serachContent) {
		this.addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) throws Exception {
				// The search key arrives as params[0], passed as the task argument below.
				contactMap = EmailContactCache.searchContactByKey(params[0]);
				return true;
			}

			@Override
			protected void onSuccess(Boolean t) throws Exception {
				if (contactMap.size() > 0) {
					int i = 0;
					array = new String[contactMap.size()];
					// Unlike the recent-contacts list, rows here keep the map's iteration order.
					for (Map.Entry<String, String> e : contactMap.entrySet()) {
						array[i] = e.getValue() + "<" + e.getKey() + ">";
						i++;
					}
					adapter = new ArrayAdapter<>(EmailRecordActivity.this, android.R.layout.simple_list_item_1, array);
					searchListView.setAdapter(adapter);
					searchListView.setVisibility(View.VISIBLE);
				}
			}
		}, serachContent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Home closes the screen, and the item is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
