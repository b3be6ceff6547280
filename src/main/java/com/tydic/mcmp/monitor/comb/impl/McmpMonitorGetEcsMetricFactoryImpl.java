/*
 * Looks up ECS metric services by Spring bean name; Spring injects every
 * McmpMonitorGetEcsMetricCombService bean into the map keyed by its bean name, such as the names
 * set in the @Service annotations of the two Aliyun implementations.
 */
package com.tydic.mcmp.monitor.comb.impl;

import com.tydic.mcmp.cloud.common.base.exception.McmpBusinessException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricCombService;
import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class McmpMonitorGetEcsMetricFactoryImpl implements McmpMonitorGetEcsMetricFactory {

    @Autowired
    private Map<String, McmpMonitorGetEcsMetricCombService> serviceMap = new ConcurrentHashMap<>(16);

    @Override
    public McmpMonitorGetEcsMetricCombService getService(String beanName) {

        McmpMonitorGetEcsMetricCombService mcmpMonitorGetEcsMetricCombService = serviceMap.get(beanName);
        // An unknown bean name raises a business exception instead of returning null.
        if (null == mcmpMonitorGetEcsMetricCombService) {
            throw new McmpBusinessException("MONITOR_GET_SERVICE_ERROR", "不存在该服务定义");
        }

        return mcmpMonitorGetEcsMetricCombService;
    }
}
