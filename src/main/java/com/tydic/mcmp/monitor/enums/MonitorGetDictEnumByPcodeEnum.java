/*
 * Maps a dictionary type name to the enum whose constants are its entries; findDictByPcode turns a
 * type name and optional code into matching constants.
 */
package com.tydic.mcmp.monitor.enums;

import com.tydic.mcmp.monitor.utils.MonitorGetEnumDictUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.util.StringUtils;

/**
 * 字典类型（大码）与字典枚举的对应
 */
@AllArgsConstructor
public enum MonitorGetDictEnumByPcodeEnum {
    ECS_MONITOR_ITEM(MonitorAliyunEcsMetricItemMappingEnum.class),
    ECS_SUPPLIER(MonitorEcsSupplierEnum.class);

    /**
     * Each enum listed must expose public String getCode and getName, which are called
     * reflectively.
     */
    private final Class<? extends Enum> dictEnum;

    /**
     * 根据大码查字典枚举，code 不为空时只取该项；未知大码返回空列表
     */
    public static List<Enum> findDictByPcode(String pcode, String code) {
        List<Enum> enumList = new ArrayList<>();
        for (MonitorGetDictEnumByPcodeEnum dict : values()) {
            if (!dict.name().equals(pcode)) {
                continue;
            }
            for (Enum item : dict.dictEnum.getEnumConstants()) {
                // A null or blank code keeps every constant; otherwise only those whose getCode
                // equals it, so ECS_SUPPLIER with "2" gives just aliyun_private.
                if (!StringUtils.hasText(code) || code.equals(MonitorGetEnumDictUtil.getValue(item, "getCode"))) {
                    enumList.add(item);
                }
            }
        }
        return enumList;
    }
}
