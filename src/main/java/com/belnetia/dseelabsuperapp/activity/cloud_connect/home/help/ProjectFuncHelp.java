/*
 * Parses project case JSON into a cached list of ProjectInfo and answers lookups from that cache
 * through one shared instance. getProjectTitles must run first, since it is the only method that
 * fills mInfoList. Until then, getProjectContents and getAllProjectContents return empty lists.
 * readUrlData fetches the JSON for the current language from the network.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help;

import android.content.Context;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProjectInfo;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProjectFuncHelp {

    private static ProjectFuncHelp mInstance = new ProjectFuncHelp();

    /**
     * Replaced by each successful getProjectTitles call; if parsing throws, the list from the
     * earlier call stays.
     */
    private ArrayList<ProjectInfo> mInfoList;
    private ArrayList<String> titles;
    private ArrayList<ProjectInfo.ProjectBean> contents;
    private ArrayList<ProjectInfo.ProjectBean> allContents;

    public static ProjectFuncHelp getInstance() {
        return mInstance;
    }

    /**
     * Returns titles in the order of the JSON array. It returns an empty list when the text is
     * empty, null or cannot be parsed.
     */
    public ArrayList<String> getProjectTitles(String rawData) {
        titles = new ArrayList<>();
        try {
            //json数组转list
            Gson gson = new Gson();
            mInfoList = gson.fromJson(rawData, new TypeToken<List<ProjectInfo>>() {
            }.getType());

            if (mInfoList != null && mInfoList.size() != 0) {
                for (int i = 0; i < mInfoList.size(); i++) {
                    ProjectInfo projectInfo = mInfoList.get(i);
                    titles.add(projectInfo.getTitle());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return titles;
    }

    public ArrayList<ProjectInfo.ProjectBean> getProjectContents(String title) {
        contents = new ArrayList<>();
        if (title == null || mInfoList == null || mInfoList.size() == 0) {
            return contents;
        }
        // The first project whose title equals the given one wins, so later projects with the same
        // title are never returned; no match gives an empty list.
        for (int i = 0; i < mInfoList.size(); i++) {
            ProjectInfo projectInfo = mInfoList.get(i);
            if (projectInfo.getTitle().equals(title)) {
                contents = (ArrayList<ProjectInfo.ProjectBean>) projectInfo.getCases();
                return contents;
            }
        }

        return contents;
    }

    //所有内容
    public ArrayList<ProjectInfo.ProjectBean> getAllProjectContents() {
        allContents = new ArrayList<>();
        if (mInfoList == null || mInfoList.size() == 0) {
            return allContents;
        }
        // Concatenates every project's cases in list order, so projects with 2 and 3 cases give 5
        // items, with the first project's cases first.
        for (int i = 0; i < mInfoList.size(); i++) {
            ProjectInfo projectInfo = mInfoList.get(i);
            allContents.addAll(projectInfo.getCases());
        }
        return allContents;
    }

    /**
     * Makes the same synchronous request as ProductFuncHelp.readUrlData, so call it off the main
     * thread. The result is null unless the response is 2xx.
     */
    public String readUrlData() {
        String rawData;
        String url;
        if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            //中文
            url = "http://homepage.example/download/json/cases_zh.json";
        } else {
            url = "http://homepage.example/download/json/cases_en.json";
        }
        rawData = null;

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                rawData = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawData;
    }

    // 读取本地数据
    private String getRawData(Context context) {
        try {
            InputStream inputStream;
            if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
                //中文
                inputStream = context.getResources().openRawResource(R.raw.cases_1);
            } else {
                inputStream = context.getResources().openRawResource(R.raw.cases_2);
            }
            // Reads available() bytes in one call, then strips all newlines and spaces from the
            // JSON.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer).replace("\n", "").replace(" ", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
