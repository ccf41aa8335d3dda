/*
 * Owns the single command connection to a directly connected fan and turns each public call into a
 * framed request on it. Connecting, commands, reads and play-list file writes are queued on one
 * worker thread, so they run one at a time in call order and never interleave on the socket.
 * Uploads and the LAN search use their own threads. mClient is the shared state: a connect
 * replaces it, and any command exception closes it. File transfers open short extra connections to
 * its IP with the password stored at connect time. Results reach listeners through a main-thread
 * Handler.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.belnetia.dseelabsuperapp.core.socket.CmdHelper;
import com.belnetia.dseelabsuperapp.core.socket.SocketClient;
import com.belnetia.dseelabsuperapp.core.socket.SocketCmd;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.DCDeviceConfig;
import com.belnetia.dseelabsuperapp.model.info.SsdpDevice;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 直连设备管理：持有到一台风扇（全息风扇）的指令连接，所有直连操作都经过这里。
 *
 * 线路格式（core/socket 的 SocketClient、SocketCmd、CmdHelper 之上，本类约定，设备按此应答）：
 * <ul>
 * <li>连接：TCP SocketCmd.COMMAND_PORT。AP 模式（手机连着设备热点）设备就是 Wi-Fi 的网关
 *     （WifiManager.getDhcpInfo().gateway），不发密码；STA 模式（同一局域网）IP 来自搜索，
 *     连接后先发设备密码的字节（SocketClient 的握手），设备回 '1' 通过、'0' 拒绝（-2）并断开。
 *     STA 模式下未握手的连接，设备对每条指令都回失败。设备密码即热点密码（editDeviceHotSpotPsw）。
 *     AP 模式连接后发 Event(EventCode.DEVICE_CONNECT_CODE, 是否成功)。</li>
 * <li>指令：CmdHelper.getCommand(code, value) 的 6 字节 05 35 A4 code hi lo。应答固定 3 字节
 *     [code, 结果高字节, 结果低字节]，结果 1 成功、0 失败（SocketClient.sendControl 读取）。
 *     应答的 code 不是所发指令的（连接断开或错位）时断开连接，isConnectSuccess() 变为 false。</li>
 * <li>带参数的指令（sendTiming、sendWifi、sendBtAddress、editDeviceHotSpotPsw、calibrationTime）：
 *     value 为参数字节数，帧后紧跟参数：文本为 UTF-8，多个字段以 '\n' 连接；
 *     calibrationTime 为 8 字节毫秒时间（CmdHelper.longToByte）。</li>
 * <li>读取（sendControlCmd 的 kind 1、2、4 与 getDeviceStatus）：成功应答之后是 kind 字节的长度
 *     （大端，CmdHelper.byteToUnsignedInt / byte2ToUnsignedShort / byte4ToInt），再是该长度的内容
 *     （readToBytes，文本按 UTF-8）；长度为 0 时没有内容，失败应答之后也没有。长度宽度按指令固定：
 *     GetDeviceTime 1（文本），ReadShadowInfo 1（23 个遮帘字节），PlayListIndex 2（当前播放列表文件名），
 *     CurrentVideos / PlayListVideo 4（播放列表文本，每行 "name,size,times[,id],\r\n"），
 *     PlayListName 4（列表文件名以 '\n' 分隔），AllVideo 4（每行 "name;size;time\r\n"），
 *     ReadBlueToolsList 4（BtInfo 的 JSON 数组），设备状态 READ_DEVICE_STATUS 4（DCDeviceConfig 的 JSON）。</li>
 * <li>文件：每个文件一条新连接（同样的握手规则），SocketCmd.FILE_PORT 更新播放列表文件（updateFile），
 *     SocketCmd.FILE_PORT_2 上传素材（uploadFile，设备存入素材并追加到当前播放列表）。
 *     发送 getCommand(0, 文件名字节数) + 文件名(UTF-8) + 8 字节内容长度 + 内容，设备回 3 字节 [0, 0, 1/0]。</li>
 * <li>SocketCmd 没有的指令码由本类约定：见下方 CMD_* 常量。</li>
 * <li>搜索（getDeviceNameLists）：向 Wi-Fi 的广播地址（DhcpInfo 的 ipAddress 与 netmask 算出）的
 *     UDP COMMAND_PORT 发送文本 "SEARCH"，设备以自己的名字回复，发送方地址即设备 IP；
 *     收集 DISCOVERY_TIME 毫秒后经 EventBus 发出 List&lt;SsdpDevice&gt;。</li>
 * </ul>
 * 监听器都在主线程回调；网络操作在后台线程。失败时 OnDoingListener 的数据为 ""。
 */
