/*
 * Stand-in for the fan device (the holographic fan that the app drives in direct-connect mode; a device,
 * so not rebuilt): a small TCP server on this machine speaking what manager.DeviceManager speaks
 * (see the comment at the top of DeviceManager): the SocketCmd ports and codes, CmdHelper's 6-byte
 * frames, SocketClient's password handshake and 3-byte replies, length-prefixed read payloads, file
 * updates on FILE_PORT, uploads on FILE_PORT_2, and discovery over UDP on COMMAND_PORT. It keeps its
 * state in memory and answers every read from that state.
 * A run points the app at it: in AP mode through the Wi-Fi's DHCP gateway (127.0.0.1; under Robolectric
 * ShadowWifiManager.setDhcpInfo), in STA mode through its discovery answer (sent from 127.0.0.1).
 * Once it joins a Wi-Fi (SET_NET_MODE) it reaches the cloud: its record on the cloud stand-in (DeviceApi,
 * SN = the fan's name) shows online. A run adds videos with addVideo and reads playList, status, shadow, network.
 */
package standin;

import com.belnetia.dseelabsuperapp.core.socket.SocketCmd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FanDevice {

    /* codes DeviceManager adds to SocketCmd's */
    static final int DELETE_PLAY_LIST_VIDEO = 9, CLEAR_MATERIALS = 15, READ_TIME = 16, SET_TIME = 19,
            READ_PLAY_LIST_NAMES = 25, READ_PLAY_LIST_BY_INDEX = 26, READ_MATERIALS = 27, SET_4G = 28,
            SET_HOT_SPOT = 29, SET_PASSWORD = 30;
    /* where each shadow setting (codes 32..45) sits in the 23 shadow bytes; a width is the gap to the next */
    private static final int[] SHADOW_OFFSETS = {0, 1, 2, 3, 4, 6, 7, 9, 11, 13, 15, 17, 19, 21, 23};
    private static final long CAPACITY = 8L << 30;
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final String name;
    private String password;
    private boolean staMode;
    private String wifiSsid = "";

    private boolean on = true, playing = true;
    private final LinkedHashMap<String, String> playLists = new LinkedHashMap<>();
    private String currentList = "list.txt";
    private int currentIndex;
    private final LinkedHashMap<String, byte[]> materials = new LinkedHashMap<>();
    private final Map<String, String> materialTimes = new LinkedHashMap<>();
    private final byte[] shadow = new byte[23];
    private int light = 80, volume = 50, angle, speed, materialDuring = 5, severArea, autoStart,
            healthSwitch, remoteControl = 1, safeStop, fourG, hotSpot = 1;
    private boolean timing;
    private String startTime = "09:00:00", endTime = "23:00:00";
    /* the fan's clock starts at 2000-01-01 00:00:00 (no RTC) until the app calibrates it */
    private long clockOffset = 946684800000L - System.currentTimeMillis();
    private final LinkedHashMap<String, String> bluetooth = new LinkedHashMap<>();
    private String bluetoothConnected;

    private final List<Closeable> open = new ArrayList<>();
    private final List<Thread> listeners = new ArrayList<>();

    public FanDevice(String name, String password, boolean staMode) {
        this.name = name;
        this.password = password;
        this.staMode = staMode;
        playLists.put(currentList, "");
        bluetooth.put("00:1A:7D:DA:71:11", "Speaker_1");
        bluetooth.put("00:1A:7D:DA:71:12", "Speaker_2");
        setShadow(SocketCmd.SET_HORIZONTAL_OFFSET, 128);
        setShadow(SocketCmd.SET_VERTICAL_OFFSET, 128);
        setShadow(SocketCmd.SET_RIGHT_DISTANCE, 360);
        setShadow(SocketCmd.SET_TOP_ANGLE, 512);
        setShadow(SocketCmd.SET_TOP_DISTANCE, 360);
        setShadow(SocketCmd.SET_LEFT_ANGLE, 1024);
        setShadow(SocketCmd.SET_LEFT_DISTANCE, 360);
        setShadow(SocketCmd.SET_BOTTOM_ANGLE, 1536);
        setShadow(SocketCmd.SET_BOTTOM_DISTANCE, 360);
    }

    public void start() throws IOException {
        try {
            listen(SocketCmd.COMMAND_PORT, this::serveCommands);
            listen(SocketCmd.FILE_PORT, s -> serveFile(s, false));
            listen(SocketCmd.FILE_PORT_2, s -> serveFile(s, true));
        } catch (IOException e) {
            stop(); // nothing half started stays bound
            throw e;
        }
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(SocketCmd.COMMAND_PORT));
        track(udp);
        listeners.add(thread(() -> {
            byte[] buffer = new byte[256];
            while (!udp.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if ("SEARCH".equals(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8))) {
                    byte[] answer = name.getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        }));
    }

    public void stop() {
        synchronized (open) {
            for (Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }
        // a closed socket lets go of its port once the thread blocked on it has left: wait for that
        for (Thread t : listeners) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        listeners.clear();
    }

    private interface Job {
        void run() throws Exception;
    }

    private interface Connection {
        void serve(Socket socket) throws Exception;
    }

    private Thread thread(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // socket closed
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void track(Closeable c) {
        synchronized (open) {
            open.add(c);
        }
    }

    private void listen(int port, Connection connection) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        track(server);
        listeners.add(thread(() -> {
            while (true) {
                Socket socket = server.accept();
                track(socket);
                thread(() -> {
                    try (Socket s = socket) {
                        connection.serve(s);
                    }
                });
            }
        }));
    }

    /**
     * Reads up to the next frame: a first byte other than 0x05 starts the password handshake
     * (answered '1' or '0', and a wrong password ends the connection). Returns the 6-byte frame, or
     * null when the connection is over.
     */
    private byte[] nextFrame(DataInputStream in, OutputStream out, boolean[] authed) throws IOException {
        while (true) {
            int first = in.read();
            if (first == -1) return null;
            if (first != 0x05) {
                byte[] rest = new byte[in.available()];
                in.readFully(rest);
                String sent = (char) first + new String(rest, StandardCharsets.UTF_8);
                synchronized (this) {
                    authed[0] = sent.equals(password);
                }
                out.write(authed[0] ? '1' : '0');
                out.flush();
                if (!authed[0]) return null;
                continue;
            }
            byte[] frame = new byte[6];
            frame[0] = 0x05;
            in.readFully(frame, 1, 5);
            return frame;
        }
    }

    private void serveCommands(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        boolean needsPassword;
        synchronized (this) {
            needsPassword = staMode;
        }
        boolean[] authed = {false};
        byte[] frame;
        while ((frame = nextFrame(in, out, authed)) != null) {
            int code = frame[3] & 0xFF;
            int value = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
            byte[] payload = new byte[0];
            if (code == SocketCmd.SET_TIMING || code == SocketCmd.SET_NET_MODE || code == SET_TIME
                    || code == SET_PASSWORD || code == SocketCmd.CONNECT_TO_BLUETOOTH) {
                payload = new byte[value];
                in.readFully(payload);
            }
            Reply reply = new Reply(code);
            if (authed[0] || !needsPassword) {
                synchronized (this) {
                    handle(code, value, payload, reply);
                }
            }
            out.write(reply.bytes());
            out.flush();
        }
    }

    private void serveFile(Socket socket, boolean upload) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        boolean needsPassword;
        synchronized (this) {
            needsPassword = staMode;
        }
        boolean[] authed = {false};
        byte[] frame = nextFrame(in, out, authed);
        if (frame == null) return;
        Reply reply = new Reply(0);
        if (frame[3] == 0 && (authed[0] || !needsPassword)) {
            byte[] fileName = new byte[((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF)];
            in.readFully(fileName);
            byte[] content = new byte[(int) in.readLong()];
            in.readFully(content);
            String file = new String(fileName, StandardCharsets.UTF_8);
            synchronized (this) {
                if (upload) {
                    materials.put(file, content);
                    materialTimes.put(file, now());
                    if (!names(playLists.get(currentList)).contains(file)) {
                        playLists.put(currentList, playLists.get(currentList) + file + "," + content.length + ",1,\r\n");
                    }
                } else {
                    playLists.put(file, new String(content, StandardCharsets.UTF_8));
                    clampIndex();
                }
            }
            reply.ok();
        }
        out.write(reply.bytes());
        out.flush();
    }

    /** The 3-byte answer [code, result hi, result lo] (result 1 = done), then a read's length and payload. */
    private static class Reply {
        final int code;
        boolean ok;
        int width;
        byte[] payload;

        Reply(int code) {
            this.code = code;
        }

        void ok() {
            ok = true;
        }

        void data(int width, String text) {
            data(width, text.getBytes(StandardCharsets.UTF_8));
        }

        void data(int width, byte[] bytes) {
            ok = true;
            this.width = width;
            this.payload = bytes;
        }

        byte[] bytes() {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            bout.write(code);
            bout.write(0);
            bout.write(ok ? 1 : 0);
            if (ok && payload != null) {
                byte[] length = ByteBuffer.allocate(4).putInt(payload.length).array();
                bout.write(length, 4 - width, width);
                bout.write(payload, 0, payload.length);
            }
            return bout.toByteArray();
        }
    }

    private void handle(int code, int value, byte[] payload, Reply reply) {
        String[] fields = new String(payload, StandardCharsets.UTF_8).split("\n", -1);
        List<String> listNames = new ArrayList<>(playLists.keySet());
        List<String> materialNames = new ArrayList<>(materials.keySet());
        if (code >= SocketCmd.SET_HORIZONTAL_OFFSET && code <= SocketCmd.SET_BOTTOM_DISTANCE) {
            setShadow(code, value);
            reply.ok();
            return;
        }
        switch (code) {
            case SocketCmd.OPEN_DEVICE:
                on = true;
                reply.ok();
                break;
            case SocketCmd.CLOSE_DEVICE:
                on = false;
                reply.ok();
                break;
            case SocketCmd.SET_LIGHT:
                light = value;
                reply.ok();
                break;
            case SocketCmd.DELETE_MATERIAL:
                if (value < materialNames.size()) {
                    removeMaterials(materialNames.subList(value, value + 1));
                    reply.ok();
                }
                break;
            case CLEAR_MATERIALS:
                removeMaterials(materialNames);
                reply.ok();
                break;
            case SocketCmd.CLEAR_LIST:
                playLists.put(currentList, "");
                clampIndex();
                reply.ok();
                break;
            case SocketCmd.RESUME_PLAY:
                playing = true;
                reply.ok();
                break;
            case SocketCmd.PAUSE_PLAY:
                playing = false;
                reply.ok();
                break;
            case SocketCmd.PLAY_VIDEO:
                if (value < lines(playLists.get(currentList)).size()) {
                    currentIndex = value;
                    playing = true;
                    reply.ok();
                }
                break;
            case DELETE_PLAY_LIST_VIDEO: {
                List<String> lines = lines(playLists.get(currentList));
                if (value < lines.size()) {
                    lines.remove(value);
                    playLists.put(currentList, join(lines));
                    clampIndex();
                    reply.ok();
                }
                break;
            }
            case SocketCmd.READ_DEVICE_STATUS:
                reply.data(4, status());
                break;
            case SocketCmd.READ_PLAY_LIST:
                reply.data(4, playLists.get(currentList));
                break;
            case SocketCmd.READ_CURRENT_INDEX:
                reply.data(2, currentList);
                break;
            case READ_PLAY_LIST_NAMES:
                reply.data(4, String.join("\n", listNames));
                break;
            case READ_PLAY_LIST_BY_INDEX:
                if (value < listNames.size()) reply.data(4, playLists.get(listNames.get(value)));
                break;
            case READ_MATERIALS: {
                StringBuilder sb = new StringBuilder();
                for (String m : materialNames) {
                    sb.append(m).append(';').append(materials.get(m).length).append(';').append(materialTimes.get(m)).append("\r\n");
                }
                reply.data(4, sb.toString());
                break;
            }
            case SocketCmd.SET_TIMING:
                if (fields.length == 2) {
                    startTime = fields[0];
                    endTime = fields[1];
                    timing = true;
                    reply.ok();
                }
                break;
            case SocketCmd.CLOSE_TIMING:
                timing = false;
                reply.ok();
                break;
            case READ_TIME:
                reply.data(1, now());
                break;
            case SET_TIME:
                if (payload.length == 8) {
                    clockOffset = ByteBuffer.wrap(payload).getLong() - System.currentTimeMillis();
                    reply.ok();
                }
                break;
            case SocketCmd.SET_ANGLE:
                if (value < 360) {
                    angle = value;
                    reply.ok();
                }
                break;
            case SocketCmd.SET_NET_MODE:
                if (fields.length == 2 && !fields[0].isEmpty() && !"null".equals(fields[0])) {
                    wifiSsid = fields[0];
                    staMode = true;
                    online();
                    reply.ok();
                }
                break;
            case SocketCmd.SET_AP_MODE:
                staMode = false;
                wifiSsid = "";
                reply.ok();
                break;
            case SocketCmd.SET_VOLUME:
                volume = value;
                reply.ok();
                break;
            case SocketCmd.SET_BREATH_SWITCH:
                healthSwitch = value;
                reply.ok();
                break;
            case SocketCmd.SET_STARTSELF_SWITCH:
                autoStart = value;
                reply.ok();
                break;
            case SET_4G:
                fourG = value;
                reply.ok();
                break;
            case SET_HOT_SPOT:
                hotSpot = value;
                reply.ok();
                break;
            case SET_PASSWORD:
                if (payload.length == 8) {
                    password = fields[0];
                    reply.ok();
                }
                break;
            case SocketCmd.READ_DEVICE_SHADER:
                reply.data(1, shadow.clone());
                break;
            case SocketCmd.READ_BLUETOOTH_LIST: {
                JsonArray array = new JsonArray();
                for (Map.Entry<String, String> e : bluetooth.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", e.getValue());
                    o.addProperty("address", e.getKey());
                    array.add(o);
                }
                reply.data(4, array.toString());
                break;
            }
            case SocketCmd.CONNECT_TO_BLUETOOTH:
                if (bluetooth.containsKey(fields[0])) {
                    bluetoothConnected = fields[0];
                    reply.ok();
                }
                break;
            case SocketCmd.SET_SERVER_TYPE:
                if (value <= 2) {
                    severArea = value;
                    reply.ok();
                }
                break;
            case SocketCmd.DELETE_PLAY_LIST:
                if (value < listNames.size() && !listNames.get(value).equals(currentList)) {
                    playLists.remove(listNames.get(value));
                    reply.ok();
                }
                break;
            case SocketCmd.USE_PLAY_LIST:
                if (value < listNames.size()) {
                    currentList = listNames.get(value);
                    currentIndex = 0;
                    reply.ok();
                }
                break;
            case SocketCmd.SET_MATERIAL_INTERVAL:
                materialDuring = value;
                reply.ok();
                break;
            case SocketCmd.SET_MOTOR_SPEED:
                if (value <= 2) {
                    speed = value;
                    reply.ok();
                }
                break;
            case SocketCmd.SET_REMOTE_CONTROL_SWITCH:
                remoteControl = value;
                reply.ok();
                break;
            case SocketCmd.SET_MOTOR_EMERGENCY:
                safeStop = value;
                reply.ok();
                break;
            default:
                break;
        }
    }

    /** A run's set-up: a video in the fan's library and at the end of its current play list. */
    public synchronized void addVideo(String file, int size, int times) {
        materials.put(file, new byte[size]);
        materialTimes.put(file, now());
        playLists.put(currentList, playLists.get(currentList) + file + "," + size + "," + times + ",\r\n");
    }

    /** A play list file's text (null when the fan has none of that name). */
    public synchronized String playList(String file) {
        return playLists.get(file);
    }

    /** On a Wi-Fi the fan reaches the cloud: its record on the cloud stand-in (its SN is its name) shows online. */
    private void online() {
        DeviceApi.Device made = DeviceApi.FACTORY.get(name);
        if (made != null) made.status = 1;
        for (DeviceApi.Device d : DeviceApi.DEVICES.values()) {
            if (name.equals(d.sn)) d.status = 1;
        }
    }

    /** How the fan is on the network: "AP", or "STA " and the Wi-Fi it joined. */
    public synchronized String network() {
        return staMode ? "STA " + wifiSsid : "AP";
    }

    /** The 23 shadow bytes the fan reports. */
    public synchronized byte[] shadow() {
        return shadow.clone();
    }

    /** What the fan reports as its status (DCDeviceConfig's JSON). */
    public synchronized String status() {
        long used = 0;
        for (byte[] m : materials.values()) used += m.length;
        JsonObject o = new JsonObject();
        o.addProperty("type", on ? 1 : 0);
        o.addProperty("playerStatus", playing ? 3 : 0);
        o.addProperty("currentPlaylistPosition", new ArrayList<>(playLists.keySet()).indexOf(currentList));
        o.addProperty("currentPlayPosition", currentIndex);
        o.addProperty("autoStart", autoStart);
        o.addProperty("healthSwitch", healthSwitch);
        o.addProperty("romoteControlEnable", remoteControl);
        o.addProperty("timingStatus", timing ? 1 : 0);
        o.addProperty("startTime", startTime);
        o.addProperty("endTime", endTime);
        o.addProperty("safeStop", safeStop);
        o.addProperty("materialDuring", materialDuring);
        o.addProperty("volume", volume);
        o.addProperty("light", light);
        o.addProperty("speed", speed);
        o.addProperty("angle", angle);
        o.addProperty("severArea", severArea);
        o.addProperty("space", CAPACITY - used);
        o.addProperty("dbVersion", "1.0.0");
        o.addProperty("coreVersion", "1.0.0");
        o.addProperty("fpgaVersion", "1.0.0");
        o.addProperty("hotPointSwitch", hotSpot);
        o.addProperty("fourGSwitch", fourG);
        o.addProperty("blueToolSwitch", bluetoothConnected == null ? 0 : 1);
        return o.toString();
    }

    private void setShadow(int code, int value) {
        int i = code - SocketCmd.SET_HORIZONTAL_OFFSET;
        int offset = SHADOW_OFFSETS[i];
        if (SHADOW_OFFSETS[i + 1] - offset == 1) {
            shadow[offset] = (byte) value;
        } else {
            shadow[offset] = (byte) (value >> 8);
            shadow[offset + 1] = (byte) value;
        }
    }

    /** Deletes the files and takes them out of every play list. */
    private void removeMaterials(List<String> files) {
        Set<String> gone = new HashSet<>(files);
        for (String file : gone) {
            materials.remove(file);
            materialTimes.remove(file);
        }
        for (Map.Entry<String, String> e : playLists.entrySet()) {
            List<String> kept = new ArrayList<>();
            for (String line : lines(e.getValue())) {
                if (!gone.contains(line.split(",")[0])) kept.add(line);
            }
            e.setValue(join(kept));
        }
        clampIndex();
    }

    private void clampIndex() {
        currentIndex = Math.max(0, Math.min(currentIndex, lines(playLists.get(currentList)).size() - 1));
    }

    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r\n")) {
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    private static List<String> names(String text) {
        List<String> names = new ArrayList<>();
        for (String line : lines(text)) names.add(line.split(",")[0]);
        return names;
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) sb.append(line).append("\r\n");
        return sb.toString();
    }

    private String now() {
        return new SimpleDateFormat(DATE).format(new Date(System.currentTimeMillis() + clockOffset));
    }
}
