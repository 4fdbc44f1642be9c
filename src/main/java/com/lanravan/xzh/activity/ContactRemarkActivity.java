/*
 * Edits the remark for one contact and hands it back to the calling screen as an activity result.
 * doOnCreate reads the contact's userId and current remark from the intent extras and puts the
 * remark in the edit box. The toolbar's done text and navigation icon both return the edited text,
 * while the back key returns the remark as it was received. Every exit path uses result code
 * RESULT_CODE_CONTACT_FROM_REMARK_REMARK and finishes the screen.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravan.xzh.R;

public class ContactRemarkActivity extends BaseActivity {

    /**
     * Negative result code the caller can match on; all three exit paths set it along with the
     * "remark" and "userId" extras.
     */
    public static final int RESULT_CODE_CONTACT_FROM_REMARK_REMARK = -11;

    private Toolbar mToolbar;
    private TextView mTitle;

    private String mContactId;
    private String mRemark;
    private EditText mRemarkEditText;
    private TextView mNext;
    private ActionBar mActionBar;

    public static final int MAX_DISPLAY_LENGTH_REMARK = 8;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();

        Bundle bundle = getIntent().getExtras();
        mContactId = bundle.getString("userId");
        mRemark = bundle.getString("remark");

        // A missing remark becomes an empty string, so the edit box gets empty text and the cursor
        // sits at position 0. Otherwise setSelection puts the cursor after the last character.
        if (mRemark == null) {
            mRemark = "";
        }

        mRemarkEditText = (EditText) findViewById(R.id.et_contact_remark);
        mRemarkEditText.setText(mRemark);
        if (mRemark != null) {
            mRemarkEditText.setSelection(mRemark.length());
        }
    }

    /**
     * Done action: sends the edit box's current text. The intent names NewsMainActivity, but
     * setResult only hands it back to whichever activity started this one for a result.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String modify = mRemarkEditText.getText().toString();
            Intent intent = new Intent(ContactRemarkActivity.this, NewsMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("remark", modify);
            bundle.putString("userId", mContactId);
            intent.putExtras(bundle);
            setResult(RESULT_CODE_CONTACT_FROM_REMARK_REMARK, intent);
            finish();
        }
    };

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mNext = (TextView) findViewById(R.id.toolbar_right_title);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mTitle.setText(R.string.contact_remark_activity_title);

        mNext.setText(R.string.contact_remark_activity_done);

        // The navigation icon behaves the same as the done text, returning the edited text rather
        // than discarding it.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String modify = mRemarkEditText.getText().toString();
                Intent intent = new Intent(ContactRemarkActivity.this, NewsMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("remark", modify);
                bundle.putString("userId", mContactId);
                intent.putExtras(bundle);
                setResult(RESULT_CODE_CONTACT_FROM_REMARK_REMARK, intent);
                finish();
            }
        });

        mNext.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the action bar's title with a custom wrap-content view and shows the up arrow. It
     * reads the bar installed by setSupportActionBar in initToolbar.
     */
    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(R.layout.contact_remark_actionbar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mActionBar.setCustomView(mCustomView, params);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_contact_remark;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back returns mRemark, the value read in doOnCreate, not the edit box text, so edits
            // are not carried back. Returning true stops the default back handling, which this
            // case replaces with its own finish.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(ContactRemarkActivity.this, NewsMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("remark", mRemark);
                bundle.putString("userId", mContactId);
                intent.putExtras(bundle);
                setResult(RESULT_CODE_CONTACT_FROM_REMARK_REMARK, intent);
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);

        }
    }
}