public class DeviceManager {

    private static final String TAG = "DeviceManager";

    /*SocketCmd 之外约定的指令码*/
    private static final int CMD_DELETE_PLAY_LIST_VIDEO = 9;//删除当前播放列表的一项
    private static final int CMD_CLEAR_MATERIALS = 15;//清空素材
    private static final int CMD_READ_TIME = 16;//读取设备时间
    private static final int CMD_SET_TIME = 19;//校准设备时间
    private static final int CMD_READ_PLAY_LIST_NAMES = 25;//读取播放列表名称
    private static final int CMD_READ_PLAY_LIST_BY_INDEX = 26;//读取指定播放列表
    private static final int CMD_READ_MATERIALS = 27;//读取全部素材
    private static final int CMD_SET_4G_SWITCH = 28;//4G开关
    private static final int CMD_SET_HOT_SPOT_SWITCH = 29;//热点开关
    private static final int CMD_SET_HOT_SPOT_PASSWORD = 30;//修改热点（设备）密码

    /*搜索*/
    private static final String DISCOVERY_PROBE = "SEARCH";
    /**
     * Replies are collected for this many milliseconds after the single probe is sent.
     */
    private static final int DISCOVERY_TIME = 2000;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String DEVICE_NAME_PREFIX = "belnetia_";

    private static DeviceManager mInstance;

    /**
     * Every listener callback is posted through this handler, so UI code can touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /*指令连接上的操作依次执行*/
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because UI-thread calls such as isConnectSuccess and disConnect read or clear it
     * while the worker writes it; null means not connected.
     */
    private volatile SocketClient mClient;
    private String mDeviceName;
    /**
     * Password from the last successful connect, reused for the handshake of every file
     * connection; AP mode stores an empty string.
     */
    private String mPassword = "";
    private boolean isStaMode;

    /**
     * Synchronized so that two first calls can't create two managers, each with its own worker
     * thread and socket.
     */
    public static synchronized DeviceManager getmInstance() {
        if (mInstance == null) {
            mInstance = new DeviceManager();
        }
        return mInstance;
    }

    public enum SocketEnum {
        ApMode, StaMode
    }

    public enum CmdEnum {
        OpenDevice(SocketCmd.OPEN_DEVICE),
        ClostDevice(SocketCmd.CLOSE_DEVICE),
        LightAdjust(SocketCmd.SET_LIGHT),
        DeleteVideoListVideo(SocketCmd.DELETE_MATERIAL),
        EmptyCurrentPlayListVideos(SocketCmd.CLEAR_LIST),
        StartPlay(SocketCmd.RESUME_PLAY),
        StopPlay(SocketCmd.PAUSE_PLAY),
        PlayVideByPosition(SocketCmd.PLAY_VIDEO),
        DeleteCurrentPlayListVideo(CMD_DELETE_PLAY_LIST_VIDEO),
        CurrentVideos(SocketCmd.READ_PLAY_LIST),
        PlayListIndex(SocketCmd.READ_CURRENT_INDEX),
        CloseTiming(SocketCmd.CLOSE_TIMING),
        EmptyVideoListVideos(CMD_CLEAR_MATERIALS),
        GetDeviceTime(CMD_READ_TIME),
        AngleAdjust(SocketCmd.SET_ANGLE),
        VoiceAdjust(SocketCmd.SET_VOLUME),
        BreathingLamp(SocketCmd.SET_BREATH_SWITCH),
        AutoStart(SocketCmd.SET_STARTSELF_SWITCH),
        SetApMode(SocketCmd.SET_AP_MODE),
        PlayListName(CMD_READ_PLAY_LIST_NAMES),
        PlayListVideo(CMD_READ_PLAY_LIST_BY_INDEX),
        AllVideo(CMD_READ_MATERIALS),
        FourGSwitch(CMD_SET_4G_SWITCH),
        HotSpotSwitch(CMD_SET_HOT_SPOT_SWITCH),
        HorizentalOffSet(SocketCmd.SET_HORIZONTAL_OFFSET),
        VerticalOffSet(SocketCmd.SET_VERTICAL_OFFSET),
        ShadowMode(SocketCmd.SET_SHADER_MODE),
        ShadowWhiteBg(SocketCmd.SET_WHITE_BACKGROUND),
        InsideLength(SocketCmd.SET_INNER_LENGTH),
        Blurry(SocketCmd.SET_FUZZY_LENGTH),
        RightShadowAngle(SocketCmd.SET_RIGHT_ANGLE),
        RightShadowOffSet(SocketCmd.SET_RIGHT_DISTANCE),
        TopShadowAngle(SocketCmd.SET_TOP_ANGLE),
        TopShadowOffSet(SocketCmd.SET_TOP_DISTANCE),
        LeftShadowAngle(SocketCmd.SET_LEFT_ANGLE),
        LeftShadowOffSet(SocketCmd.SET_LEFT_DISTANCE),
        BottomShadowAngle(SocketCmd.SET_BOTTOM_ANGLE),
        BottomShadowOffSet(SocketCmd.SET_BOTTOM_DISTANCE),
        ReadShadowInfo(SocketCmd.READ_DEVICE_SHADER),
        ReadBlueToolsList(SocketCmd.READ_BLUETOOTH_LIST),
        SeverAreaSwitch(SocketCmd.SET_SERVER_TYPE),
        DeletePlayListByPosition(SocketCmd.DELETE_PLAY_LIST),
        UsePlayListByPosition(SocketCmd.USE_PLAY_LIST),
        SetPlayDuring(SocketCmd.SET_MATERIAL_INTERVAL),
        SpeedAdjust(SocketCmd.SET_MOTOR_SPEED),
        RemoteControlDisabled(SocketCmd.SET_REMOTE_CONTROL_SWITCH),
        SafeEmergencyStop(SocketCmd.SET_MOTOR_EMERGENCY);

