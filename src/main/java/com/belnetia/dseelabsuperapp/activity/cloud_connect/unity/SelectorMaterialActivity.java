/*
 * Builds a material picker screen. It asks a REST endpoint for category tags and makes one
 * MaterialsFragment page per tag in a ViewPager, with a tab strip. The user can search by name or
 * pick a category and order in a filter dialog. Each change is stored in public static fields and
 * announced with a SEARCH_MODE_TYPE EventBus event. Focusing the search box swaps the pages for a
 * history panel, which is stored as a JSON string list through SPUtil. The static fields are reset
 * when the activity is destroyed.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs.FilterDialog;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MaterialTagInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.view.TabLayoutMaterial;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.LineBreakLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SelectorMaterialActivity extends BaseActivity {

    private LinearLayout mLayoutBg;
    private ImageButton mCancelBtn;
    private TextView mHistoryText;
    private TextView mFilterText;
    private EditText mDeviceName;
    private Button mCloseBtn;
    private LinearLayout mTabLayout;
    private TabLayoutMaterial mTabDescLayout;
    private LinearLayout mFilterLayout;
    private ViewPager mViewPager;
    private Button mEmptyHistoryBtn;
    private LineBreakLayout mLineBreakLayout;
    private LinearLayout mHistoryLayout;

    private List<BaseFragment> mFragmentList;
    /**
     * Category names in page order, handed to FilterDialog. Until the tag request succeeds this
     * list is empty, and initTitle replaces it.
     */
    private List<String> mTitleTags = new ArrayList<>();
    /**
     * In-memory copy of the search history; it is reloaded from SPUtil each time the history panel
     * is shown.
     */
    private List<String> mStoreLableList = new ArrayList<>();

    /**
     * Static, so it outlives this instance. It holds the selected page index, is written by page
     * swipes and by the filter dialog, and is reset to 0 in onDestroy.
     */
    public static int mSearchPosition;
    /**
     * Order chosen in the filter dialog; defaults to 1 and is restored to 1 in onDestroy.
     */
    public static int mSearchOrder= 1;
    /**
     * Current search term; an empty string means no term. showHistoryLayout also appends it to the
     * stored history.
     */
    public static String mSearchName = "";

    @Override
    public void initView() {
        setContentView(R.layout.unity_selector_material_view);
        mCancelBtn = findViewById(R.id.cancelBtn);
        mDeviceName = findViewById(R.id.deviceName);
        mCloseBtn = findViewById(R.id.closeBtn);
        mTabLayout = findViewById(R.id.ll_contentView);
        mTabDescLayout = findViewById(R.id.tabDescLayout);
        mFilterLayout = findViewById(R.id.filterLayout);
        mViewPager = findViewById(R.id.vpViews);
        mLayoutBg = findViewById(R.id.layoutBg);
        mEmptyHistoryBtn = findViewById(R.id.emptyHistoryBtn);
        mLineBreakLayout = findViewById(R.id.lineBreakLayout);
        mHistoryLayout = findViewById(R.id.historyLayout);
        mHistoryText = findViewById(R.id.historyText);
        mFilterText = findViewById(R.id.filterText);

    }

    @Override
    public void initData() {
        // initData relies on the views found in initView. The themed background goes on the search
        // field's parent container, not on the EditText itself.
        ViewGroup searchLayout = (ViewGroup) mDeviceName.getParent();
        // Style 0 selects the dark palette; any other value selects the light one.
        if(UnityPresentHelper.getInstance().getCurrentStyle() == 0){
            setStatusBarColor(getResources().getColor(R.color.black_1));
            mLayoutBg.setBackgroundColor(getResources().getColor(R.color.black_1));
            searchLayout.setBackgroundResource(R.drawable.btn_black_bg);
            mHistoryText.setTextColor(Color.WHITE);
            mEmptyHistoryBtn.setBackgroundResource(R.drawable.btn_delete);
            mFilterText.setTextColor(Color.WHITE);
        }else{
            setStatusBarColor(Color.WHITE);
            mLayoutBg.setBackgroundColor(Color.WHITE);
            searchLayout.setBackgroundResource(R.drawable.line_gray_bg);
            mHistoryText.setTextColor(getResources().getColor(R.color.word_blue));
            mFilterText.setTextColor(getResources().getColor(R.color.word_gray_black));
        }

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceName.setText("");
                showHistoryLayout(true);
            }
        });

        // In style 0, cancelling relaunches UnityPlayerActivity with isInitUnity cleared before
        // this screen finishes; other styles only finish.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UnityPresentHelper.getInstance().getCurrentStyle() == 0){
                    UnityPresentHelper.getInstance().isInitUnity = false;
                    startActivitys(UnityPlayerActivity.class, null);
                }
                finish();
            }
        });

        mDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showHistoryLayout(hasFocus);
            }
        });
        // A click re-shows history even when the box already has focus, since the focus listener
        // would not fire again.
        mDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryLayout(true);
            }
        });
        mDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action (no KeyEvent) or the key-down of search or IME_NULL
                // is handled; the key-up is not.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                        // The static term is overwritten before the empty check, so an empty query
                        // still sets mSearchName to "". Returning false then leaves the action to
                        // default handling.
                        mSearchName = mDeviceName.getText().toString();
                    if(TextUtils.isEmpty(mSearchName)){
                        ToastUtil.show(mContext.getString(R.string.dl_input));
                        return false;
                    }
                    showHistoryLayout(false);
                    // The event carries the term itself, unlike the filter event, which sends
                    // null.
                    EventBus.getDefault().post(new Event(EventCode.SEARCH_MODE_TYPE,mSearchName));
                    return true;
                }
                return false;
            }
        });
        mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                if(!TextUtils.isEmpty(s.toString())) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                }else{
                    mCloseBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives mTitleTags, which is still empty if the tags have not loaded
                // yet.
                new FilterDialog(mContext).showDialog(UnityPresentHelper.getInstance().getCurrentStyle(),mTitleTags,new FilterDialog.OnClickListenner() {
                    @Override
                    public void onListenner(int position,int order) {
                        // The statics are set before the page change and the event, because the
                        // event carries no payload and receivers must take the filter from these
                        // fields.
                        SelectorMaterialActivity.mSearchPosition = position;
                        SelectorMaterialActivity.mSearchOrder = order;
                        mViewPager.setCurrentItem(SelectorMaterialActivity.mSearchPosition);
                        EventBusUtils.sendEvent(new Event(EventCode.SEARCH_MODE_TYPE,null));
                    }
                });
            }
        });
        mEmptyHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getString(R.string.dl_delete_item_confirm);
                TipsDialogFragment dialog = new TipsDialogFragment(text ,getString(R.string.dl_cancel),getString(R.string.dl_confirm));
                dialog.showDialog(mContext);
                dialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOk() {
                        // History is cleared by storing an empty string, not by removing the key.
                        // On the next read, Gson.fromJson returns null for empty input, which is
                        // why showHistoryLayout falls back to a new list.
                        SPUtil.getInstance().putString("sp_store_search_history_key","");
                        mLineBreakLayout.removeAllView();
                        dialog.dismiss();
                    }
                });
            }
        });
        // Tapping a history label runs the same search as the keyboard action: it fills the box,
        // hides the panel and posts the term.
        mLineBreakLayout.setOnItemClickListener(new LineBreakLayout.OnItemClickListener() {
            @Override
            public void onListener(String name) {
                SelectorMaterialActivity.mSearchName = name;
                mDeviceName.setText(mSearchName);
                // Places the cursor after the last character of the inserted term.
                mDeviceName.setSelection(SelectorMaterialActivity.mSearchName.length());
                showHistoryLayout(false);
                EventBus.getDefault().post(new Event(EventCode.SEARCH_MODE_TYPE,mSearchName));
            }
        });
        // After 300 ms the history panel is hidden and focus moves to the pager, so the screen
        // opens on the pages even if the search box took focus at start.
        mDeviceName.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHistoryLayout(false);
                mViewPager.requestFocus();
            }
        },300);
        titleRequest();
    }



    private void titleRequest() {
        // mUrl is an inherited field. The query asks for tags of the helper's current type.
        mUrl = "juri/rest/v1/open/tags" +"?type="+UnityPresentHelper.getInstance().getCurrentType();
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                LogUtils.d(TAG, "--------------- " + responseInfo.data);
                // Any exception from parsing or from building the tabs in initTitle is caught here
                // and only printed, leaving the pager without pages.
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.data);
                    String tagsJson = jsonObject.optString("tags");
                    Type type = new TypeToken<List<MaterialTagInfo>>(){}.getType();
                    List<MaterialTagInfo>tags = new Gson().fromJson(tagsJson,type);
                    initTitle(tags);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String errMsg) {

            }
        });
    }
    private void initTitle(List<MaterialTagInfo> categoryList) {
        // Adds an "All" entry with id -1 at index 0 of the passed list. For example, server tags
        // [A, B] become pages All(-1), A, B, so page i+1 holds server tag i.
        categoryList.add(0,new MaterialTagInfo(-1,getString(R.string.dl_material_type_all)));
        // The cast holds because Gson builds a List target as an ArrayList.
        mTabDescLayout.initData(UnityPresentHelper.getInstance().getCurrentStyle(),(ArrayList<MaterialTagInfo>) categoryList, new TabLayoutMaterial.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        // Fragments and names are built in one loop, so index i means the same category in the
        // tabs, the pages and mTitleTags. FilterDialog depends on this when its position goes to
        // setCurrentItem.
        mFragmentList = new ArrayList<BaseFragment>();
        mTitleTags = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            int categoryId = categoryList.get(i).getId();
            MaterialsFragment fragment = new MaterialsFragment(categoryId);
            mFragmentList.add(fragment);
            mTitleTags.add(categoryList.get(i).getName());
        }
        DeviceViewPageAdapter viewPageAdapter = new DeviceViewPageAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(viewPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe records the page in the static position and moves the tab highlight to
                // match.
                SelectorMaterialActivity.mSearchPosition = position;
                mTabDescLayout.setCurrentText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Passing true hides the tabs and pages and shows the history panel. It also writes the
     * current mSearchName into the stored history, so a term is recorded when the panel is next
     * shown, not when it is searched. Duplicates are skipped with contains.
     */
    private void showHistoryLayout(boolean isShow) {
        if (isShow) {
            mTabLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mHistoryLayout.setVisibility(View.VISIBLE);
            mLineBreakLayout.setVisibility(View.VISIBLE);
            // null means no history has ever been saved; the in-memory list is then kept as it is.
            String lableData = SPUtil.getInstance().getString("sp_store_search_history_key", null);
            if (lableData != null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                mStoreLableList = new Gson().fromJson(lableData, type);
                mStoreLableList = mStoreLableList == null ? new ArrayList<>() : mStoreLableList;
            }
            if (!TextUtils.isEmpty(mSearchName)&& !mStoreLableList.contains(mSearchName)) {
                mStoreLableList.add(mSearchName);
            }
            // Only one entry is dropped, the oldest at index 0. For example, with eight saved
            // terms, adding a ninth removes the first and keeps eight.
            if(mStoreLableList.size()>8){
                mStoreLableList.remove(0);
            }
            SPUtil.getInstance().putString("sp_store_search_history_key", new Gson().toJson(mStoreLableList));
            mLineBreakLayout.setLables(UnityPresentHelper.getInstance().getCurrentStyle(),mStoreLableList,false);
        } else {
            mLineBreakLayout.setVisibility(View.GONE);
            mHistoryLayout.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then, only in "free" mode, UnityPlayerActivity is
        // relaunched with isInitUnity cleared. This differs from the cancel button, which checks
        // style 0.
        super.onBackPressed();
        if(UnityPresentHelper.getInstance().getCurrentMode().equals("free")){
            UnityPresentHelper.getInstance().isInitUnity = false;
            startActivitys(UnityPlayerActivity.class, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The statics outlive the activity, so they are reset here to restore defaults: no term,
        // first page and order 1 the next time this screen opens.
        super.onDestroy();
        mSearchName = "";
        mSearchPosition = 0;
        mSearchOrder = 1;
    }
}
