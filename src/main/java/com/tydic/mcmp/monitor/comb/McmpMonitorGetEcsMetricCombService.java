package com.tydic.mcmp.monitor.comb;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;

/**
 * 响应码：0000 成功
 */
public interface McmpMonitorGetEcsMetricCombService {

    /**
     * 获取ecs监控项指标数据
     * @param reqBo 入参
     * @return out
     */
    McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(McmpMonitorGetEcsMetricDataReqBO reqBo);
}
