/*
 * Shows the user's messages as a paged list. initData wires a CustomRecycleView to a
 * MineNewsAdapter backed by mInfoList, sets the refresh and load-more callbacks, and sends the
 * first request. Each callback moves pageNo before calling getNewsRequest. A successful reply
 * appends its page to mInfoList and hands the whole list to the adapter, so a refresh has to clear
 * the list first or entries would repeat.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.support.v7.widget.LinearLayoutManager;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.MineNewsAdapter;
import com.belnetia.dseelabsuperapp.model.info.NewsInfo;
import com.belnetia.dseelabsuperapp.model.result.NewsInfoResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineNewsActivity extends BaseActivity{

    private CustomRecycleView mNewsRecycleView;

    private MineNewsAdapter mAdapter;

    /**
     * Shared by the adapter and the request callback; it holds every page loaded since the last
     * refresh.
     */
    private List<NewsInfo> mInfoList = new ArrayList<>();

    /**
     * Next page to request. It starts at 1 and goes back to 1 on refresh.
     */
    private int pageNo = 1;
    private int pageSize = 20;


    @Override
    public void initView() {
        setContentView(R.layout.mine_news_view);

        mNewsRecycleView = findViewById(R.id.newsRecycleView);

    }

    @Override
    public void initData() {

        mAdapter = new MineNewsAdapter(mContext,mInfoList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mNewsRecycleView.setLayoutManager(layoutManager);
        mNewsRecycleView.setAdapter(mAdapter);
        mNewsRecycleView.setOnLoadMore(true);
        mNewsRecycleView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                // Resetting the page and clearing the list before the request makes the first page
                // replace the old entries rather than follow them.
                pageNo =1;
                mInfoList.clear();
                getNewsRequest();
            }

            @Override
            public void onLoadMore() {
                // The page number advances before the request is sent; the failure path steps it
                // back.
                pageNo++;
                getNewsRequest();
            }
        });

        getNewsRequest();

    }

    /**
     * Sends a GET whose pageNo and pageSize come from the fields, for example page 3 with 20 per
     * page. Both callbacks end the refresh or load-more indicator.
     */
    private void getNewsRequest(){
        // /juri/rest/v1/messages?pageNo=1&pageSize=5&type=1
        mUrl = "juri/rest/v1/messages?pageNo=1&pageSize=5&type=1";
        mParams = new HashMap<>();
        mParams.put("pageNo",pageNo);
        mParams.put("pageSize",pageSize);

        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                mNewsRecycleView.endRefreshLoading();

                // A null parse result leaves the list and adapter untouched. A null messages list
                // still pushes the already loaded entries to the adapter.
                NewsInfoResult result = new Gson().fromJson(responseInfo.data,NewsInfoResult.class);
                if (result!=null){
                    List<NewsInfo> infos = result.getMessages();
                    if (infos!=null){
                        mInfoList.addAll(infos);
                    }
                    mAdapter.setDataInfoList(mInfoList);
                }

            }

            @Override
            public void failed(int errorCode, String message) {
                mNewsRecycleView.endRefreshLoading();
                // A failed load-more asks for the same page again next time.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }
}
