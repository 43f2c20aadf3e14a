/*
 * Stand-in for the toy device, which can't be had here: one object whose state both of its links
 * share. The socket side (handle/Link) answers the app's OP messages relayed by standin.Server;
 * the Bluetooth side (BluFi, written elsewhere) calls joinWifi and the getters. The toy is online
 * in its room only while it is on a Wi-Fi network. OPs and payload keys follow
 * com.draletix.socketio.OP and AppManager.processIncomingMessage.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Toy {

    /** How the toy reaches its room on the server; the server attaches it in addToy. */
    public interface Link {
        void send(int op, Object dt);

        void status(boolean online);
    }

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "standin-toy");
        thread.setDaemon(true);
        return thread;
    });

    private final String id;
    private final Map<String, Integer> networks = new LinkedHashMap<>();   // ssid → rssi
    private final Map<String, String> passwords = new LinkedHashMap<>();   // ssid → password (null: any)
    private final Map<String, String> profileJson = new LinkedHashMap<>();
    private final List<String> playedHandles = new ArrayList<>();
    private String version = "1.0.0";
    private String mac;
    private String wifi;
    private int batteryPercent = 80;
    private boolean charging;
    private int firmwareStatus;   // 0 nothing, 1 available, 2 updating, 3 failed
    private int contentStatus;
    private boolean firstSetup;
    private boolean updating;
    private boolean updateFails;
    private long updateDelayMs = 3000;   // negative: the update waits for finishUpdate()
    private long wifiJoinDelayMs = 500;
    private int brightness = 50;
    private int volume = 50;
    private int age;
    private Link link;

    public Toy(String id) {
        this.id = id;
        int h = id.hashCode();
        mac = String.format("24:6F:28:%02X:%02X:%02X", (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
    }

    public String getId() { return id; }

    public synchronized void setLink(Link link) { this.link = link; }

    // ---- state the tests set and read ----

    public synchronized Toy addNetwork(String ssid, int rssi, String password) {
        networks.put(ssid, rssi);
        passwords.put(ssid, password);
        return this;
    }

    public synchronized Map<String, Integer> getVisibleNetworks() { return new LinkedHashMap<>(networks); }

    public synchronized String getWifi() { return wifi; }

    public synchronized boolean isOnline() { return wifi != null; }

    public synchronized String getVersion() { return version; }

    public synchronized void setVersion(String version) { this.version = version; }

    public String getMac() { return mac; }

    public synchronized void setBattery(int percent, boolean charging) {
        batteryPercent = percent;
        this.charging = charging;
    }

    public synchronized void setUpdateStatus(int firmware, int content) {
        firmwareStatus = firmware;
        contentStatus = content;
    }

    public synchronized int getFirmwareStatus() { return firmwareStatus; }

    public synchronized int getContentStatus() { return contentStatus; }

    public synchronized void setFirstSetup(boolean firstSetup) { this.firstSetup = firstSetup; }

    public synchronized boolean isFirstSetup() { return firstSetup; }

    public synchronized boolean isUpdating() { return updating; }

    public synchronized void setUpdateDelay(long ms) { updateDelayMs = ms; }

    public synchronized void setUpdateFails(boolean fails) { updateFails = fails; }

    public synchronized void setWifiJoinDelay(long ms) { wifiJoinDelayMs = ms; }

    public synchronized int getBrightness() { return brightness; }

    public synchronized int getVolume() { return volume; }

    public synchronized int getAge() { return age; }

    public synchronized Map<String, String> getProfileJson() { return new LinkedHashMap<>(profileJson); }

    public synchronized List<String> getPlayedHandles() { return new ArrayList<>(playedHandles); }

    // ---- Wi-Fi ----

    /** Wi-Fi given over Bluetooth: joins a visible network whose password matches. */
    public synchronized boolean joinWifi(String ssid, String password) {
        if (!canJoin(ssid, password)) return false;
        if (wifi != null && !wifi.equals(ssid)) setWifi(null);
        setWifi(ssid);
        return true;
    }

    /** Leaves its network (e.g. the router went away): offline in its room. */
    public synchronized void dropWifi() { setWifi(null); }

    private boolean canJoin(String ssid, String password) {
        if (ssid == null || !networks.containsKey(ssid)) return false;
        String expected = passwords.get(ssid);
        return expected == null || expected.equals(password);
    }

    private void setWifi(String ssid) {
        boolean wasOnline = wifi != null;
        wifi = ssid;
        if (wasOnline != (ssid != null) && link != null) link.status(ssid != null);
        // A toy in its first setup fetches its update as soon as it is on the network.
        if (!wasOnline && ssid != null && firstSetup && !updating) startUpdate(false);
    }

    // ---- socket side ----

    /** A message relayed from the app: op and its DT (a Map, a JSON string or null). */
    @SuppressWarnings("unchecked")
    public synchronized void handle(int op, Object dt) {
        Map<String, Object> data = dt instanceof Map ? (Map<String, Object>) dt
                : dt instanceof String ? new Gson().fromJson((String) dt, Map.class) : Collections.emptyMap();
        switch (op) {
            case 0: send(1, info()); break;
            case 3: send(4, map("percent", batteryPercent, "charging", charging ? 1 : 0)); break;
            case 6: send(7, map("firmware", firmwareStatus, "content", contentStatus)); break;
            case 8: startUpdate(true); break;
            case 9: {
                List<Map<String, Object>> list = new ArrayList<>();
                networks.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                        .forEach(e -> list.add(map("ssid", e.getKey(), "rssi", e.getValue())));
                send(10, list);
                break;
            }
            case 11: {
                String ssid = str(data.get("ssid"));
                if (!canJoin(ssid, str(data.get("password")))) break;   // no answer: the app times out
                setWifi(null);
                TIMER.schedule(() -> {
                    synchronized (this) {
                        setWifi(ssid);
                        send(1, info());
                    }
                }, wifiJoinDelayMs, TimeUnit.MILLISECONDS);
                break;
            }
            case 2: {
                String handle = str(data.get("handle"));
                if (handle != null) playedHandles.add(handle);
                Object extra = data.get("data");
                if (extra instanceof Map) {
                    Map<String, Object> values = (Map<String, Object>) extra;
                    if (values.containsKey("volume")) volume = toInt(values.get("volume"));
                    if (values.containsKey("age")) age = toInt(values.get("age"));
                }
                break;
            }
            case 13:
                data.forEach((key, value) -> profileJson.put(key, str(value)));
                break;
            default:
                break;
        }
    }

    /** Ends a running update (at once when its delay is negative, else on its timer). */
    public synchronized void finishUpdate() {
        if (!updating) return;
        updating = false;
        if (updateFails) {
            firmwareStatus = 3;
            contentStatus = 3;
            send(7, map("firmware", 3, "content", 3));
            return;
        }
        if (firmwareStatus == 1 || firmwareStatus == 2) {
            String[] parts = version.split("\\.");
            parts[parts.length - 1] = String.valueOf(toInt(parts[parts.length - 1]) + 1);
            version = String.join(".", parts);
        }
        firmwareStatus = 0;
        contentStatus = 0;
        firstSetup = false;
        send(7, map("firmware", 0, "content", 0));
    }

    private void startUpdate(boolean announce) {
        if (!updating) {
            updating = true;
            if (firmwareStatus == 1) firmwareStatus = 2;
            if (contentStatus == 1) contentStatus = 2;
            if (updateDelayMs >= 0) TIMER.schedule(this::finishUpdate, updateDelayMs, TimeUnit.MILLISECONDS);
        }
        if (announce) send(5, null);
    }

    private Map<String, Object> info() {
        return map("version", version, "mac_address", mac, "wifi", wifi == null ? "" : wifi,
                "brightness", brightness, "volume", volume, "firstSetup", firstSetup ? 1 : 0);
    }

    /** Replies reach the room only while the toy is online. */
    private void send(int op, Object dt) {
        if (link != null && wifi != null) link.send(op, dt);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String str(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
        return value == null ? null : String.valueOf(value);
    }

    private static int toInt(Object value) {
        try {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
