/*
 * ECS metric query output: data holds a result per series, each with labels naming the item and
 * instance, plus timestamp/value pairs; the nested classes only shape the JSON.
 */
package com.tydic.mcmp.monitor.ability.bo;

import com.tydic.mcmp.cloud.common.base.bo.McmpRspBaseBo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ECS监控数据查询出参：data.result 每个实例一条
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class McmpMonitorGetEcsMetricDataRspBO extends McmpRspBaseBo {
    private MetricData data;

    @Data
    public static class MetricData {
        private List<MetricResult> result;
    }

    @Data
    public static class MetricResult {
        /**
         * Tells which monitor item and instance the values list belongs to.
         */
        private Metric metric;
        /** [时间戳（秒）, 值] */
        private List<List<Object>> values;
    }

    @Data
    public static class Metric {
        /** 监控项 */
        private String name;
        private String instanceId;
    }
}
