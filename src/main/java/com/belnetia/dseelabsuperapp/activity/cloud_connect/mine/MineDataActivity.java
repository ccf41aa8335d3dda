/*
 * Shows the signed-in user's profile and saves edits back to the server. initData loads the
 * profile with a GET and fills the rows. Each change then rewrites the whole profile with a PUT
 * built from the rows' displayed text, not from mUserInfo. Most changes come back as EventBus
 * events from MineDataEditActivity, MineDataListEditActivity and the area screen. The birthday
 * picker and the avatar upload save directly. The bus registration in initData is paired with the
 * unregister in onDestroy, and no save happens until the GET has succeeded.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.AliyunOSSClientManager;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.UserInfo2;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.UserItem;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineDataActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitle mTitleView;
    private TextView mDescription;
    private ImageView mMore,mHeadIcon;
    private UserItem mNameLayout,mGenderLayout,mBirthdayLayout,mAreaLayout,mIndustryLayout,mOccupationLayout,
                                   mEducationLayout,mSignatureLayout;
    private UserInfo2 mUserInfo;
    /**
     * -1 means no avatar has been uploaded on this screen. updateUserData adds the "avatar" key
     * only once an upload has succeeded and set a real id here.
     */
    private int mAvatarId = -1;

    @Override
    public void initView() {
        // Every clickable row uses this activity as its listener, so all taps are routed through
        // the single switch in onClick.
        setContentView(R.layout.mine_data_view);
        mTitleView = findViewById(R.id.titleView);

        mDescription = findViewById(R.id.description);
        mMore = findViewById(R.id.more);

        mHeadIcon = findViewById(R.id.headIcon);
        mHeadIcon.setOnClickListener(this);
        mNameLayout = findViewById(R.id.nameLayout);
        mNameLayout.setOnClickListener(this);
        mGenderLayout = findViewById(R.id.genderLayout);
        mGenderLayout.setOnClickListener(this);
        mBirthdayLayout = findViewById(R.id.birthdayLayout);
        mBirthdayLayout.setOnClickListener(this);
        mAreaLayout = findViewById(R.id.areaLayout);
        mAreaLayout.setOnClickListener(this);
        mIndustryLayout = findViewById(R.id.industryLayout);
        mIndustryLayout.setOnClickListener(this);
        mOccupationLayout = findViewById(R.id.occupationLayout);
        mOccupationLayout.setOnClickListener(this);
        mEducationLayout = findViewById(R.id.educationLayout);
        mEducationLayout.setOnClickListener(this);
        mSignatureLayout = findViewById(R.id.signatureLayout);
        mSignatureLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Registering lets onListenEvent receive the values that the edit screens post before they
        // finish.
        EventBus.getDefault().register(this);

        mUrl = "juri/rest/v1/user";
        // On failure nothing is filled in and mUserInfo stays null, so updateUserData skips every
        // later save.
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // mUserInfo is set only here. updateUserData reads its keycloak id to build the
                // PUT URL, and saves nothing before this has run.
                mUserInfo = new Gson().fromJson(responseInfo.data, UserInfo2.class);
                if (!TextUtils.isEmpty(mUserInfo.getAvatar())) {
                    // Only a non-empty avatar value is loaded. It is drawn rounded, with
                    // pic_headsculpture as the default image.
                    ImageLoaderUtils.displayImage(mUserInfo.getAvatar(), mHeadIcon, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_headsculpture,40));
                }
                if (!TextUtils.isEmpty(mUserInfo.getNickname())) {
                    mNameLayout.setContent(mUserInfo.getNickname());
                }
                // 1 shows male and 2 female; 0 (not set) leaves the row empty. updateUserData maps
                // the label back: male becomes 1, female 2, an empty row 0.
                if (mUserInfo.getGender() == 1) {
                    mGenderLayout.setContent(getString(R.string.dl_gender_male));
                } else if (mUserInfo.getGender() == 2) {
                    mGenderLayout.setContent(getString(R.string.dl_gender_female));
                }
                // Unlike the other rows, the birthday row is always set. The birth year is cast to
                // int before TimeUtils formats it.
                mBirthdayLayout.setContent(TimeUtils.timestampToString2((int) mUserInfo.getBirthYear()));

                if (!TextUtils.isEmpty(mUserInfo.getRegion())) {
                    mAreaLayout.setContent(mUserInfo.getRegion());
                }
                if (!TextUtils.isEmpty(mUserInfo.getTrade())) {
                    mIndustryLayout.setContent(mUserInfo.getTrade());
                }
                if (!TextUtils.isEmpty(mUserInfo.getJob())) {
                    mOccupationLayout.setContent(mUserInfo.getJob());
                }
                if (!TextUtils.isEmpty(mUserInfo.getEducationBackground())) {
                    mEducationLayout.setContent(mUserInfo.getEducationBackground());
                }
                if (!TextUtils.isEmpty(mUserInfo.getSignature())) {
                    mSignatureLayout.setContent(mUserInfo.getSignature());
                }
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the row can be updated directly.
     * Each branch casts event.data to String and sets the row before saving, because
     * updateUserData reads the rows. Codes not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event){
        if (event.code == EventCode.DATA_NAME_KEY) {//姓名
            String name = (String) event.data;
            mNameLayout.setContent(name);
            updateUserData();
        }else if (event.code == EventCode.DATA_OCCUPATION_KEY) {//职业
            String occupation = (String) event.data;
            mOccupationLayout.setContent(occupation);
            updateUserData();
        }else if (event.code == EventCode.DATA_SIGNATURE_KEY) {//个性签名
            String signature = (String) event.data;
            mSignatureLayout.setContent(signature);
            updateUserData();
        }else if (event.code == EventCode.DATA_GENDER_KEY) {//性别
            String gender = (String) event.data;
            mGenderLayout.setContent(gender);
            updateUserData();
        }else if (event.code == EventCode.DATA_AREA_KEY) {//地区（省份）
            String area = (String) event.data;
            mAreaLayout.setContent(area);
            updateUserData();
        }else if (event.code == EventCode.DATA_INDUSTRY_KEY) {//行业
            String industry = (String) event.data;
            mIndustryLayout.setContent(industry);
            updateUserData();
        }else if (event.code == EventCode.DATA_EDUCATION_KEY) {//学历
            String education = (String) event.data;
            mEducationLayout.setContent(education);
            updateUserData();
        }
    }

    /**
     * Every field is sent on each save, not just the one that changed. Each value is read back
     * from the row text, so a row left empty at load time is sent as whatever getContent returns
     * for it.
     */
    private void updateUserData() {
        //姓名
        String name = mNameLayout.getContent();
        //性别
        String gender = mGenderLayout.getContent();
        // Any text other than the two gender labels maps to 0. For example, the female label gives
        // 2 and an empty row gives 0.
        int gen = 0;
        if (gender.equals(getString(R.string.dl_gender_male))) {
            gen = 1;
        }else if (gender.equals(getString(R.string.dl_gender_female))) {
            gen = 2;
        }
        //出生年日
        String birthday = mBirthdayLayout.getContent();
        //地区（省份）
        String area = mAreaLayout.getContent();
        //行业
        String industry = mIndustryLayout.getContent();
        //职业
        String occupation = mOccupationLayout.getContent();
        //学历
        String education = mEducationLayout.getContent();
        //个人签名
        String signature = mSignatureLayout.getContent();

        // The user is addressed by keycloak id, so nothing is saved while the profile has not
        // loaded.
        if (mUserInfo == null) {
            return;
        }
        mUrl = "juri/rest/v1/user/"+mUserInfo.getKeycloakId();
        mParams = new HashMap<>();
        mParams.put("gender",gen);
        mParams.put("trade",industry);
        mParams.put("signature",signature);
        mParams.put("nickname",name);
        // The row text is parsed back into a timestamp. That text was written by
        // timestampToString2 on load or by dateToDefaultFormat from the picker, so
        // StringToTimestamp has to accept both forms.
        long timestamp = TimeUtils.StringToTimestamp(birthday);
        mParams.put("birthday",timestamp);
        // Country is always sent as an empty string; no row on this screen edits it.
        mParams.put("country","");
        mParams.put("region",area);//地区（省份）
        mParams.put("job",occupation);
        if (mAvatarId != -1) {
            mParams.put("avatar",mAvatarId);
        }
        mParams.put("educationBackground",education);
        // The PUT body is sent as JSON and the result is ignored. The rows keep the edited values
        // even if the save fails.
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {

            }

            @Override
            public void failed(int code, String msg) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headIcon: {
                // Opens the picture selector in crop mode; the chosen picture comes back through
                // onActivityResult.
                PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.Picture, PictureSelectorUtils2.DoType.Cut, 1);
                break;
            }
            case R.id.nameLayout: {
                // The text editor gets the current row text to prefill and a type that decides
                // which event code it posts back.
                Bundle bundle = new Bundle();
                bundle.putString("content",mNameLayout.getContent());
                bundle.putInt("type",MineDataEditActivity.NAME_EDIT);
                startActivitys(MineDataEditActivity.class, bundle);
                break;
            }
            case R.id.occupationLayout: {
                Bundle bundle = new Bundle();
                bundle.putString("content",mOccupationLayout.getContent());
                bundle.putInt("type",MineDataEditActivity.OCCUPATION_EDIT);
                startActivitys(MineDataEditActivity.class, bundle);
                break;
            }
            case R.id.signatureLayout: {
                Bundle bundle = new Bundle();
                bundle.putString("content",mSignatureLayout.getContent());
                bundle.putInt("type",MineDataEditActivity.SIGNATURE_EDIT);
                startActivitys(MineDataEditActivity.class, bundle);
                break;
            }
            case R.id.genderLayout: {//性别
                // The list screen preselects the entry whose label equals this text, so the labels
                // must match its string resources exactly.
                Bundle bundle = new Bundle();
                bundle.putString("content",mGenderLayout.getContent());
                bundle.putInt("type",MineDataListEditActivity.GENDER_EDIT);
                startActivitys(MineDataListEditActivity.class, bundle);
                break;
            }
            case R.id.industryLayout: {//行业
                Bundle bundle = new Bundle();
                bundle.putString("content",mIndustryLayout.getContent());
                bundle.putInt("type",MineDataListEditActivity.INDUSTRY_EDIT);
                startActivitys(MineDataListEditActivity.class, bundle);
                break;
            }
            case R.id.educationLayout: {//学历
                Bundle bundle = new Bundle();
                bundle.putString("content",mEducationLayout.getContent());
                bundle.putInt("type",MineDataListEditActivity.EDUCATION_EDIT);
                startActivitys(MineDataListEditActivity.class, bundle);
                break;
            }
            case R.id.areaLayout: {//地区
                // No bundle is passed here; the chosen region arrives through the DATA_AREA_KEY
                // branch of onListenEvent.
                startActivitys(MineDataProvinceCityActivity.class, null);
                break;
            }
            case R.id.birthdayLayout: {//出生年日
                // The picker shows only year, month and day (the first three flags), with empty
                // unit labels and wrap-around scrolling. On confirm, the row is set first so that
                // updateUserData sends the new date.
                TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date,View v) {
                        mBirthdayLayout.setContent(TimeUtils.dateToDefaultFormat(date));
                        updateUserData();
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.dl_cancel))//取消按钮文字
                .setSubmitText(getString(R.string.dl_confirm))//确认按钮文字
                .setTitleText(getString(R.string.dl_date_pick))//标题文字
                .isCyclic(true)
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .build();
                pvTime.show();
                break;
            }
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188: request code of the picture selector
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only a successful result from the picker request is handled; a cancelled pick leaves
            // the avatar unchanged.
            uploadFiles(PictureSelector.obtainMultipleResult(data));
        }
    }

    public void uploadFiles(List<LocalMedia> selectedList) {
        // Images use the cropped path and other media the original path.
        for (LocalMedia localMedia : selectedList) {
            String path = null;
            if (localMedia.getPictureType().toLowerCase(Locale.US).contains("image")) {
                path = localMedia.getCutPath();

                Uri uri = Uri.fromFile(new File(path));
                // The local preview is shown before the upload finishes, so it stays visible even
                // if the upload fails.
                mHeadIcon.setImageURI(uri);
            }else {
                path = localMedia.getPath();
            }
            // The listener is set first: the upload reports to the one set when it starts.
            AliyunOSSClientManager.getInstance().setOnUploadFile(new AliyunOSSClientManager.OnUploadFileListener() {
                @Override
                public void onListener(boolean success, int id) {
                    if (success) {
                        // The returned id is stored before saving, so this save and every later
                        // one include the new avatar.
                        mAvatarId = id;
                        updateUserData();
                    }
                }
            });
            AliyunOSSClientManager.getInstance().upLoadFile(path);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
