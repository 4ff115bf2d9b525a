/*
 * Stand-in for a monitored service's RPC interface (FMS, PMS), served by standin.HeartBeatServer.
 */
package standin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IHeartBeatService extends Remote
{
    HeartBeatResult heartBeat() throws RemoteException;
}
