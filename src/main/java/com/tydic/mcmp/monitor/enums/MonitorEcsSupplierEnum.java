/*
 * Cloud suppliers keyed by a supplier ID string; getSupplier returns the same value as getCode.
 */
package com.tydic.mcmp.monitor.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * ECS云供应商，code 为资源中心返回的供应商ID（字典 ECS_SUPPLIER）
 */
@Getter
@AllArgsConstructor
public enum MonitorEcsSupplierEnum {
    aliyun_public("1", "阿里云公有云"),
    aliyun_private("2", "阿里云私有云");

    private final String code;
    private final String name;

    public String getSupplier() {
        return code;
    }
}
