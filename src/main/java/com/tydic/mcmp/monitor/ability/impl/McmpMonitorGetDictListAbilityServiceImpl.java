/*
 * Exposes a POST endpoint that returns dictionary entries for a parent code. A missing request or
 * a blank pcode gets back a response carrying an error code and description, and any other request
 * goes unchanged to the busi-layer service, whose result is returned as is.
 */
package com.tydic.mcmp.monitor.ability.impl;

import com.tydic.mcmp.monitor.ability.McmpMonitorGetDictListAbilityService;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListRspBO;

import com.tydic.mcmp.monitor.busi.McmpMonitorGetDictListBusiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 字典接口
 * @ClassName McmpMonitorGetDictListAbilityServiceImpl
 */
@RestController
@RequestMapping(value="MCMP_GROUP/1.0.0/com.tydic.mcmp.monitor.ability.McmpMonitorGetDictListAbilityService")
public class McmpMonitorGetDictListAbilityServiceImpl implements McmpMonitorGetDictListAbilityService {

    @Autowired
    private McmpMonitorGetDictListBusiService mcmpMonitorGetDictListBusiService;

    @PostMapping("getDictListByPcode")
    @Override
    public McmpMonitorGetDictListRspBO getDictListByPcode(@RequestBody McmpMonitorGetDictListReqBO reqBo) {
        // Built up front only to carry the error code for the early returns; a valid request
        // returns the busi result instead.
        McmpMonitorGetDictListRspBO rspBo = new McmpMonitorGetDictListRspBO();
        if (null == reqBo) {
            rspBo.setRespCode("MONITOR_OBJECT_NULL");
            rspBo.setRespDesc("入参对象不能为空");
            return rspBo;
        }
        // hasText treats null, empty and whitespace-only alike, so a pcode of "  " is rejected
        // like a missing one; both checks reuse the MONITOR_OBJECT_NULL code.
        if (!StringUtils.hasText(reqBo.getPcode())) {
            rspBo.setRespCode("MONITOR_OBJECT_NULL");
            rspBo.setRespDesc("入参字典类型不能为空");
            return rspBo;
        }
        return mcmpMonitorGetDictListBusiService.getDictListByPcode(reqBo);
    }
}
