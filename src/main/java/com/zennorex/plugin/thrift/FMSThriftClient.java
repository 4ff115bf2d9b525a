/*
 * Heartbeat client bound to the multiplexed service name "FMS".
 */
package com.zennorex.plugin.thrift;

/**
 * 功能描述：FMS服务的Thrift心跳客户端<br>
 */
public class FMSThriftClient extends AbstractThriftClient
{
    public FMSThriftClient()
    {
        super("FMS");
    }
}
