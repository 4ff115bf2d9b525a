/*
 * Stand-in for the monitored services (FMS, PMS), which are servers that can't be had here.
 * Usage: HeartBeatServer <rpcPort> <thriftPort> [resultCode]. It serves IHeartBeatService over
 * an RMI registry on rpcPort, answering each heartBeat with resultCode (0 when none), and a
 * thrift heartBeat for the multiplexed services "FMS" and "PMS" on thriftPort, answering a
 * result struct with field 0 = true. It runs until it is stopped.
 */
package standin;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;

public final class HeartBeatServer
{
    /**
     * Held here so that the exported service is not collected while the server runs.
     */
    private static IHeartBeatService service;
    
    private HeartBeatServer()
    {
    }
    
    public static void main(String[] args) throws Exception
    {
        int rpcPort = Integer.parseInt(args[0]);
        int thriftPort = Integer.parseInt(args[1]);
        int resultCode = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        service = () -> new HeartBeatResult(resultCode);
        LocateRegistry.createRegistry(rpcPort)
            .rebind(IHeartBeatService.class.getName(), UnicastRemoteObject.exportObject(service, 0));
        
        TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor("FMS", HeartBeatServer::heartBeat);
        processor.registerProcessor("PMS", HeartBeatServer::heartBeat);
        TServer server = new TSimpleServer(new TServer.Args(new TServerSocket(thriftPort)).processor(processor));
        System.out.println("[HeartBeat] stand-in serving rpc port " + rpcPort + ", thrift port " + thriftPort
            + ", resultCode " + resultCode);
        server.serve();
    }
    
    /**
     * The thrift processor for one service: heartBeat answers true, any other call is unknown.
     */
    private static void heartBeat(TProtocol in, TProtocol out)
        throws TException
    {
        TMessage call = in.readMessageBegin();
        TProtocolUtil.skip(in, TType.STRUCT);
        in.readMessageEnd();
        if ("heartBeat".equals(call.name))
        {
            out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
            out.writeStructBegin(new TStruct("heartBeat_result"));
            out.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
            out.writeBool(true);
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        }
        else
        {
            out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
            new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Unknown call " + call.name).write(out);
        }
        out.writeMessageEnd();
        out.getTransport().flush();
    }
}
