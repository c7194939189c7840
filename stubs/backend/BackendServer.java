package backend;

import com.dorsaza.eproject.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Stand-in for the app's backend: uploads, applications, verification; in memory. */
public class BackendServer {

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> applications = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : URI.create(Constant.BASE_URL).getPort());
    }

    public BackendServer(int port) throws IOException {
        baseUrl = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> getApplications() {
        return applications;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/files/")) {
            byte[] data = files.get(path);
            send(exchange, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
            return;
        }
        if (path.equals("/file/upload")) {
            String file = "/files/img" + (files.size() + 1) + ".jpg";
            if (body.length > 0) {
                files.put(file, body);
            }
            reply(exchange, body.length > 0, "上传成功", "图片为空，请重新上传", baseUrl + file);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : (new String(body, UTF_8) + "&" + exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
        String name = form.getOrDefault("name", "");
        String type = form.get("auditType");
        if (path.equals("/card/apply")) {
            boolean valid = stored(form.get("imgUrl1")) && ("3".equals(type) || "2".equals(type) && stored(form.get("imgUrl2")));
            if (valid) {
                applications.add(type + " " + form.get("imgUrl1") + " " + form.get("imgUrl2"));
            }
            reply(exchange, valid, "申请成功", "证件照片无效，请重新上传", null);
        } else if (path.equals("/member/authenticate")) {
            boolean valid = !name.isEmpty() && form.getOrDefault("idCard", "").matches("\\d{17}[\\dX]");
            String page = baseUrl + "/member/verify?name=" + URLEncoder.encode(name, UTF_8);
            reply(exchange, valid, "请完成实名认证", "姓名或身份证号不正确", page);
        } else {
            String page = "<html><meta charset=\"utf-8\"><h3>实名认证</h3><p>" + name.replace("<", "&lt;") + "，请核对本人信息并完成认证。";
            send(exchange, path.equals("/member/verify") ? 200 : 404, "text/html; charset=utf-8", page.getBytes(UTF_8));
        }
    }

    private boolean stored(String url) {
        return url != null && url.startsWith(baseUrl) && files.containsKey(url.substring(baseUrl.length()));
    }

    private static void reply(HttpExchange exchange, boolean ok, String message, String refusal, String url) throws IOException {
        String json = ok ? "{\"code\":200,\"message\":\"" + message + (url == null ? "\"}" : "\",\"data\":{\"url\":\"" + url + "\"}}")
                : "{\"code\":400,\"message\":\"" + refusal + "\"}";
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
