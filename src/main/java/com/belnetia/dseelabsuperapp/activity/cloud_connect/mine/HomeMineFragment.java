/*
 * Builds the "mine" tab: it inflates the layout, makes this fragment the one click listener for
 * every tappable row, and refreshes the coin balance and display name each time the fragment
 * resumes. The static Url.mStoreVisible flag picks one of two user-profile endpoints, and when the
 * flag is false it also hides the store-related sections. HttpManager2 listener callbacks write
 * results straight into the views found in initView, so onCreateView must run before onResume
 * sends the requests. A click opens another activity, shows a tip dialog, asks for camera
 * permission, or switches the Unity helper into "3dTool" mode, asking the user to confirm first
 * when another mode is active.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting.SettingsActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.dialog.DialogTipUtils;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.model.info.UserInfo2;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.widget.UserItem;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One instance is both the screen and the OnClickListener for all of its rows, and onClick tells
 * the rows apart by view id.
 */
@SuppressLint("ValidFragment")
public class HomeMineFragment extends BaseFragment implements View.OnClickListener
{
    private ImageButton mSettingBtn;
    private LinearLayout mMineDataLayout;
    private ImageView mNewsImgBtn;
    /**
     * Root of the inflated layout, kept so that initData can look up the sections to hide on every
     * resume.
     */
    private View mView;
    private ImageView mHeadImg;
    private TextView mNameTv;
    private TextView mMoneyTv;
    private TextView mTopUpTv;
    private LinearLayout mServerOrderLayout;
    private LinearLayout mCreationOrderLayout;
    private LinearLayout mExpantionOrderLayout;
    private LinearLayout mMallOrderLayout;
    private LinearLayout mPurchasedMaterialLayout;
    private UserItem mHelper3dView;
    private UserItem mUserFeedbackView;
    private UserItem mShootToolsView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.tab_mine_view, null);
        initView(mView);
        return mView;
    }

    // Without the store, hide recharge, orders, feedback and data sections
    public void initData()
    {
        // Visibility is only ever set to GONE here and never back to VISIBLE; a false flag also
        // routes the profile request to the manage-platform endpoint.
        if (!Url.mStoreVisible)
        {
            mView.findViewById(R.id.rechargeLayout).setVisibility(View.GONE);
            mView.findViewById(R.id.mineOrderLayout).setVisibility(View.GONE);
            mView.findViewById(R.id.userFeedbackView).setVisibility(View.GONE);
            mView.findViewById(R.id.mineDataParentLayout).setVisibility(View.GONE);
            userInfoRequest();
        } else
        {
            userInfoRequest2();
        }
    }

    private void initView(View view)
    {


        mNewsImgBtn = view.findViewById(R.id.newsImgBtn);
        mNewsImgBtn.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the layout while it can't be seen or tapped, so
        // the newsImgBtn case in onClick is not reached while it stays this way.
        mNewsImgBtn.setVisibility(View.INVISIBLE);

        mSettingBtn = view.findViewById(R.id.settingBtn);
        mSettingBtn.setOnClickListener(this);

        mHeadImg = view.findViewById(R.id.headImg);
        mNameTv = view.findViewById(R.id.nameTv);
        mMoneyTv = view.findViewById(R.id.moneyTv);
        mTopUpTv = view.findViewById(R.id.topUpTv);

        mTopUpTv.setOnClickListener(this);


        mMallOrderLayout = view.findViewById(R.id.mallOrderLayout);
        mMallOrderLayout.setOnClickListener(this);

        mCreationOrderLayout = view.findViewById(R.id.creationOrderLayout);
        mCreationOrderLayout.setOnClickListener(this);
        mServerOrderLayout = view.findViewById(R.id.serverOrderLayout);
        mServerOrderLayout.setOnClickListener(this);
        mExpantionOrderLayout = view.findViewById(R.id.expantionOrderLayout);
        mExpantionOrderLayout.setOnClickListener(this);

        mMineDataLayout = view.findViewById(R.id.mineDataLayout);
        mMineDataLayout.setOnClickListener(this);

        mPurchasedMaterialLayout = view.findViewById(R.id.purchasedMaterialLayout);
        mPurchasedMaterialLayout.setOnClickListener(this);

        mShootToolsView = view.findViewById(R.id.shootToolsView);
        mShootToolsView.setOnClickListener(this);

        mHelper3dView = view.findViewById(R.id.helper3dView);
        mHelper3dView.setOnClickListener(this);

        mUserFeedbackView = view.findViewById(R.id.userFeedbackView);
        mUserFeedbackView.setOnClickListener(this);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The balance is requested on every resume whatever the store flag, before initData picks
        // the profile endpoint; both requests are asynchronous, so their callbacks may arrive in
        // either order.
        balanceRequest();
        initData();
    }

    private void balanceRequest()
    {
        // mUrl is a shared field that each request method overwrites, but its current value is
        // passed to doGetRequest at the moment of the call, so a later overwrite doesn't change a
        // request already made.
        mUrl = "juri/rest/v1/cloudCurrency/user/balance";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner()
        {
            @Override
            public void successful(ResponseInfo info)
            {
                try
                {
                    JSONObject object = new JSONObject(info.data);
                    // optDouble returns NaN instead of throwing when "cloudCurrency" is absent or
                    // not numeric, so the text is still set in that case.
                    double balance = object.optDouble("cloudCurrency");
                    // The raw amount is divided by 100 before formatting and then prefixed with
                    // the coin label; for example 1234 is passed to MoneyUtils.getMoney as 12.34.
                    mMoneyTv.setText(getString(R.string.dl_belnetia_coin) + "：" + MoneyUtils.getMoney(balance / 100));
                } catch (Exception e)
                {
                    // Data that can't be parsed is only logged, and the balance text keeps what it
                    // showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg)
            {
            }
        });
    }

    private void userInfoRequest2()
    {
        mUrl = "juri/rest/v1/user";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner()
        {
            @Override
            public void successful(ResponseInfo info)
            {
                try
                {
                    UserInfo2 userInfo2 = new Gson().fromJson(info.data, UserInfo2.class);
                    // Falls back to the username when the nickname is null or empty, since
                    // TextUtils.isEmpty treats both alike.
                    String nickName = TextUtils.isEmpty(userInfo2.getNickname()) ? userInfo2.getUsername() : userInfo2.getNickname();
                    mNameTv.setText(nickName);
                    // The avatar is loaded only when a URL is present, with the headsculpture
                    // drawable passed as the displayer's default image; otherwise the head image
                    // keeps what it had.
                    if (!TextUtils.isEmpty(userInfo2.getAvatar()))
                        ImageLoaderUtils.displayImage(userInfo2.getAvatar(), mHeadImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_headsculpture, 100));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg)
            {
            }
        });
    }

    private void userInfoRequest()
    {
        mUrl = "manage-platform/rest/v2/user";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner()
        {
            @Override
            public void successful(ResponseInfo info)
            {
                try
                {
                    UserInfo userInfo = new Gson().fromJson(info.data, UserInfo.class);
                    // If getUser() returns null, the NullPointerException is caught below and the
                    // name stays unchanged; this endpoint never touches the avatar.
                    if (TextUtils.isEmpty(userInfo.getUser().getNickName()))
                    {
                        String userName = userInfo.getUser().getUserName();
                        mNameTv.setText(userName);
                    } else
                    {
                        String nickName = userInfo.getUser().getNickName();
                        mNameTv.setText(nickName);

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg)
            {
            }
        });
    }

    /**
     * Marks the method for API 23 and up, to match the runtime-permission calls in the camera
     * case.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.newsImgBtn:
                startActivitys(MineNewsActivity.class, null);
                break;

            case R.id.mallOrderLayout:
                startActivitys(OrderStoreActivity.class, null);
                break;

            case R.id.creationOrderLayout:
                // The three order rows only show the DialogTipUtils tip dialog and open nothing.
                DialogTipUtils.tipDialog(mContext);


                break;
            case R.id.serverOrderLayout:
                DialogTipUtils.tipDialog(mContext);

                break;
            case R.id.expantionOrderLayout:
                DialogTipUtils.tipDialog(mContext);

                break;
            case R.id.mineDataLayout:

                startActivitys(MineDataActivity.class, null);
                break;
            case R.id.topUpTv:
                startActivitys(RechargeActivity.class, null);
                break;
            case R.id.purchasedMaterialLayout:
                startActivitys(MineMaterialActivity.class, null);
                break;
            case R.id.shootToolsView:
                // Without the camera permission it is requested with request code 0, and the
                // recorder is not opened on this tap; a later tap after the user grants it takes
                // the first branch.
                if (PermissionUtils.checkPermission(mContext, PermissionUtils.CAMERA_PERMISSION))
                    startActivitys(VideoRecorderActivity.class, null);
                else
                    PermissionUtils.applyPermission(mContext, 0, PermissionUtils.CAMERA_PERMISSION);
                break;
            case R.id.helper3dView:
                into3dMaker();
                break;
            case R.id.settingBtn:
                startActivitys(SettingsActivity.class, null);
                break;
            case R.id.userFeedbackView:
                startActivitys(UserFeedBackActivity.class, null);
                break;
            default:
                break;
        }
    }

    private void into3dMaker()
    {
        // Four cases on the current mode: null or empty and "3dTool" start the maker at once,
        // while "template" and any other value first show a confirm dialog naming the mode being
        // left; for example "template" fills {mode} with the template mode name, and only onOk
        // starts the maker.
        if (TextUtils.isEmpty(UnityPresentHelper.getInstance().getCurrentMode()))
        {
            // Every start first resets the helper data to mode "3dTool" with -1 and an empty
            // string, then casts the host to BaseActivity, so a host of any other type makes the
            // cast throw ClassCastException.
            UnityPresentHelper.getInstance().setCurrentUnityData("3dTool",-1,"");
            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext,true);
        }
        else if (UnityPresentHelper.getInstance().getCurrentMode().equals("template"))
        {
            // String.replace swaps every literal "{mode}" in the confirm text for the mode name.
            String msg = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}",getString(R.string.dl_unity_mode_name_template));
            String cancelText = getString(R.string.dl_cancel);
            String okText = getString(R.string.dl_confirm);
            TipsDialogFragment dialogFragment = new TipsDialogFragment(msg,cancelText,okText);
            dialogFragment.showDialog(mContext);
            // The listener is attached right after showing; cancelling only dismisses, so the
            // current mode is left as it was.
            dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener()
            {
                @Override
                public void onCancel()
                {
                    dialogFragment.dismiss();
                }

                @Override
                public void onOk()
                {
                    dialogFragment.dismiss();
                    UnityPresentHelper.getInstance().setCurrentUnityData("3dTool",-1,"");
                    UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext,true);
                }
            });

        }
        else if (UnityPresentHelper.getInstance().getCurrentMode().equals("3dTool"))
        {
            // Already in "3dTool" mode, so no confirmation is asked, though the data is still
            // reset before the restart.
            UnityPresentHelper.getInstance().setCurrentUnityData("3dTool",-1,"");
            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext,true);
        }
        else
        {
            // Any other non-empty mode is named with the free-mode string in the same confirm
            // text.
            String msg = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}",getString(R.string.dl_unity_mode_name_free));
            String cancelText = getString(R.string.dl_cancel);
            String okText = getString(R.string.dl_confirm);
            TipsDialogFragment dialogFragment = new TipsDialogFragment(msg,cancelText,okText);
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener()
            {
                @Override
                public void onCancel()
                {
                    dialogFragment.dismiss();
                }

                @Override
                public void onOk()
                {
                    // Dismisses before switching, in the same order as the template branch.
                    dialogFragment.dismiss();
                    UnityPresentHelper.getInstance().setCurrentUnityData("3dTool",-1,"");
                    UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext,true);
                }
            });
        }
    }



}
