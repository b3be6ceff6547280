package com.tydic.mcmp.monitor.comb.impl;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricCombService;

import org.springframework.stereotype.Service;

@Service(value = "mcmpMonitorPublicAliyunGetEcsMetricService")
public class McmpMonitorGetPublicAliyunEcsMetricCombServiceImpl implements McmpMonitorGetEcsMetricCombService {
    @Override
    public McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(McmpMonitorGetEcsMetricDataReqBO reqBo) {

        return null;
    }
}
