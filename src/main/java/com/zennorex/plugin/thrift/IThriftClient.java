package com.zennorex.plugin.thrift;

import omm.south.client.ThriftClient;

/**
 * 功能描述：Thrift心跳客户端接口<br>
 */
public interface IThriftClient
{
    /**
     * 功能描述：连接Thrift服务
     * @param thriftIP Thrift服务IP
     * @param thriftPort Thrift服务端口
     * @return 已打开的客户端，连接失败时返回null
     */
    ThriftClient getThriftClient(String thriftIP, String thriftPort);
    
    /**
     * 功能描述：向服务发送一次心跳
     * @param client 已打开的客户端，可以为null
     * @return true 服务应答了心跳；false 未应答（含client为null）
     */
    boolean sendHeartMsgToServer(ThriftClient client);
}
