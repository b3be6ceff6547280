/*
 * Queries a private Aliyun monitoring endpoint through a range-query HTTP API with Basic
 * authentication using the access key pair, translating the requested monitor item to the private
 * cloud's metric name before the call and restoring the original name on each returned series.
 */
package com.tydic.mcmp.monitor.comb.impl;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;
import com.tydic.mcmp.monitor.enums.MonitorAliyunEcsMetricItemMappingEnum;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricCombService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClient;

@Service(value = "mcmpMonitorPrivateAliyunGetEcsMetricService")
public class McmpMonitorGetPrivateAliyunEcsMetricCombServiceImpl implements McmpMonitorGetEcsMetricCombService {

    /** 各次调用共用一个客户端及其连接池 */
    private final RestClient restClient = RestClient.create();

    @Value("${mcmp.monitor.private-aliyun-url}")
    private String privateAliyunUrl;

    /**
     * 调用私有阿里云监控 query_range（Basic 认证为云账号），监控项先映射为私有云指标名，结果中再改回所请求的监控项
     */
    @Override
    public McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        McmpMonitorGetEcsMetricDataRspBO rspBo = new McmpMonitorGetEcsMetricDataRspBO();

        // Kept before the mapping below mutates the request, so the response can report the item
        // the caller asked for.
        String monitorItem = reqBo.getMonitorItem();

        MonitorAliyunEcsMetricItemMappingEnum aliyunEcsMetricItemMappingEnum = MonitorAliyunEcsMetricItemMappingEnum.find(reqBo.getMonitorItem());
        if (null != aliyunEcsMetricItemMappingEnum) {
            reqBo.setMonitorItem(aliyunEcsMetricItemMappingEnum.getPrivateAliyunItem());
        }

        // 无开始时间时只取结束时间这一个点
        String startTime = reqBo.getEndTime();
        // Example: no start time and end time 1000 give start=1000 and end=1000, a range holding
        // just the point at 1000.
        long step = McmpMonitorGetEcsMetricCombService.getPeriod(reqBo);
        if (StringUtils.hasText(reqBo.getStartTime())) {
            startTime = reqBo.getStartTime();
        }

        // Builds a selector such as cpu{instanceId=~"i-1|i-2"}, a regex matching any requested
        // instance id; the URI template then encodes it as a query parameter.
        String query = reqBo.getMonitorItem() + "{instanceId=~\"" + String.join("|", reqBo.getInstanceIdList()) + "\"}";
        rspBo.setData(restClient.get()
                .uri(privateAliyunUrl + "/api/v1/query_range?query={query}&start={start}&end={end}&step={step}",
                        query, startTime, reqBo.getEndTime(), step)
                .headers(headers -> headers.setBasicAuth(reqBo.getAccessKeyId(), reqBo.getAccessKeySecret()))
                .retrieve().body(McmpMonitorGetEcsMetricDataRspBO.class).getData());

        // Series names are only rewritten when the endpoint returned a data section.
        if (null != rspBo.getData()) {
            rspBo.getData().getResult().forEach(result -> {
                result.getMetric().setName(monitorItem);
            });
        }

        rspBo.setRespCode("0000");
        rspBo.setRespDesc("成功");
        return rspBo;
    }
}
