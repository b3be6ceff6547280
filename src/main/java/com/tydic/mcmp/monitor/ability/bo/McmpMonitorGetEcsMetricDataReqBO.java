/*
 * Input for an ECS metric query: a region, the instance IDs, one monitor item, an optional time
 * window and page size held as strings, and the cloud account used to query.
 */
package com.tydic.mcmp.monitor.ability.bo;

import java.util.List;

import lombok.Data;

/**
 * ECS监控数据查询入参
 */
@Data
public class McmpMonitorGetEcsMetricDataReqBO {
    private String regionId;
    private List<String> instanceIdList;
    /** 监控项，见字典 ECS_MONITOR_ITEM */
    private String monitorItem;
    /** 是否按时间范围自动计算统计周期，默认 true */
    private Boolean periodAC;
    /** 每个实例最多返回的点数，默认 1000 */
    private String pageSize;
    /** 开始时间（秒），为空时取最新一个点 */
    private String startTime;
    /** 结束时间（秒），取当前时间 */
    private String endTime;
    /** 云账号，由资源中心查得 */
    private String accessKeyId;
    private String accessKeySecret;
}
