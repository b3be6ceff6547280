/*
 * Resource detail output: supplier ID, region and cloud account credentials, beside the inherited
 * response code and description.
 */
package com.tydic.mcmp.monitor.intf.api.bo;

import com.tydic.mcmp.cloud.common.base.bo.McmpRspBaseBo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资源详情查询出参
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class McmpMonitorgetResourceDetailRspBO extends McmpRspBaseBo {
    /** 云供应商ID，见字典 ECS_SUPPLIER */
    private String supplierId;
    private String region;
    private String accessKeyId;
    private String accessKeySecret;
}
