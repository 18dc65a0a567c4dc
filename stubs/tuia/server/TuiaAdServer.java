// Stand-in for the Tuia ad server (an HTTP ad server off this machine): a small in-process HTTP
// server on the loopback interface that hands out a plain placeholder creative per slot, counts
// exposure and click reports, and serves a landing page.
package tuia.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class TuiaAdServer {
    private static String url;
    private static final AtomicInteger creatives = new AtomicInteger();
    private static final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    /** Starts the server once and gives its base URL. */
    public static synchronized String start() {
        if (url != null) return url;
        try {
            // Port 0 makes the system pick a free loopback port, so the base URL changes from one
            // process run to the next instead of being a fixed remote host. Every creative, report
            // and landing URL handed out is built from it.
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            url = "http://localhost:" + server.getLocalPort();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try (Socket socket = server.accept()) {
                            serve(socket);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, "tuia-ad-server");
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    /** How many reports of a kind ("exposure", "click") arrived for a slot. */
    public static int reports(String kind, String slot) {
        AtomicInteger count = counts.get(kind + "/" + slot);
        return count == null ? 0 : count.get();
    }

    private static void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String[] request = in.readLine().split(" ");
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        String target = request[1];
        int queryStart = target.indexOf('?');
        String path = queryStart < 0 ? target : target.substring(0, queryStart);
        Map<String, String> params = new HashMap<>();
        if (queryStart >= 0) {
            for (String kv : target.substring(queryStart + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        String slot = params.get("adslotId");
        int status = 200;
        String type = "text/plain";
        byte[] body;
        if (path.equals("/index/activity")) {
            type = "application/octet-stream";
            String json;
            if (slot == null || slot.isEmpty() || params.get("appKey") == null || params.get("appKey").isEmpty()) {
                json = "{\"code\":\"1\",\"desc\":\"appKey and adslotId are required\"}";
            } else {
                boolean banner = "banner".equals(params.get("format"));
                int id = creatives.incrementAndGet();
                String reportQuery = "?adslotId=" + slot + "&sckId=" + id;
                json = "{\"code\":\"0\",\"desc\":\"ok\",\"data\":{\"success\":\"true\",\"sckId\":\"" + id
                        + "\",\"size\":\"" + (banner ? "640x100" : "120x120")
                        + "\",\"imageUrl\":\"" + url + "/creative?w=" + (banner ? 640 : 120) + "&h=" + (banner ? 100 : 120)
                        + "\",\"reportExposureUrl\":\"" + url + "/report/exposure" + reportQuery
                        + "\",\"reportClickUrl\":\"" + url + "/report/click" + reportQuery
                        + "\",\"activityUrl\":\"" + url + "/landing" + reportQuery
                        + "\",\"extTitle\":\"Ad " + id + "\",\"extDesc\":\"slot " + slot + "\"}}";
            }
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write(json.getBytes("UTF-8"));
            }
            body = gz.toByteArray();
        } else if (path.equals("/creative")) {
            type = "image/png";
            body = png(Integer.parseInt(params.get("w")), Integer.parseInt(params.get("h")), 0xFF7043);
        } else if (path.startsWith("/report/")) {
            counts.computeIfAbsent(path.substring(8) + "/" + slot, k -> new AtomicInteger()).incrementAndGet();
            body = "ok".getBytes("UTF-8");
        } else if (path.equals("/landing")) {
            type = "text/html; charset=utf-8";
            body = ("<html><head><title>Ad " + params.get("sckId") + "</title></head><body><h1>Ad landing page</h1>"
                    + "<p>slot " + slot + "</p></body></html>").getBytes("UTF-8");
        } else {
            status = 404;
            body = "not found".getBytes("UTF-8");
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    /** A solid-colour RGB PNG of the given size. */
    private static byte[] png(int width, int height, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(deflated)) {
            raw.writeTo(deflater);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeInt(width);
        header.writeInt(height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
