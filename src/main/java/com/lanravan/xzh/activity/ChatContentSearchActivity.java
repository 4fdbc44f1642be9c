/*
 * Searches the text messages of one conversation as the user types and returns the chosen
 * message's id to the calling screen. All messages for the toJid extra are loaded once in
 * onCreate; each edit clears resultList, refills it with text messages whose body contains the
 * typed string, drops date entries and switches between the result list and a no-match hint.
 * Tapping a result finishes with RESULT_OK and the message id in the extras.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatContentSearchAdapter;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.common.AutoDateMsgList;

public class ChatContentSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private EditText mSearchEdit;
    private ListView mSearchListView;
    private String toJid;
    /**
     * resultList is the adapter's backing list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private AutoDateMsgList messageList,resultList;
    private ChatContentSearchAdapter mAdapter;
    private ImageView deleteButton;
    private TextView mHintText;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_content_search;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {
        super.doOnCreate(savedInstanceState);
        initTrasferData();
        initView();
        // Loaded once, so messages arriving while this screen is open are not searched.
        messageList = AutoDateMsgList.from(SGWChatManager.getInstance().getAllMessages(toJid));
        resultList = new AutoDateMsgList();
        mAdapter = new ChatContentSearchAdapter(ChatContentSearchActivity.this, resultList);
        mSearchListView.setAdapter(mAdapter);
        mSearchListView.setOnItemClickListener(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Emptying the text also fires afterTextChanged, which clears the results.
                mSearchEdit.setText("");
                mHintText.setVisibility(View.INVISIBLE);
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else{
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                resultList.clear();
                if(s.length() != 0){
                    for(int i= 0;i<messageList.size();i++){
                        SGWMessage message = messageList.get(i);
                        // Only messages of type "text" are searched; contains is a case-sensitive
                        // substring match, so "Hi" does not find "hi there".
                        if(message.getType().getName().equals("text")){
                            if(message.getBody().contains(s)){
                                resultList.add(message);
                            }
                        }
                    }
                }
                // Date entries are removed so only messages remain in the results.
                for(int i = 0;i<resultList.size();i++)
                    if(resultList.isDateMessage(i))resultList.remove(i);
                // With empty input neither branch runs and the visibility set by the last search
                // stays, though the list itself is empty.
                if(s.length() != 0&&resultList.size() == 0){
                    mSearchListView.setVisibility(View.INVISIBLE);
                    mHintText.setVisibility(View.VISIBLE);
                } else if(s.length() != 0&&resultList.size() != 0){
                    mSearchListView.setVisibility(View.VISIBLE);
                    mHintText.setVisibility(View.INVISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView()
    {
        mSearchEdit = (EditText) findViewById(R.id.id_search_edit);
        mSearchListView = (ListView) findViewById(R.id.id_search_result_list);
        deleteButton = (ImageView) findViewById(R.id.id_ico_delete);
        mHintText = (TextView) findViewById(R.id.id_search_hint);
    }

    private void initTrasferData()
    {
        // Requires the starting intent to carry extras; without them getExtras() returns null and
        // this line throws.
        toJid = getIntent().getExtras().getString("toJid");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // The tapped position indexes resultList directly, the same list the adapter shows.
        String msgId = resultList.get(position).getMsgId();
        Intent intent = new Intent(this,ChattingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("msgId",msgId);
        intent.putExtras(bundle);
        // setResult hands the intent to the caller's onActivityResult; the class set on it does
        // not start that activity.
        setResult(RESULT_OK,intent);
        finish();
    }
}
