/*
 * Creates a device on the management platform from a serial, password, name and optional
 * description. As the serial is typed, each edit queries the platform for matching devices and
 * shows them in a list. Picking one fills the field and stops further queries by setting the
 * field's tag to true until the field is emptied. The step button checks the three required fields
 * and posts them as JSON. Status 1 sends a device-list refresh event and closes the screen; any
 * other status opens DeviceConnectCloudActivity with the serial.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.DeviceConnectCloudActivity;
import com.belnetia.dseelabsuperapp.adapter.DeviceNameListAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.result.DeviceResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建设备、添加设备
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddDeviceActivity";

    private EditText mDeviceTypeNumber, mDevicePsw, mDeviceName, mDeviceDesc;
    private Button mStepBtn;

    @Override
    public void initView() {
        setContentView(R.layout.add_device_view);
        mDeviceTypeNumber = findViewById(R.id.deviceTypeNumber);
        mDevicePsw = findViewById(R.id.devicePsw);
        mDeviceName = findViewById(R.id.deviceName);
        mDeviceDesc = findViewById(R.id.deviceDesc);
        mStepBtn = findViewById(R.id.stepBtn);
        mStepBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The tag holds a Boolean that is true once a serial was chosen from the list. It must be
        // set before any text change, because afterTextChanged casts it to boolean and a null tag
        // would throw.
        mDeviceTypeNumber.setTag(false);
        mDeviceTypeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String deviceNo = s.toString();
                // Only a fully emptied field resets the flag. Pick "A1" and nothing is queried;
                // delete to "A" and still nothing is queried; erase to empty, type "B", and a
                // query for B is sent.
                if (deviceNo.length() == 0) mDeviceTypeNumber.setTag(false);
                // While unflagged, each non-empty edit sends its own request.
                if (!(boolean) mDeviceTypeNumber.getTag() && !TextUtils.isEmpty(deviceNo)) {
                    getDeviceListRequest(deviceNo);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * 获取设备列表
     *
     * @param deviceNo 设备编号
     */
    private void getDeviceListRequest(String deviceNo) {
        // The typed serial is appended to the path as typed, and the query asks for page 1 with up
        // to 10 devices. mUrl and mParams are overwritten here, just as the create request in
        // onClick overwrites them.
        mUrl = "manage-platform/rest/v2/devices/" + deviceNo;
        mParams = new HashMap<>();
        mParams.put("pageNo", 1);
        mParams.put("pageSize", 10);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // Gson returns null for null or empty data, and a null result hides the list.
                DeviceResult deviceResult = new Gson().fromJson(responseInfo.data, DeviceResult.class);
                if (deviceResult != null) {
                    showDeviceList(true, deviceResult.getDevices());
                } else {
                    showDeviceList(false, null);
                }
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    /**
     * The list is hidden when isShow is false or the list is null or empty. Otherwise a new
     * adapter and click listener replace the earlier ones on each response.
     */
    private void showDeviceList(boolean isShow, List<Device> dataList) {
        ListView listView = findViewById(R.id.listView);
        if (isShow) {
            if (dataList == null || dataList.size() == 0) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                DeviceNameListAdapter listAdapter = new DeviceNameListAdapter(mContext, dataList, R.layout.device_name_list_item_view);
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The flag is set before setText because setText fires afterTextChanged at
                        // once, and the flag is what stops that programmatic change from sending
                        // another lookup.
                        String name = dataList.get(position).getDeviceSn();
                        mDeviceTypeNumber.setTag(true);
                        mDeviceTypeNumber.setText(name);
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            listView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stepBtn) {
            // Only the serial, password and name are required; an empty description is still sent,
            // as an empty string.
            String deviceSn = mDeviceTypeNumber.getText().toString();
            String deviceSsw = mDevicePsw.getText().toString();
            String deviceName = mDeviceName.getText().toString();
            String comment = mDeviceDesc.getText().toString();
            if (TextUtils.isEmpty(deviceSn)) {
                ToastUtil.show(getString(R.string.dl_input_device_sn));
                return;
            }
            if (TextUtils.isEmpty(deviceSsw)) {
                ToastUtil.show(getString(R.string.dl_input_device_password));
                return;
            }
            if (TextUtils.isEmpty(deviceName)) {
                ToastUtil.show(getString(R.string.dl_input_device_name));
                return;
            }
            // The create request is posted as a JSON body, with groupId fixed at 0.
            mUrl = "manage-platform/rest/v3/device";
            mParams = new HashMap<>();
            mParams.put("deviceSn", deviceSn);//设备编号
            mParams.put("devicePss", deviceSsw);//设备密码
            mParams.put("deviceName", deviceName);//设备名称
            mParams.put("comment", comment);//设备描述
            mParams.put("groupId", 0);
            HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void successful(ResponseInfo responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.data);
                        // optInt returns 0 when status is missing or not a number, so that case
                        // takes the else branch like any other value besides 1.
                        int status = object.optInt("status");
                        if (status == 1) {
                            // The refresh event goes out before finish, so any screen listening
                            // for REFRASH_DEVICE_LIST can reload its device list.
                            EventBusUtils.sendEvent(new Event(EventCode.REFRASH_DEVICE_LIST, null));
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            // For any status other than 1, the typed serial is passed as "name" so
                            // the cloud-connect steps show this device.
                            bundle.putString("name", deviceSn);
                            startActivitys(DeviceConnectCloudActivity.class, bundle);
                        }
                    } catch (Exception e) {
                        // If the response data cannot be parsed, the error is only logged and the
                        // user stays on this screen with no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int code, String msg) {

                }
            });
        }
    }
}