        /**
         * The command code that sendCmd puts into the frame; several values come from this class's
         * CMD_* constants rather than SocketCmd.
         */
        private final int code;

        CmdEnum(int code) {
            this.code = code;
        }
    }

    public interface OnDoingListener {
        void onListener(boolean result, Object data);
    }

    public interface OnConnectListener {
        void onListener(SocketEnum socketEnum, String ip, String psw, int code);
    }

    public interface OnUploadListener {
        void onListener(boolean result, int percent);
    }

    /**
     * 检查名字是否是设备（Belnetia_型号_编号），是则记下设备名。
     * 已连着别的设备，或以另一种模式连着这台时，先断开。
     */
    public boolean checkConnectDevice(String name, boolean isSta) {
        // Case-insensitive prefix test: a name starting with the prefix in any letter case passes,
        // while null or any other name returns false and changes nothing.
        if (name == null || !name.regionMatches(true, 0, DEVICE_NAME_PREFIX, 0, DEVICE_NAME_PREFIX.length())) {
            return false;
        }
        // Switching to another device or another mode while connected drops the old link; the same
        // name in the same mode keeps it.
        if (isConnectSuccess() && (!name.equals(mDeviceName) || isSta != isStaMode)) {
            disConnect();
        }
        mDeviceName = name;
        return true;
    }

