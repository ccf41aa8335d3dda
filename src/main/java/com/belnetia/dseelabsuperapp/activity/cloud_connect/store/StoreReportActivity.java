/*
 * Lets the user report a resource, whose id comes from the intent extra "id", by picking one of
 * four reasons and writing a required remark. The chosen row sets a 1-based option number. Commit
 * posts that option and the remark as JSON, then shows a toast and closes the screen on success. A
 * counter under the remark shows how many of 40 characters are left.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.ReportAdapter;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreReportActivity extends BaseActivity {

    private ImageView mBackBtn;
    private ListView mListView;

    private EditText mRemarkEdit;
    private Button mCommitBtn;

    private ReportAdapter mAdapter;

    private List<String> mReportList = new ArrayList<>();
    /**
     * 1-based reason number sent as "option"; it stays 1, the first reason, if the user taps no
     * row.
     */
    private int mReportContentType = 1;
    /**
     * Resource id from the intent, -1 when absent; it is placed in the report URL path.
     */
    private int mCurrentID;

    private TextView mWordNumTv;

    @Override
    public void initView() {
        setContentView(R.layout.store_report_view);

        mBackBtn = findViewById(R.id.backBtn);
        mListView = findViewById(R.id.listView);
        mRemarkEdit = findViewById(R.id.remarkEdit);
        mCommitBtn = findViewById(R.id.commitBtn);
        mWordNumTv = findViewById(R.id.wordNumTv);
    }

    @Override
    public void initData() {
        mCurrentID = getIntent().getIntExtra("id",-1);
        mReportList.add(getString(R.string.dl_infringement_of_copyright));
        mReportList.add(getString(R.string.dl_contains_attack_content));
        mReportList.add(getString(R.string.dl_contains_unhealthy_content));
        mReportList.add(getString(R.string.dl_privacy_infringement));

        mAdapter = new ReportAdapter(mContext, mReportList, R.layout.report_view_item);
        mListView.setAdapter(mAdapter);

        //编辑框字数限制 40个字数限制
        final int limitMaxWordNum = 40;
        // The watcher only updates the counter text: 40 minus the current length, e.g. 12
        // characters show 28.
        mRemarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                mWordNumTv.setText(String.valueOf(limitMaxWordNum - content.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        initListener();
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row; the option number is its position plus one, e.g.
                // position 2 sends 3.
                mAdapter.setSelectro(position);
                mReportContentType = position + 1;
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mRemarkEdit.getText().toString();
                // An empty remark stops the submission with a toast; a remark of only spaces is
                // not empty and is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(getString(R.string.dl_comment2_not_null));
                    return;
                }
                mUrl = "juri/rest/v1/user/report/resource/" + mCurrentID;
                mParams = new HashMap<>();
                mParams.put("option", mReportContentType);
                mParams.put("content", content);
                // The body is JSON with "option" and "content"; on failure nothing happens and the
                // screen stays open.
                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int code, String message) {

                    }

                    @Override
                    public void successful(ResponseInfo info) {
                        // Success shows a toast and closes the report screen.
                        ToastUtil.show(getString(R.string.dl_submit_success));
                        finish();
                    }
                });
            }
        });
    }
}
