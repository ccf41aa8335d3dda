/*
 * Single-choice list for gender, industry or education, chosen by the "type" extra, with the
 * labels built from string resources. The entry equal to the "content" extra is highlighted. A tap
 * posts the chosen label under the matching event code and finishes. Any type other than
 * GENDER_EDIT or INDUSTRY_EDIT falls through to the education list.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.MineDataListAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

import java.util.ArrayList;
import java.util.List;

public class MineDataListEditActivity extends BaseActivity {

    /**
     * These values are what MineDataActivity passes as "type"; 2 is not one of them.
     */
    public static final int GENDER_EDIT = 1;
    public static final int INDUSTRY_EDIT = 3;
    public static final int EDUCATION_EDIT = 4;

    private ListView mListView;
    private BaseTitle mBaseTitle;
    private int mCurrentType = -1;
    private MineDataListAdapter mAdapter;
    private List<String> mContentList = null;

    @Override
    public void initView() {
        setContentView(R.layout.mine_data_list_view);
        mListView = findViewById(R.id.dataListView);
        mBaseTitle = findViewById(R.id.baseTitle);
    }

    @Override
    public void initData() {
        mCurrentType = getIntent().getIntExtra("type",-1);
        String content = getIntent().getStringExtra("content");
        mContentList = new ArrayList<>();

        if (mCurrentType == GENDER_EDIT) {
            mBaseTitle.setTitle(getString(R.string.dl_gender));
            // MineDataActivity maps these two gender labels back to 1 and 2 by comparing text, so
            // both screens must use the same strings.
            mContentList.add(getString(R.string.dl_gender_male));
            mContentList.add(getString(R.string.dl_gender_female));

        }else if (mCurrentType == INDUSTRY_EDIT) {
            mBaseTitle.setTitle(getString(R.string.dl_industry));
            mContentList.add(getString(R.string.dl_internet));
            mContentList.add(getString(R.string.dl_realEstate));
            mContentList.add(getString(R.string.dl_finance));
            mContentList.add(getString(R.string.dl_construction));
            mContentList.add(getString(R.string.dl_manufacturing));

            mContentList.add(getString(R.string.dl_agriculture_animal));
            mContentList.add(getString(R.string.dl_trade));
            mContentList.add(getString(R.string.dl_culture));
            mContentList.add(getString(R.string.dl_logistics));
            mContentList.add(getString(R.string.dl_energy));

            mContentList.add(getString(R.string.dl_education_industry));
            mContentList.add(getString(R.string.dl_socialWork));
            mContentList.add(getString(R.string.dl_publicManagement));
            mContentList.add(getString(R.string.dl_livingServices));

        }else {
            mBaseTitle.setTitle(getString(R.string.dl_education));
            mContentList.add(getString(R.string.dl_postgraduate));
            mContentList.add(getString(R.string.dl_graduate));
            mContentList.add(getString(R.string.dl_junior));
            mContentList.add(getString(R.string.dl_other));
        }
        mAdapter = new MineDataListAdapter(mContext, mContentList, R.layout.area_view_item);
        mListView.setAdapter(mAdapter);
        // The current value is matched by exact text. An empty or unknown value leaves no row
        // selected.
        for (int i = 0; i < mContentList.size(); i++) {
            if (mContentList.get(i).equals(content)) {
                mAdapter.setSelectro(i);
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mAdapter.setSelectro(position);

                // The event carries the label text itself, so that text is what MineDataActivity
                // puts in the row and sends to the server.
                String value = mContentList.get(position);
                if (mCurrentType == GENDER_EDIT) {
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_GENDER_KEY, value));
                }else if (mCurrentType == INDUSTRY_EDIT) {
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_INDUSTRY_KEY, value));
                }else {
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_EDUCATION_KEY, value));
                }
                // Finishing right after posting returns to MineDataActivity, which receives the
                // event on the main thread and saves.
                finish();
            }
        });

    }
}