    /**
     * AP 模式：设备是当前 Wi-Fi 的网关，不需要密码。
     */
    public void createCmdSocket(OnConnectListener listener) {
        // The gateway lookup also runs on the worker, so it queues behind any command still
        // running.
        mExecutor.execute(() -> {
            String ip = null;
            Context context = getContext();
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
                if (dhcpInfo != null && dhcpInfo.gateway != 0) {
                    ip = Formatter.formatIpAddress(dhcpInfo.gateway);
                }
            }
            // -1 means no Wi-Fi gateway was found; otherwise the code is the connect result, where
            // 0 means connected.
            int code = ip == null ? -1 : connect(ip, "", false);
            EventBusUtils.sendEvent(new Event(EventCode.DEVICE_CONNECT_CODE, code == 0));
            String finalIp = ip;
            mHandler.post(() -> listener.onListener(SocketEnum.ApMode, finalIp, "", code));
        });
    }

    /**
     * STA 模式：ip 来自搜索，psw 作为握手发给设备。
     */
    public void createCmdSocket(String ip, String psw, OnConnectListener listener) {
        mExecutor.execute(() -> {
            int code = connect(ip, psw, true);
            mHandler.post(() -> listener.onListener(SocketEnum.StaMode, ip, psw, code));
        });
    }

    /*在指令线程上执行*/
    private int connect(String ip, String psw, boolean sta) {
        // The old connection is always closed first, so a failed attempt also leaves the manager
        // disconnected.
        closeClient();
        SocketClient client = new SocketClient();
        int[] result = {-1};
        client.connect(ip, psw, SocketCmd.COMMAND_PORT, SocketCmd.SOCKET_OUT_TIME, type -> result[0] = type);
        // The listener's type is kept in result[0]. Only 0 installs the client and records the
        // password and mode; any other value closes the new socket.
        if (result[0] == 0) {
            client.setIp(ip);
            mPassword = psw == null ? "" : psw;
            isStaMode = sta;
            mClient = client;
        } else {
            client.close();
        }
        LogUtils.i(TAG, "connect " + ip + " -> " + result[0]);
        return result[0];
    }

    public boolean isConnectSuccess() {
        // Reads the field once, so a concurrent disConnect can't null it between the check and the
        // call.
        SocketClient client = mClient;
        return client != null && client.isConnect();
    }

    public boolean isStaMode() {
        return isStaMode;
    }

    public void disConnect() {
        SocketClient client = mClient;
        // Cleared at once so that isConnectSuccess turns false immediately; the close itself is
        // queued, so it waits for any command already using the socket.
        mClient = null;
        if (client != null) {
            mExecutor.execute(client::close);
        }
    }

    /**
     * Synchronous counterpart for use on the worker thread, called from connect and after a failed
     * command.
     */
    private void closeClient() {
        SocketClient client = mClient;
        mClient = null;
        if (client != null) {
            client.close();
        }
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public String getDeviceWifiName() {
        return mDeviceName;
    }

    public String getDeviceIPAddr() {
        SocketClient client = mClient;
        return client == null ? "" : client.getIp();
    }

    /**
     * kind 0：普通指令；1、2、4：应答内容前长度的字节数。ReadShadowInfo 得到 byte[]，其余读取得到 String。
     */
    public void sendControlCmd(CmdEnum cmd, int value, int kind, OnDoingListener listener) {
        // Success data is null for kind 0, a byte[] for ReadShadowInfo, and the UTF-8 text
        // otherwise. Failure, including not connected, gives "". An empty reply also gives "" but
        // with result true, so callers must check result, not data.
        mExecutor.execute(() -> {
            Object data = "";
            boolean ok = false;
            try {
                // The client is read once, so the send and the following read use the same
                // connection even if mClient is replaced meanwhile.
                SocketClient client = mClient;
                if (sendCmd(client, cmd.code, value, null)) {
                    if (kind == 0) {
                        data = null;
                    } else if (cmd == CmdEnum.ReadShadowInfo) {
                        data = readBytes(client, kind);
                    } else {
                        data = new String(readBytes(client, kind), UTF_8);
                    }
                    ok = true;
                }
            } catch (Exception e) {
                // Any exception, such as a reply carrying another code, closes the connection.
                failed(cmd.name(), e);
            }
            post(listener, ok, data);
        });
    }

    /**
     * 设备状态：READ_DEVICE_STATUS，4 字节长度 + DCDeviceConfig 的 JSON。
     */
    public void getDeviceStatus(OnDoingListener listener) {
        mExecutor.execute(() -> {
            Object data = "";
            boolean ok = false;
            try {
                SocketClient client = mClient;
                if (sendCmd(client, SocketCmd.READ_DEVICE_STATUS, 0, null)) {
                    // A JSON parse error is caught like a socket error and also closes the
                    // connection.
                    data = new Gson().fromJson(new String(readBytes(client, 4), UTF_8), DCDeviceConfig.class);
                    ok = true;
                }
            } catch (Exception e) {
                failed("status", e);
            }
            post(listener, ok, data);
        });
    }

    /**
     * 定时开关机，时间 "HH:mm:ss"。
     */
    public void sendTiming(String startTime, String endTime, OnDoingListener listener) {
        sendText(SocketCmd.SET_TIMING, listener, startTime, endTime);
    }

    /**
     * 用手机的当前时间校准设备时间。
     */
    public void calibrationTime(OnDoingListener listener) {
        // The payload is the 8 bytes of the phone's current epoch milliseconds, so the value sent
        // in the frame is 8.
        sendPayload(CMD_SET_TIME, CmdHelper.longToByte(System.currentTimeMillis()), listener);
    }

    public void editDeviceHotSpotPsw(String psw, OnDoingListener listener) {
        sendText(CMD_SET_HOT_SPOT_PASSWORD, listener, psw);
    }

    public void sendBtAddress(String address, OnDoingListener listener) {
        sendText(SocketCmd.CONNECT_TO_BLUETOOTH, listener, address);
    }

    /**
     * 让设备连接到指定 Wi-Fi（STA 模式），cmd 为 SocketCmd.SET_NET_MODE。
     */
    public void sendWifi(byte cmd, String ssid, String psw, OnDoingListener listener) {
        // Masks the byte to 0..255, so a command byte with the high bit set is not sign-extended
        // into a negative code.
        sendText(cmd & 0xFF, listener, ssid, psw);
    }

    private void sendText(int code, OnDoingListener listener, String... fields) {
        // Fields are joined with a newline: ssid "home" and password "pw123" give the 10 bytes
        // home\npw123, so value is 10.
        sendPayload(code, TextUtils.join("\n", fields).getBytes(UTF_8), listener);
    }

    private void sendPayload(int code, byte[] payload, OnDoingListener listener) {
        mExecutor.execute(() -> {
            boolean ok = false;
            try {
                // mClient is read when the task runs, so a call made before connecting fails with
                // result false; success reports null data and failure reports "".
                ok = sendCmd(mClient, code, payload.length, payload);
            } catch (Exception e) {
                failed("cmd " + code, e);
            }
            post(listener, ok, ok ? null : "");
        });
    }

    /**
     * 写播放列表文件（name 例如 "list.txt"），content 为空则新建或清空。
     */
    public void updateFile(String name, String content, OnDoingListener listener) {
        mExecutor.execute(() -> {
            boolean ok = false;
            try {
                // A null content throws here and is reported as failure; the command connection is
                // left untouched because file errors do not call failed.
                byte[] bytes = content.getBytes(UTF_8);
                ok = sendFile(SocketCmd.FILE_PORT, name, bytes.length, new ByteArrayInputStream(bytes), null);
            } catch (Exception e) {
                LogUtils.e(TAG, "updateFile " + name + ": " + e);
            }
            post(listener, ok, ok ? null : "");
        });
    }

    /**
     * 上传素材文件，进度 0-100，设备确认后才报 100。
     */
    public void uploadFile(String path, OnUploadListener listener) {
        // Runs on its own thread rather than the command queue, so a long upload does not hold up
        // commands; it uses its own file connection.
        new Thread(() -> {
            boolean ok = false;
            int[] percent = {0};
            try {
                File file = new File(path);
                try (InputStream in = new FileInputStream(file)) {
                    ok = sendFile(SocketCmd.FILE_PORT_2, file.getName(), file.length(), in, p -> {
                        // Only changes of percentage are posted. Example: a 20000-byte file
                        // reports 40 once after the first 8192-byte chunk.
                        if (p != percent[0]) {
                            percent[0] = p;
                            mHandler.post(() -> listener.onListener(true, p));
                        }
                    });
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "uploadFile " + path + ": " + e);
            }
            boolean result = ok;
            int last = percent[0];
            // Final callback: 100 only when the device confirmed; on failure, the last percentage
            // seen, with result false.
            mHandler.post(() -> listener.onListener(result, result ? 100 : last));
        }).start();
    }

    private interface Progress {
        void on(int percent);
    }

    /**
     * Returns false without connecting when there is no command connection. Otherwise the file
     * goes to that connection's IP using the stored password, and the extra socket is always
     * closed.
     */
    private boolean sendFile(int port, String name, long length, InputStream in, Progress progress) throws Exception {
        SocketClient current = mClient;
        if (current == null) return false;
        SocketClient client = new SocketClient();
        int[] result = {-1};
        client.connect(current.getIp(), mPassword, port, SocketCmd.SOCKET_OUT_TIME, type -> result[0] = type);
        try {
            if (result[0] != 0) return false;
            byte[] nameBytes = name.getBytes(UTF_8);
            DataOutputStream out = client.getDataOutputStream();
            out.write(CmdHelper.getCommand((byte) 0, nameBytes.length));
            out.write(nameBytes);
            out.write(CmdHelper.longToByte(length));
            byte[] buffer = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sent += n;
                // Capped at 99 so that 100 is left for the device's reply; an empty file reports
                // no progress.
                if (progress != null && length > 0) progress.on((int) Math.min(99, sent * 100 / length));
            }
            out.flush();
            byte[] reply = client.read(3);
            // Accepted only when the 3-byte reply is [0, 0, 1]; any other bytes, or a null reply,
            // count as failure.
            return reply != null && reply[0] == 0 && CmdHelper.byte2ToUnsignedShort(reply, 1) == 1;
        } finally {
            client.close();
        }
    }

    /*发送指令帧（和参数），应答 [code, 结果] 结果为 1 时返回 true；未连接返回 false*/
    private boolean sendCmd(SocketClient client, int code, int value, byte[] payload) throws Exception {
        if (client == null || !client.isConnect()) return false;
        // Casting to byte keeps only the low 8 bits of the code, which is why the reply check
        // masks with 0xFF.
        byte[] frame = CmdHelper.getCommand((byte) code, value);
        if (payload != null) {
            // The frame and its parameters are joined into one array and handed to sendControl
            // together.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            bout.write(frame);
            bout.write(payload);
            frame = bout.toByteArray();
        }
        byte[] reply = client.sendControl(frame);
        // 应答不是这条指令的（连接已断或错位），按连接出错处理
        if (reply == null || CmdHelper.byteToUnsignedInt(reply[0]) != (code & 0xFF)) {
            throw new IOException("no reply to " + code);
        }
        // Any result other than 1, including 0, is a plain failure that keeps the connection open.
        return CmdHelper.byte2ToUnsignedShort(reply, 1) == 1;
    }

    /*kind 字节的长度 + 内容*/
    private byte[] readBytes(SocketClient client, int kind) throws Exception {
        // kind is the width of the big-endian length: 1 allows up to 255 bytes of content, 2 up to
        // 65535, and any other kind is read as 4 bytes.
        byte[] head = client.read(kind);
        int length;
        if (kind == 1) {
            length = CmdHelper.byteToUnsignedInt(head[0]);
        } else if (kind == 2) {
            length = CmdHelper.byte2ToUnsignedShort(head);
        } else {
            length = CmdHelper.byte4ToInt(head, 0);
        }
        // A zero length reads nothing further, so the next reply on the socket is not consumed.
        if (length == 0) return new byte[0];
        return client.readToBytes(length);
    }

    /*指令连接出错后不再可信，断开*/
    private void failed(String what, Exception e) {
        LogUtils.e(TAG, what + ": " + e);
        // After an error, the position in the reply stream is unknown and later commands could
        // read stale bytes; closing makes them return false until a reconnect.
        closeClient();
    }

    private void post(OnDoingListener listener, boolean ok, Object data) {
        mHandler.post(() -> listener.onListener(ok, data));
    }

    /**
     * 搜索局域网内的设备，结果经 EventBus 发出 List&lt;SsdpDevice&gt;（可能为空）。
     */
    public void getDeviceNameLists() {
        new Thread(() -> {
            List<SsdpDevice> devices = new ArrayList<>();
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                byte[] probe = DISCOVERY_PROBE.getBytes(UTF_8);
                // One probe only; devices that miss it are not found in this round.
                socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(getBroadcastAddress()), SocketCmd.COMMAND_PORT));
                long end = System.currentTimeMillis() + DISCOVERY_TIME;
                byte[] buffer = new byte[256];
                while (System.currentTimeMillis() < end) {
                    // The timeout is set to the time left, at least 1 ms because 0 would mean wait
                    // forever, so the loop ends near DISCOVERY_TIME.
                    socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    SsdpDevice device = new SsdpDevice();
                    // The whole datagram is the device name; anything past 256 bytes is cut off by
                    // the buffer.
                    device.name = new String(packet.getData(), 0, packet.getLength(), UTF_8);
                    device.ip = packet.getAddress().getHostAddress();
                    // Duplicates are matched by sender IP, so a device that answers twice keeps
                    // the first name it sent.
                    boolean known = false;
                    for (SsdpDevice d : devices) {
                        known |= d.ip.equals(device.ip);
                    }
                    if (!known) devices.add(device);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "search: " + e);
            }
            // Sent even after an error, with whatever was collected, so listeners always get an
            // answer.
            EventBusUtils.sendEvent(devices);
        }).start();
    }

    /*Wi-Fi 的广播地址；不知道时用 255.255.255.255*/
    private String getBroadcastAddress() {
        Context context = getContext();
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
                return Formatter.formatIpAddress((dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask);
            }
        }
        return "255.255.255.255";
    }

    /*getmInstance() 不带 Context：取应用的 Context*/
    private static Context getContext() {
        try {
            // Reads the current Application through ActivityThread by reflection, since the
            // singleton holds no Context; any failure returns null, and callers fall back.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
