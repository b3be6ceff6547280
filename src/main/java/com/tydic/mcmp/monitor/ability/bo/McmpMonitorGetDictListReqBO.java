package com.tydic.mcmp.monitor.ability.bo;

import lombok.Data;

/**
 * 字典查询入参
 */
@Data
public class McmpMonitorGetDictListReqBO {
    /** 字典类型（大码） */
    private String pcode;
    /** 字典编码，为空时查询该类型全部 */
    private String code;
}
