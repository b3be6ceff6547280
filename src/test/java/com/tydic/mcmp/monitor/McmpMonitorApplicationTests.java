/*
 * Boots the whole application on a random port, points its outbound URLs at McmpMonitorStubServer,
 * and checks the dictionary and ECS metric abilities end to end, mostly through their HTTP routes.
 * Those calls go through post(), which fixes the route shape and requires HTTP 200, so failures
 * are read from respCode and respDesc. The log test reads captured stdout and matches START and
 * END lines by trace id. The metric tests check the returned series: their number, their point
 * counts, and the spacing that follows from startTime, pageSize and periodAC.
 */
package com.tydic.mcmp.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tydic.mcmp.monitor.ability.McmpMonitorGetDictListAbilityService;
import com.tydic.mcmp.monitor.ability.McmpMonitorGetEcsMetricDataAbilityService;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 经 HTTP 调用服务，外部服务由替身 stubs/McmpMonitorStubServer.java 提供
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class McmpMonitorApplicationTests {

    /**
     * With RANDOM_PORT this template is already bound to the running server, so relative paths in
     * post() resolve against it.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * The two service beans are injected as well, so the log test can call them directly on the
     * test thread, bypassing HTTP.
     */
    @Autowired
    private McmpMonitorGetDictListAbilityService dictAbility;

    @Autowired
    private McmpMonitorGetEcsMetricDataAbilityService ecsMetricAbility;

    /**
     * Spring runs this before the context is built, so every bean already sees the stub addresses;
     * the port is whatever start(0) returns.
     */
    @DynamicPropertySource
    static void stub(DynamicPropertyRegistry registry) throws Exception {
        // 替身是无包名的单文件程序，只能反射调用
        String host = "127.0.0.1:" + Class.forName("McmpMonitorStubServer").getMethod("start", int.class).invoke(null, 0);
        // The three values differ in shape: the resource URL is a full path, the CMS endpoint is a
        // bare host:port, and the private URL has a scheme but no path.
        registry.add("mcmp.monitor.resource-url", () -> "http://" + host + "/resource/getResourceDetail");
        registry.add("mcmp.monitor.cms-endpoint", () -> host);
        registry.add("mcmp.monitor.private-aliyun-url", () -> "http://" + host);
    }

    /**
     * The route is group, version, fully qualified interface name, then method.
     */
    private JSONObject post(String service, String method, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        ResponseEntity<String> rsp = rest.postForEntity("/MCMP_GROUP/1.0.0/com.tydic.mcmp.monitor.ability." + service + "/" + method,
                new HttpEntity<>(body, headers), String.class);
        // Business errors also arrive as HTTP 200, so this assertion holds for every case in these
        // tests.
        assertEquals(200, rsp.getStatusCode().value());
        return JSON.parseObject(rsp.getBody());
    }

    private JSONObject dict(String body) {
        return post("McmpMonitorGetDictListAbilityService", "getDictListByPcode", body);
    }

    private JSONObject metric(String body) {
        return post("McmpMonitorGetEcsMetricDataAbilityService", "getEcsMetricData", body);
    }

    @Test
    void dictionaryByPcodeAndCode() {
        // With no code, the whole ECS_MONITOR_ITEM type comes back: five entries, CPUUtilization
        // first.
        JSONObject items = dict("{\"pcode\":\"ECS_MONITOR_ITEM\"}");
        assertEquals("0000", items.getString("respCode"));
        assertEquals(5, items.getJSONArray("dictList").size());
        // The entry is compared as exact JSON text, so its key order (code, then name) is part of
        // the contract.
        assertEquals("{\"code\":\"CPUUtilization\",\"name\":\"CPU使用率\"}", items.getJSONArray("dictList").getString(0));

        JSONArray supplier = dict("{\"pcode\":\"ECS_SUPPLIER\",\"code\":\"2\"}").getJSONArray("dictList");
        assertEquals("[{\"code\":\"2\",\"name\":\"阿里云私有云\"}]", supplier.toJSONString());

        // An unknown pcode gives an empty list, not an error code; only a missing pcode is
        // rejected.
        assertEquals("[]", dict("{\"pcode\":\"NO_SUCH_PCODE\"}").getString("dictList"));
        JSONObject noPcode = dict("{}");
        assertEquals("MONITOR_OBJECT_NULL", noPcode.getString("respCode"));
        assertEquals("入参字典类型不能为空", noPcode.getString("respDesc"));
    }

    @Test
    void serviceLogHasStartAndEndWithOneTraceId(CapturedOutput output) {
        dict("{\"pcode\":\"ECS_SUPPLIER\"}");
        // Pipes and dots are escaped so the class and method name match literally between the log
        // fields.
        String ability = "\\|com\\.tydic\\.mcmp\\.monitor\\.ability\\.impl\\.McmpMonitorGetDictListAbilityServiceImpl\\.getDictListByPcode\\|";
        // The trace id is 32 word characters, and the logged request holds only the fields that
        // were set; here code is absent.
        Matcher start = Pattern.compile("(\\w{32})" + ability + "START\\|\\{\"pcode\":\"ECS_SUPPLIER\"}").matcher(output.getOut());
        assertTrue(start.find());
        String traceId = start.group(1);
        // The busi-layer END line must carry the same trace id, which proves the id reaches the
        // inner service.
        assertTrue(Pattern.compile(traceId + "\\|com\\.tydic\\.mcmp\\.monitor\\.busi\\.impl\\.McmpMonitorGetDictListBusiServiceImpl\\.getDictListByPcode\\|END\\|0000\\|成功\\|用时：\\d+ms")
                .matcher(output.getOut()).find());
        assertTrue(Pattern.compile(traceId + ability + "END\\|0000\\|成功\\|用时：\\d+ms").matcher(output.getOut()).find());

        // 入口方法抛出异常后，同一线程上的下一次调用另起 TRACE_ID
        ecsMetricAbility.getEcsMetricData(new McmpMonitorGetEcsMetricDataReqBO());
        McmpMonitorGetDictListReqBO reqBo = new McmpMonitorGetDictListReqBO();
        reqBo.setPcode("ECS_MONITOR_ITEM");
        dictAbility.getDictListByPcode(reqBo);
        // find() returns the earliest matching line in the captured output.
        Matcher failed = Pattern.compile("(\\w{32})\\|\\S+getEcsMetricData\\|START").matcher(output.getOut());
        Matcher next = Pattern.compile("(\\w{32})" + ability + "START\\|\\{\"pcode\":\"ECS_MONITOR_ITEM\"}").matcher(output.getOut());
        assertTrue(failed.find() && next.find());
        // Different ids show that the id of the failed call did not stay on the thread.
        assertNotEquals(failed.group(1), next.group(1));
    }

    @Test
    void ecsMetricErrorsBecomeRespCodes() {
        // A missing monitorItem is reported as MONITOR_PARAM_NULL.
        JSONObject noItem = metric("{\"regionId\":\"cn-hangzhou\",\"instanceIdList\":[\"i-pub0001\"]}");
        assertEquals("MONITOR_PARAM_NULL", noItem.getString("respCode"));
        assertEquals("入参监控项不能为空", noItem.getString("respDesc"));

        // An instance id that the resource lookup does not recognise becomes
        // MONITOR_EXT_INTF_ERROR.
        JSONObject unknown = metric("{\"regionId\":\"cn-hangzhou\",\"instanceIdList\":[\"i-none\"],\"monitorItem\":\"CPUUtilization\"}");
        assertEquals("MONITOR_EXT_INTF_ERROR", unknown.getString("respCode"));

        // An instance in a region whose supplier has no monitor service becomes
        // MONITOR_GET_SERVICE_ERROR.
        JSONObject otherSupplier = metric("{\"regionId\":\"cn-north-4\",\"instanceIdList\":[\"i-hw0001\"],\"monitorItem\":\"CPUUtilization\"}");
        assertEquals("MONITOR_GET_SERVICE_ERROR", otherSupplier.getString("respCode"));
        assertEquals("获取监控服务失败", otherSupplier.getString("respDesc"));
    }

    /**
     * Fixes the region and the metric, and requires success before returning the series array.
     */
    private JSONArray result(String instances, String extra) {
        JSONObject rsp = metric("{\"regionId\":\"cn-hangzhou\",\"instanceIdList\":[" + instances + "],\"monitorItem\":\"CPUUtilization\"" + extra + "}");
        assertEquals("0000", rsp.getString("respCode"));
        return rsp.getJSONObject("data").getJSONArray("result");
    }

    /**
     * The last value is compared as text, so "12.5" must match exactly.
     */
    private void assertSeries(JSONObject series, String instanceId, int points, long firstTime, String value) {
        assertEquals("CPUUtilization", series.getJSONObject("metric").getString("name"));
        assertEquals(instanceId, series.getJSONObject("metric").getString("instanceId"));
        JSONArray values = series.getJSONArray("values");
        assertEquals(points, values.size());
        assertEquals(firstTime, values.getJSONArray(0).getLongValue(0));
        assertEquals(value, values.getJSONArray(points - 1).getString(1));
    }

    @Test
    void publicAliyunTenMinutes() {
        // Epoch seconds, ten minutes back; the value is sent as a string.
        long start = System.currentTimeMillis() / 1000 - 600;
        JSONArray result = result("\"i-pub0001\",\"i-pub0002\"", ",\"startTime\":\"" + start + "\"");
        assertEquals(2, result.size());
        // This series has 10 points starting at start+60, so start itself is not a point.
        assertSeries(result.getJSONObject(0), "i-pub0001", 10, start + 60, "12.5");
        assertSeries(result.getJSONObject(1), "i-pub0002", 10, start + 60, "37.75");
    }

    @Test
    void privateAliyunThroughItemMapping() {
        // 替身的私有云数据只有私有云指标名，查得到即经过了映射
        long start = System.currentTimeMillis() / 1000 - 600;
        JSONArray result = result("\"i-prv0001\",\"i-prv0002\"", ",\"startTime\":\"" + start + "\"");
        assertEquals(2, result.size());
        // This series has 11 points starting at start itself, one more than the other series over
        // the same range.
        assertSeries(result.getJSONObject(0), "i-prv0001", 11, start, "21.5");
        assertSeries(result.getJSONObject(1), "i-prv0002", 11, start, "55.5");

        // 再次查询不新建 HTTP 客户端（每个 JDK HttpClient 有一个 SelectorManager 线程）
        long clients = selectorManagerThreads();
        // The repeat query has no startTime and uses the same client path as before.
        result("\"i-prv0001\"", "");
        assertEquals(clients, selectorManagerThreads());
    }

    /**
     * Counts live JVM threads by name suffix.
     */
    private static long selectorManagerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().endsWith("SelectorManager")).count();
    }

    @Test
    void withoutStartTimeTheLatestPoint() {
        // Both instances must behave the same way when startTime is missing.
        for (String instanceId : new String[] {"i-pub0001", "i-prv0001"}) {
            JSONArray values = result("\"" + instanceId + "\"", "").getJSONObject(0).getJSONArray("values");
            assertEquals(1, values.size());
            // Only one point comes back, stamped within two seconds of now.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - values.getJSONArray(0).getLongValue(0)) <= 2);
        }
    }

    @Test
    void periodFromRangeAndPageSize() {
        long now = System.currentTimeMillis() / 1000;
        // 两天、每实例至多 100 个点：周期取整分钟 1740 秒
        JSONArray values = result("\"i-pub0001\"", ",\"startTime\":\"" + (now - 172800) + "\",\"pageSize\":\"100\"").getJSONObject(0).getJSONArray("values");
        // 172800 s / 100 = 1728 s, rounded up to whole minutes gives 1740 s; 172800 / 1740 ≈ 99.3,
        // so 99 points.
        assertEquals(99, values.size());
        assertEquals(1740, values.getJSONArray(1).getLongValue(0) - values.getJSONArray(0).getLongValue(0));
        // periodAC 为 false：固定 60 秒
        values = result("\"i-prv0001\"", ",\"startTime\":\"" + (now - 3600) + "\",\"pageSize\":\"10\",\"periodAC\":false").getJSONObject(0).getJSONArray("values");
        // 3600 s at 60 s steps gives 60 intervals; the 61 points include both ends, and pageSize
        // 10 has no effect.
        assertEquals(61, values.size());
        assertEquals(60, values.getJSONArray(1).getLongValue(0) - values.getJSONArray(0).getLongValue(0));
    }
}
