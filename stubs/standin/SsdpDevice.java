/*
 * Stand-in for a UPnP device on the LAN (a smart set-top box): it answers SSDP M-SEARCH on this
 * machine only (127.0.0.1, at the UDP port of the setting's address, where the SDK's search is
 * pointed), as an IoT root device ("iot:rootdevice" with its IOT header) and as a media renderer
 * (AVTransport), and, through the stand-in server's /connect, the box's HTTP probe. Started by the
 * tests that need it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SsdpDevice {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final Pattern ST = Pattern.compile("(?im)^ST:\\s*(.+?)\\s*$");
    private static DatagramSocket socket;

    private SsdpDevice() {
    }

    /** Starts the device (once); the setting must point at the started stand-in server. */
    public static synchronized void start(String uuid, String type, String name, String manufacturer)
            throws IOException {
        if (socket != null) {
            return;
        }
        URI server = URI.create(System.getProperty(StandInServer.SETTING));
        DatagramSocket own = new DatagramSocket(new InetSocketAddress("127.0.0.1", server.getPort()));
        socket = own;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (!own.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    own.receive(packet);
                    String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    Matcher st = ST.matcher(request);
                    if (!request.startsWith("M-SEARCH") || !st.find()) {
                        continue;
                    }
                    String target = st.group(1);
                    String answer = null;
                    if (target.equals("iot:rootdevice")) {
                        answer = "ST: iot:rootdevice\r\nUSN: uuid:" + uuid + "::iot:rootdevice\r\n"
                                + "IOT: uuid:" + uuid + "::type:" + type + "::name:" + name
                                + "::manufacture:" + manufacturer + "\r\n";
                    } else if (target.equals(AV_TRANSPORT)) {
                        answer = "ST: " + AV_TRANSPORT + "\r\nUSN: uuid:" + uuid + "::" + AV_TRANSPORT + "\r\n";
                    }
                    if (answer != null) {
                        byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\n" + answer + "\r\n")
                                .getBytes(StandardCharsets.UTF_8);
                        own.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by stop(), or one bad datagram
                }
            }
        }, "ssdp-device");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** The box's HTTP probe: 200 while the device runs, 404 otherwise. */
    static void probe(HttpExchange exchange) throws IOException {
        boolean running;
        synchronized (SsdpDevice.class) {
            running = socket != null;
        }
        StandInServer.reply(exchange, running ? 200 : 404, "text/plain", new byte[0]);
    }
}
