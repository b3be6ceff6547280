package com.tydic.mcmp.monitor.comb.impl;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;
import com.tydic.mcmp.monitor.enums.MonitorAliyunEcsMetricItemMappingEnum;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricCombService;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service(value = "mcmpMonitorPrivateAliyunGetEcsMetricService")
public class McmpMonitorGetPrivateAliyunEcsMetricCombServiceImpl implements McmpMonitorGetEcsMetricCombService {
    @Override
    public McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        McmpMonitorGetEcsMetricDataRspBO rspBo = new McmpMonitorGetEcsMetricDataRspBO();

        String monitorItem = reqBo.getMonitorItem();

        MonitorAliyunEcsMetricItemMappingEnum aliyunEcsMetricItemMappingEnum = MonitorAliyunEcsMetricItemMappingEnum.find(reqBo.getMonitorItem());
        if (null != aliyunEcsMetricItemMappingEnum) {
            reqBo.setMonitorItem(aliyunEcsMetricItemMappingEnum.getPrivateAliyunItem());
        }

        if (StringUtils.hasText(reqBo.getStartTime())) {

        }

        if (null != rspBo.getData()) {
            rspBo.getData().getResult().forEach(result -> {
                result.getMetric().setName(monitorItem);
            });
        }

        return null;
    }
}
