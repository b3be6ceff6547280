/*
 * Builds the dictionary list response for a parent code: enum constants are looked up by the
 * request's pcode and code, converted into dictionary objects, and returned with code 0000.
 */
package com.tydic.mcmp.monitor.busi.impl;

import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListReqBO;
import com.tydic.mcmp.monitor.ability.bo.McmpMonitorGetDictListRspBO;
import com.tydic.mcmp.monitor.common.bo.McmpMonitorDictBO;
import com.tydic.mcmp.monitor.enums.MonitorGetDictEnumByPcodeEnum;
import com.tydic.mcmp.monitor.utils.MonitorGetEnumDictUtil;

import java.util.List;

import com.tydic.mcmp.monitor.busi.McmpMonitorGetDictListBusiService;

import org.springframework.stereotype.Service;

@Service
public class McmpMonitorGetDictListBusiServiceImpl implements McmpMonitorGetDictListBusiService {
    @Override
    public McmpMonitorGetDictListRspBO getDictListByPcode(McmpMonitorGetDictListReqBO reqBo) {
        McmpMonitorGetDictListRspBO rspBo = new McmpMonitorGetDictListRspBO();

        // Both pcode and code are handed to the enum lookup, which returns the matching enum
        // constants.
        List<Enum> enumList = MonitorGetDictEnumByPcodeEnum.findDictByPcode(reqBo.getPcode(), reqBo.getCode());

        List<McmpMonitorDictBO> dictList = MonitorGetEnumDictUtil.enumToDict(enumList);

        rspBo.setDictList(dictList);
        // The success code is set unconditionally; no lookup outcome here yields another code.
        rspBo.setRespCode("0000");
        rspBo.setRespDesc("成功");

        return rspBo;
    }
}
