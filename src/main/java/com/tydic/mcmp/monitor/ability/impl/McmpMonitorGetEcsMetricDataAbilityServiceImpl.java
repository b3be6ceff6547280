/*
 * Exposes a POST endpoint for ECS metric data. The request is validated and filled with defaults
 * in place, then passed to the comb-layer service, whose response is returned directly. Unlike the
 * dictionary endpoint, invalid input is reported by throwing McmpBusinessException rather than by
 * returning an error response.
 */
package com.tydic.mcmp.monitor.ability.impl;

import com.tydic.mcmp.cloud.common.base.exception.McmpBusinessException;
import com.tydic.mcmp.monitor.ability.McmpMonitorGetEcsMetricDataAbilityService;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricDataCombService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: ECS监控数据接口
 * @ClassName McmpMonitorGetEcsMetricDataAbilityServiceImpl
 */
@RestController
@RequestMapping(value="MCMP_GROUP/1.0.0/com.tydic.mcmp.monitor.ability.McmpMonitorGetEcsMetricDataAbilityService")
public class McmpMonitorGetEcsMetricDataAbilityServiceImpl implements McmpMonitorGetEcsMetricDataAbilityService {

    @Autowired
    private McmpMonitorGetEcsMetricDataCombService mcmpMonitorGetEcsMetricDataCombService;

    @PostMapping("getEcsMetricData")
    @Override
    public McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(@RequestBody McmpMonitorGetEcsMetricDataReqBO reqBo) {
        // Must run before the comb call because it mutates reqBo, so the comb service receives the
        // defaults and end time already applied.
        validateArgs(reqBo);
        return mcmpMonitorGetEcsMetricDataCombService.getEcsMetricData(reqBo);
    }

    /**
     * Checks run in order and the first failure throws, so a request missing both region and
     * instance IDs reports only the region error.
     */
    private void validateArgs(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        if (null == reqBo) {
            throw new McmpBusinessException("MONITOR_OBJECT_NULL", "入参对象不能为空");
        }
        if (!StringUtils.hasText(reqBo.getRegionId())) {
            throw new McmpBusinessException("MONITOR_PARAM_NULL", "入参区域ID不能为空");
        }
        if (CollectionUtils.isEmpty(reqBo.getInstanceIdList())) {
            throw new McmpBusinessException("MONITOR_PARAM_NULL", "入参实例ID不能为空");
        }
        if (!StringUtils.hasText(reqBo.getMonitorItem())) {
            throw new McmpBusinessException("MONITOR_PARAM_NULL", "入参监控项不能为空");
        }
        // A null periodAC becomes true; a value the caller supplied is kept.
        if (null == reqBo.getPeriodAC()) {
            reqBo.setPeriodAC(true);
        }
        // A blank pageSize becomes "1000". After this, endTime is overwritten with the current
        // epoch time in whole seconds, replacing any caller value; integer division truncates, so
        // 5999 ms gives "5".
        if (!StringUtils.hasText(reqBo.getPageSize())) {
            reqBo.setPageSize("1000");
        }
        // 结束时间（秒）
        reqBo.setEndTime(Long.toString(System.currentTimeMillis()/1000));
    }
}
