package com.tydic.mcmp.monitor.comb;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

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

    /**
     * 统计周期（秒），各分支共用：periodAC 时按 startTime 至 endTime 的范围计算，使每个实例不超过 pageSize 个点，
     * 取整分钟且不小于 60 秒；否则（或无 startTime）60 秒
     * @param reqBo 入参
     * @return 周期（秒）
     */
    static long getPeriod(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        // Only when periodAC is true and startTime is set are endTime and pageSize parsed. Both
        // must then be numeric strings, and pageSize must be non-zero.
        if (!BooleanUtils.isTrue(reqBo.getPeriodAC()) || StringUtils.isBlank(reqBo.getStartTime())) {
            return 60;
        }
        long range = Long.parseLong(reqBo.getEndTime()) - Long.parseLong(reqBo.getStartTime());
        // The +1 keeps the point count at or below pageSize after integer division. For example, a
        // range of 86400 with pageSize 100 gives 865, which rounds up to 900.
        long seconds = range / Long.parseLong(reqBo.getPageSize()) + 1;
        return Math.max(60, (seconds + 59) / 60 * 60);
    }
}
