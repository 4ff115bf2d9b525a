/*
 * Stand-in for the maker's RPC framework, which no registry serves. Only the member that
 * HeartBeatClient calls is here, and it hands on to Java RMI: the service is the remote object
 * bound under the interface's full name in the RMI registry at ip:port. The boolean is not used.
 */
package org.wcc.framework.business.service;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

public final class ServiceProxyFactory
{
    private ServiceProxyFactory()
    {
    }
    
    /**
     * 功能描述：查找服务
     * @param serviceInterface 服务接口
     * @param ip RMI注册表IP
     * @param port RMI注册表端口
     * @param unused 未使用
     * @return 服务的RMI代理
     */
    public static Object lookup(Class<?> serviceInterface, String ip, int port, boolean unused)
        throws RemoteException, NotBoundException
    {
        return LocateRegistry.getRegistry(ip, port).lookup(serviceInterface.getName());
    }
}
