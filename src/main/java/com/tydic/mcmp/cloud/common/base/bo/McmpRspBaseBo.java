/*
 * Base for response objects: a response code and its description text.
 */
package com.tydic.mcmp.cloud.common.base.bo;

import lombok.Data;

/**
 * 出参基类：响应码、响应描述
 */
@Data
public class McmpRspBaseBo {
    private String respCode;
    private String respDesc;
}
