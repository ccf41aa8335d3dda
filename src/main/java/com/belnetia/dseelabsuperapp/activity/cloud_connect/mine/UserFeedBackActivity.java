/*
 * Collects written feedback with up to five pictures and posts them to the feedback endpoint as
 * JSON. Picked pictures come back through onActivityResult, which shows the loading dialog and
 * hands them to uploadFiles; each is put in the grid at once and uploaded through
 * AliyunOSSClientManager, and the id of each successful upload is stored against its path.
 * mImgList feeds the grid, with the string "0" kept at index 0 as a placeholder while fewer than
 * five pictures are held. A successful post clears the form and returns to the home activity.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.AdapterListener;
import com.belnetia.dseelabsuperapp.adapter.UserFeedbackAdapter;
import com.belnetia.dseelabsuperapp.manager.AliyunOSSClientManager;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserFeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserFeedbackEdit;
    private GridView mPictureGridView;
    private UserFeedbackAdapter mAdapter;
    /**
     * Local paths shown in the grid; the picker limit keeps it to six entries, the placeholder
     * plus up to five paths, or five paths once the placeholder is dropped.
     */
    private List<String> mImgList = new ArrayList<>();
    private TextView mWordNumTv;

    /**
     * Ids from successful uploads, by the picture's local path in mImgList.
     */
    private Map<String, Integer> uploadImgId = new LinkedHashMap<>();
    /**
     * Counts upload callbacks in the current batch; reset to 0 once every upload of the batch has
     * reported.
     */
    int uploadIndex = 0;


    @Override
    public void initView() {
        setContentView(R.layout.user_feed_back_view);

        mUserFeedbackEdit = findViewById(R.id.userFeedbackEdit);
        mPictureGridView = findViewById(R.id.pictureGridView);

        Button commitBtn = findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);

        mWordNumTv = findViewById(R.id.wordNumTv);
    }

    @Override
    public void initData() {

        // Its presence means more pictures may still be added.
        mImgList.add("0");
        mAdapter = new UserFeedbackAdapter(mContext, mImgList, R.layout.usr_feedback_item_view);
        mPictureGridView.setAdapter(mAdapter);

        mAdapter.setOnAdapterListener(new AdapterListener() {
            @Override
            public <T> void onListeneer(View convertView, T item, int position) {
                // An item of 1 opens the picker; any other item removes the picture at position,
                // which indexes mImgList directly because the placeholder, when present, sits at
                // index 0.
                if ((Integer) item == 1) {
                    if (mImgList.contains("0")) {
                        // Asks for at most 6 minus the current size: with the placeholder and two
                        // pictures, size 3, up to three more may be picked, reaching five
                        // pictures.
                        PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.Picture, PictureSelectorUtils2.DoType.None, 6 - mImgList.size());
                    } else {
                        //超过图片选择数量
                        ToastUtil.show(getString(R.string.dl_selector_count));
                    }
                } else {
                    // The picture's id, if its upload worked, goes with it.
                    if (mImgList.contains("0")) {
                        uploadImgId.remove(mImgList.remove(position));
                    } else {
                        // A full list holds no placeholder, so after the removal a new list is
                        // built with "0" in front, which makes room to add again.
                        uploadImgId.remove(mImgList.remove(position));
                        List<String> img = new ArrayList<>();
                        img.add("0");
                        img.addAll(mImgList);
                        mImgList = img;
                    }
                    mAdapter.setDataInfo(mImgList);
                }
            }
        });
        mUserFeedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Shows the characters left out of 200 for the current text.
                mWordNumTv.setText(String.valueOf(200 - content.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.commitBtn:
                String content = mUserFeedbackEdit.getText().toString();
                // Empty text marks the box red and sends nothing; pictures alone are not enough to
                // submit.
                if (TextUtils.isEmpty(content)) {
                    mUserFeedbackEdit.setBackgroundResource(R.drawable.line_block_red_bg);
                    return;
                }

                mUrl = "juri/rest/v1/user/feedback";
                mParams = new HashMap<>();
                // The rating fields are sent as fixed zeros; only content and pictureIds carry
                // user input.
                mParams.put("function", 0);
                mParams.put("interaction", 0);
                mParams.put("interfaceGrade", 0);
                mParams.put("resource", 0);
                mParams.put("price", 0);
                mParams.put("content", content);
                // Ids go out in the order their uploads first succeeded, as LinkedHashMap keeps
                // insertion order.
                mParams.put("pictureIds", new ArrayList<>(uploadImgId.values()));

                // Posted as a JSON body; a failed post leaves the form as it was.
                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo info) {
                        ToastUtil.show(getString(R.string.dl_submit_success));
                        //清除图片
                        mUserFeedbackEdit.setText("");
                        mImgList.clear();
                        mImgList.add("0");
                        mAdapter.setDataInfo(mImgList);
                        //跳转首页
                        AppManager.backHomeActivity();
                    }

                    @Override
                    public void failed(int errorCode, String failedMsg) {

                    }
                });

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; other request codes and cancelled results do
        // nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:

                    // The dialog stays up until the last upload of this batch reports back in
                    // uploadFiles.
                    mLoadingDialog.show();
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    uploadFiles(selectList);
                    break;
            }
        }
    }

    public void uploadFiles(List<LocalMedia> selectList) {
        for (LocalMedia media : selectList) {
            String path = "";
            // The type is lower-cased with Locale.US so the check does not vary with the device
            // language.
            if (media.getPictureType().toLowerCase(Locale.US).contains("image")) {
                // 图片
                path = media.getPath();
            } else {
                //其他类型
                path = media.getPath();
            }
            // Each path shows in the grid right away, before its upload has finished.
            mImgList.add(path);

            // The listener is set first: the upload reports to the one set when it starts.
            final String picture = path;
            AliyunOSSClientManager.getInstance().setOnUploadFile(new AliyunOSSClientManager.OnUploadFileListener() {
                @Override
                public void onListener(boolean isSuccess, int pictureId) {
                    uploadIndex++;
                    if (isSuccess && mImgList.contains(picture)) {
                        // A failed upload, or one of a picture removed meanwhile, adds no id.
                        uploadImgId.put(picture, pictureId);
                    }

                    // Compares against the batch just picked, counting failures too; with three
                    // pictures the third callback resets the counter and closes the dialog.
                    if (uploadIndex == selectList.size()) {
                        uploadIndex = 0;
                        //全部上传结束
                        cancelLoadDialog();
                    }

                }
            });
            AliyunOSSClientManager.getInstance().upLoadFile(path);
        }

        // Six entries means five pictures plus the placeholder, so the placeholder at index 0 is
        // dropped and no add cell remains.
        if (mImgList.size() >= 6) {
            mImgList.remove(0);
        }
        mAdapter.setDataInfo(mImgList);
    }
}
