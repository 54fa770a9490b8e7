// Stand-in for DLNA renderers (TVs), devices this project can't have. JDK only: it answers SSDP
// M-SEARCH on a UDP port of 127.0.0.1 for each named MediaRenderer, serves each one's description
// over http, and takes the AVTransport actions SetAVTransportURI, Play, Pause, Stop and Seek,
// printing each and keeping them.
// Run: java stubs/renderer/DlnaRenderer.java PORT NAME...
package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaRenderer {
    private static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final Pattern ARG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    /** The state: each action taken, as "NAME: Action Arg=value ...". */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<>());
    private final String[] mNames;
    private final DatagramSocket mSsdp;
    private final HttpServer mHttp;

    public DlnaRenderer(int ssdpPort, String... names) throws IOException {
        mNames = names;
        mSsdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", ssdpPort));
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", this::http);
        mHttp.start();
        Thread ssdp = new Thread(this::ssdp);
        ssdp.setDaemon(true);
        ssdp.start();
    }

    public int port() {
        return mSsdp.getLocalPort();
    }

    public void close() {
        mSsdp.close();
        mHttp.stop(0);
    }

    private void ssdp() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mSsdp.receive(packet);
                String request = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!request.startsWith("M-SEARCH") || !(request.contains(TYPE) || request.contains("ssdp:all"))) {
                    continue;
                }
                for (int i = 0; i < mNames.length; i++) {
                    // Each reply carries only ST, USN and LOCATION, without the CACHE-CONTROL, EXT
                    // and SERVER headers real devices send.
                    byte[] answer = ("HTTP/1.1 200 OK\r\nST: " + TYPE + "\r\nUSN: uuid:"
                            + uuid(i) + "::" + TYPE + "\r\nLOCATION: http://127.0.0.1:" + mHttp.getAddress().getPort() + "/" + i
                            + "/description.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    mSsdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static String uuid(int i) {
        return "5d6f7a10-" + i;
    }

    private void http(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int i = Integer.parseInt(path[1]);
        String body;
        String next = "";
        if (path[2].equals("description.xml")) {
            // The description leaves out manufacturer, modelName and the service's SCPDURL and
            // eventSubURL, which real devices give.
            body = "<root><device><deviceType>" + TYPE
                    + "</deviceType><friendlyName>" + mNames[i] + "</friendlyName><UDN>uuid:" + uuid(i) + "</UDN><serviceList>"
                    + "<service><serviceType>" + SERVICE + "</serviceType>"
                    + "<controlURL>/" + i + "/control</controlURL></service></serviceList></device></root>";
        } else {
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replaceAll("^.*#|\"", "");
            StringBuilder line = new StringBuilder(mNames[i] + ": " + action);
            Matcher arg = ARG.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (arg.find()) {
                String value = arg.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
                line.append(' ').append(arg.group(1)).append('=').append(value);
            }
            next = List.of("SetAVTransportURI", "Play", "Pause", "Stop", "Seek").contains(action) ? action : null;
            if (next != null) {
                actions.add(line.toString());
                System.out.println(line);
            }
            body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                    + "Response xmlns:u=\"" + SERVICE + "\"/></s:Body></s:Envelope>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Other actions get status 500 with an empty action response, where a real renderer sends
        // a SOAP Fault body.
        exchange.sendResponseHeaders(next == null ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new DlnaRenderer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("renderers on 127.0.0.1:" + args[0]);
    }
}
