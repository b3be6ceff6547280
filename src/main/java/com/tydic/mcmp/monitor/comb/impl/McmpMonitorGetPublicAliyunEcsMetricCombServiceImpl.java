/*
 * Fetches ECS metrics from Aliyun CloudMonitor with DescribeMetricList and reshapes the flat
 * datapoint list into one series per requested instance. Times arrive in seconds, are sent in
 * milliseconds, and come back in seconds again. The client is built per call from the region and
 * access key pair that the caller placed on the request.
 */
package com.tydic.mcmp.monitor.comb.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.cms.model.v20190101.DescribeMetricListRequest;
import com.aliyuncs.cms.model.v20190101.DescribeMetricListResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.tydic.mcmp.cloud.common.base.exception.McmpBusinessException;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricCombService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service(value = "mcmpMonitorPublicAliyunGetEcsMetricService")
public class McmpMonitorGetPublicAliyunEcsMetricCombServiceImpl implements McmpMonitorGetEcsMetricCombService {

    @Value("${mcmp.monitor.cms-endpoint}")
    private String cmsEndpoint;

    /**
     * 调用阿里云云监控 DescribeMetricList，按实例整理为 data.result
     */
    @Override
    public McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        // End and start times are parsed as seconds; a non-numeric value throws
        // NumberFormatException.
        long endTime = Long.parseLong(reqBo.getEndTime());
        long period = McmpMonitorGetEcsMetricCombService.getPeriod(reqBo);
        // 无开始时间时取最新一个点
        long startTime = endTime - period;
        // Example: end 1000 and period 60 with no start give start 940, so the request spans
        // 940000 to 1000000 milliseconds.
        if (StringUtils.hasText(reqBo.getStartTime())) {
            startTime = Long.parseLong(reqBo.getStartTime());
        }

        DescribeMetricListRequest request = new DescribeMetricListRequest();
        request.setSysEndpoint(cmsEndpoint);
        request.setNamespace("acs_ecs_dashboard");
        request.setMetricName(reqBo.getMonitorItem());
        // Dimensions serialize to a JSON array like [{"instanceId":"i-1"},{"instanceId":"i-2"}],
        // one object per instance.
        request.setDimensions(JSON.toJSONString(reqBo.getInstanceIdList().stream()
                .map(instanceId -> Collections.singletonMap("instanceId", instanceId)).collect(Collectors.toList())));
        request.setStartTime(Long.toString(startTime * 1000));
        request.setEndTime(Long.toString(endTime * 1000));
        request.setPeriod(Long.toString(period));
        // pageSize is passed as the request's Length.
        request.setLength(reqBo.getPageSize());

        DescribeMetricListResponse response;
        try {
            response = new DefaultAcsClient(DefaultProfile.getProfile(reqBo.getRegionId(), reqBo.getAccessKeyId(),
                    reqBo.getAccessKeySecret())).getAcsResponse(request);
        } catch (ClientException e) {
            // SDK client failures are rethrown as a business exception carrying the SDK message.
            throw new McmpBusinessException("MONITOR_EXT_INTF_ERROR", "查询云监控失败：" + e.getMessage());
        }

        // Datapoints 为 JSON 字符串，timestamp 为毫秒
        JSONArray datapoints = JSON.parseArray(response.getDatapoints());
        List<McmpMonitorGetEcsMetricDataRspBO.MetricResult> resultList = new ArrayList<>();
        // Every requested instance gets a result, with an empty values list when no datapoint
        // carries its id.
        for (String instanceId : reqBo.getInstanceIdList()) {
            McmpMonitorGetEcsMetricDataRspBO.Metric metric = new McmpMonitorGetEcsMetricDataRspBO.Metric();
            metric.setName(reqBo.getMonitorItem());
            metric.setInstanceId(instanceId);
            McmpMonitorGetEcsMetricDataRspBO.MetricResult result = new McmpMonitorGetEcsMetricDataRspBO.MetricResult();
            result.setMetric(metric);
            // Each value pair is [timestamp in seconds, Average as a string]; for example a point
            // at 940000 ms with Average 12.5 becomes [940, "12.5"].
            result.setValues(datapoints.stream().map(JSONObject.class::cast)
                    .filter(point -> instanceId.equals(point.getString("instanceId")))
                    .map(point -> Arrays.asList((Object) (point.getLongValue("timestamp") / 1000), point.getString("Average")))
                    .collect(Collectors.toList()));
            resultList.add(result);
        }

        // Unlike the private Aliyun service, the response body is assembled locally rather than
        // deserialized from the remote answer.
        McmpMonitorGetEcsMetricDataRspBO rspBo = new McmpMonitorGetEcsMetricDataRspBO();
        rspBo.setData(new McmpMonitorGetEcsMetricDataRspBO.MetricData());
        rspBo.getData().setResult(resultList);
        rspBo.setRespCode("0000");
        rspBo.setRespDesc("成功");
        return rspBo;
    }
}
