/*
 * Sends each resource-detail query to the resource centre as an HTTP POST of the request BO to the
 * configured URL, and maps the reply body onto the response BO; the only state kept between calls
 * is the shared client.
 */
package com.tydic.mcmp.monitor.intf.impl;

import com.tydic.mcmp.monitor.intf.api.McmpMonitorGetResourceDetailIntf;
import com.tydic.mcmp.monitor.intf.api.bo.McmpMonitorgetResourceDetailReqBO;
import com.tydic.mcmp.monitor.intf.api.bo.McmpMonitorgetResourceDetailRspBO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

/**
 * 以 JSON POST 调用资源中心
 */
@Service
public class McmpMonitorGetResourceDetailIntfImpl implements McmpMonitorGetResourceDetailIntf {

    /** 各次调用共用一个客户端及其连接池 */
    private final RestClient restClient = RestClient.create();

    @Value("${mcmp.monitor.resource-url}")
    private String resourceUrl;

    @Override
    public McmpMonitorgetResourceDetailRspBO getResourceDetail(McmpMonitorgetResourceDetailReqBO reqBo) {
        // retrieve() makes an error status come back as an exception instead of a half-filled BO,
        // so callers must handle that exception.
        return restClient.post().uri(resourceUrl).body(reqBo)
                .retrieve().body(McmpMonitorgetResourceDetailRspBO.class);
    }
}
