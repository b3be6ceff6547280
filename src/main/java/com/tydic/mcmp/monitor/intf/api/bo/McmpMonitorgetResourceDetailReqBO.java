/*
 * Input for looking up the resource details of instances in a region.
 */
package com.tydic.mcmp.monitor.intf.api.bo;

import java.util.List;

import lombok.Data;

/**
 * 资源详情查询入参
 */
@Data
public class McmpMonitorgetResourceDetailReqBO {
    private String regionId;
    private List<String> instanceIdList;
}
