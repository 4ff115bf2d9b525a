/*
 * Sends a hand-written Thrift heartBeat call to the service named by a subclass and reports
 * whether the reply says true. getThriftClient opens the connection and returns null on failure.
 * sendHeartMsgToServer accepts that result, null included, sends the call through a multiplexed
 * protocol tagged with the service name, and reads field 0 of the reply struct. Errors are printed
 * to stderr and become null or false, and closing the client is left to the caller.
 */
package com.zennorex.plugin.thrift;

import omm.south.client.ThriftClient;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * 功能描述：Thrift心跳客户端的公共实现：向serviceName服务发送"heartBeat"调用，
 * 应答的结果结构中字段0为true即表示服务正常<br>
 */
public abstract class AbstractThriftClient implements IThriftClient
{
    /**
     * HEART_BEAT 心跳调用名
     */
    private static final String HEART_BEAT = "heartBeat";
    
    /**
     * serviceName 多路复用的服务名
     */
    private final String serviceName;
    
    protected AbstractThriftClient(String serviceName)
    {
        this.serviceName = serviceName;
    }
    
    @Override
    public ThriftClient getThriftClient(String thriftIP, String thriftPort)
    {
        try
        {
            // Only a TException from opening the socket turns into null; a non-numeric port makes
            // parseInt throw NumberFormatException, which is not caught here.
            return new ThriftClient(thriftIP, Integer.parseInt(thriftPort));
        }
        catch (TException e)
        {
            System.err.println("[HeartBeat] Failed to connect " + serviceName + " thrift service: " + e);
            return null;
        }
    }
    
    @Override
    public boolean sendHeartMsgToServer(ThriftClient client)
    {
        if (null == client)
        {
            return false;
        }
        // The multiplexed protocol prefixes the call name with the service name, for example
        // "FMS:heartBeat", so a multiplexed server routes it to that service's processor.
        TProtocol protocol = new TMultiplexedProtocol(client.getProtocol(), serviceName);
        try
        {
            // Sequence id 1 is fixed, and the reply's id is never compared with it.
            protocol.writeMessageBegin(new TMessage(HEART_BEAT, TMessageType.CALL, 1));
            // heartBeat takes no parameters, so the args struct holds only the stop field.
            protocol.writeStructBegin(new TStruct(HEART_BEAT + "_args"));
            protocol.writeFieldStop();
            protocol.writeStructEnd();
            protocol.writeMessageEnd();
            // The flush sends the buffered call before the read below blocks waiting for the
            // answer.
            protocol.getTransport().flush();
            
            // An EXCEPTION message, such as one for an unknown method, gives false here without
            // its body being read.
            if (protocol.readMessageBegin().type != TMessageType.REPLY)
            {
                System.err.println("[HeartBeat] " + serviceName + " thrift service did not reply to heartBeat.");
                return false;
            }
            boolean success = false;
            protocol.readStructBegin();
            // Reads fields until STOP. success stays false unless field 0 arrives as a bool, so a
            // reply without that field counts as no answer.
            for (TField field = protocol.readFieldBegin(); TType.STOP != field.type; field = protocol.readFieldBegin())
            {
                if (0 == field.id && TType.BOOL == field.type)
                {
                    success = protocol.readBool();
                }
                else
                {
                    // Other fields are skipped whole so that the next readFieldBegin starts at a
                    // field boundary.
                    TProtocolUtil.skip(protocol, field.type);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            protocol.readMessageEnd();
            return success;
        }
        catch (TException e)
        {
            System.err.println("[HeartBeat] " + serviceName + " thrift heartBeat failed: " + e);
            return false;
        }
    }
}
