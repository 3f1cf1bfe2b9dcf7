/*
 * Stand-in for the SMS gateway web service that the MIDlet posts to; the real one logs into the
 * carriers' accounts and cannot be had here. It plays the gateway on 127.0.0.1 for tries and tests:
 * com=check, com=send and com=captcha, each account starting with 10 free sms, and a captcha step for
 * Viettel (service 7). Delivered sms are printed and kept in a list. JDK only.
 *
 * Start: java stubs/SmsGateway.java [port]   (port 8080 where none is given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class SmsGateway {
    /** Each delivered sms as "SMS to <phone>: <text>". */
    public final List<String> delivered = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Integer> quota = new HashMap<>();
    /** Each session and the captcha code last drawn for it (null before the first). */
    public final Map<String, String> codes = new HashMap<>();
    private final Set<String> passed = new HashSet<>();
    private final Random random = new Random();
    private final HttpServer server;

    public SmsGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        SmsGateway g = new SmsGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + g.port() + "/");
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String com = f.get("com"), service = f.get("service"), session = f.get("cookies");
        byte[] body;
        if ("captcha".equals(com)) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(session, code);
            body = png(code);
        } else if (!"check".equals(com) && !"send".equals(com)) {
            x.sendResponseHeaders(400, -1);
            x.close();
            return;
        } else {
            String account = service + "/" + f.get("username");
            int left = quota.getOrDefault(account, 10);
            String reply;
            if ("7".equals(service) && !passed.contains(session)
                    && (codes.get(session) == null || !codes.get(session).equals(f.get("captcha")))) {
                if (!codes.containsKey(session)) codes.put(session = "s" + random.nextInt(1000000000), null);
                reply = "&captcha=true&quota=" + left + "&cookies=" + session;
            } else {
                if ("7".equals(service)) passed.add(session);
                if (!"send".equals(com)) reply = "&quota=" + left + "&info=Account " + f.get("username");
                else if ("0".equals(f.get("money")) && left == 0) reply = "&quota=0&info=No free sms left";
                else {
                    if ("0".equals(f.get("money"))) quota.put(account, --left);
                    String sms = "SMS to " + f.get("phone") + ": " + f.get("content");
                    System.out.println(sms);
                    delivered.add(sms);
                    reply = "&quota=" + left + "&info=Sent to " + f.get("phone");
                }
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
        }
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** The posted &key=value pairs, with the %XX escapes undone; a '%' not followed by two hex digits stays. */
    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] v = pair.substring(eq + 1).getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < v.length; i++) {
                int hex = i + 2 < v.length ? hex(v[i + 1]) * 16 + hex(v[i + 2]) : -1;
                if (v[i] == '%' && hex >= 0) { b.write(hex); i += 2; } else b.write(v[i]);
            }
            f.put(pair.substring(0, eq), new String(b.toByteArray(), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static int hex(byte c) {
        int d = Character.digit(c, 16);
        return d < 0 ? -1000 : d;
    }

    /** The code drawn as seven-segment digits, so that no font is needed. */
    private static byte[] png(String code) throws IOException {
        // segments a..g of each digit 0-9, bit 0 = a (top), going clockwise, bit 6 = g (middle)
        int[] seg = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] r = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage im = new BufferedImage(code.length() * 16 + 4, 26, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.setColor(Color.BLACK);
        for (int d = 0; d < code.length(); d++)
            for (int s = 0; s < 7; s++)
                if ((seg[code.charAt(d) - '0'] >> s & 1) != 0)
                    g.fillRect(4 + d * 16 + r[s][0], 2 + r[s][1], r[s][2], r[s][3]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
