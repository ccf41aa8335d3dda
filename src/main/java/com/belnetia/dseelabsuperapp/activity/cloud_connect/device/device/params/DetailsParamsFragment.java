/*
 * Shows one cloud-connected device's details (storage, IP, FPGA, bottom-plate and core version)
 * with pull-to-refresh, and lets the user start firmware upgrades. When the view is created,
 * initView binds the widgets and calls initData, which sends the three device requests and a
 * version check; a refresh repeats only the three device requests. Each response either fills the
 * labels or stores a Firmware or UpdateInfo object and shows or hides the matching upgrade icon.
 * Tapping a visible icon opens a confirm dialog built from the stored object, and confirming posts
 * an update request. Every request method assigns the shared mUrl and mParams fields just before
 * passing them to HttpManager2.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.params;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.event.DeviceEvent;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.Firmware;
import com.belnetia.dseelabsuperapp.model.info.UpdateInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint is silenced because the device is handed in through the constructor; it keeps it in the
 * arguments bundle, from which a page re-created through the no-argument constructor takes it.
 */
@SuppressLint("ValidFragment")
public class DetailsParamsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreate with no parent and returned by every onCreateView call, so the
     * same View object is reused.
     */
    private View view;
    /**
     * Must be non-null before initData runs, since every load and both upgrade dialogs read its
     * id.
     */
    private Device mDevice;

    //设备信息
    private TextView mCapacityText, mIpText;
    //FPGA
    private TextView mFpgaText;
    private RelativeLayout mFpgaLayout;
    //底板版本
    private TextView mBottomPlateVersionTv;
    private RelativeLayout mBottomPlateLayout;
    //版本
    private TextView mVersionText;
    //下拉刷新
    private SwipeRefreshLayout mRefreshLayout;
    //升级
    private ImageView mUpload1Img, mUpload2Img, mUpload3Img;

    //FPGA包- 对应image1
    private Firmware mFpgaFirmware;
    //底板包- 对应image2
    private Firmware mBottomBoardFirmware;
    //Core升级信息-对应image3
    private UpdateInfo mUpdateInfo;

    /**
     * Used when the page is re-created; onCreate then restores the device from the arguments
     * bundle.
     */
    public DetailsParamsFragment() {
    }

    /**
     * The device is kept both in the field and under the "device" key of the arguments, so it must
     * be Serializable.
     */
    public DetailsParamsFragment(Device device) {
        mDevice = device;
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist they replace whatever the constructor stored.
        if (getArguments() != null) mDevice = (Device) getArguments().getSerializable("device");
        // Inflating here rather than in onCreateView means onCreateView only binds and reloads the
        // same view.
        view = View.inflate(getActivity(), R.layout.device_params_view, null);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every onCreateView, so each time the view is created again the requests are sent
        // again.
        initView(view);
        return view;
    }

    /**
     * Widgets must be bound before initData, because the request callbacks and click handling
     * write to these fields.
     */
    public void initView(View view) {
        mCapacityText = view.findViewById(R.id.capacityText);
        mIpText = view.findViewById(R.id.ipText);

        mFpgaText = view.findViewById(R.id.fpgaText);
        mFpgaLayout = view.findViewById(R.id.fpgaLayout);

        mBottomPlateVersionTv = view.findViewById(R.id.bottomPlateVersionTv);
        mBottomPlateLayout = view.findViewById(R.id.bottomPlateLayout);

        mVersionText = view.findViewById(R.id.versionText);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        mUpload1Img = view.findViewById(R.id.upload1Img);
        mUpload2Img = view.findViewById(R.id.upload2Img);
        mUpload3Img = view.findViewById(R.id.upload3Img);

        mUpload1Img.setOnClickListener(this);
        mUpload2Img.setOnClickListener(this);
        mUpload3Img.setOnClickListener(this);

        initData();
    }

    /**
     * The version check is sent only from here, so the core icon is not re-checked on refresh.
     */
    public void initData() {
        this.loadDeviceDetail(mDevice.getId());
        loadFpgaVersion(mDevice.getId());
        loadBasicVersion(mDevice.getId());
        checkVersionCode();
        this.initRefreshView();
    }

    private void initRefreshView() {
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts a DeviceEvent on the event bus before reloading the three device requests.
                EventBusUtils.sendEvent(new DeviceEvent());
                DetailsParamsFragment.this.loadDeviceDetail(mDevice.getId());
                DetailsParamsFragment.this.loadFpgaVersion(mDevice.getId());
                DetailsParamsFragment.this.loadBasicVersion(mDevice.getId());
            }
        });
        // Posted so the spinner is switched on after the layout has been attached. It is switched
        // off by whichever of the three device loads ends first.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each icon maps to its stored object: icon 1 to the FPGA package, icon 2 to the
        // bottom-board package, icon 3 to the core update info.
        switch (v.getId()) {
            case R.id.upload1Img: //FPGA
                showUpdateDialog(mFpgaFirmware);
                break;
            case R.id.upload2Img: //底板
                showUpdateDialog(mBottomBoardFirmware);
                break;
            case R.id.upload3Img: //Core
                showUpdateCoreDialog(mUpdateInfo);
                break;
            default:
                break;
        }
    }

    //Core升级确认
    private void showUpdateCoreDialog(UpdateInfo updateInfo) {
        // Nothing happens when no update info or no version entry has arrived. The only caller
        // passes mUpdateInfo, so reading the field below gives the same object.
        if (updateInfo != null && updateInfo.getVersion() != null) {
            final UpdateInfo.VersionEntity softwaresEntity = mUpdateInfo.getVersion();
            StringBuffer buffer = new StringBuffer();
            // The message is the server comment, a full-width comma, then the not-suggested text,
            // e.g. "Fix A" becomes "Fix A，" followed by that string.
            buffer.append(softwaresEntity.getComment()).append("，").append(getString(R.string.dl_update_not_suggest));
            final TipsDialogFragment coreDialog = new TipsDialogFragment(getString(R.string.dl_alert_default_title), buffer.toString(),
                    getString(R.string.dl_cancel), getString(R.string.dl_update));
            coreDialog.showDialog(getActivity());
            coreDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    coreDialog.dismiss();
                }

                @Override
                public void onOk() {
                    coreDialog.dismiss();
                    // The language sent comes from the version entry, not from LanguageManager.
                    updateCoreRequest(mDevice.getId(), softwaresEntity.getLanguage());
                }
            });
        }
    }

    //Core升级请求
    private void updateCoreRequest(int deviceId, int language) {
        // The body is sent as JSON, e.g. device 42 gives {"deviceIds":[42],"language":n}.
        List<Integer> listPar = new ArrayList<>();
        listPar.add(deviceId);
        mUrl = "manage-platform/rest/v2/firmware/updateDevice";
        mParams = new HashMap<>();
        mParams.put("deviceIds", listPar);
        mParams.put("language", language);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_task_status_processing));
            }

            // A failure shows nothing to the user.
            @Override
            public void failed(int code, String description) {
            }
        });
    }

    /**
     * 底板升级   FPGA升级
     *
     * @param firmware 固件
     */
    private void showUpdateDialog(Firmware firmware) {
        // An icon tapped before its load succeeded, or after the server returned no firmware,
        // opens no dialog.
        if (firmware != null && firmware.getFirmware() != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(firmware.getFirmware().getComment()).append("，").append(getString(R.string.dl_update_not_suggest));
            final TipsDialogFragment fpgaDialog = new TipsDialogFragment(getString(R.string.dl_alert_default_title), buffer.toString(),
                    getString(R.string.dl_cancel), getString(R.string.dl_update));
            fpgaDialog.showDialog(getActivity());
            fpgaDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    fpgaDialog.dismiss();
                }

                @Override
                public void onOk() {
                    fpgaDialog.dismiss();
                    // The firmware id comes from the object captured when the dialog was built,
                    // not from the field at confirm time.
                    upFpgaAndBBoard(mDevice.getId(), firmware.getFirmware().getFirmwareId());
                }
            });
        }
    }

    //底板/FPGA升级请求
    private void upFpgaAndBBoard(int deviceId, int firwareId) {
        // For device 42 the path becomes manage-platform/rest/v2/firmware/42/updateDevices, and
        // the body carries {"deviceIds":[42],"id":firwareId}.
        mUrl = "manage-platform/rest/v2/firmware/ID/updateDevices".replace("ID", String.valueOf(deviceId));
        List<Integer> listPar = new ArrayList<>();
        listPar.add(deviceId);
        mParams = new HashMap<>();
        mParams.put("deviceIds", listPar);
        mParams.put("id", firwareId);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_task_status_processing));
            }

            @Override
            public void failed(int code, String description) {

            }
        });
    }

    /**
     * GET with no query parameters; the device id is only in the path.
     */
    private void loadDeviceDetail(int deviceId) {
        mUrl = "manage-platform/rest/v2/device/ID/playList".replace("ID", String.valueOf(deviceId));
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    // The spinner is cleared before parsing, so a parse error still stops it.
                    mRefreshLayout.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(responseInfo.data);
                    // Without a deviceInfo object the labels keep their old text; org.json's
                    // optString gives an empty string for a missing key.
                    JSONObject dataObject = jsonObject.optJSONObject("deviceInfo");
                    if (dataObject != null) {
                        String storage = dataObject.optString("storage");
                        String ip = dataObject.optString("ip");
                        String mcuVersion = dataObject.optString("mcuVersion");
                        String fpgaVersion = dataObject.optString("fpgaVersion");
                        String version = dataObject.optString("version");
                        mCapacityText.setText(storage);
                        mIpText.setText(ip);
                        mFpgaText.setText(fpgaVersion);
                        // The mcuVersion value is what the bottom-plate label shows.
                        mBottomPlateVersionTv.setText(mcuVersion);
                        mVersionText.setText(version);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String description) {
                // This is the only load whose failure shows a toast.
                mRefreshLayout.setRefreshing(false);
                ToastUtil.show(getString(R.string.dl_fetch_resource_error));
            }
        });
    }

    private void loadFpgaVersion(int deviceId) {
        // For device 42 this gives manage-platform/rest/v3/device/42/fpgaUpdate; the id is also
        // sent as a query parameter with the current language's descIndex.
        mUrl = String.format("manage-platform/rest/v3/device/%d/fpgaUpdate", deviceId);
        mParams = new HashMap<>();
        mParams.put("id", deviceId);
        mParams.put("language", LanguageManager.getInstance().getCurrentLanguage().descIndex);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    // Gson returns null for empty input, and ComparisonVersion then hides icon 1.
                    // If parsing throws, the field and the icon keep their previous state.
                    mFpgaFirmware = new Gson().fromJson(responseInfo.data, Firmware.class);
                    ComparisonVersion(1, mFpgaFirmware);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String description) {
                // On failure the previously stored FPGA package and icon state are kept.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    //版本检测
    private void checkVersionCode() {
        // Fills mUpdateInfo, which icon 3 reads; the platform and versionSerialNumber values are
        // sent as they stand.
        mUrl = "manage-platform/open/rest/v2_1/versions/check";
        mParams = new HashMap<>();
        mParams.put("platform", 2);
        mParams.put("versionSerialNumber", 1);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    mUpdateInfo = new Gson().fromJson(responseInfo.data, UpdateInfo.class);
                    // The icon shows for any parsed object, even one without a version entry, in
                    // which case tapping it does nothing.
                    if (mUpdateInfo != null) {
                        mUpload3Img.setVisibility(View.VISIBLE);
                    } else {
                        mUpload3Img.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String description) {
            }
        });
    }

    /**
     * Same flow as loadFpgaVersion but against motherboardUpdate, storing the bottom-board package
     * and updating icon 2.
     */
    private void loadBasicVersion(int deviceId) {
        mUrl = String.format("manage-platform/rest/v3/device/%d/motherboardUpdate", deviceId);
        mParams = new HashMap<>();
        mParams.put("id", deviceId);
        mParams.put("language", LanguageManager.getInstance().getCurrentLanguage().descIndex);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    mBottomBoardFirmware = new Gson().fromJson(responseInfo.data, Firmware.class);
                    ComparisonVersion(2, mBottomBoardFirmware);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String description) {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Type 1 drives icon 1 and type 2 drives icon 2; any other type changes nothing. The
     * visibility test matches the one in showUpdateDialog, so a visible icon opens a dialog when
     * tapped.
     */
    private void ComparisonVersion(int type, Firmware firmware) {
        if (type == 1) {
            if (firmware != null && firmware.getFirmware() != null) {
                mUpload1Img.setVisibility(View.VISIBLE);
            } else {
                mUpload1Img.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            if (firmware != null && firmware.getFirmware() != null) {
                mUpload2Img.setVisibility(View.VISIBLE);
            } else {
                mUpload2Img.setVisibility(View.GONE);
            }
        }
    }

}
