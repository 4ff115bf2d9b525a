/*
 * Heartbeat client bound to the multiplexed service name "PMS".
 */
package com.zennorex.plugin.thrift;

/**
 * 功能描述：PMS服务的Thrift心跳客户端<br>
 */
public class PMSThriftClient extends AbstractThriftClient
{
    public PMSThriftClient()
    {
        super("PMS");
    }
}
