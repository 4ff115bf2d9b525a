/*
 * Stand-in for the maker's south-bound thrift client, which no registry serves. It hands on to
 * Apache Thrift: a TSocket to ip:port, opened at once, with a TBinaryProtocol over it.
 */
package omm.south.client;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public class ThriftClient
{
    private final TSocket socket;
    
    private final TProtocol protocol;
    
    public ThriftClient(String ip, int port) throws TTransportException
    {
        socket = new TSocket(ip, port);
        socket.open();
        protocol = new TBinaryProtocol(socket);
    }
    
    public TProtocol getProtocol()
    {
        return protocol;
    }
    
    public void close()
    {
        socket.close();
    }
}
