// Stand-in for the app's backend, in one process on 127.0.0.1: the HTTP config, image upload and
// download, emotion download, report, feedback and statistics posts; the Thrift KnockerService
// (Knocker); the push server (Push).
// Start: java backend.Backend [httpPort thriftPort pushPort] (defaults 18080 18090 18100, or the
// system properties backend.http.port, backend.thrift.port, backend.push.port; 0 picks a free port).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.x.dauglas.atfirstsight.thrift.KnockerService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.layered.TFramedTransport;

public class Backend {
    private final String _assets, _secret;
    private final Push _push = new Push();
    private final Knocker _knocker = new Knocker(_push);
    private final Map<String, byte[]> _files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicLong _nextFile = new AtomicLong(1);
    /** Report, feedback and accepted statistics posts, as "path?body". */
    public final List<String> posts = new CopyOnWriteArrayList<String>();
    private HttpServer _http;
    private ExecutorService _httpThreads;
    private TServer _thrift;
    private int _httpPort, _thriftPort, _pushPort;

    /**
     * assets: the app's asset folder (emotion packs); settings: the app's settings.xml, whose
     * stat_secret checks statistics signatures.
     */
    public Backend(String assets, String settings) throws IOException {
        _assets = assets;
        String xml = new String(Files.readAllBytes(new File(settings).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"stat_secret\"[^>]*>([^<]*)<").matcher(xml);
        _secret = m.find() ? m.group(1) : "";
    }

    /** Starts the three servers; a port of 0 takes a free one. Returns {http, thrift, push}. */
    public int[] start(int httpPort, int thriftPort, int pushPort) throws Exception {
        _pushPort = _push.start(pushPort);
        TServerSocket socket = new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), thriftPort));
        _thriftPort = socket.getServerSocket().getLocalPort();
        _thrift = new TThreadPoolServer(new TThreadPoolServer.Args(socket).stopTimeoutVal(1)
                .processor(new KnockerService.Processor<Knocker>(_knocker))
                .transportFactory(new TFramedTransport.Factory())
                .protocolFactory(new TBinaryProtocol.Factory()));
        Thread t = new Thread(_thrift::serve, "thrift");
        t.setDaemon(true);
        t.start();
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        _http.setExecutor(_httpThreads = Executors.newCachedThreadPool());
        _http.createContext("/config", ex -> reply(ex, 200, "text/plain", config().getBytes(StandardCharsets.UTF_8)));
        _http.createContext("/upload/", this::upload);
        _http.createContext("/img/", ex -> file(ex, _files.get(String.join("/", segments(ex, 1)))));
        _http.createContext("/emotion/", this::emotion);
        _http.createContext("/report", this::post);
        _http.createContext("/feedback", this::post);
        _http.createContext("/stat", this::stat);
        _http.start();
        _httpPort = _http.getAddress().getPort();
        return new int[]{_httpPort, _thriftPort, _pushPort};
    }

    public void stop() throws IOException {
        _http.stop(0);
        _httpThreads.shutdownNow();
        _thrift.stop();
        _push.stop();
    }

    private String config() {
        String base = "http://127.0.0.1:" + _httpPort;
        return "access.count=1\naccess.0.ip=127.0.0.1\naccess.0.port=" + _thriftPort + "\n"
                + "push.count=1\npush.0.ip=127.0.0.1\npush.0.port=" + _pushPort + "\n"
                + "ice.count=0\n"
                + "image_upload.count=1\nimage_upload.0.url=" + base + "/\n"
                + "report=" + base + "/report\nfeedback=" + base + "/feedback\n"
                + "emotion_url_base=" + base + "/emotion\nstat=" + base + "/stat\n"
                + "client.version.android=1.0.0\nclient.min.version.android=1.0.0\n"
                + "intimacy.endanger.limit=10\n";
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) reply(ex, 404, "text/plain", new byte[0]);
        else reply(ex, 200, "image/" + (ex.getRequestURI().getPath().endsWith(".gif") ? "gif" : "jpeg"), data);
    }

    /** The path's non-empty segments after the first skip ones. */
    private static List<String> segments(HttpExchange ex, int skip) {
        List<String> ret = new ArrayList<String>();
        for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) ret.add(s);
        return ret.subList(Math.min(skip, ret.size()), ret.size());
    }

    /** upload/{avatar,image,report_snapshot}: multipart uid, token, image; keeps large.jpg and small.jpg. */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        String kind = segments(ex, 1).isEmpty() ? "" : segments(ex, 1).get(0);
        byte[] image = parts.get("image");
        String uid = parts.containsKey("uid") ? new String(parts.get("uid"), StandardCharsets.UTF_8) : "";
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        if (image == null || !kind.matches("avatar|image|report_snapshot") || !_knocker.signedIn(uid, token)) {
            json(ex, "{\"ok\":false}");
            return;
        }
        String base = kind + "/" + _nextFile.getAndIncrement();
        _files.put(base + "/large.jpg", image);
        _files.put(base + "/small.jpg", small(image));
        json(ex, "{\"ok\":true,\"url_base\":\"http://127.0.0.1:" + _httpPort + "/img/" + base + "\"}");
    }

    /** A copy at most 160 pixels wide, or the image itself when it can't be read. */
    private static byte[] small(byte[] image) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
        if (in == null) return image;
        int w = Math.min(160, in.getWidth()), h = Math.max(1, in.getHeight() * w / in.getWidth());
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(in, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) return parts;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** emotion/<package>/<key>: the GIF whose meta key is key in the asset pack's meta.json. */
    private void emotion(HttpExchange ex) throws IOException {
        List<String> seg = segments(ex, 1);
        File meta = new File(_assets, (seg.isEmpty() ? "" : seg.get(0)) + "/meta.json");
        byte[] data = null;
        if (seg.size() == 2 && seg.get(0).matches("[\\w-]+") && meta.isFile()) {
            String json = new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"file\"\\s*:\\s*\"([^\"]+)\"[^}]*\"key\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            while (m.find()) {
                if (m.group(2).equals(seg.get(1))) data = Files.readAllBytes(new File(meta.getParentFile(), m.group(1)).toPath());
            }
        }
        file(ex, data);
    }

    private void post(HttpExchange ex) throws IOException {
        posts.add(ex.getRequestURI().getPath() + "?" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        json(ex, "{\"ok\":true}");
    }

    /** The query is the signed parameters, then "&signature=" and the hex HMAC-SHA256 of them. */
    private void stat(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int at = query.lastIndexOf("&signature=");
        boolean ok = false;
        if (at > 0) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(_secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                StringBuilder hex = new StringBuilder();
                for (byte x : mac.doFinal(query.substring(0, at).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x & 0xff));
                ok = hex.toString().equals(query.substring(at + 11));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        if (ok) posts.add("/stat?" + query);
        json(ex, ok ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1,\"msg\":\"bad signature\"}");
    }

    private static int port(String[] args, int i, String property, int def) {
        return args.length > i ? Integer.parseInt(args[i]) : Integer.getInteger(property, def);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(System.getProperty("backend.assets", "src/main/assets"),
                System.getProperty("backend.settings", "src/main/res/values/settings.xml"));
        int[] ports = backend.start(port(args, 0, "backend.http.port", 18080),
                port(args, 1, "backend.thrift.port", 18090), port(args, 2, "backend.push.port", 18100));
        System.out.println("backend stand-in on 127.0.0.1: http " + ports[0] + ", thrift " + ports[1] + ", push " + ports[2]);
        Thread.currentThread().join();
    }
}
