/*
 * Unchecked business exception that carries a response code alongside its message; Lombok
 * generates getMsgCode.
 */
package com.tydic.mcmp.cloud.common.base.exception;

import lombok.Getter;

/**
 * 业务异常：携带响应码
 */
@Getter
public class McmpBusinessException extends RuntimeException {
    private final String msgCode;

    public McmpBusinessException(String msgCode, String message) {
        super(message);
        this.msgCode = msgCode;
    }
}
