package com.tydic.mcmp.monitor.ability;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListRspBO;

/**
 * 字典服务
 * 响应码：0000 成功
 */
public interface McmpMonitorGetDictListAbilityService {

    /**
     * 根据大码获取字典列表
     * @param reqBo 入参
     * @return out
     */
    McmpMonitorGetDictListRspBO getDictListByPcode(McmpMonitorGetDictListReqBO reqBo);
}
