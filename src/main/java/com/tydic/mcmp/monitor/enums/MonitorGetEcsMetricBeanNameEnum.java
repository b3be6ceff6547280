/*
 * Names the Spring bean that fetches ECS metrics for each supplier; the constant names match those
 * of MonitorEcsSupplierEnum.
 */
package com.tydic.mcmp.monitor.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 各云供应商获取ECS监控数据的服务bean名称
 */
@Getter
@AllArgsConstructor
public enum MonitorGetEcsMetricBeanNameEnum {
    aliyun_public("mcmpMonitorPublicAliyunGetEcsMetricService"),
    aliyun_private("mcmpMonitorPrivateAliyunGetEcsMetricService");

    private final String beanName;
}
