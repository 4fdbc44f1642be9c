/*
 * First step of making a group. The screen keeps the typed name and the path of a picture chosen
 * from ImageGridActivity, shown as a preview. "Next" passes both to ChatNewGroupCreateActivity and
 * closes this screen.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.util.SGWImageUtil;

/**
 * First step of creating a group: the name and, optionally, a head picture from the album.
 * "Next" hands both to ChatNewGroupCreateActivity, where the members are chosen.
 */
public class ChatNewGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with the album request and checked again in onActivityResult to recognise its answer.
     */
    private static final int REQUEST_CODE_GROUP_HEAD = 3;

    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView mGroupHead;
    private EditText mGroupName;
    /**
     * Stays null when no picture is picked, and that null is then passed on as groupHeadUrl.
     */
    private String mGroupHeadPath;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_newgroup;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        mGroupHead = (ImageView) findViewById(R.id.img_group_head);
        mGroupName = (EditText) findViewById(R.id.et_group_name);
        Button next = (Button) findViewById(R.id.btn_next);
        mGroupHead.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.menu_new_group);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_group_head:
                // Album in group-head mode: a tap returns the picture with result code 8.
                Intent pickIntent = new Intent(this, ImageGridActivity.class);
                pickIntent.putExtra("type", 3);
                startActivityForResult(pickIntent, REQUEST_CODE_GROUP_HEAD);
                break;
            case R.id.btn_next:
                Intent intent = new Intent(this, ChatNewGroupCreateActivity.class);
                Bundle bundle = new Bundle();
                // The name is trimmed, but an empty name is not rejected on this screen.
                bundle.putString("groupName", mGroupName.getText().toString().trim());
                bundle.putString("groupHeadUrl", mGroupHeadPath);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing means Back from the member screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass. A cancelled pick or any other result keeps the earlier
        // picture and path.
        if (requestCode == REQUEST_CODE_GROUP_HEAD && resultCode == 8 && data != null) {
            mGroupHeadPath = data.getStringExtra(ImageGridActivity.IMAGE_MAP);
            if (mGroupHeadPath != null) {
                // Only the preview is decoded here. The path itself is what gets passed to the
                // next step.
                mGroupHead.setImageBitmap(SGWImageUtil.getBitmapFromFile(mGroupHeadPath, 128 * 128));
            }
        }
    }
}
