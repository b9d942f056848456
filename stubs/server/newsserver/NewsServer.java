/*
 * Stand-in for the news server, plain JDK, serving the folder stubs/server/data:
 * - GET /news/detail?id=N answers detail/N.json (404 when there is none),
 * - GET /v1/audio/offline_femal+male.zip answers the folder speech/ zipped, the speech pack,
 * - any other GET of a file under data answers that file (the news mp3, images, video),
 * - every other request is answered with what it received: method, path, query, its X- headers
 *   and its fields (multipart; a file as its name and size).
 * "{base}" in a JSON file stands for this server's address. start() also points the app here: the
 * system property api.host for the API, and the JVM http proxy properties for fixed outside URLs.
 */
package newsserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class NewsServer {

    public static final File DATA = new File("stubs/server/data");
    private static HttpServer server;

    private NewsServer() {
    }

    /** Starts the server once, points the app at it, and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", NewsServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("api.host", base());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return base();
    }

    public static String base() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Each column's news as the app saves its audio list: JSON items joined by ';'. */
    public static Map<String, String> audioLists() throws IOException {
        Map<String, String> lists = new TreeMap<>();
        for (File file : details().values()) {
            JSONObject news = JSON.parseObject(read(file));
            JSONObject item = new JSONObject(true);
            item.put("audioid", news.getString("id"));
            item.put("cid", news.getString("id"));
            item.put("title", news.getString("title"));
            item.put("url", news.getString("indexpic"));
            String list = lists.get(news.getString("column_id"));
            lists.put(news.getString("column_id"), (list == null ? "" : list + ";") + item.toJSONString());
        }
        return lists;
    }

    private static Map<String, File> details() {
        Map<String, File> details = new TreeMap<>();
        for (File file : new File(DATA, "detail").listFiles()) {
            details.put(file.getName().replace(".json", ""), file);
        }
        return details;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            File file = new File(DATA, path);
            if ("GET".equals(method) && path.equals("/news/detail")) {
                Matcher id = Pattern.compile("(^|&)id=([^&]*)").matcher(query == null ? "" : query);
                File detail = id.find() ? details().get(id.group(2)) : null;
                if (detail == null) {
                    send(exchange, 404, "{\"error\":\"no such news\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, read(detail).getBytes(StandardCharsets.UTF_8));
                }
            } else if ("GET".equals(method) && path.equals("/v1/audio/offline_femal+male.zip")) {
                send(exchange, 200, speechPack());
            } else if ("GET".equals(method) && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 200, echo(exchange, method, path, query).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String echo(HttpExchange exchange, String method, String path, String query) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("method", method);
        answer.put("path", path);
        answer.put("query", query);
        JSONObject headers = new JSONObject(true);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-")) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        answer.put("headers", headers);
        answer.put("fields", fields(exchange));
        return answer.toJSONString();
    }

    /** The multipart fields of the body: a text as itself, a file as its name and size. */
    private static JSONObject fields(HttpExchange exchange) throws IOException {
        JSONObject fields = new JSONObject(true);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (type == null || !type.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String partHeaders = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(partHeaders);
            name.find();
            if (fileName.find()) {
                JSONObject file = new JSONObject(true);
                file.put("file", fileName.group(1));
                file.put("size", content.length());
                fields.put(name.group(1), file);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The folder speech/ zipped, its folders kept. */
    private static byte[] speechPack() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path root = new File(DATA, "speech").toPath();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            for (Path path : walk.skip(1).sorted().collect(Collectors.toList())) {
                boolean folder = Files.isDirectory(path);
                zip.putNextEntry(new ZipEntry(root.relativize(path).toString() + (folder ? "/" : "")));
                if (!folder) {
                    zip.write(Files.readAllBytes(path));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
