/*
 * 外部服务替身（stand-in），仅用 JDK，供本地运行与测试：java stubs/McmpMonitorStubServer.java [端口，默认 18090]
 * 在一个端口上替代三个此处无法获得的服务，应答均由请求与 stubs/instances.properties 计算得出：
 *   POST /resource/getResourceDetail    资源中心：实例 → 供应商ID、区域、云账号
 *   POST /?Action=DescribeMetricList    阿里云云监控 CloudMonitor（阿里云 SDK 发出的形式）
 *   GET  /api/v1/query_range            私有阿里云监控（Prometheus 风格，Basic 认证为云账号）
 * 云账号与实例不符时拒绝。
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        server.createContext("/api/v1/query_range", McmpMonitorStubServer::queryRange);
        server.createContext("/", McmpMonitorStubServer::describeMetricList);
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

    /** CloudMonitor DescribeMetricList：每个实例在 (StartTime, EndTime] 内每 Period 秒一个点，共不超过 Length 个 */
    private static void describeMetricList(HttpExchange exchange) throws IOException {
        // Unlike the real CloudMonitor API, the request signature is never checked and NextToken
        // is ignored, so all points come back in one response capped by Length.
        Map<String, String> query = query(exchange);
        if (!"DescribeMetricList".equals(query.get("Action")) || !"acs_ecs_dashboard".equals(query.get("Namespace"))) {
            reply(exchange, 400, "{\"Code\":\"InvalidParameter\",\"Message\":\"unsupported Action or Namespace\"}");
            return;
        }
        long period = Long.parseLong(query.get("Period"));
        long end = Long.parseLong(query.get("EndTime"));
        int length = Integer.parseInt(query.getOrDefault("Length", "1000"));
        StringBuilder points = new StringBuilder();
        int count = 0;
        for (String id : quoted(query.get("Dimensions").replace("\"instanceId\"", ""))) {
            if (!owns(id, query.get("AccessKeyId"), null)) {
                reply(exchange, 403, "{\"Code\":\"InvalidAccessKeyId.NotFound\",\"Message\":\"AccessKeyId 与实例 " + id + " 的账号不符\"}");
                return;
            }
            String value = DATA.getProperty(id + "." + query.get("MetricName"));
            for (long t = Long.parseLong(query.get("StartTime")) + period * 1000; value != null && t <= end && count < length; t += period * 1000, count++) {
                points.append(count > 0 ? "," : "").append(String.format("{\\\"timestamp\\\":%d,\\\"instanceId\\\":\\\"%s\\\",\\\"Average\\\":%s}", t, id, value));
            }
        }
        reply(exchange, 200, "{\"RequestId\":\"stub\",\"Code\":\"200\",\"Success\":true,\"Period\":\"" + period + "\",\"Datapoints\":\"[" + points + "]\"}");
    }

    /** 私有云监控 query_range：query 形如 metric{instanceId=~"a|b"}，每个有数据的实例一条序列，点在 start, start+step, … ≤ end */
    private static void queryRange(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Matcher selector = Pattern.compile("(\\w+)\\{instanceId=~\"([^\"]*)\"}").matcher(query.getOrDefault("query", ""));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only one selector of exactly this form is accepted, whereas Prometheus takes any PromQL
        // expression.
        if (!selector.matches() || auth == null || !auth.startsWith("Basic ")) {
            reply(exchange, 400, "{\"status\":\"error\",\"error\":\"bad query or no basic auth\"}");
            return;
        }
        String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        long start = Long.parseLong(query.get("start"));
        // Unlike Prometheus, which also accepts durations such as 30s and RFC 3339 or fractional
        // times, start, step and end must be whole numbers here.
        long step = Long.parseLong(query.get("step"));
        StringBuilder result = new StringBuilder();
        // The selector value is split on | into literal IDs rather than matched as a regular
        // expression, as Prometheus does with =~.
        for (String id : selector.group(2).split("\\|")) {
            if (!owns(id, user[0], user.length > 1 ? user[1] : "")) {
                reply(exchange, 401, "{\"status\":\"error\",\"error\":\"账号与实例 " + id + " 不符\"}");
                return;
            }
            String value = DATA.getProperty(id + "." + selector.group(1));
            if (value == null) {
                continue;
            }
            StringBuilder values = new StringBuilder();
            for (long t = start; t <= Long.parseLong(query.get("end")); t += step) {
                values.append(values.length() > 0 ? "," : "").append("[").append(t).append(",\"").append(value).append("\"]");
            }
            result.append(result.length() > 0 ? "," : "").append(String.format("{\"metric\":{\"__name__\":\"%s\",\"instanceId\":\"%s\"},\"values\":[%s]}", selector.group(1), id, values));
        }
        reply(exchange, 200, "{\"status\":\"success\",\"data\":{\"resultType\":\"matrix\",\"result\":[" + result + "]}}");
    }

    /** 实例存在且属于该云账号（secret 为 null 时只比对 AccessKeyId） */
    private static boolean owns(String id, String keyId, String secret) {
        String[] account = DATA.getProperty(id, ",,,").split(",");
        return account[2].equals(keyId) && (secret == null || account[3].equals(secret));
    }

    private static List<String> quoted(String text) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]+)\"").matcher(text);
        while (matcher.find()) {
            values.add(matcher.group(1));
        }
        return values;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
