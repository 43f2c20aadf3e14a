/*
 * Stand-in for the toy's Bluetooth LE side, which can't be had here: it answers the frames of
 * Espressif's public BluFi protocol (no encryption, no checksum) from the state of the same
 * standin.Toy that its socket side uses. Bytes in (what the app writes to 0xFF01), bytes out (what
 * the toy notifies on 0xFF02); the GATT glue that carries them is the host's (the tests' ToyRadio).
 * One object per Bluetooth connection: both sequence counters start at 0.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToyBluFi {

    private static final int CONTROL = 0, DATA = 1;
    private static final int FRAG = 0x10, TO_PHONE = 0x04;
    /** A default ATT write carries 20 bytes: 4 header bytes leave 16 for data. */
    private static final int MAX_DATA = 16;
    private static final int SEQUENCE_ERROR = 0;

    private final Toy toy;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private int receiveSequence, sendSequence, opMode;
    private String ssid, password;

    public ToyBluFi(Toy toy) {
        this.toy = toy;
    }

    /** One frame the app wrote; returns the frames the toy notifies in answer (maybe none). */
    public synchronized List<byte[]> receive(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        if (frame == null || frame.length < 4) return answers;
        if ((frame[2] & 0xff) != receiveSequence) {
            send(answers, 0x12, new byte[]{SEQUENCE_ERROR});
            return answers;
        }
        receiveSequence = (receiveSequence + 1) & 0xff;
        boolean fragment = (frame[1] & FRAG) != 0;
        int start = fragment ? 6 : 4, end = Math.min(frame.length, 4 + (frame[3] & 0xff));
        if (end > start) content.write(frame, start, end - start);
        if (fragment) return answers;
        byte[] data = content.toByteArray();
        content.reset();
        int subtype = (frame[0] & 0xff) >> 2;
        if ((frame[0] & 0x03) == DATA) {
            if (subtype == 0x02) ssid = new String(data, StandardCharsets.UTF_8);
            if (subtype == 0x03) password = new String(data, StandardCharsets.UTF_8);
            return answers;
        }
        switch (subtype) {
            case 0x02: opMode = data.length > 0 ? data[0] : 0; break;
            case 0x03: toy.joinWifi(ssid, password); send(answers, 0x0f, status()); break;
            case 0x05: send(answers, 0x0f, status()); break;
            case 0x07: send(answers, 0x10, version()); break;
            case 0x09: send(answers, 0x11, wifiList()); break;
            default: break;
        }
        return answers;
    }

    /** Op mode, station state (0 connected, 1 not), SoftAP connections, then the SSID entry. */
    private byte[] status() {
        String wifi = toy.getWifi();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(opMode);
        out.write(wifi != null ? 0 : 1);
        out.write(0);
        if (wifi != null) {
            byte[] name = wifi.getBytes(StandardCharsets.UTF_8);
            out.write(0x02);
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        return out.toByteArray();
    }

    /** Major and minor of "major.minor.patch". */
    private byte[] version() {
        String[] parts = toy.getVersion().split("\\.");
        return new byte[]{(byte) Integer.parseInt(parts[0]), (byte) (parts.length > 1 ? Integer.parseInt(parts[1]) : 0)};
    }

    /** Entries of length (1 + SSID length), RSSI, SSID; strongest first. */
    private byte[] wifiList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        toy.getVisibleNetworks().entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach((Map.Entry<String, Integer> e) -> {
                    byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
                    out.write(name.length + 1);
                    out.write(e.getValue());
                    out.write(name, 0, name.length);
                });
        return out.toByteArray();
    }

    /** A data frame, in fragments when longer than one write: each starts with the length left. */
    private void send(List<byte[]> answers, int subtype, byte[] data) {
        int offset = 0;
        do {
            int left = data.length - offset;
            boolean fragment = left > MAX_DATA;
            int chunk = fragment ? MAX_DATA - 2 : left;
            int header = fragment ? 6 : 4;
            byte[] frame = new byte[header + chunk];
            frame[0] = (byte) ((subtype << 2) | DATA);
            frame[1] = (byte) (TO_PHONE | (fragment ? FRAG : 0));
            frame[2] = (byte) sendSequence;
            frame[3] = (byte) (header - 4 + chunk);
            if (fragment) {
                frame[4] = (byte) left;
                frame[5] = (byte) (left >> 8);
            }
            System.arraycopy(data, offset, frame, header, chunk);
            offset += chunk;
            sendSequence = (sendSequence + 1) & 0xff;
            answers.add(frame);
        } while (offset < data.length);
    }
}
