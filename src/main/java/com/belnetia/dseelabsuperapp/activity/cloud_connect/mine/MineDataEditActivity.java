/*
 * Single-field text editor for the nickname, job or signature, chosen by the "type" extra and
 * prefilled from the "content" extra. Complete posts the typed text under the event code for that
 * type and finishes; back finishes without posting. Any type other than NAME_EDIT or
 * OCCUPATION_EDIT, including the -1 default, is treated as the signature.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;

public class MineDataEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are what MineDataActivity passes as "type". They select both the layout below
     * and the event code sent on completion.
     */
    public static final int NAME_EDIT = 1;
    public static final int OCCUPATION_EDIT = 2;
    public static final int SIGNATURE_EDIT = 3;

    private int mCurrentType = -1;

    private ImageView mBackBtn;
    private TextView mTitleTv,mTipTv,mWordNumTv;
    private Button mCompleteBtn;
    private EditText mEditTv;

    @Override
    public void initView() {
        setContentView(R.layout.mine_data_edit_view);
        mBackBtn = findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);
        mTitleTv = findViewById(R.id.titleTv);
        mCompleteBtn = findViewById(R.id.completeBtn);
        mCompleteBtn.setOnClickListener(this);
        mTipTv = findViewById(R.id.tipTv);
        mEditTv = findViewById(R.id.editTv);
        mWordNumTv = findViewById(R.id.wordNumTv);
    }

    @Override
    public void initData() {
        mCurrentType = getIntent().getIntExtra("type",-1);
        String content = getIntent().getStringExtra("content");
        // Name and job edit on one line with the counter hidden. The signature gets four lines and
        // the counter, and hides the tip.
        if (mCurrentType == NAME_EDIT) {
            mTitleTv.setText(getString(R.string.dl_nickname));
            mEditTv.setLines(1);
            mWordNumTv.setVisibility(View.GONE);
        }else if (mCurrentType == OCCUPATION_EDIT) {
            mEditTv.setLines(1);
            mTitleTv.setText(getString(R.string.dl_job));
            mWordNumTv.setVisibility(View.GONE);
        }else {
            mWordNumTv.setVisibility(View.VISIBLE);
            mEditTv.setLines(4);
            mTipTv.setVisibility(View.GONE);
            mTitleTv.setText(getString(R.string.dl_personalized_signature));
        }
        // The text is set before the watcher is added, so the prefill does not update the counter;
        // it changes only on the first edit.
        mEditTv.setText(content);
        mEditTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCurrentType != SIGNATURE_EDIT) {
                    return;
                }
                String value = s.toString();
                // Shows how many of 20 characters remain. For example, 5 characters gives 15, and
                // 23 gives -3.
                mWordNumTv.setText(String.valueOf(20-value.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn: {
                finish();
                break;
            }
            case R.id.completeBtn: {
                // The text is sent exactly as typed, including when it is empty; MineDataActivity
                // then saves it as the row content.
                String value = mEditTv.getText().toString();
                if (mCurrentType == NAME_EDIT) {
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_NAME_KEY,value));
                }else if (mCurrentType == OCCUPATION_EDIT) {
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_OCCUPATION_KEY,value));
                }else {
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_SIGNATURE_KEY,value));
                }
                finish();
                break;
            }
            default:break;
        }
    }
}
