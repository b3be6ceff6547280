/*
 * 外部服务替身（stand-in），仅用 JDK，供本地运行与测试：java stubs/McmpMonitorStubServer.java [端口，默认 18090]
 * 在一个端口上替代此处无法获得的服务，应答均由请求与 stubs/instances.properties 计算得出：
 *   POST /resource/getResourceDetail    资源中心：实例 → 供应商ID、区域、云账号
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McmpMonitorStubServer {
    /** 实例ID=供应商ID,区域,AccessKeyId,AccessKeySecret；实例ID.指标名=值 */
    private static final Properties DATA = new Properties();

    public static void main(String[] args) throws IOException {
        System.out.println("McmpMonitorStubServer listening on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 18090));
    }

    /** 启动替身，返回实际端口（0 为任取空闲端口） */
    public static int start(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/instances.properties", StandardCharsets.UTF_8)) {
            DATA.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/resource/getResourceDetail", McmpMonitorStubServer::resource);
        server.start();
        return server.getAddress().getPort();
    }

    private static void resource(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher list = Pattern.compile("\"instanceIdList\"\\s*:\\s*\\[([^]]*)]").matcher(body);
        List<String> ids = list.find() ? quoted(list.group(1)) : List.of();
        String[] account = null;
        for (String id : ids) {
            if (DATA.getProperty(id) == null) {
                reply(exchange, 200, "{\"respCode\":\"RESOURCE_NOT_FOUND\",\"respDesc\":\"实例不存在：" + id + "\"}");
                return;
            }
            account = account == null ? DATA.getProperty(id).split(",") : account;
        }
        if (account == null) {
            reply(exchange, 200, "{\"respCode\":\"RESOURCE_PARAM_NULL\",\"respDesc\":\"实例ID不能为空\"}");
            return;
        }
        reply(exchange, 200, String.format("{\"respCode\":\"0000\",\"respDesc\":\"成功\",\"supplierId\":\"%s\",\"region\":\"%s\","
                + "\"accessKeyId\":\"%s\",\"accessKeySecret\":\"%s\"}", account[0], account[1], account[2], account[3]));
    }

    private static List<String> quoted(String text) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]+)\"").matcher(text);
        while (matcher.find()) {
            values.add(matcher.group(1));
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
