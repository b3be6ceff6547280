/*
 * One dictionary entry, a code and its display name.
 */
package com.tydic.mcmp.monitor.common.bo;

import lombok.Data;

/**
 * 字典项
 */
@Data
public class McmpMonitorDictBO {
    private String code;
    private String name;
}
