/*
 * Monitor items offered to callers, each tying a public cloud metric code to a display name and to
 * the metric name used for the private cloud.
 */
package com.tydic.mcmp.monitor.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 阿里云ECS监控项（字典 ECS_MONITOR_ITEM）：code 为公有云监控项，privateAliyunItem 为私有云对应的指标名
 */
@Getter
@AllArgsConstructor
public enum MonitorAliyunEcsMetricItemMappingEnum {
    cpu_utilization("CPUUtilization", "CPU使用率", "ecs_cpu_usage_rate"),
    memory_utilization("memory_usedutilization", "内存使用率", "ecs_memory_usage_rate"),
    disk_utilization("diskusage_utilization", "磁盘使用率", "ecs_disk_usage_rate"),
    internet_in_rate("InternetInRate", "公网流入带宽", "ecs_net_in_rate"),
    internet_out_rate("InternetOutRate", "公网流出带宽", "ecs_net_out_rate");

    private final String code;
    private final String name;
    private final String privateAliyunItem;

    /**
     * Linear, case-sensitive match on code that returns null for an unknown or null code, so
     * callers must check it; find("CPUUtilization") gives cpu_utilization, while find("cpu") gives
     * null.
     */
    public static MonitorAliyunEcsMetricItemMappingEnum find(String code) {
        for (MonitorAliyunEcsMetricItemMappingEnum item : values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }
}
