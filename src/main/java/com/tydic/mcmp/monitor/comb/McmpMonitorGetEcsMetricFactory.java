package com.tydic.mcmp.monitor.comb;

/**
 * Resolves a supplier-specific ECS metric service by its Spring bean name.
 */
public interface McmpMonitorGetEcsMetricFactory {

    /**
     * 获取bean实例
     * @param beanName spring容器的key
     * @return 服务实例
     */
    McmpMonitorGetEcsMetricCombService getService(String beanName);
}
