/*
 * Fetches ECS monitoring metric data by first querying the resource center for the requested
 * instances, then choosing a supplier-specific metric service from the factory based on the
 * returned supplier id. The resource detail also supplies the cloud credentials and region, which
 * are written into the request before it is handed to the chosen service. Calls run in a fixed
 * order: resource lookup, service selection, request enrichment, delegation; a failed resource
 * lookup or an unmatched supplier ends in a McmpBusinessException.
 */
package com.tydic.mcmp.monitor.comb.impl;

import com.tydic.mcmp.cloud.common.base.exception.McmpBusinessException;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetEcsMetricDataRspBO;
import com.tydic.mcmp.monitor.enums.MonitorEcsSupplierEnum;
import com.tydic.mcmp.monitor.enums.MonitorGetEcsMetricBeanNameEnum;
import com.tydic.mcmp.monitor.intf.api.McmpMonitorGetResourceDetailIntf;
import com.tydic.mcmp.monitor.intf.api.bo.McmpMonitorgetResourceDetailReqBO;
import com.tydic.mcmp.monitor.intf.api.bo.McmpMonitorgetResourceDetailRspBO;

import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricCombService;
import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricDataCombService;
import com.tydic.mcmp.monitor.comb.McmpMonitorGetEcsMetricFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class McmpMonitorGetEcsMetricDataCombServiceImpl implements McmpMonitorGetEcsMetricDataCombService {
    private static final Logger log = LoggerFactory.getLogger(McmpMonitorGetEcsMetricDataCombServiceImpl.class);

    @Autowired
    private McmpMonitorGetEcsMetricFactory mcmpMonitorGetEcsMetricFactory;

    @Autowired
    private McmpMonitorGetResourceDetailIntf mcmpMonitorGetResourceDetailIntf;

    @Override
    public McmpMonitorGetEcsMetricDataRspBO getEcsMetricData(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        // Stays null when the supplier id matches neither Aliyun branch; dealEcsMetricData turns
        // that into a MONITOR_GET_SERVICE_ERROR exception.
        McmpMonitorGetEcsMetricCombService mcmpMonitorGetEcsMetricCombService = null;

        /* 调用资源中心查询ecs详情 */
        McmpMonitorgetResourceDetailRspBO resourceData = callResource(reqBo);

        String supplierId = resourceData.getSupplierId();
        // The enum constant is the receiver of equals, so a null supplier id just falls through
        // both branches.
        if (MonitorEcsSupplierEnum.aliyun_public.getSupplier().equals(supplierId)) {
            log.info("公有阿里云分支");
            mcmpMonitorGetEcsMetricCombService = mcmpMonitorGetEcsMetricFactory.getService(MonitorGetEcsMetricBeanNameEnum.aliyun_public.getBeanName());
        } else if (MonitorEcsSupplierEnum.aliyun_private.getSupplier().equals(supplierId)) {
            log.info("私有阿里云分支");
            mcmpMonitorGetEcsMetricCombService = mcmpMonitorGetEcsMetricFactory.getService(MonitorGetEcsMetricBeanNameEnum.aliyun_private.getBeanName());
        }

        return dealEcsMetricData(mcmpMonitorGetEcsMetricCombService, reqBo, resourceData);
    }

    private McmpMonitorGetEcsMetricDataRspBO dealEcsMetricData(McmpMonitorGetEcsMetricCombService getEcsMetricService, McmpMonitorGetEcsMetricDataReqBO reqBo, McmpMonitorgetResourceDetailRspBO resourceData) {
        if (null == getEcsMetricService) {
            throw new McmpBusinessException("MONITOR_GET_SERVICE_ERROR", "获取监控服务失败");
        }

        // Credentials and region come from the resource center, not the caller; the region
        // overwrites the one the caller sent, which was only used for the lookup in callResource.
        reqBo.setAccessKeyId(resourceData.getAccessKeyId());
        reqBo.setAccessKeySecret(resourceData.getAccessKeySecret());
        reqBo.setRegionId(resourceData.getRegion());

        return getEcsMetricService.getEcsMetricData(reqBo);
    }

    private McmpMonitorgetResourceDetailRspBO callResource(McmpMonitorGetEcsMetricDataReqBO reqBo) {
        McmpMonitorgetResourceDetailReqBO resourceDetailReqBo = new McmpMonitorgetResourceDetailReqBO();
        resourceDetailReqBo.setRegionId(reqBo.getRegionId());
        resourceDetailReqBo.setInstanceIdList(reqBo.getInstanceIdList());

        McmpMonitorgetResourceDetailRspBO resourceDetailRspBo = mcmpMonitorGetResourceDetailIntf.getResourceDetail(resourceDetailReqBo);
        // Any response code other than 0000, including a null one, aborts the whole call before a
        // service is chosen.
        if (!"0000".equals(resourceDetailRspBo.getRespCode())) {
            throw new McmpBusinessException("MONITOR_EXT_INTF_ERROR", "查询资源详情失败");
        }

        return resourceDetailRspBo;
    }
}
