package com.tydic.mcmp.monitor.intf.api;

import com.tydic.mcmp.monitor.intf.api.bo.McmpMonitorgetResourceDetailReqBO;
import com.tydic.mcmp.monitor.intf.api.bo.McmpMonitorgetResourceDetailRspBO;

/**
 * 资源中心：查询实例详情（云供应商、区域、云账号）
 * 响应码：0000 成功
 */
public interface McmpMonitorGetResourceDetailIntf {

    /**
     * 查询资源详情
     * @param reqBo 入参
     * @return out
     */
    McmpMonitorgetResourceDetailRspBO getResourceDetail(McmpMonitorgetResourceDetailReqBO reqBo);
}
