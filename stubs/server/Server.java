// Stand-in for the app's backend: HTTP server on 127.0.0.1:8082 routing path + verb to the service classes.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {
    static final String[] SERVICES = {"UserApi", "RideApi", "MiscApi", "BlogApi", "DatingApi", "WalletApi", "CarApi", "ActivityApi", "PageApi"};
    static final Map<String, Handler> routes = new HashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static HttpServer http;
    static boolean log;

    public static synchronized void start() {
        if (http != null) return;
        if (routes.isEmpty()) for (String s : SERVICES) {
            try {
                Class.forName("server." + s).getDeclaredMethod("register", Map.class).invoke(null, routes);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        http = bind(8082);
        if (http != null) bind(80); // image hosts are named without a port; best effort (needs the right to bind 80)
    }

    static HttpServer bind(int port) {
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            h.createContext("/", Server::serve);
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so the dispatcher thread is a daemon too and never holds the JVM open
            Thread t = new Thread(h::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return h;
        } catch (IOException e) {
            if (port == 8082 && !(e instanceof BindException)) throw new RuntimeException(e);
            return null; // bound by a running instance (another class loader or process)
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        log = true;
        start();
        System.out.println("server on 127.0.0.1:8082, routes: " + routes.size());
        Thread.currentThread().join();
    }

    static void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath(), q = x.getRequestURI().getRawQuery();
            byte[] body = x.getRequestBody().readAllBytes();
            if (log) System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + (body.length > 0 && body.length < 2000 ? "  " + new String(body, StandardCharsets.UTF_8) : ""));
            Req r = new Req(path, q, x.getRequestHeaders().getFirst("Content-Type"), body);
            Handler h = routes.get(path + "?" + r.verb);
            if (h instanceof PageApi.Page) {
                page(x, h, r);
                return;
            }
            if (h == null && !path.endsWith(".jws") && !path.endsWith(".ashx") && !path.startsWith("/services/")) {
                serveFile(x, path);
                return;
            }
            send(x, 200, "application/json;charset=UTF-8", GSON.toJson(answer(h, r)).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            send(x, 500, "text/plain", new byte[0]);
        } finally {
            x.close();
        }
    }

    static Map<String, Object> answer(Handler h, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", Db.map("err_code", 0, "err_msg", ""));
        try {
            if (h == null) throw new ApiError(2, "unknown request");
            Object o;
            synchronized (Db.class) {
                o = h.handle(r);
            }
            if (o instanceof Reply) {
                Reply p = (Reply) o;
                if (p.obj != null) m.put("obj", p.obj);
                if (p.list != null) m.put("list", p.list);
                m.putAll(p.extra);
            } else if (o instanceof List) m.put("list", o);
            else if (o != null) m.put("obj", o);
        } catch (ApiError e) {
            m.put("error", Db.map("err_code", e.code, "err_msg", e.getMessage() == null ? "" : e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            m.put("error", Db.map("err_code", 2, "err_msg", "服务器错误"));
        }
        return m;
    }

    /** A web page: the handler's HTML, or a page naming the error (404). */
    static void page(HttpExchange x, Handler h, Req r) throws IOException {
        String html;
        int status = 200;
        try {
            synchronized (Db.class) {
                html = (String) h.handle(r);
            }
        } catch (ApiError e) {
            html = PageApi.page(e.getMessage(), "");
            status = 404;
        }
        send(x, status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void serveFile(HttpExchange x, String path) throws IOException {
        File dir = Db.ossDir(), f = new File(dir, Req.decode(path).replaceFirst("^/+", ""));
        if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }
}
