/*
 * Dictionary query response: the inherited code and description plus the matched items, with
 * equals and hashCode also comparing the base class fields.
 */
package com.tydic.mcmp.monitor.ability.bo;

import com.tydic.mcmp.cloud.common.base.bo.McmpRspBaseBo;
import com.tydic.mcmp.monitor.common.bo.McmpMonitorDictBO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 字典查询出参
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class McmpMonitorGetDictListRspBO extends McmpRspBaseBo {
    private List<McmpMonitorDictBO> dictList;
}
